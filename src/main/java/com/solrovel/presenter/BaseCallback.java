/*
 * One-method callback that hands a single result of type T back to the caller that asked for it.
 */
package com.solrovel.presenter;

/**
 * 结果回调：把一步操作的结果交给调用者。
 */
public interface BaseCallback<T> {

	void execute(T result);
}
