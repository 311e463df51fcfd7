/*
 * ListView that watches touches. When a downward drag starts at the top of the list or reaches it,
 * the list reports the distance to its OnScrollOverListener instead of scrolling. On lift or
 * cancel it asks the listener whether the gesture was a pull.
 */
package com.solrovel.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 在顶部继续下拉时通知PullDownView的ListView
 */
public class ScrollOverListView extends ListView {

	interface OnScrollOverListener {
		/** 在顶部下拉, distance为下拉的距离 */
		void onPullDown(int distance);

		/** 手指抬起, 返回true表示已处理 */
		boolean onRelease();
	}

	private OnScrollOverListener mListener;
	/**
	 * Y of the point a pull is measured from; -1 while no pull is anchored.
	 */
	private float mDownY = -1;

	public ScrollOverListView(Context context) {
		super(context);
	}

	public ScrollOverListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void setOnScrollOverListener(OnScrollOverListener listener) {
		mListener = listener;
	}

	private boolean isAtTop() {
		// At top means position 0 is first and its top edge sits at or below the top padding; an
		// empty list also counts.
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that began mid-list anchors once the list reaches the top, so a scroll can
			// turn into a pull without lifting the finger.
			if (mDownY < 0 && isAtTop()) {
				mDownY = ev.getY();
			}
			// Moves at or above the anchor fall through to normal scrolling.
			if (mDownY >= 0 && ev.getY() > mDownY && mListener != null) {
				mListener.onPullDown((int) (ev.getY() - mDownY));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDownY = -1;
			if (mListener != null && mListener.onRelease()) {
				// 下拉已处理, 列表不再当作点击
				ev.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(ev);
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
