package com.gartelor.qilongshopbg.utils;

import android.content.DialogInterface;

/**
 * Only its listener type is used: the photo screens implement it, and no dialog is built.
 */
public class UserDialog {

	public interface OnUserDialogListener {
		void onCancel(DialogInterface dialog);

		void photo(DialogInterface dialog);

		void photo_album(DialogInterface dialog);
	}
}
