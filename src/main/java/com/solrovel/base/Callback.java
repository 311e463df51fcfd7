/*
 * Receives one value on the UI thread after work done off it.
 */
package com.solrovel.base;

/**
 * 异步回调：doAsync 在UI线程上把后台结果交给它。
 */
public interface Callback<T> {

	void onCallback(T result);
}
