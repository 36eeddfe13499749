package com.gartelor.qilongshopbg.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * MainActivity's pages: 0 home, 1 ls (FragmentNo), 2 my. A FragmentPagerAdapter only detaches
 * pages it leaves, so no page's onDestroy (which finishes the host) runs while MainActivity lives.
 */
public class PagerAdapter extends FragmentPagerAdapter {

	public PagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			return new FragmentHome();
		case 1:
			return new FragmentNo();
		default:
			return new FragmentMy();
		}
	}

	@Override
	public int getCount() {
		return 3;
	}
}
