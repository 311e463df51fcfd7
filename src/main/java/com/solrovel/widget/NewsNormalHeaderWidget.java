/*
 * Builds the picture-carousel header for a news list and fills it from a list of top picture news.
 * createView inflates a fresh header, starts it hidden and keeps references to its pager, title,
 * dot row and container. bindView and hideView act on the most recently created header, so
 * createView must run first. bindView installs a pager adapter, one dot per item and a page
 * listener, all reading the same list. A tap on a page converts that item and opens
 * NewsNormalActivity with the widget's category.
 */
package com.solrovel.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrovel.NewsViewActivity;
import com.solrovel.R;
import com.solrovel.entity.NewsEntity;
import com.solrovel.entity.TopPicNews;
import com.solrovel.main.NewsNormalActivity;

import java.util.ArrayList;

/**
 * 新闻列表头: 头条图片轮播(标题和指示点), 点击打开该新闻
 */
public class NewsNormalHeaderWidget {

	private Context mContext;
	private String mCategory;
	private View mContainer;// 最近一次createView的图片区域
	private ViewPager mPager;
	private TextView mTitleView;
	private LinearLayout mIndicator;

	public NewsNormalHeaderWidget(Context context, String category) {
		mContext = context;
		mCategory = category;
	}

	/** 每次都创建新的头视图, 有数据前不显示 */
	public View createView(ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.news_list_top_item, parent, false);
		mContainer = view.findViewById(R.id.rl_news_list_top_container);
		mPager = (ViewPager) view.findViewById(R.id.vp_news_list_top);
		mTitleView = (TextView) view.findViewById(R.id.tv_news_list_top_title);
		mIndicator = (LinearLayout) view.findViewById(R.id.ll_news_list_top_indicator_container);
		mContainer.setVisibility(View.GONE);
		return view;
	}

	public void bindView(final ArrayList<TopPicNews> list) {
		// Clearing first keeps the number of dots equal to the list size when bindView runs again
		// on the same header, for example after a refresh.
		mIndicator.removeAllViews();
		// The dots get no image here; select sets every dot's drawable, including the one for page
		// 0 at the end of bindView.
		for (int i = 0; i < list.size(); i++) {
			ImageView dot = new ImageView(mContext);
			// setPadding takes pixels, 4 on each side, so the gap between dots does not scale with
			// screen density.
			dot.setPadding(4, 0, 4, 0);
			mIndicator.addView(dot);
		}
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page view is tied to one item, so its click handler opens the item that
				// page was built for.
				final TopPicNews news = list.get(position);
				ImageView imageView = new ImageView(mContext);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.getInstance().displayImage(news.NewsImgPath, imageView);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openNews(news);
					}
				});
				// The pager expects instantiateItem to add the view itself and return a key.
				// Returning the view makes isViewFromObject a plain identity check.
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removing the view lets the pager drop pages outside its offscreen range. A page
				// is rebuilt, image load included, when it comes back.
				container.removeView((View) object);
			}
		});
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(list, position);
			}
		});
		// The page listener only fires on later page changes, so the first title and dot are set
		// here. The list must hold at least one item, since select reads index 0.
		select(list, 0);
		mContainer.setVisibility(View.VISIBLE);
	}

	public void hideView() {
		mContainer.setVisibility(View.GONE);
	}

	/**
	 * With three items and position 1, the title becomes the second item's and the dots read
	 * unfocused, focused, unfocused.
	 */
	private void select(ArrayList<TopPicNews> list, int position) {
		mTitleView.setText(list.get(position).NewsTitle);
		for (int i = 0; i < mIndicator.getChildCount(); i++) {
			((ImageView) mIndicator.getChildAt(i)).setImageResource(i == position ? R.drawable.page_indicator_focused
					: R.drawable.page_indicator);
		}
	}

	private void openNews(TopPicNews topNews) {
		// The carousel item is converted to the NewsEntity form that NewsNormalActivity's bundle
		// takes, together with the category given to the constructor.
		NewsEntity news = NewsViewActivity.convert(topNews);
		Intent intent = new Intent(mContext, NewsNormalActivity.class);
		intent.putExtras(NewsNormalActivity.getBundle(mCategory, news));
		mContext.startActivity(intent);
	}
}
