/*
 * WebView subclass with no added behaviour; its two constructors allow creating it in code or
 * inflating it from XML.
 */
package com.solrovel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 新闻/调查页的WebView, 也是PullToRefreshWebView里的可刷新控件
 */
public class ExtendWebView extends WebView {

	public ExtendWebView(Context context) {
		super(context);
	}

	public ExtendWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
