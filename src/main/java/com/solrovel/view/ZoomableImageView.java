/*
 * Image view that passes every touch event to both a pinch detector and a gesture detector. A
 * pinch switches the view to the MATRIX scale type, starting from the image matrix currently
 * shown, and scales about the fingers' focus point. After that, drags move the image and a double
 * tap returns it to fit-centre. The scale type doubles as the zoom state: dragging and the
 * parent-interception logic act only while it is MATRIX.
 */
package com.solrovel.view;

import android.content.Context;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、拖动的图片, 双击复原
 */
public class ZoomableImageView extends ImageView {

	private Matrix mMatrix = new Matrix();
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public ZoomableImageView(Context context) {
		super(context);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				startMatrix();
				// postScale multiplies onto the earlier steps, so factors of 1.2 and then 1.5
				// leave the image at 1.8 times its starting size.
				mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(),
						detector.getFocusY());
				setImageMatrix(mMatrix);
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Before any pinch the image is still fitted, so drags are left unhandled and
				// return false.
				if (getScaleType() != ScaleType.MATRIX) {
					return false;
				}
				mMatrix.postTranslate(-distanceX, -distanceY);
				setImageMatrix(mMatrix);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Leaving MATRIX makes the next pinch copy the fitted matrix again in startMatrix,
				// which drops the old zoom and offset.
				setScaleType(ScaleType.FIT_CENTER);
				return true;
			}
		});
	}

	/** 第一次缩放时从当前显示的位置开始 */
	private void startMatrix() {
		if (getScaleType() != ScaleType.MATRIX) {
			// Copying the displayed matrix first makes scaling start from where the image is
			// shown, rather than from an identity or an older zoom.
			mMatrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		boolean handled = mGestureDetector.onTouchEvent(event);
		// 放大后拖动时不让ViewPager翻页
		if (getScaleType() == ScaleType.MATRIX && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(event.getPointerCount() > 1 || handled);
		}
		// Consuming every event keeps the rest of the gesture coming to this view. The detectors
		// need those events to see pointer-up and double-tap sequences.
		return true;
	}
}
