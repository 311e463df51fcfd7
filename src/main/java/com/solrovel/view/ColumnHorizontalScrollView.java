/*
 * Horizontal scroll view for the column tab strip that shows or hides a left and a right shade
 * image as it scrolls. setParam hands it the host activity, the screen width and the sibling views
 * it measures and toggles. Until setParam has run, the activity is null and onScrollChanged only
 * forwards to the superclass.
 */
package com.solrovel.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 栏目横向滚动条: 左右还有栏目没显示时显示对应一侧的阴影
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

	private Activity mActivity;
	private int mScreenWidth;
	private LinearLayout mContent;
	private ImageView mShadeLeft;
	private ImageView mShadeRight;
	private Button mMore;
	private RelativeLayout mColumn;

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The views are only held here, not created, so they must belong to the layout on screen, and
	 * this must run before the shades can change.
	 */
	public void setParam(Activity activity, int screenWidth, LinearLayout content, ImageView shadeLeft,
			ImageView shadeRight, Button more, RelativeLayout column) {
		mActivity = activity;
		mScreenWidth = screenWidth;
		mContent = content;
		mShadeLeft = shadeLeft;
		mShadeRight = shadeRight;
		mMore = more;
		mColumn = column;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mActivity == null || mActivity.isFinishing()) {
			return;
		}
		// 可见宽度: 屏幕减去栏目条左侧位置和"更多"按钮
		int visibleWidth = mScreenWidth - mColumn.getLeft() - mMore.getWidth();
		mShadeLeft.setVisibility(l > 0 ? View.VISIBLE : View.GONE);
		// With screen width 1080, strip left 0 and a 120-wide more button, the visible width is
		// 960. A 1500-wide content at l=0 shows only the right shade. At l=540 it shows only the
		// left one, since 1500-540 is not greater than 960.
		mShadeRight.setVisibility(mContent.getWidth() - l > visibleWidth ? View.VISIBLE : View.GONE);
	}
}
