/*
 * Shows a paged, pull-to-refresh news list for one column, fetches its pages from a server and
 * opens a different screen for each item type. The arguments from getBundle set the mode. An empty
 * special title selects the normal header, which is filled by a picture-header request, while a
 * non-empty one selects the special header bound to the given image. The category, "1" or "2",
 * picks which command builder is used. requestData builds a command from mCurrentPage, and its
 * callback passes the filtered entries to the inner NewsAdapter, which maps each entry's NewsType
 * to one of four row layouts; the three show methods switch between the loading, error and list
 * areas.
 */
package com.solrovel.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.adapter.CommonAdapter;
import com.solrovel.adapter.CommonViewHolder;
import com.solrovel.biz.BizNews;
import com.solrovel.biz.BizZW;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.connection.ResponseFailure;
import com.solrovel.entity.NewsEntity;
import com.solrovel.entity.TopPicNews;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.ResultEntity;
import com.solrovel.connection.SymmetricMethod;
import com.solrovel.presenter.BasePresenterFragment;
import com.solrovel.ui.VoteActivity;
import com.solrovel.utils.ConvertUtils;
import com.solrovel.utils.DateFormatUtils;
import com.solrovel.utils.Tools;
import com.solrovel.view.CommonEmptyLayout;
import com.solrovel.view.LoadingLayout;
import com.solrovel.view.SimpleToast;
import com.solrovel.widget.NewsNormalHeaderWidget;
import com.solrovel.widget.NewsSpecialHeaderWidget;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class NewNewsFragment extends BasePresenterFragment {

	public static final String EXTRA_CATEGORY = "category";
	public static final String EXTRA_COLUMN_OID = "columnOid";
	public static final String EXTRA_SPECIAL_IMAGE_URL = "specialImageUrl";
	public static final String EXTRA_SPECIAL_TITLE = "specialTitle";

	/**
	 * Builds arguments for normal mode; the special fields are never put, so initBundle reads them
	 * as null and the normal header is used.
	 */
	public static Bundle getBundle(String category, String newsOid) {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_CATEGORY, category);
		bundle.putString(EXTRA_COLUMN_OID, newsOid);
		return bundle;
	}

	/**
	 * Builds arguments for special mode; a non-empty specialTitle makes the fragment use the
	 * special header, bind specialImageUrl to it and request the special-list commands instead of
	 * the normal ones.
	 */
	public static Bundle getBundle(String category, String newsOid, String specialImageUrl, String specialTitle) {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_CATEGORY, category);
		bundle.putString(EXTRA_COLUMN_OID, newsOid);
		bundle.putString(EXTRA_SPECIAL_IMAGE_URL, specialImageUrl);
		bundle.putString(EXTRA_SPECIAL_TITLE, specialTitle);
		return bundle;
	}

	private String mCategory = null;
	private String mColumnOid = null;
	private String mSpecialImageUrl = null;
	private String mSpecialTitle = null;

	private NewsNormalHeaderWidget mNormalHeaderWidget = null;
	private NewsSpecialHeaderWidget mSpecialHeaderWidget = null;
	private static final int NEWS_TYPE_NORMAL_HEADER = 0;
	private static final int NEWS_TYPE_SECIAL_HEADER = 1;
	/**
	 * Page number kept as a string because it is passed straight into the command builders; it is
	 * reset to "1" on first load, pull-down and retry, and raised or lowered by one on load-more.
	 */
	private String mCurrentPage = "1";
	private PullToRefreshListView mListView = null;
	private CommonEmptyLayout mEmptyLayout = null;
	private LoadingLayout mLoadingLayout = null;
	private NewsAdapter mAdapter = null;

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * The same default icon is shown while loading, for a null or empty path and on failure, which
	 * is what the picture rows rely on when a slot has no path.
	 */
	private DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.newsdefaulticon)
			.showImageForEmptyUri(R.drawable.newsdefaulticon).showImageOnFail(R.drawable.newsdefaulticon).cacheInMemory(true).cacheOnDisk(true)
			.considerExifParams(true).build();

	@Override
	protected void initBundle() {
		// With no arguments all four fields stay null, so requestData returns early because the
		// category matches neither "1" nor "2".
		Bundle bundle = getArguments();
		if (bundle != null) {
			mCategory = bundle.getString(EXTRA_CATEGORY);
			mColumnOid = bundle.getString(EXTRA_COLUMN_OID);
			mSpecialImageUrl = bundle.getString(EXTRA_SPECIAL_IMAGE_URL);
			mSpecialTitle = bundle.getString(EXTRA_SPECIAL_TITLE);
		}
	}

	@Override
	protected void afterAttach() {
		// The adapter is created at attach time so it already exists when onCreateView hands it to
		// the list.
		mAdapter = new NewsAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_list_layout, container, false);
		mListView = (PullToRefreshListView) view.findViewById(R.id.prlv_main_fragment);
		mEmptyLayout = (CommonEmptyLayout) view.findViewById(R.id.empty_main_fragment);
		mLoadingLayout = (LoadingLayout) view.findViewById(R.id.loading_main_fragment);

		// BOTH enables pull-down at the top and pull-up at the bottom; the refresh listener below
		// tells them apart by the current mode.
		mListView.setMode(Mode.BOTH);
		mListView.setAdapter(mAdapter);
		addHeaderView(TextUtils.isEmpty(mSpecialTitle) ? NEWS_TYPE_NORMAL_HEADER : NEWS_TYPE_SECIAL_HEADER);
		mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshView.getCurrentMode().equals(Mode.PULL_FROM_START)) {
					// 下拉
					mCurrentPage = "1";
					requestData(REQUEST_TYPE_REFRESH);
				} else if (refreshView.getCurrentMode().equals(Mode.PULL_FROM_END)) {
					// 上拉
					int page = ConvertUtils.stringToInt(mCurrentPage, 0);
					mCurrentPage = String.valueOf(++page);
					requestData(REQUEST_TYPE_MORE);
				}
			}
		});
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions include the list headers, so they are shifted down by the header
				// count; with one header, tapped position 3 is data index 2, and taps on the
				// header itself are ignored.
				int headerCount = mListView.getRefreshableView().getHeaderViewsCount();
				if (position >= headerCount) {
					position -= headerCount;
					NewsEntity obj = mAdapter.getItem(position);
					// The target screen follows the same type mapping as the rows, so an unknown
					// NewsType opens NewsNormalActivity with the whole entity.
					switch (mAdapter.getItemViewType(position)) {
					case NewsAdapter.NEWS_TYPE_SPECIAL:
						BasePresenterFragment.startActivity(mFragment, SpecialListActivity.class, SpecialListActivity.getBundle(mCategory, obj.NewsId, obj.NewsImgPath, obj.NewsTitle));
						break;
					case NewsAdapter.NEWS_TYPE_PICTURE:
					case NewsAdapter.NEWS_TYPE_SPECIAL_PICTURE:
						BasePresenterFragment.startActivity(mFragment, NewsPictureActivity.class, NewsPictureActivity.getBundle(mCategory, obj.NewsId));
						break;
					case NewsAdapter.NEWS_TYPE_VOTE:
						BasePresenterFragment.startActivity(mFragment, VoteActivity.class, VoteActivity.getBundle(obj.NewsId));
						break;
					case NewsAdapter.NEWS_TYPE_ONLINE:
					case NewsAdapter.NEWS_TYPE_ONLINE_POPULARIZE:
						BasePresenterFragment.startActivity(mFragment, NewsOnlineActivity.class, NewsOnlineActivity.getBundle(obj.NewsId, obj.OnlineUrl, obj.NewsImgPath, obj.NewsTitle));
						break;
					default:
						BasePresenterFragment.startActivity(mFragment, NewsNormalActivity.class, NewsNormalActivity.getBundle(mCategory, obj));
						break;
					}
				}
			}
		});
		// The button appears only for failures of type 0 (see onFailure) and restarts from page 1
		// with the full loading layout.
		mEmptyLayout.setBtnListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mCurrentPage = "1";
				requestData(REQUEST_TYPE_NORMAL);
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The initial load always starts from page 1 with the normal type, so it shows the loading
		// layout and, in normal mode, also fetches the header.
		mCurrentPage = "1";
		requestData(REQUEST_TYPE_NORMAL);
	}

	@Override
	protected void requestData(final int requestType) {
		CmdEntity request = null;
		// Normal mode chooses the column command and special mode the ZT command; any category
		// other than "1" or "2" makes no request at all and leaves the visible layout unchanged.
		if (TextUtils.isEmpty(mSpecialTitle)) {
			if (TextUtils.equals("2", mCategory)) {
				request = BizNews.GetNewsCmd(mColumnOid, mCurrentPage, getActivity());
			} else if (TextUtils.equals("1", mCategory)) {
				request = BizZW.GetNewsCmd("3", mColumnOid, mCurrentPage, getActivity());
			} else {
				return;
			}
		} else {
			if (TextUtils.equals("2", mCategory)) {
				request = BizNews.GetZTNewsCmd(mColumnOid, String.valueOf(mCurrentPage), getActivity());
			} else if (TextUtils.equals("1", mCategory)) {
				request = BizZW.GetZWZTNewsCmd(mColumnOid, String.valueOf(mCurrentPage), getActivity());
			} else {
				return;
			}
		}
		// Only normal loads and type 3 replace the screen with the loading layout; refresh and
		// load-more keep the list visible and rely on the pull indicator.
		final boolean isShowLoading = requestType == REQUEST_TYPE_NORMAL || requestType == 3;
		if (isShowLoading) {
			showLoadingLayout();
			if (TextUtils.isEmpty(mSpecialTitle)) {
				// The header fetch runs next to the page request and only in normal mode, because
				// only then has addHeaderView created mNormalHeaderWidget.
				requestHeaderData();
			}
		}
		mConnectHelper.requestData(request, new ResponseCallback() {

			@Override
			public void onSuccess(String body) {
				ResultEntity resultObj = mConnectHelper.getData(body, ResultEntity.class);
				// An empty or unparsable body (e.g. past the last page) leaves the list as it is;
				// showDataLayout still hides the loading layout and ends the refresh animation.
				if (resultObj != null && !TextUtils.isEmpty(resultObj.ResultList)) {
					ArrayList<NewsEntity> datas = mConnectHelper.getData(resultObj.ResultList, new TypeToken<ArrayList<NewsEntity>>() {}.getType());
					datas = removeEmpty(datas);
					// Passes 0 for normal, type 3 and pull-down refresh requests and 1 for
					// load-more, so only a load-more reply is flagged differently to setDatas.
					mAdapter.setDatas(datas, (isShowLoading || requestType == REQUEST_TYPE_REFRESH) ? 0 : 1);
				}
				showDataLayout();
			}

			@Override
			public void onFailure(ResponseFailure failure) {
				// Failures of loading-type requests replace the screen with the error layout;
				// failure type 0 also gets a retry button, and any other type shows only the
				// description.
				if (isShowLoading) {
					if (failure.getFailureType() == 0) {
						showErrorLayout(R.drawable.ic_launcher, failure.getFailureDesc(), getString(R.string.retry));
					} else {
						showErrorLayout(R.drawable.ic_launcher, failure.getFailureDesc(), null);
					}
				} else {
					// For pull requests the list stays visible, so the error is shown as a toast
					// and the pull animation is stopped.
					SimpleToast.showToast(getActivity(), failure.getFailureDesc());
					mListView.onRefreshComplete();
					// 上拉失败：页码退回，下次上拉仍取这一页
					if (requestType == REQUEST_TYPE_MORE) {
						// Example: a load-more from "1" set the page to "2"; on failure "2" parses
						// to 2 and the page goes back to "1".
						mCurrentPage = String.valueOf(ConvertUtils.stringToInt(mCurrentPage, 1) - 1);
					}
				}
			}
		});
	}

	/**
	 * Returns a new list without the entries whose isEmpty() is true, keeping the others in order;
	 * the input list is not modified.
	 */
	private ArrayList<NewsEntity> removeEmpty(ArrayList<NewsEntity> list) {
		ArrayList<NewsEntity> ret = new ArrayList<NewsEntity>();
		for (NewsEntity newsEntity : list) {
			if (!newsEntity.isEmpty()) {
				ret.add(newsEntity);
			}
		}
		return ret;
	}

	/**
	 * Requests the picture items for the normal header of this column, using the same category
	 * dispatch as requestData.
	 */
	private void requestHeaderData() {
		CmdEntity request = null;
		if (TextUtils.equals("2", mCategory)) {
			request = BizNews.GetPicNewsCmd(getActivity(), mColumnOid);
		} else if (TextUtils.equals("1", mCategory)) {
			request = BizZW.GetPicNewsCmd(getActivity(), "3", mColumnOid);
		} else {
			return;
		}
		mConnectHelper.requestData(request, new ResponseCallback() {

			@Override
			public void onSuccess(String body) {
				ResultEntity entity = mConnectHelper.getData(body, ResultEntity.class);
				if (entity != null && !TextUtils.isEmpty(entity.ResultList)) {
					try {
						// The header payload is decrypted before parsing; a decryption or parse
						// exception is printed and falls through to hideView, and an empty list
						// does the same.
						ArrayList<TopPicNews> list = mConnectHelper.getData(SymmetricMethod.decryptString(entity.ResultList),
								new TypeToken<ArrayList<TopPicNews>>() {}.getType());
						if (!Tools.isEmpty(list)) {
							mNormalHeaderWidget.bindView(list);
							mAdapter.notifyDataSetChanged();
							// A filled header also reveals the list, so the list can appear before
							// the page reply arrives.
							showDataLayout();
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					mNormalHeaderWidget.hideView();
				}
			}

			@Override
			public void onFailure(ResponseFailure failure) {
				mNormalHeaderWidget.hideView();
			}
		});
	}

	/**
	 * Each of the three show methods leaves exactly one of the loading, error and list areas
	 * visible.
	 */
	public void showLoadingLayout() {
		mLoadingLayout.setVisibility(View.VISIBLE);
		mEmptyLayout.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
	}

	public void showErrorLayout(int iconId, String errorInfo, String btnInfo) {
		mLoadingLayout.setVisibility(View.GONE);
		mEmptyLayout.setVisibility(View.VISIBLE);
		// btnInfo is null for failures that offer no retry button.
		mEmptyLayout.bind(iconId, errorInfo, btnInfo);
		mListView.setVisibility(View.GONE);
	}

	public void showDataLayout() {
		mLoadingLayout.setVisibility(View.GONE);
		mEmptyLayout.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		// The inner ListView is made visible as well, and onRefreshComplete ends any pull
		// animation, so every successful page reply passes through here.
		mListView.getRefreshableView().setVisibility(View.VISIBLE);
		mListView.onRefreshComplete();
	}

	/**
	 * Row adapter over mDatas from CommonAdapter; the ten NewsType values map onto four layouts,
	 * and getItemViewType keeps every row type within 1 to 10.
	 */
	private class NewsAdapter extends CommonAdapter<NewsEntity> {

		public static final int NEWS_TYPE_NORMAL = 1;
		public static final int NEWS_TYPE_SPECIAL = 2;
		public static final int NEWS_TYPE_SPECIAL_NORMAL = 3;
		public static final int NEWS_TYPE_PICTURE = 4;
		public static final int NEWS_TYPE_SPECIAL_PICTURE = 5;
		public static final int NEWS_TYPE_POPULARIZE = 6;
		public static final int NEWS_TYPE_SPECIAL_POPULARIZE = 7;
		public static final int NEWS_TYPE_VOTE = 8;
		public static final int NEWS_TYPE_ONLINE = 9;
		public static final int NEWS_TYPE_ONLINE_POPULARIZE = 10;

		private static final int VIEW_TYPE_COUNT = 10;

		/**
		 * Ids of the three image slots in the picture layout, filled in order from NewsImages.
		 */
		private final int[] PIC_VIEW_ID = { R.id.iv_news_list_pic_image1, R.id.iv_news_list_pic_image2, R.id.iv_news_list_pic_image3 };

		@Override
		public int getViewTypeCount() {
			// view types start at 1, so the highest one needs one extra slot
			return VIEW_TYPE_COUNT + 1;
		}

		@Override
		public int getItemViewType(int position) {
			// A missing, unparseable or unknown NewsType falls back to 1, so that row is drawn and
			// opened as a normal news item.
			int type = ConvertUtils.stringToInt(mDatas.get(position).NewsType, 1);
			return type > 0 && type <= VIEW_TYPE_COUNT ? type : NEWS_TYPE_NORMAL;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A null convertView means no recycled row of this view type exists, so a layout is
			// inflated for the type; ListView recycles rows only within one view type, so a reused
			// view already has the right layout.
			if (convertView == null) {
				switch (getItemViewType(position)) {
				case NEWS_TYPE_SPECIAL:
				case NEWS_TYPE_ONLINE:
				case NEWS_TYPE_ONLINE_POPULARIZE:
					convertView = mInflater.inflate(R.layout.news_list_special_item, parent, false);
					break;
				case NEWS_TYPE_PICTURE:
				case NEWS_TYPE_SPECIAL_PICTURE:
					convertView = mInflater.inflate(R.layout.news_list_picture_item, parent, false);
					break;
				case NEWS_TYPE_POPULARIZE:
				case NEWS_TYPE_SPECIAL_POPULARIZE:
				case NEWS_TYPE_VOTE:
					convertView = mInflater.inflate(R.layout.news_list_popularize_item, parent, false);
					break;
				case NEWS_TYPE_NORMAL:
				case NEWS_TYPE_SPECIAL_NORMAL:
				default:
					convertView = mInflater.inflate(R.layout.news_list_normal_item, parent, false);
					break;
				}
			}
			// Special, online and online-popularize rows bind only their image and show no title
			// or time.
			switch (getItemViewType(position)) {
			case NEWS_TYPE_SPECIAL:
			case NEWS_TYPE_ONLINE:
			case NEWS_TYPE_ONLINE_POPULARIZE:
				ImageView specialThumbnailView = CommonViewHolder.getView(convertView, R.id.iv_news_list_special);
				NewsEntity specialObj = mDatas.get(position);
				mImageLoader.displayImage(specialObj.NewsImgPath, specialThumbnailView, mImageOptions);
				break;
			case NEWS_TYPE_PICTURE:
			case NEWS_TYPE_SPECIAL_PICTURE:
				TextView picTitleView = CommonViewHolder.getView(convertView, R.id.tv_news_list_title);
				TextView quantityView = CommonViewHolder.getView(convertView, R.id.tv_news_list_quantity);
				TextView picPublishTimeView = CommonViewHolder.getView(convertView, R.id.tv_news_list_publish_time);
				NewsEntity picObj = mDatas.get(position);
				picTitleView.setText(picObj.NewsTitle);
				// A ReadTimes value that is missing or not a number is shown as 0 reads.
				quantityView.setText(getString(R.string.read_times, ConvertUtils.stringToInt(picObj.ReadTimes, 0)));
				if (isShowPublishTime()) {
					picPublishTimeView.setVisibility(View.VISIBLE);
					picPublishTimeView.setText(DateFormatUtils.getFormatString(getActivity(), picObj.NewsPubTime));
				} else {
					picPublishTimeView.setVisibility(View.GONE);
				}
				ImageView[] picViews = new ImageView[PIC_VIEW_ID.length];
				// The first three comma-separated paths of NewsImages fill the three image views in
				// order, e.g. "a.jpg,b.jpg,c.jpg"; a view without a path shows the empty image.
				String[] imagePaths = picObj.NewsImages == null ? new String[0] : picObj.NewsImages.split(",");
				for (int i = 0; i < PIC_VIEW_ID.length; i++) {
					picViews[i] = CommonViewHolder.getView(convertView, PIC_VIEW_ID[i]);
					mImageLoader.displayImage(i < imagePaths.length ? imagePaths[i] : null, picViews[i], mImageOptions);
				}
				break;
			case NEWS_TYPE_POPULARIZE:
			case NEWS_TYPE_SPECIAL_POPULARIZE:
			case NEWS_TYPE_VOTE:
				TextView popularizeTitleView = CommonViewHolder.getView(convertView, R.id.tv_news_list_popularize_title);
				TextView popularizeTimeView = CommonViewHolder.getView(convertView, R.id.tv_news_list_popularize_publish_time);
				ImageView popularizeThumbnailView = CommonViewHolder.getView(convertView, R.id.iv_news_list_popularize_image);
				NewsEntity popularizeObj = mDatas.get(position);
				popularizeTitleView.setText(popularizeObj.NewsTitle);
				if (isShowPublishTime()) {
					popularizeTimeView.setVisibility(View.VISIBLE);
					popularizeTimeView.setText(DateFormatUtils.getFormatString(getActivity(), popularizeObj.NewsPubTime));
				} else {
					popularizeTimeView.setVisibility(View.GONE);
				}
				mImageLoader.displayImage(popularizeObj.NewsImgPath, popularizeThumbnailView, mImageOptions);
				break;
			case NEWS_TYPE_NORMAL:
			case NEWS_TYPE_SPECIAL_NORMAL:
			default:
				ImageView normalThumbnailView = CommonViewHolder.getView(convertView, R.id.iv_news_list_thumbnail);
				TextView normaltitleView = CommonViewHolder.getView(convertView, R.id.tv_news_list_title);
				TextView normalPublishTimeView = CommonViewHolder.getView(convertView, R.id.tv_news_list_publish_time);
				TextView normalQuantityView = CommonViewHolder.getView(convertView, R.id.tv_news_list_quantity);
				View tagView = CommonViewHolder.getView(convertView, R.id.tv_news_list_tag);
				NewsEntity normalObj = mDatas.get(position);
				mImageLoader.displayImage(normalObj.NewsImgPath, normalThumbnailView, mImageOptions);
				normaltitleView.setText(normalObj.NewsTitle);
				if (isShowPublishTime()) {
					normalPublishTimeView.setVisibility(View.VISIBLE);
					normalPublishTimeView.setText(DateFormatUtils.getFormatString(getActivity(), normalObj.NewsPubTime));
				} else {
					normalPublishTimeView.setVisibility(View.GONE);
				}
				normalQuantityView.setText(getString(R.string.read_times, ConvertUtils.stringToInt(normalObj.ReadTimes, 0)));
				// The tag shows only when IncludeVideo equals 1 and is hidden for every other
				// value, which also resets the visibility left on a recycled row.
				tagView.setVisibility(normalObj.IncludeVideo == 1 ? View.VISIBLE : View.GONE);
				break;
			}
			return convertView;
		}

		/**
		 * Called on every row bind; the category picks BizNews or BizZW to decide per column, and
		 * any other category never shows times.
		 */
		private boolean isShowPublishTime() {
			if (TextUtils.equals(mCategory, "2")) {
				return BizNews.isShowTime(getActivity(), mColumnOid);
			} else if (TextUtils.equals(mCategory, "1")) {
				return BizZW.isShowTime(getActivity(), mColumnOid);
			}
			return false;
		}
	}

	/**
	 * Creates the header widget on first use and adds its view to the inner ListView; the special
	 * header is bound to mSpecialImageUrl at once, while the normal header is filled later by
	 * requestHeaderData.
	 */
	private void addHeaderView(int type) {
		switch (type) {
		case NEWS_TYPE_NORMAL_HEADER:
			if (mNormalHeaderWidget == null) {
				mNormalHeaderWidget = new NewsNormalHeaderWidget(getActivity(), mCategory);
			}
			mListView.getRefreshableView().addHeaderView(mNormalHeaderWidget.createView(null));
			break;
		case NEWS_TYPE_SECIAL_HEADER:
			if (mSpecialHeaderWidget == null) {
				mSpecialHeaderWidget = new NewsSpecialHeaderWidget(getActivity());
			}
			mListView.getRefreshableView().addHeaderView(mSpecialHeaderWidget.createView(null));
			mSpecialHeaderWidget.bindView(mSpecialImageUrl);
			break;
		}
	}
}
