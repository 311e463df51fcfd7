/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which no registry
 * serves: a small replacement, not the library. It takes over the activity's content and keeps a
 * secondary menu on its right. showSecondaryMenu slides the content to the left so that the menu
 * shows beside the behind offset still in view; showContent slides it back. There is no dragging:
 * the app opens the menu with its button, and a tap on the content in view closes it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** The menu is on the right of the content. */
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	/** Slide the activity's content view (below the action bar). */
	public static final int SLIDING_CONTENT = 1;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout mContent;
	private View mMenu = null;
	private int mBehindOffset = 0;
	private int mShadowWidth = 0;
	private Drawable mShadow = null;
	private boolean mMenuShowing = false;
	private OnOpenedListener mOpenedListener = null;
	private OnClosedListener mClosedListener = null;

	public SlidingMenu(Context context) {
		super(context);
		mContent = new FrameLayout(context);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Only RIGHT, a secondary menu on the right, is made here. */
	public void setMode(int mode) {
	}

	/** Opening by a swipe is not made here, so every touch mode behaves the same. */
	public void setTouchModeAbove(int mode) {
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
	}

	/** The shadow of a left menu; there is none here. */
	public void setShadowDrawable(int resId) {
	}

	public void setSecondaryShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
	}

	/** How much of the content stays in view while the menu shows. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		if (mMenu != null) {
			((LayoutParams) mMenu.getLayoutParams()).leftMargin = mBehindOffset;
			mMenu.requestLayout();
		}
	}

	/** The menu shows at once, without a slide to fade through. */
	public void setFadeDegree(float degree) {
	}

	/** Moves the activity's content into this view and puts this view in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		while (contentParent.getChildCount() > 0) {
			View child = contentParent.getChildAt(0);
			contentParent.removeViewAt(0);
			mContent.addView(child);
		}
		contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setSecondaryMenu(int layoutResId) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.leftMargin = mBehindOffset;
		// Behind the content, and hidden until shown.
		addView(mMenu, 0, params);
		mMenu.setVisibility(mMenuShowing ? VISIBLE : INVISIBLE);
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	public boolean isSecondaryMenuShowing() {
		return mMenuShowing;
	}

	public void showSecondaryMenu() {
		if (mMenu == null || mMenuShowing) {
			return;
		}
		mMenuShowing = true;
		mMenu.setVisibility(VISIBLE);
		slideContent();
		if (mOpenedListener != null) {
			mOpenedListener.onOpened();
		}
	}

	public void showContent() {
		if (!mMenuShowing) {
			return;
		}
		mMenuShowing = false;
		mMenu.setVisibility(INVISIBLE);
		slideContent();
		if (mClosedListener != null) {
			mClosedListener.onClosed();
		}
	}

	/** Shifts the content left by the menu's width while the menu shows. */
	private void slideContent() {
		mContent.setTranslationX(mMenuShowing ? mBehindOffset - getWidth() : 0);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The width is known only now, or may have changed.
		slideContent();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mMenuShowing && ev.getX() < mBehindOffset;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMenuShowing && ev.getX() < mBehindOffset) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				showContent();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The shadow falls from the content's edge onto the menu.
		if (mMenuShowing && mShadow != null && mShadowWidth > 0) {
			mShadow.setBounds(mBehindOffset, 0, mBehindOffset + mShadowWidth, getHeight());
			mShadow.draw(canvas);
		}
	}
}
