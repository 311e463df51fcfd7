/*
 * Keeps at most one progress dialog for the activity; it is created on the first show and reused
 * afterwards.
 */
package com.solrovel.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 界面的进度框：一个界面同时只显示一个。
 */
public class DialogUtils {

	private final Activity mActivity;
	private ProgressDialog mProgressDialog = null;

	public DialogUtils(Activity activity) {
		mActivity = activity;
	}

	/**
	 * 显示进度框，已显示时只换提示文字。
	 */
	public void showProgressDialog(String message) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setIndeterminate(true);
			// Not cancelable, so only closeProgressDialog removes it.
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.setMessage(message);
		// Checking isShowing keeps show from being called again on a dialog that is already
		// visible.
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	/**
	 * 关闭进度框；没有显示时什么也不做。
	 */
	public void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
