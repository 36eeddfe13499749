/*
 * Centered progress dialog with a text label. setMessage returns the dialog, so a message and show
 * can be chained.
 */
package com.gartelor.qilongshopbg.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.gartelor.qilongshopbg.R;

public class PopProgressBar extends Dialog {

    private TextView text;

    public PopProgressBar(Context context) {

        super(context, R.style.PopProgressDialog);
        setContentView(R.layout.w_pop_progress_bar);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        // Back presses and outside taps cannot close it, so callers must dismiss it themselves.
        setCancelable(false);
        text = (TextView) findViewById(R.id.text);

    }

    public PopProgressBar setMessage(String strMessage) {
        text.setText(strMessage);
        return this;
    }
}
