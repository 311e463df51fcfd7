package com.solrovel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 频道管理中用户频道的网格, 放在ScrollView里时展开显示全部频道
 */
public class NewsDragGrid extends GridView {

	public NewsDragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
