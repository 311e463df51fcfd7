/*
 * Shows the pictures of one news item in a ViewPager, with the current picture's title, index and
 * description, and lets the user praise or criticize the item. onCreate loads the picture list and
 * then reads the current counts. The praise and criticism buttons send the same request with a
 * different type. A successful list load replaces mPictures, refreshes the pager and rebinds the
 * text, and each page change rebinds as well. The counts reply is a comma-separated pair that sets
 * both button labels.
 */
package com.solrovel.main;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.biz.BizNews;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.connection.ResponseFailure;
import com.solrovel.entity.TopPicNews;
import com.solrovel.helper.ResultEntity;
import com.solrovel.presenter.BasePresenterActivity;
import com.solrovel.view.SimpleToast;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 图片新闻：逐张浏览新闻的图片和说明，可点赞、踩。
 */
public class NewsPictureActivity extends BasePresenterActivity {
	public static final String EXTRA_CATEGORY = "category";
	public static final String EXTRA_NEWS_ID = "newsId";

	/**
	 * Both are read from the intent in initBundle and sent with every request.
	 */
	private String mCategory = null;
	private String mNewsId = null;
	/**
	 * Shared by the pager adapter and bindView. It is refilled in place, so the adapter always
	 * sees the same list object.
	 */
	private ArrayList<TopPicNews> mPictures = new ArrayList<TopPicNews>();

	private ViewPager mViewPager = null;
	private TextView mTitleView = null;
	private TextView mIndexView = null;
	private TextView mContentView = null;
	private TextView mPraiseView = null;
	private TextView mCriticismView = null;

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * The same placeholder is shown while loading, for an empty path and on failure. Images are
	 * cached in memory and on disk.
	 */
	private DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.newsdefaulticon)
			.showImageForEmptyUri(R.drawable.newsdefaulticon)
			.showImageOnFail(R.drawable.newsdefaulticon).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true).build();

	public static Bundle getBundle(String category, String newsId) {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_CATEGORY, category);
		bundle.putString(EXTRA_NEWS_ID, newsId);
		return bundle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_picture_activity);
		initView();
		requestData(REQUEST_TYPE_NORMAL);
		// Type "1" only reads the counts, so opening the page never casts a vote.
		requestPraise("1");
	}

	@Override
	protected void initBundle() {
		mCategory = getIntent().getStringExtra(EXTRA_CATEGORY);
		mNewsId = getIntent().getStringExtra(EXTRA_NEWS_ID);
	}

	@Override
	protected void initActionBar() {
		// The custom bar layout holds the back, praise and criticism views, so they are looked up
		// only after setCustomView.
		mActionBar = getActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.actionbar_news_picture);
		findViewById(R.id.iv_new_picture_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPraiseView = (TextView) findViewById(R.id.tv_new_picture_praise);
		mCriticismView = (TextView) findViewById(R.id.tv_new_picture_criticism);
		mPraiseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestPraise("2");
			}
		});
		mCriticismView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestPraise("3");
			}
		});
	}

	@Override
	protected void initView() {
		mViewPager = (ViewPager) findViewById(R.id.vp_news_picture);
		mTitleView = (TextView) findViewById(R.id.tv_news_picture_title);
		mIndexView = (TextView) findViewById(R.id.tv_news_picture_index);
		mContentView = (TextView) findViewById(R.id.tv_news_picture_content);
		mViewPager.setAdapter(new PicturePagerAdapter());
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				bindView();
			}
		});
	}

	@Override
	protected void bindView() {
		// Nothing is bound before the list loads, which also keeps get(position) off an empty
		// list.
		if (mPictures.isEmpty()) {
			return;
		}
		int position = mViewPager.getCurrentItem();
		TopPicNews picture = mPictures.get(position);
		mTitleView.setText(picture.NewsTitle);
		// The index is shown one-based, e.g. the first of 5 pictures reads 1/5.
		mIndexView.setText((position + 1) + "/" + mPictures.size());
		mContentView.setText(picture.NewsDesc);
	}

	@Override
	protected void requestData(int requestType) {
		mConnectHelper.requestData(BizNews.GetNewsImagesCmd(mNewsId, "1", mActivity), new ResponseCallback() {
			@Override
			public void onSuccess(String body) {
				ResultEntity entity = mConnectHelper.getData(body, ResultEntity.class);
				// ResultList holds the picture array as JSON and is parsed in a second step. An
				// empty ResultList keeps the current pictures.
				if (entity != null && !TextUtils.isEmpty(entity.ResultList)) {
					ArrayList<TopPicNews> list = mConnectHelper.getData(entity.ResultList,
							new TypeToken<ArrayList<TopPicNews>>() {}.getType());
					mPictures.clear();
					mPictures.addAll(list);
					// Because getItemPosition returns POSITION_NONE, this rebuilds every page
					// instead of keeping stale ones.
					mViewPager.getAdapter().notifyDataSetChanged();
					bindView();
				}
			}

			@Override
			public void onFailure(ResponseFailure failure) {
				SimpleToast.showToast(mActivity, failure.getFailureDesc());
			}
		});
	}

	/**
	 * 1 读取赞、踩数；2 赞；3 踩
	 */
	private void requestPraise(final String praiseType) {
		mConnectHelper.requestData(BizNews.UpdateNewsSupport(mActivity, mNewsId, praiseType, mCategory), new ResponseCallback() {
			@Override
			public void onSuccess(String body) {
				ResultEntity entity = mConnectHelper.getData(body, ResultEntity.class);
				if (entity != null && !TextUtils.isEmpty(entity.ResultStr)) {
					// ResultStr is read as two comma-separated numbers, praise count first, e.g.
					// "12,3" shows 12 and 3.
					String[] counts = entity.ResultStr.split(",");
					mPraiseView.setText(getString(R.string.news_praise, Integer.parseInt(counts[0])));
					mCriticismView.setText(getString(R.string.news_praise, Integer.parseInt(counts[1])));
				} else if (!"1".equals(praiseType)) {
					SimpleToast.showToast(mActivity, getString(R.string.sevice_exception));
				}
			}

			@Override
			public void onFailure(ResponseFailure failure) {
			}
		});
	}

	private class PicturePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mPictures.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(mActivity);
			// Each page is a new ImageView, filled asynchronously from the picture's path.
			mImageLoader.displayImage(mPictures.get(position).NewsImgPath, imageView, mImageOptions);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// Marks every page as changed so notifyDataSetChanged destroys and recreates them all.
			return POSITION_NONE;
		}
	}
}
