package com.solrovel.main;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.entity.FilterValueObj;

import java.util.ArrayList;

/**
 * 筛选弹出框的选项adapter, 选中项以蓝色显示
 */
public class FilterPopAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<FilterValueObj> list;

	public FilterPopAdapter(Context context, ArrayList<FilterValueObj> list) {
		this.context = context;
		this.list = list;
	}

	public void setData(ArrayList<FilterValueObj> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public FilterValueObj getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_layout_address_item, parent, false);
		}
		TextView tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
		FilterValueObj obj = list.get(position);
		tvAddress.setText(obj.strKeyName);
		tvAddress.setTextColor(obj.isSelect ? Color.rgb(17, 109, 204) : Color.BLACK);
		return convertView;
	}
}
