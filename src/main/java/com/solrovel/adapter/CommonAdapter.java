/*
 * Base list adapter that keeps rows in mDatas. It supplies count, item and id, and leaves getView
 * to subclasses. setDatas either replaces or appends and then refreshes the list.
 */
package com.solrovel.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表adapter, 子类只需实现getView
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected List<T> mDatas = new ArrayList<T>();

	/** 替换数据 */
	public void setDatas(List<T> datas) {
		setDatas(datas, 0);
	}

	/**
	 * @param mode 0替换, 1追加
	 */
	public void setDatas(List<T> datas, int mode) {
		// Only mode 0 clears first; any other mode value appends.
		if (mode == 0) {
			mDatas.clear();
		}
		mDatas.addAll(datas);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply its position, so ids change when rows are inserted or removed.
		return position;
	}
}
