/*
 * Shows each suggestion string in a main_search_item row, whose root view is itself the TextView
 * that receives the text.
 */
package com.solrovel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrovel.R;

import java.util.ArrayList;

/**
 * 搜索推荐词adapter, 直接显示调用方的列表
 */
public class NewsSearchAdapter extends CommonAdapter<String> {

	private Context mContext;

	public NewsSearchAdapter(Context context, ArrayList<String> list) {
		mContext = context;
		// The caller's list is kept by reference, so changes the caller makes to it appear after
		// notifyDataSetChanged.
		mDatas = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.main_search_item, parent, false);
		}
		((TextView) convertView).setText(getItem(position));
		return convertView;
	}
}
