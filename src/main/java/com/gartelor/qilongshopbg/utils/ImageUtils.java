package com.gartelor.qilongshopbg.utils;

import android.graphics.Bitmap;

import com.gartelor.qilongshopbg.qilonglibs.core.QApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/**
	 * Writes the bitmap as JPEG to fileName in the app's cache dir. A null bitmap or a write error
	 * throws an unchecked exception.
	 */
	public static File saveMyBitmap(String fileName, Bitmap bmp) {
		File file = new File(QApplication.getInstance().getCacheDir(), fileName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return file;
	}
}
