/*
 * Serves a caller-owned list of fragments as pager pages, one per entry; as a
 * FragmentStatePagerAdapter it may destroy off-screen fragments while keeping their saved state.
 */
package com.solrovel.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * 新闻栏目页adapter, 每个栏目一个Fragment
 */
public class NewsFragmentPagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<Fragment> mFragments;

	public NewsFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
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
