/*
 * Grid that inherits OtherGridView's expanded measuring unchanged and adds nothing of its own.
 */
package com.solrovel.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 频道管理中用户频道的网格, 同OtherGridView展开显示全部频道
 */
public class NewsDragGrid extends OtherGridView {

	public NewsDragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
