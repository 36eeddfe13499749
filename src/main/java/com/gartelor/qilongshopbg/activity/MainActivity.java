/*
 * Builds the main screen: a ViewPager fed by PagerAdapter, plus three tab layouts whose icons and
 * label colors follow the selected page. Tab taps and page swipes both go through setCurrentPage.
 * That method restyles all three tabs and moves the pager, so the tab bar and the pager stay in
 * step whichever side starts the change. onCreate must call initView before initDate, because the
 * setCurrentPage(0) at the end of initDate uses the tab views that initView looks up.
 */
package com.gartelor.qilongshopbg.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartelor.qilongshopbg.R;
import com.gartelor.qilongshopbg.fragment.PagerAdapter;
import com.gartelor.qilongshopbg.qilonglibs.core.GartelorApplication;

/**
 * Hosts a three-page ViewPager with a tab bar of three tabs: 0 is home, 1 is ls and 2 is my. The
 * activity registers with GartelorApplication on create and unregisters on destroy.
 */
public class MainActivity extends FragmentActivity {
	private LinearLayout lay_home, lay_ls, lay_my;
	private TextView tv_home, tv_ls, tv_my;
	private ImageView iv_home, iv_ls, iv_my;
	private ViewPager pager;
	private PagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		pager = (ViewPager) findViewById(R.id.vp_content);
		initDate();
		// Paired with the finishActivity call in onDestroy, so this instance is registered with
		// the application object only between create and destroy.
		GartelorApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GartelorApplication.getInstance().finishActivity(this);
	}

	/**
	 * The adapter is attached first, then the page listener, and only then is page 0 selected. The
	 * listener is what makes a swipe restyle the tabs.
	 */
	private void initDate() {
		adapter = new PagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {
			}

			@Override
			public void onPageSelected(int i) {
				// A swipe arrives here and takes the same styling path as a tab tap.
				setCurrentPage(i);
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});
		// Styles the home tab as selected at start. Without this call, the tabs would keep
		// whatever icons and colors the layout gives them.
		setCurrentPage(0);

	}

	/**
	 * Each case gives the chosen tab its selected icon and red text, and gives the other two their
	 * off icons and gray7 text, then moves the pager to that page. An index outside 0 to 2 changes
	 * nothing.
	 */
	private void setCurrentPage(int index) {
		switch (index) {
		case 0:
			iv_home.setBackgroundResource(R.drawable.home_no);
			tv_home.setTextColor(getResources().getColor(R.color.red));
			iv_ls.setBackgroundResource(R.drawable.home_ls_off);
			tv_ls.setTextColor(getResources().getColor(R.color.gray7));
			iv_my.setBackgroundResource(R.drawable.home_my_off);
			tv_my.setTextColor(getResources().getColor(R.color.gray7));
			pager.setCurrentItem(0);
			break;

		case 1:
			iv_home.setBackgroundResource(R.drawable.home_off);
			tv_home.setTextColor(getResources().getColor(R.color.gray7));
			iv_ls.setBackgroundResource(R.drawable.home_ls_on);
			tv_ls.setTextColor(getResources().getColor(R.color.red));
			iv_my.setBackgroundResource(R.drawable.home_my_off);
			tv_my.setTextColor(getResources().getColor(R.color.gray7));
			pager.setCurrentItem(1);
			break;

		case 2:
			iv_home.setBackgroundResource(R.drawable.home_off);
			tv_home.setTextColor(getResources().getColor(R.color.gray7));
			iv_ls.setBackgroundResource(R.drawable.home_ls_off);
			tv_ls.setTextColor(getResources().getColor(R.color.gray7));
			iv_my.setBackgroundResource(R.drawable.home_my_on);
			tv_my.setTextColor(getResources().getColor(R.color.red));
			pager.setCurrentItem(2);
			break;

		default:
			break;
		}
	}

	/**
	 * Looks up the tab views and attaches the shared click listener to the three tab layouts. The
	 * icon and text views found here are the ones setCurrentPage restyles.
	 */
	private void initView() {
		pager = (ViewPager) findViewById(R.id.vp_content);
		lay_home = (LinearLayout) findViewById(R.id.lay_home);
		lay_ls = (LinearLayout) findViewById(R.id.lay_ls);
		lay_my = (LinearLayout) findViewById(R.id.lay_my);
		lay_home.setOnClickListener(click);
		lay_ls.setOnClickListener(click);
		lay_my.setOnClickListener(click);
		iv_home = (ImageView) findViewById(R.id.iv_home);
		iv_ls = (ImageView) findViewById(R.id.iv_ls);
		iv_my = (ImageView) findViewById(R.id.iv_my);
		tv_home = (TextView) findViewById(R.id.tv_home);
		tv_ls = (TextView) findViewById(R.id.tv_ls);
		tv_my = (TextView) findViewById(R.id.tv_my);
	}

	/**
	 * Maps each tab layout's id to its page index. A click from any other view falls to default
	 * and does nothing.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.lay_home:
				setCurrentPage(0);
				break;
			case R.id.lay_ls:
				setCurrentPage(1);
				break;
			case R.id.lay_my:
				setCurrentPage(2);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Time of the last back press that showed the toast, in milliseconds since the epoch.
	 */
	private long lastBackPress;
	private static final int expire = 3000;

	/**
	 * The first press shows a toast and records the time. A second press within expire (3000 ms)
	 * goes to the default back handling. lastBackPress starts at 0, so the very first press always
	 * shows the toast.
	 */
	@Override
	public void onBackPressed() {
		if (System.currentTimeMillis() - lastBackPress > expire) {
			lastBackPress = System.currentTimeMillis();
			Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_LONG).show();
		} else {
			super.onBackPressed();
		}
	}

}
