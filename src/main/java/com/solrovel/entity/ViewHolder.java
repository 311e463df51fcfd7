/*
 * Holds views and identifiers for news list rows. One class serves several row layouts, so an
 * adapter fills only the fields its layout uses.
 */
package com.solrovel.entity;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 列表行的控件缓存, 作为行视图的Tag
 */
public class ViewHolder {
	/**
	 * Identifiers are kept next to the views so code holding the row's tag can tell which entry
	 * the row shows.
	 */
	public String NewsType;
	public String NewsOid;
	public String IsCanSay;
	public String JD;// 经度
	public String WD;// 纬度
	public int vType;
	public String[] picKeys;

	public ImageView iv;
	public ImageView Image01;
	public ImageView Image02;
	public ImageView Image03;

	public TextView picTitle;
	public TextView sItemTitle;
	public TextView sItemInfo;
	public TextView textTime;
	public TextView textNewsType;
	public TextView dissatisfiedView;
	public TextView genericView;
	public TextView satisfiedView;

	public RelativeLayout surveyImageLayout;
	public RelativeLayout surveyTextLayout;
}
