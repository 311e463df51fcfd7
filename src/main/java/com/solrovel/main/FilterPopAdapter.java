/*
 * Feeds a list of filter values to a popup list, one text row per value. Rows are inflated once
 * and then reused through convertView. Each row's color follows the item's isSelect flag, so
 * callers change the selection by editing the flags and then calling setData or
 * notifyDataSetChanged.
 */
package com.solrovel.main;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.adapter.CommonAdapter;
import com.solrovel.entity.FilterValueObj;

import java.util.ArrayList;

/**
 * 筛选弹出框的选项adapter, 选中项以蓝色显示
 */
public class FilterPopAdapter extends CommonAdapter<FilterValueObj> {

	private Context context;

	public FilterPopAdapter(Context context, ArrayList<FilterValueObj> list) {
		this.context = context;
		mDatas = list;
	}

	/**
	 * The list is held by reference, not copied, and the view refreshes immediately.
	 */
	public void setData(ArrayList<FilterValueObj> list) {
		mDatas = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_layout_address_item, parent, false);
		}
		TextView tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
		FilterValueObj obj = getItem(position);
		tvAddress.setText(obj.strKeyName);
		// The color is set on every bind because a reused row may still be blue from a previously
		// selected item.
		tvAddress.setTextColor(obj.isSelect ? Color.rgb(17, 109, 204) : Color.BLACK);
		return convertView;
	}
}
