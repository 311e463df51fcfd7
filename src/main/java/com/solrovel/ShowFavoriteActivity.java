package com.solrovel;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovel.adapter.CommonAdapter;
import com.solrovel.adapter.CommonViewHolder;
import com.solrovel.biz.BizNews;
import com.solrovel.entity.NewsEntity;
import com.solrovel.entity.TopPicNews;
import com.solrovel.helper.DialogTool;
import com.solrovel.main.NewsNormalActivity;
import com.solrovel.presenter.BasePresenterActivity;
import com.solrovel.utils.DateFormatUtils;
import com.solrovel.view.SimpleToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 我的收藏：本地收藏的新闻，点击打开，标题栏按钮清空。
 */
public class ShowFavoriteActivity extends BasePresenterActivity {

	private FavoriteAdapter adapter = new FavoriteAdapter();
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.newsdefaulticon)
			.showImageForEmptyUri(R.drawable.newsdefaulticon)
			.showImageOnFail(R.drawable.newsdefaulticon).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showfavoritelayout);

		ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TopPicNews obj = adapter.getItem(position);
				NewsEntity newsEntity = new NewsEntity();
				newsEntity.NewsId = obj.NewsId;
				newsEntity.NewsTitle = obj.NewsTitle;
				newsEntity.NewsTopContent = obj.NewsDesc;
				newsEntity.NewsImgPath = obj.NewsImgPath;
				newsEntity.NewsPubTime = obj.NewsPubTime;
				newsEntity.NewsModelType = obj.NewsModelType;
				startActivity(mActivity, NewsNormalActivity.class, NewsNormalActivity.getBundle(obj.NewsModelType, newsEntity));
			}
		});
	}

	@Override
	protected void afterResume() {
		adapter.setDatas(BizNews.GetFavoriteNews(this));
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		((ImageView) mPersonalView).setImageResource(R.drawable.blicon);
		mPersonalView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogTool.CreateAlterDialog(mActivity, "确认要清除所有收藏么?", "信息提示",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								BizNews.ClearFavoriteNews(mActivity);
								dialog.dismiss();
								SimpleToast.showToast(mActivity, "清空成功");
								adapter.setDatas(BizNews.GetFavoriteNews(mActivity));
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}, "全部清空", "取消").show();
			}
		});
	}

	private class FavoriteAdapter extends CommonAdapter<TopPicNews> {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.news_list_normal_item, parent, false);
			}
			TopPicNews obj = getItem(position);
			ImageView thumbnailView = CommonViewHolder.getView(convertView, R.id.iv_news_list_thumbnail);
			TextView titleView = CommonViewHolder.getView(convertView, R.id.tv_news_list_title);
			TextView timeView = CommonViewHolder.getView(convertView, R.id.tv_news_list_publish_time);
			mImageLoader.displayImage(obj.NewsImgPath, thumbnailView, mImageOptions);
			titleView.setText(obj.NewsTitle);
			timeView.setText(DateFormatUtils.getFormatString(mActivity, obj.NewsPubTime));
			return convertView;
		}
	}
}
