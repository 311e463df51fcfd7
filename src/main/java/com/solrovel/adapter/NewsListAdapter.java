/*
 * Binds news entries to thumbnail, title and publish-time rows, finding child views through
 * CommonViewHolder.getView instead of a holder class. Images load via the shared ImageLoader with
 * one option set per adapter, and times are formatted by DateFormatUtils.
 */
package com.solrovel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrovel.R;
import com.solrovel.entity.NewsEntity;
import com.solrovel.utils.DateFormatUtils;

/**
 * 普通新闻列表adapter(缩略图、标题、发布时间), 用于收藏和专题
 */
public class NewsListAdapter extends CommonAdapter<NewsEntity> {

	private Context mContext;
	/**
	 * The same default icon covers loading, an empty address and a failed load, so a recycled row
	 * shows the icon instead of its old picture until the new one arrives. Images are cached in
	 * memory and on disk.
	 */
	private DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.newsdefaulticon)
			.showImageForEmptyUri(R.drawable.newsdefaulticon)
			.showImageOnFail(R.drawable.newsdefaulticon).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true).build();

	public NewsListAdapter(Context context) {
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.news_list_normal_item, parent, false);
		}
		NewsEntity obj = getItem(position);
		ImageView thumbnailView = CommonViewHolder.getView(convertView, R.id.iv_news_list_thumbnail);
		TextView titleView = CommonViewHolder.getView(convertView, R.id.tv_news_list_title);
		TextView timeView = CommonViewHolder.getView(convertView, R.id.tv_news_list_publish_time);
		ImageLoader.getInstance().displayImage(obj.NewsImgPath, thumbnailView, mImageOptions);
		titleView.setText(obj.NewsTitle);
		// Unlike NewsAdapter, a null publish time is passed to DateFormatUtils as it is.
		timeView.setText(DateFormatUtils.getFormatString(mContext, obj.NewsPubTime));
		return convertView;
	}
}
