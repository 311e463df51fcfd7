/*
 * Plain holder for the views of a list header, found once and reused. Fields for both header kinds
 * sit side by side, and none are set here.
 */
package com.solrovel.entity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表头(图片轮播或民意调查排序/筛选)的控件缓存
 */
public class HeadViewHolder {
	public TextView sortView;
	public TextView filterView;
	public TextView titleView;
	public ArrayList<ImageView> imageViews;// 指示点
	public ViewPager ivPagerView;
	public LinearLayout ll_point;
	public List<View> views;// 轮播页
	public String picKey;
}
