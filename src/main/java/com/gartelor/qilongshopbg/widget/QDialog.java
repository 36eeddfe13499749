/*
 * Two-button alert dialog that passes OK and cancel clicks to one optional listener without
 * dismissing itself, so callers close it from the callbacks. show and showall set the title and
 * body, and showall also relabels both buttons. gone and goneok hide one button each. Calling
 * setCancelable(false) blocks system dismissal and also silences the cancel button's callback.
 */
package com.gartelor.qilongshopbg.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.gartelor.qilongshopbg.R;

public class QDialog extends Dialog implements OnClickListener{
	private TextView title;
	private TextView body;
	private TextView ok;
	private TextView cancel;
	private OnAlertDialogListener listener;
	 /**
	  * Copies the last setCancelable flag so onClick can check it before reporting a cancel click.
	  */
	 private boolean cancelable = true; 
	public QDialog(Context context) {
		super(context, R.style.QDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.w_alertdialog);
		title = (TextView) findViewById(R.id.dialog_title);
		body = (TextView) findViewById(R.id.dialog_message);
		ok = (TextView) findViewById(R.id.ok);
		cancel = (TextView) findViewById(R.id.cancel);
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}
	@Override
	public void setCancelable(boolean flag) {
		this.cancelable = flag;
		super.setCancelable(flag);
	}
	public interface OnAlertDialogListener{
		public void onConfirm(DialogInterface dialog);
		public void onCancel(DialogInterface dialog);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.ok:
			if(listener!=null)listener.onConfirm(this);
			break;
		case R.id.cancel:
			// When not cancelable, a cancel click does nothing at all: no callback and no
			// dismissal.
			if (cancelable) {
				if(listener!=null)listener.onCancel(this);
			}
			break;
		}

	}
	public void show(String title,String msg){
		this.title.setText(title);
		this.body.setText(msg);
		show();
	}
	/**
	 * GONE removes the button from layout, so it takes no space.
	 */
	public void gone(){
		this.cancel.setVisibility(View.GONE);
	}
	public void goneok(){
		this.ok.setVisibility(View.GONE);
	}
	public void showall(String title,String msg,String okmsg,String del){
		this.title.setText(title);
		this.body.setText(msg);
		this.ok.setText(okmsg);
		this.cancel.setText(del);
		show();
	}
	public void setOnAlertDialogListener(OnAlertDialogListener l){
		this.listener=l;
	}

}
