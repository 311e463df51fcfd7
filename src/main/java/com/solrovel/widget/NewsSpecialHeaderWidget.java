/*
 * Header for a special-topic list that shows one picture loaded by Universal Image Loader.
 * createView inflates a fresh header and remembers its image view. bindView loads the URL into the
 * most recently created view, so it must follow createView.
 */
package com.solrovel.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrovel.R;

/**
 * 专题列表头: 专题图片
 */
public class NewsSpecialHeaderWidget {

	private Context mContext;
	private ImageView mImageView;

	public NewsSpecialHeaderWidget(Context context) {
		mContext = context;
	}

	/** 每次都创建新的头视图 */
	public View createView(ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.news_list_special_top_item, parent, false);
		mImageView = (ImageView) view.findViewById(R.id.iv_news_list_special_top);
		return view;
	}

	public void bindView(String imageUrl) {
		ImageLoader.getInstance().displayImage(imageUrl, mImageView);
	}
}
