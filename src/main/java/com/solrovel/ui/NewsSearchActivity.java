/*
 * Runs the news search screen, where one grid shows either keyword suggestions or search results.
 * On create it loads suggestion strings into the grid through otherAdapter. Tapping the search
 * text, or tapping a suggestion, sends the keyword with requestNewsData, and the grid then
 * switches to one column backed by NewsAdapter. isSearchMode records which adapter the grid holds,
 * so onItemClick either searches for the tapped suggestion or opens a detail screen chosen by the
 * row's type code. Emptying the input restores the suggestion adapter. NewsAdapter picks one of
 * four row layouts by type code and binds text and images through the shared ImageLoader and
 * options.
 */
package com.solrovel.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.adapter.CommonAdapter;
import com.solrovel.adapter.CommonViewHolder;
import com.solrovel.adapter.NewsSearchAdapter;
import com.solrovel.biz.BizNews;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.connection.ResponseFailure;
import com.solrovel.entity.NewsEntity;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.ResultEntity;
import com.solrovel.main.NewsNormalActivity;
import com.solrovel.main.NewsOnlineActivity;
import com.solrovel.main.NewsPictureActivity;
import com.solrovel.main.SpecialListActivity;
import com.solrovel.presenter.BasePresenterActivity;
import com.solrovel.utils.ConvertUtils;
import com.solrovel.utils.DateFormatUtils;
import com.solrovel.view.SimpleToast;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Serves as the item listener for the grid under both adapters, and tells them apart only by
 * isSearchMode.
 */
public class NewsSearchActivity extends BasePresenterActivity implements AdapterView.OnItemClickListener
{

	private GridView otherGridView;
	/**
	 * The same list object is handed to NewsSearchAdapter in initData, so appending here and
	 * calling notifyDataSetChanged is how new suggestions reach the grid.
	 */
	ArrayList<String> otherChannelList = new ArrayList<String>();
	NewsSearchAdapter otherAdapter;
	private View LineView;

	private NewsAdapter mAdapter = null;
	/**
	 * True only after a successful search has put mAdapter on the grid; emptying the input sets it
	 * back to false.
	 */
	private boolean isSearchMode = false;

	private TextView tvContent;
	
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	/**
	 * Each image load in this screen uses these options: the default news icon shows while
	 * loading, for a null or empty path, and on failure, with memory and disk caching on.
	 */
	private DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.newsdefaulticon)
			.showImageForEmptyUri(R.drawable.newsdefaulticon).showImageOnFail(R.drawable.newsdefaulticon).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true).build();
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before initView and the findViewById calls below, or the lookups
		// have no views to find.
		setContentView(R.layout.main_search);

		final Intent intent = getIntent();
		intent.getExtras();

		initActionBar();
		// initView must run before initData, since initData sets the adapter and item listener on
		// the grid that initView looks up.
		initView();
		initData();

		ImageView back=(ImageView)findViewById(R.id.imageView2);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// handleBackPressed always returns false here, so a tap first sets the slide
				// transition and then finishes the activity.
				if (!handleBackPressed()) {
					finish();
				}
			}
		});

		tvContent = (TextView)findViewById(R.id.editText);
		tvContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// cleared input goes back to the suggestion grid
				if(editable.length()==0)
				{
					LineView.setVisibility(View.VISIBLE);
					otherGridView.setNumColumns(2);
					otherGridView.setAdapter(otherAdapter);
					isSearchMode = false;
				}
			}
		});

		tvContent.setFocusable(true);
		otherGridView.setFocusable(true);

		TextView tvSearch=(TextView)findViewById(R.id.textView8);
		tvSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only an empty field is rejected; text made only of spaces is sent as the
				// keyword.
				if(tvContent.getText().toString().length() == 0)
				{
					SimpleToast.showToast(getBaseContext(),  "请输入您要搜索的关键字");
				}
				else {
					// The single-column layout is set before the request; the flag changes only when
					// the results replace the suggestions, so a click before then is still a
					// suggestion.
					LineView.setVisibility(View.GONE);
					otherGridView.setNumColumns(1);

					requestNewsData();
					HideKeyboard(view);
				}
			}
		});

		// One result adapter is kept for the activity's lifetime; each search replaces its rows
		// through setDatas instead of building a new adapter.
		mAdapter = new NewsAdapter();
		// Nothing else in this class sets a result, so the caller receives RESULT_CANCELED when
		// this screen closes.
		setResult(RESULT_CANCELED);
	}

	/**
	 * Sends the current input text as the search keyword. On success the body is parsed as a
	 * ResultEntity whose ResultList is itself a JSON string, parsed a second time into NewsEntity
	 * rows. A null result or empty ResultList leaves the grid and isSearchMode unchanged, and a
	 * failure only shows the failure text as a toast.
	 */
	protected void requestNewsData() {
		CmdEntity request = BizNews.GetSearchNewsCmd(tvContent.getText().toString(), NewsSearchActivity.this);
		mConnectHelper.requestData(request, new ResponseCallback() {
			@Override
			public void onSuccess(String body) {
				ResultEntity searchResult = mConnectHelper.getData(body, ResultEntity.class);

				if(searchResult != null && !TextUtils.isEmpty(searchResult.ResultList)){
					// The TypeToken carries the generic type, so Gson builds an ArrayList of
					// NewsEntity objects rather than a list of untyped maps.
					ArrayList<NewsEntity> newsList = mConnectHelper.getData(searchResult.ResultList,  new TypeToken<ArrayList<NewsEntity>>() {}.getType());

					mAdapter.setDatas(newsList, 0);
					// The adapter is swapped before the flag is set, so onItemClick treats taps as
					// result rows from the moment result rows are shown.
					otherGridView.setAdapter(mAdapter);
					isSearchMode = true;
				}
			}

			@Override
			public void onFailure(ResponseFailure failure) {
				SimpleToast.showToast(getBaseContext(), failure.getFailureDesc());
			}
		});
	}

	/**
	 * Requests the suggestion keywords and attaches the suggestion adapter and item listener to
	 * the grid. The response is parsed the same two-step way as in requestNewsData, but into plain
	 * strings.
	 */
	private void initData() {
		CmdEntity request = BizNews.GetSuggetNewsCmd(NewsSearchActivity.this);

		mConnectHelper.requestData(request, new ResponseCallback() {
			@Override
			public void onSuccess(String body) {
				ResultEntity suggestResult = mConnectHelper.getData(body, ResultEntity.class);

				if(suggestResult != null && !TextUtils.isEmpty(suggestResult.ResultList)){
					ArrayList<String> suggestList = mConnectHelper.getData(suggestResult.ResultList,  new TypeToken<ArrayList<String>>() {}.getType());

					// Suggestions are appended rather than replacing the list's contents.
					for (int i = 0; i < suggestList.size(); i++) {
						otherChannelList.add(suggestList.get(i));
					}
					otherAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(ResponseFailure failure) {
				SimpleToast.showToast(getBaseContext(), failure.getFailureDesc());
			}

		});

		otherAdapter = new NewsSearchAdapter(NewsSearchActivity.this, otherChannelList);
		otherGridView.setAdapter(otherAdapter);
		otherGridView.setOnItemClickListener(this);
	}

	@Override
	protected void initActionBar()
	{
		// The action bar is hidden because this layout supplies its own back image and search
		// text.
		getActionBar().hide();
	}

	@Override
	protected void initView()
	{
		otherGridView = (GridView) findViewById(R.id.gridView2);
		LineView=findViewById(R.id.linearLayout3);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A suggestion tap copies the word into the input field and searches for it. The text is
		// not empty, so the input watcher keeps the grid as it is until the results arrive.
		if(!isSearchMode){
			NewsSearchAdapter adapter = (NewsSearchAdapter) parent.getAdapter();
			String title = adapter.getItem(position);

			TextView tView=(TextView)findViewById(R.id.editText);
			tView.setText(title);
			HideKeyboard(view);
			otherGridView.setNumColumns(1);
			requestNewsData();
		}
		else{
			// Routing uses the same clamped type as the row layouts. For example, NewsType "8"
			// opens VoteActivity with the news id, "9" opens NewsOnlineActivity with the link, and
			// types 1, 3, 6 and 7, or any code mapped to 1, open NewsNormalActivity.
			final NewsEntity obj = mAdapter.getItem(position);

			switch(mAdapter.getItemViewType(position)){
			case NewsAdapter.NEWS_TYPE_SPECIAL:
				startActivity(this, SpecialListActivity.class, SpecialListActivity.getBundle(obj.NewsModelType, obj.NewsId, obj.NewsImgPath, obj.NewsTitle));
				break;
			case NewsAdapter.NEWS_TYPE_PICTURE:
			case NewsAdapter.NEWS_TYPE_SPECIAL_PICTURE:
				startActivity(this, NewsPictureActivity.class, NewsPictureActivity.getBundle(obj.NewsModelType, obj.NewsId));
				break;
			case NewsAdapter.NEWS_TYPE_VOTE:
				startActivity(this, VoteActivity.class, VoteActivity.getBundle(obj.NewsId));
				break;
			case NewsAdapter.NEWS_TYPE_ONLINE:
			case NewsAdapter.NEWS_TYPE_ONLINE_POPULARIZE:
				startActivity(this, NewsOnlineActivity.class, NewsOnlineActivity.getBundle(obj.NewsId, obj.OnlineUrl, obj.NewsImgPath, obj.NewsTitle));
				break;
			default:
				startActivity(this, NewsNormalActivity.class, NewsNormalActivity.getBundle("2", obj, null));
				break;
			}
		}
	}

	@Override
	protected boolean handleBackPressed() {
		// Sets the slide-out animation for the finish that follows; returning false leaves the
		// closing to the caller.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		return false;
	}

	/**
	 * 隐藏软键盘
	 */
	public void HideKeyboard(View v){
		// 得到InputMethodManager对象
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only while an input method is active, using the window token of
		// the tapped view.
		if (imm.isActive())
		{
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}

	/***
	 * 栏目新闻列表adapter
	 *
	 */
	private class NewsAdapter extends CommonAdapter<NewsEntity>
	{
		/** 普通新闻 */
		public static final int NEWS_TYPE_NORMAL = 1;
		/** 专题 */
		public static final int NEWS_TYPE_SPECIAL = 2;
		/** 专题普通新闻 */
		public static final int NEWS_TYPE_SPECIAL_NORMAL = 3;
		/** 图片新闻 */
		public static final int NEWS_TYPE_PICTURE = 4;
		/** 专题图片新闻 */
		public static final int NEWS_TYPE_SPECIAL_PICTURE = 5;
		/** 新闻推广新闻 */
		public static final int NEWS_TYPE_POPULARIZE = 6;
		/** 专题新闻推广 */
		public static final int NEWS_TYPE_SPECIAL_POPULARIZE = 7;
		/** 投票 */
		public static final int NEWS_TYPE_VOTE = 8;
		/** 网络链接 */
		public static final int NEWS_TYPE_ONLINE = 9;
		/** 网络链接推广 */
		public static final int NEWS_TYPE_ONLINE_POPULARIZE = 10;

		/**
		 * This value is reported to the list as the number of distinct row types; it is above the
		 * largest type code (10), since the list takes the code itself as the row type.
		 */
		private static final int VIEW_TYPE_COUNT = 11;

		/** 普通新闻中图片新闻图片控件Id */
		private final int[] PIC_VIEW_ID = new int[]
		{

		R.id.iv_news_list_pic_image1, R.id.iv_news_list_pic_image2, R.id.iv_news_list_pic_image3 };

		/**
		 * The list sizes its recycling pools from this count, so every value getItemViewType
		 * returns must stay below it.
		 */
		@Override
		public int getViewTypeCount()
		{
			return VIEW_TYPE_COUNT;
		}

		@Override
		public int getItemViewType(int position)
		{
			// The type is the parsed NewsType code, from 1 to 10, with NEWS_TYPE_NORMAL passed as
			// the fallback value; a code outside the row types counts as NEWS_TYPE_NORMAL too.
			// onItemClick and getView both branch on this value, so all three must group the
			// codes the same way.
			int type = ConvertUtils.stringToInt(mDatas.get(position).NewsType, NEWS_TYPE_NORMAL);
			// Worked cases: "12" parses to 12, which fails the range check and becomes 1, giving a
			// normal row. "0" passes the check as 0, and then falls to the default case in getView
			// and onItemClick.
			return type >= 0 && type < VIEW_TYPE_COUNT ? type : NEWS_TYPE_NORMAL;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A layout is inflated only for a new row. The list hands back a recycled view only
			// for the same row type, so that view already has the layout the binding switch below
			// expects.
			if (convertView == null)
			{
				switch (getItemViewType(position))
				{
				case NEWS_TYPE_SPECIAL:
				case NEWS_TYPE_ONLINE:
				case NEWS_TYPE_ONLINE_POPULARIZE:
					convertView = NewsSearchActivity.this.mInflater.inflate(R.layout.news_list_special_item, parent, false);
					break;
				case NEWS_TYPE_PICTURE:
				case NEWS_TYPE_SPECIAL_PICTURE:
					convertView = NewsSearchActivity.this.mInflater.inflate(R.layout.news_list_picture_item, parent, false);
					break;
				case NEWS_TYPE_POPULARIZE:
				case NEWS_TYPE_SPECIAL_POPULARIZE:
				case NEWS_TYPE_VOTE:
					convertView = NewsSearchActivity.this.mInflater.inflate(R.layout.news_list_popularize_item, parent, false);
					break;
				default:
					convertView = NewsSearchActivity.this.mInflater.inflate(R.layout.news_list_normal_item, parent, false);
					break;
				}
			}

			// This switch must group the types exactly as the inflation switch above does, since
			// each case looks up view ids that exist only in the layout chosen there.
			switch (getItemViewType(position))
			{
			case NEWS_TYPE_SPECIAL:
			case NEWS_TYPE_ONLINE:
			case NEWS_TYPE_ONLINE_POPULARIZE:
			{
				// 获取控件
				final ImageView specialThumbnailView = CommonViewHolder.getView(convertView, R.id.iv_news_list_special);
				// 绑定数据
				final NewsEntity specialObj = mDatas.get(position);
				// Special and link rows bind only the thumbnail image; no text is set on them
				// here.
				mImageLoader.displayImage(specialObj.NewsImgPath, specialThumbnailView, mImageOptions);
			}
				break;
			case NEWS_TYPE_PICTURE:
			case NEWS_TYPE_SPECIAL_PICTURE:
			{
				// 获取控件
				final TextView picTitleView = CommonViewHolder.getView(convertView, R.id.tv_news_list_title);
				final TextView quantityView = CommonViewHolder.getView(convertView, R.id.tv_news_list_quantity);
				final TextView picPublishTimeView = CommonViewHolder.getView(convertView, R.id.tv_news_list_publish_time);
				// 绑定数据
				final NewsEntity picObj = mDatas.get(position);
				picTitleView.setText(picObj.NewsTitle);
				// ReadTimes is parsed with 0 as the fallback and placed into the read_times format
				// string.
				quantityView.setText(getString(R.string.read_times, ConvertUtils.stringToInt(picObj.ReadTimes, 0)));
				// 发表时间
				if (isShowPublishTime())
				{
					picPublishTimeView.setVisibility(View.VISIBLE);
					picPublishTimeView.setText(DateFormatUtils.getFormatString(getBaseContext(), picObj.NewsPubTime));
				}
				else
				{
					picPublishTimeView.setVisibility(View.GONE);
				}
				// 图片显示
				final ImageView[] picViews = new ImageView[PIC_VIEW_ID.length];
				// NewsImages is a comma-separated list matched to the image views in order. For
				// example, "a.jpg,b.jpg,c.jpg" puts a.jpg in image1, b.jpg in image2 and c.jpg in
				// image3; with "a.jpg,b.jpg" image3 gets null, the default icon, and without
				// NewsImages all three do.
				String[] imagePaths = picObj.NewsImages == null ? new String[0] : picObj.NewsImages.split(",");
				for (int i = 0; i < PIC_VIEW_ID.length; i++)
				{
					picViews[i] = CommonViewHolder.getView(convertView, PIC_VIEW_ID[i]);
					// A null path is still passed to the loader, so a recycled row drops its old
					// picture and shows the empty-path icon instead.
					mImageLoader.displayImage(i < imagePaths.length ? imagePaths[i] : null, picViews[i], mImageOptions);
				}
			}
				break;
			case NEWS_TYPE_POPULARIZE:
			case NEWS_TYPE_SPECIAL_POPULARIZE:
			case NEWS_TYPE_VOTE:
			{
				// 获取控件
				final TextView popularizeTitleView = CommonViewHolder.getView(convertView, R.id.tv_news_list_popularize_title);
				final TextView popularizeTimeView = CommonViewHolder.getView(convertView, R.id.tv_news_list_popularize_publish_time);
				final ImageView popularizeThumbnailView = CommonViewHolder.getView(convertView,
						R.id.iv_news_list_popularize_image);
				// 绑定数据
				final NewsEntity popularizeObj = mDatas.get(position);
				popularizeTitleView.setText(popularizeObj.NewsTitle);
				if (isShowPublishTime())
				{
					popularizeTimeView.setVisibility(View.VISIBLE);
					popularizeTimeView.setText(DateFormatUtils.getFormatString(getBaseContext(), popularizeObj.NewsPubTime));
				}
				else
				{
					popularizeTimeView.setVisibility(View.GONE);
				}
				mImageLoader.displayImage(popularizeObj.NewsImgPath, popularizeThumbnailView, mImageOptions);
			}
				break;
			default:
			{
				// 获取控件
				final ImageView normalThumbnailView = CommonViewHolder.getView(convertView, R.id.iv_news_list_thumbnail);
				final TextView normaltitleView = CommonViewHolder.getView(convertView, R.id.tv_news_list_title);
				final TextView normalPublishTimeView = CommonViewHolder.getView(convertView, R.id.tv_news_list_publish_time);
				final TextView normalQuantityView = CommonViewHolder.getView(convertView, R.id.tv_news_list_quantity);
				final View tagView = CommonViewHolder.getView(convertView, R.id.tv_news_list_tag);
				// 绑定数据
				final NewsEntity normalObj = mDatas.get(position);
				mImageLoader.displayImage(normalObj.NewsImgPath, normalThumbnailView, mImageOptions);
				normaltitleView.setText(normalObj.NewsTitle);
				if (isShowPublishTime())
				{
					normalPublishTimeView.setVisibility(View.VISIBLE);
					normalPublishTimeView.setText(DateFormatUtils.getFormatString(getBaseContext(), normalObj.NewsPubTime));
				}
				else
				{
					normalPublishTimeView.setVisibility(View.GONE);
				}
				normalQuantityView.setText(getString(R.string.read_times, ConvertUtils.stringToInt(normalObj.ReadTimes, 0)));
				// The video tag shows only when IncludeVideo equals 1. It is set in both
				// directions because recycled rows keep whatever visibility they had before.
				tagView.setVisibility(normalObj.IncludeVideo == 1 ? View.VISIBLE : View.GONE);
			}
				break;
			}
			return convertView;
		}

		/**
		 * 是否显示发表时间
		 */
		private boolean isShowPublishTime()
		{
			// Returns true as written, so each row type that checks it shows and fills the publish
			// time.
			return true;
		}
	}
}
