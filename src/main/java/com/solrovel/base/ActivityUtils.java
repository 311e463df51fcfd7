package com.solrovel.base;

import java.util.concurrent.Callable;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

/**
 * 后台任务：callable 在后台线程运行，结果在UI线程交给回调。
 */
public class ActivityUtils {

	private static final String TAG = "ActivityUtils";

	/**
	 * Runs callable off the UI thread and hands its result to callback on the UI thread. With a
	 * message, a progress dialog shows meanwhile. If callable throws, exceptionCallback gets the
	 * exception; without one, callback gets null.
	 */
	public static <T> void doAsync(final Activity activity, CharSequence title, CharSequence message,
			final Callable<T> callable, final Callback<T> callback, final Callback<Exception> exceptionCallback,
			boolean cancelable) {
		final ProgressDialog dialog = message == null ? null
				: ProgressDialog.show(activity, title, message, true, cancelable);
		new Thread(new Runnable() {
			@Override
			public void run() {
				T result = null;
				Exception error = null;
				try {
					result = callable.call();
				} catch (Exception e) {
					Log.e(TAG, "doAsync", e);
					error = e;
				}
				final T finalResult = result;
				final Exception finalError = error;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						if (finalError != null && exceptionCallback != null) {
							exceptionCallback.onCallback(finalError);
						} else if (callback != null) {
							callback.onCallback(finalResult);
						}
					}
				});
			}
		}).start();
	}
}
