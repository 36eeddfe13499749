package com.gartelor.qilongshopbg.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Shows all its cells at full height, for use inside a scrolling page or a list row.
 */
public class NewGridView extends GridView {

	public NewGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
