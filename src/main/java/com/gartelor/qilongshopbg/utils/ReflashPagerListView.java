package com.gartelor.qilongshopbg.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.api.GartelorJsonHttpResponseHandler;
import com.gartelor.qilongshopbg.qilonglibs.widget.JSONArrayAdapter;

/**
 * A paged list: fireReload and a pull-down at the top start page 1, scrolling to the end asks for
 * the next page while more exist, and the screen answers each request with postBack.
 */
public class ReflashPagerListView extends FrameLayout implements AbsListView.OnScrollListener,
		View.OnTouchListener {

	public static interface ReflashPagerListener {
		void onReload();

		void onRefresh();

		void onPageing(int pageIndex);
	}

	private ListView list;
	private View loding;
	private View nofound;
	private JSONArrayAdapter adapter;
	private ReflashPagerListener listener;
	private int pageIndex = 1;
	private boolean more;
	private boolean loading;
	private float downY = -1;

	public ReflashPagerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.w_reflash_page_list_view, this);
		list = (ListView) findViewById(R.id.gartelor_reflash_pager_list);
		loding = findViewById(R.id.gartelor_reflash_pager_loding);
		nofound = findViewById(R.id.gartelor_reflash_pager_nofound);
		list.setOnScrollListener(this);
		list.setOnTouchListener(this);
	}

	public void setAdapter(JSONArrayAdapter adapter) {
		this.adapter = adapter;
		list.setAdapter(adapter);
	}

	public void setOnReflashPagerListener(Context context, ReflashPagerListener listener) {
		this.listener = listener;
	}

	public void fireReload() {
		startLoading();
		listener.onReload();
	}

	private void startLoading() {
		loading = true;
		more = false;
		pageIndex = 1;
		nofound.setVisibility(GONE);
		loding.setVisibility(VISIBLE);
	}

	/**
	 * Page 1 (or less) replaces the rows, later pages append. A failed page has no list and zeros.
	 */
	public void postBack(GartelorJsonHttpResponseHandler.GartelorPage page) {
		JSONArray data = page.getList();
		if (adapter != null && data != null) {
			if (page.getPageIndex() <= 1)
				adapter.clear();
			adapter.addAll(data);
			adapter.notifyDataSetChanged();
		}
		pageIndex = page.getPageIndex();
		more = page.getPageSize() > 0 && page.getPageIndex() * page.getPageSize() < page.getTotalItem();
		loading = false;
		loding.setVisibility(GONE);
		nofound.setVisibility(adapter == null || adapter.getCount() == 0 ? VISIBLE : GONE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (more && !loading && firstVisibleItem + visibleItemCount >= totalItemCount) {
			loading = true;
			listener.onPageing(pageIndex + 1);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Pull-down: the drag is measured from where the list was first seen at its top (a clickable
	 * row may take the ACTION_DOWN, so the list may only see the drag once it scrolls).
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		View first = list.getChildAt(0);
		if (downY < 0 && (first == null || (list.getFirstVisiblePosition() == 0 && first.getTop() >= 0)))
			downY = event.getY();
		if (downY >= 0 && event.getY() - downY > 50 * getResources().getDisplayMetrics().density) {
			downY = Float.MAX_VALUE;
			startLoading();
			listener.onRefresh();
		}
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
			downY = -1;
		return false;
	}
}
