/*
 * A row for FilterView that inflates filter_view_item into itself, with this LinearLayout as the
 * parent.
 */
package com.solrovel.ui;

import android.content.Context;
import android.widget.LinearLayout;

import com.solrovel.R;

/**
 * FilterView的一行, 含item1..item3三个FilterItemItem
 */
public class FilterItem extends LinearLayout {

	public FilterItem(Context context) {
		super(context);
		inflate(context, R.layout.filter_view_item, this);
	}
}
