/*
 * Contract for a pull-to-refresh header or footer: it receives state changes and pull progress
 * through setState and onPull, and reports its content size.
 */
package com.solrovel.controls;

public interface ILoadingLayout {
	
	public static enum State {

		/**
		 * 复位状态
		 */
		NONE,

		/**
		 * 复位状态
		 */
		RESET,
		/**
		 * 下拉刷新(可触屏)
		 */
		PULL_TO_REFRESH,
		/**
		 * 释放刷新
		 */
		RELEASE_TO_REFRESH,
		/**
		 * 加载中
		 */
		REFRESHING,
		/**
		 * 加载中，不可触屏
		 */
		@Deprecated
		LOADING,
		/**
		 * 没有更多数据了
		 */
		NO_MORE_DATA
	}

	public abstract void setState(State state);

	public abstract State getState();

	public abstract void onPull(float scale);

	public abstract int getContentSize();
}
