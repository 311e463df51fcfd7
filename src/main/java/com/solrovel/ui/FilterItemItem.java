/*
 * One filter entry with an icon and a name. The constructor inflates filter_item_item into this
 * layout and keeps its image and text views for the two setters.
 */
package com.solrovel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrovel.R;
import com.solrovel.biz.BizZW;

/**
 * FilterView中的一项: 栏目图标和名称
 */
public class FilterItemItem extends LinearLayout {

	private ImageView iv;
	private TextView tv;

	public FilterItemItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.filter_item_item, this);
		iv = (ImageView) findViewById(R.id.iv);
		tv = (TextView) findViewById(R.id.tv);
	}

	public void setTvText(String text) {
		tv.setText(text);
	}

	/** path为服务器上的栏目图标文件名 */
	public void setImage(String path) {
		// BizZW.GetZWPicUrl turns the file name into a full address, and the shared ImageLoader
		// loads that address into the icon.
		ImageLoader.getInstance().displayImage(BizZW.GetZWPicUrl(getContext(), path), iv);
	}
}
