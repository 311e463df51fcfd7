/*
 * Binds news entries to rows of the news_list_normal_item layout, inflating each row once and
 * reusing it through a ViewHolder kept as the row's tag. The constructor passes its list through
 * refreshData. getView then reads the entry at each position and stores its id and type on the
 * holder, so code holding only the row view can read them from its tag. Thumbnails load through
 * the shared ImageLoader.
 */
package com.solrovel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrovel.NewsActivity;
import com.solrovel.R;
import com.solrovel.entity.NewsEntity;
import com.solrovel.entity.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题新闻列表adapter, 行的Tag是ViewHolder(带NewsOid)
 */
public class NewsAdapter extends CommonAdapter<NewsEntity> {

	private Context mContext;

	// newsType and screenWidth come from the caller; the rows look the same for every type and width.
	public NewsAdapter(Context context, List<NewsEntity> list, int newsType, int screenWidth) {
		mContext = context;
		refreshData(list);
	}

	public void refreshData(List<NewsEntity> list) {
		// A null list is replaced by an empty one, so counting and binding never meet null. The
		// given list is kept by reference. No notifyDataSetChanged is called here, so a caller
		// swapping data on a shown list must notify the adapter itself.
		mDatas = list != null ? list : new ArrayList<NewsEntity>();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh row looks up its child views; a recycled row brings its holder back through
		// getTag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.news_list_normal_item, parent, false);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_news_list_thumbnail);
			holder.sItemTitle = (TextView) convertView.findViewById(R.id.tv_news_list_title);
			holder.textTime = (TextView) convertView.findViewById(R.id.tv_news_list_publish_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewsEntity news = getItem(position);
		// Id and type are rewritten on every bind, because a recycled holder still carries the
		// values of the entry it showed before.
		holder.NewsOid = news.NewsId;
		holder.NewsType = news.NewsType;
		holder.sItemTitle.setText(news.NewsTitle);
		// A missing publish time shows as empty text rather than being passed to the formatter.
		holder.textTime.setText(news.NewsPubTime == null ? "" : NewsActivity.getTimeText(mContext, news.NewsPubTime));
		ImageLoader.getInstance().displayImage(news.NewsImgPath, holder.iv);
		return convertView;
	}
}
