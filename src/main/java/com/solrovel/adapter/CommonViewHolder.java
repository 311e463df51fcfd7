/*
 * Caches looked-up child views per row in the row view's tag, keyed by view id, so each
 * findViewById happens once per recycled row.
 */
package com.solrovel.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * 行内控件查找, 查到的控件缓存在行视图的Tag里
 */
public class CommonViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T getView(View convertView, int id) {
		// The row's tag must be null or this cache; any other tag object fails the cast.
		SparseArray<View> views = (SparseArray<View>) convertView.getTag();
		if (views == null) {
			views = new SparseArray<View>();
			convertView.setTag(views);
		}
		View view = views.get(id);
		if (view == null) {
			view = convertView.findViewById(id);
			// A missing id stores null, so the next call looks it up again.
			views.put(id, view);
		}
		// The cast is unchecked; the caller's T must match the real view type or the call site
		// throws.
		return (T) view;
	}
}
