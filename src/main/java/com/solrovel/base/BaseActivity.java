package com.solrovel.base;

import java.util.concurrent.Callable;

import android.support.v4.app.FragmentActivity;

/**
 * 旧版界面的基类。它不设置内容视图，子类在 onCreate 里自己设置。
 */
public abstract class BaseActivity extends FragmentActivity {

	/**
	 * Runs callable off the UI thread, then hands its result to callback on the UI thread (null
	 * if callable threw).
	 */
	public <T> void doAsync(Callable<T> callable, Callback<T> callback) {
		ActivityUtils.doAsync(this, null, null, callable, callback, null, false);
	}
}
