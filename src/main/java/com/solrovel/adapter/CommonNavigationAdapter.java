/*
 * Supplies the column pager with one Fragment per page and a title per page. setData swaps in a
 * whole new set. getItemPosition then tells the pager which existing pages survive, so pages no
 * longer present are removed.
 */
package com.solrovel.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * 栏目导航adapter: 每页一个Fragment, 标题供TabPageIndicator显示
 */
public class CommonNavigationAdapter extends FragmentStatePagerAdapter {

	private String[] mTitles = new String[0];
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

	public CommonNavigationAdapter(FragmentManager fm) {
		super(fm);
	}

	/** 设置栏目, 栏目变更后旧页面全部换掉 */
	public void setData(String[] titles, ArrayList<Fragment> fragments) {
		// titles and fragments must line up index by index, because getPageTitle reads titles at
		// the fragment's position.
		mTitles = titles;
		// The caller's list is stored as given, so later changes to it affect the pager directly.
		mFragments = fragments;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles[position];
	}

	@Override
	public int getItemPosition(Object object) {
		// A fragment still in the current list keeps its new index; one not found returns
		// POSITION_NONE, and the pager discards and recreates that page.
		int index = mFragments.indexOf(object);
		return index < 0 ? POSITION_NONE : index;
	}
}
