/*
 * Pages a ViewPager through a caller-supplied list of fragments kept by reference: getItem returns
 * the fragment at that position, and the page count is the list's current size.
 */
package com.melvirio.mall.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Fragment分页适配器
 */
public class GdmFragmentPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> mFragments;

	public GdmFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
