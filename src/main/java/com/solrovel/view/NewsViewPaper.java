/*
 * ViewPager subclass with only the XML-inflation constructor and no added behaviour.
 */
package com.solrovel.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 新闻栏目页的ViewPager
 */
public class NewsViewPaper extends ViewPager {

	public NewsViewPaper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
