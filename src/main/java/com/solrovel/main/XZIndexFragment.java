/*
 * Shows one column's news as a pull-to-refresh list that loads page by page, topped by one header
 * row. initBundle reads the arguments written by the getBundle factories, afterAttach creates the
 * adapter, onCreateView builds the list and its listeners, and onActivityCreated starts the first
 * load. Each load in requestData sends mCurrentPage with mGovernmentOid, decrypts the reply's
 * ResultList, fills the normal header with the top pictures and fills the adapter with the news
 * rows. showLoadingLayout, showErrorLayout and showDataLayout switch between the loading screen,
 * the empty layout and the list. mCurrentPage is the state shared between the refresh listener,
 * the retry button and the failure handler.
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
import com.solrovel.biz.BizUser;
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

import org.json.JSONObject;

/**
 * mConnectHelper, mInflater, mFragment, startActivity and the REQUEST_TYPE_ constants are not
 * declared here, so they come from BasePresenterFragment.
 */
public class XZIndexFragment extends BasePresenterFragment {

	/**
	 * Argument keys, written by getBundle and read back in initBundle.
	 */
	public static final String EXTRA_CATEGORY = "category";
	public static final String EXTRA_COLUMN_OID = "columnOid";
	public static final String EXTRA_SPECIAL_IMAGE_URL = "specialImageUrl";
	public static final String EXTRA_SPECIAL_TITLE = "specialTitle";

	/**
	 * Header kinds for addHeaderView: an empty special title selects the normal header, any other
	 * value selects the special header.
	 */
	private static final int NEWS_TYPE_NORMAL_HEADER = 0;
	private static final int NEWS_TYPE_SECIAL_HEADER = 1;

	private String mCategory = null;
	private String mColumnOid = null;
	/**
	 * The id sent with every request. It falls back to mColumnOid when the arguments have no
	 * "mGovernmentOid" entry.
	 */
	private String mGovernmentOid = null;
	private String mSpecialImageUrl = null;
	private String mSpecialTitle = null;

	private NewsNormalHeaderWidget mNormalHeaderWidget = null;
	private NewsSpecialHeaderWidget mSpecialHeaderWidget = null;

	/**
	 * The page is kept as text. It is reset to "1" on the first load, a pull from the start and a
	 * retry, and it grows by one on each pull from the end.
	 */
	private String mCurrentPage = "1";
	private PullToRefreshListView mListView = null;
	private CommonEmptyLayout mEmptyLayout = null;
	private LoadingLayout mLoadingLayout = null;
	private NewsAdapter mAdapter = null;

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Options shared by every image in the list: the default icon stands in while loading, for an
	 * empty URI and after a failure, and images are cached in memory and on disk.
	 */
	private DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.newsdefaulticon)
	.showImageForEmptyUri(R.drawable.newsdefaulticon)
	.showImageOnFail(R.drawable.newsdefaulticon)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.considerExifParams(true)
	.build();

	/**
	 * Writes no special title, so a fragment built from these arguments shows the normal header.
	 */
	public static Bundle getBundle(String category, String newsOid) {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_CATEGORY, category);
		bundle.putString(EXTRA_COLUMN_OID, newsOid);
		return bundle;
	}

	/**
	 * A non-empty specialTitle selects the special header, and specialImageUrl is the image bound
	 * to that header.
	 */
	public static Bundle getBundle(String category, String newsOid,
			String specialImageUrl, String specialTitle) {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_CATEGORY, category);
		bundle.putString(EXTRA_COLUMN_OID, newsOid);
		bundle.putString(EXTRA_SPECIAL_IMAGE_URL, specialImageUrl);
		bundle.putString(EXTRA_SPECIAL_TITLE, specialTitle);
		return bundle;
	}

	@Override
	protected void initBundle() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			mCategory = bundle.getString(EXTRA_CATEGORY);
			mColumnOid = bundle.getString(EXTRA_COLUMN_OID);
			// The getBundle factories write only the column oid, which is then the id requested.
			mGovernmentOid = bundle.getString("mGovernmentOid", mColumnOid);
			mSpecialImageUrl = bundle.getString(EXTRA_SPECIAL_IMAGE_URL);
			mSpecialTitle = bundle.getString(EXTRA_SPECIAL_TITLE);
		}
	}

	@Override
	protected void afterAttach() {
		// The adapter exists from attach onward, so onCreateView can hand it to the list before
		// any data has arrived.
		mAdapter = new NewsAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_list_layout, container,
				false);
		mListView = (PullToRefreshListView) view
				.findViewById(R.id.prlv_main_fragment);
		mEmptyLayout = (CommonEmptyLayout) view
				.findViewById(R.id.empty_main_fragment);
		mLoadingLayout = (LoadingLayout) view
				.findViewById(R.id.loading_main_fragment);

		// BOTH enables both gestures: a pull from the start refreshes page 1, and a pull from the
		// end loads the next page.
		mListView.setMode(Mode.BOTH);
		mListView.setAdapter(mAdapter);
		// Each new view gets exactly one header, and the header widget is created only once and
		// reused if the view is built again.
		addHeaderView(TextUtils.isEmpty(mSpecialTitle) ? NEWS_TYPE_NORMAL_HEADER
				: NEWS_TYPE_SECIAL_HEADER);

		mListView
		.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (refreshView.getCurrentMode().equals(
						Mode.PULL_FROM_START)) {
					mCurrentPage = "1";
					requestData(REQUEST_TYPE_REFRESH);
				} else if (refreshView.getCurrentMode().equals(
						Mode.PULL_FROM_END)) {
					// Worked example: "3" becomes "4". Text that does not parse counts as 0, so
					// the next request asks for "1".
					int nextPage = ConvertUtils.stringToInt(
							mCurrentPage, 0);
					mCurrentPage = String.valueOf(nextPage + 1);
					requestData(REQUEST_TYPE_MORE);
				}
			}
		});

		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions include the header rows. With one header, position 1 is data row
				// 0, and a click on the header itself does nothing.
				int headerCount = mListView.getRefreshableView()
						.getHeaderViewsCount();
				if (position >= headerCount) {
					int dataPosition = position - headerCount;
					final NewsEntity news = mAdapter.getItem(dataPosition);

					// The type comes from getItemViewType, so a row whose NewsType is outside
					// 0..10 opens NewsNormalActivity through the default branch.
					switch (mAdapter.getItemViewType(dataPosition)) {
					case NewsAdapter.NEWS_TYPE_ONLINE:
					case NewsAdapter.NEWS_TYPE_ONLINE_POPULARIZE:
						startActivity(mFragment, NewsOnlineActivity.class,
								NewsOnlineActivity.getBundle(
										news.NewsId, news.OnlineUrl,
										news.NewsImgPath,
										news.NewsTitle));
						break;
					case NewsAdapter.NEWS_TYPE_PICTURE:
					case NewsAdapter.NEWS_TYPE_SPECIAL_PICTURE:
						startActivity(mFragment, NewsPictureActivity.class,
								NewsPictureActivity.getBundle(
										mCategory, news.NewsId));
						break;
					case NewsAdapter.NEWS_TYPE_SPECIAL:
						startActivity(mFragment, SpecialListActivity.class,
								SpecialListActivity.getBundle(
										mCategory, news.NewsId,
										news.NewsImgPath,
										news.NewsTitle));
						break;
					case NewsAdapter.NEWS_TYPE_VOTE:
						startActivity(mFragment, VoteActivity.class,
								VoteActivity.getBundle(news.NewsId));
						break;
					default:
						startActivity(mFragment,
								NewsNormalActivity.class,
								NewsNormalActivity.getBundle(
										mCategory, news));
						break;
					}
				}
			}
		});

		mEmptyLayout.setBtnListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A retry always starts again from page 1, with the loading screen shown.
				mCurrentPage = "1";
				requestData(REQUEST_TYPE_NORMAL);
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load always asks for page 1 and shows the loading screen.
		mCurrentPage = "1";
		requestData(REQUEST_TYPE_NORMAL);
	}

	@Override
	protected void requestData(final int requestType) {

		// Every request type uses the same request, and only the page text sets it apart.
		final CmdEntity request = BizUser.getVoteInfo2(mCurrentPage, mGovernmentOid);

		// The normal request and type 3 hide the list behind the loading screen. Refresh and more
		// keep the current rows on view while they wait.
		final boolean isShowLoading = (requestType == REQUEST_TYPE_NORMAL || requestType == 3) ? true
				: false;

		if (isShowLoading) {
			showLoadingLayout();
			if (TextUtils.isEmpty(mSpecialTitle)) {
			}
		}
		mConnectHelper.requestData(request, new ResponseCallback() {

			@Override
			public void onSuccess(String body) {

				// The body is parsed into a ResultEntity, and its ResultList field carries the
				// encrypted payload.
				ResultEntity mResultEntity = mConnectHelper.getData(body, ResultEntity.class);

				// The decrypted ResultList is a JSON object whose "topPicNews" and "listNews"
				// entries each hold a JSON list. A decrypt or parse exception is printed, and is
				// then shown like a reply without data below.
				if (mResultEntity != null && !TextUtils.isEmpty(mResultEntity.ResultList)) {
					try {
						String decrypted = SymmetricMethod.decryptString(mResultEntity.ResultList);
						JSONObject jsonObject = new JSONObject(decrypted);

						// The top-picture entries feed only the normal header, and it is hidden
						// when none arrive.
						String resultStr = jsonObject.optString("topPicNews","未知");
						ArrayList<TopPicNews> mTopPicNews = mConnectHelper.getData(resultStr,
								new TypeToken<ArrayList<TopPicNews>>() {}.getType());
						// A non-empty top list shows the list. showDataLayout also ends a running
						// pull-refresh. A special topic has only its special header.
						if (mNormalHeaderWidget != null && !Tools.isEmpty(mTopPicNews)) {
							mNormalHeaderWidget.bindView(mTopPicNews);
							mAdapter.notifyDataSetChanged();
							showDataLayout();
						} else if (mNormalHeaderWidget != null) {
							mNormalHeaderWidget.hideView();
						}

						String resultList = jsonObject.optString("listNews","未知");
						ArrayList<NewsEntity> datas = mConnectHelper.getData(resultList,
								new TypeToken<ArrayList<NewsEntity>>() {}.getType());

						// An empty or unparsed list changes no rows, so a pull from the end that
						// returns nothing keeps the rows already shown.
						if (!Tools.isEmpty(datas)) {
							// Mode 0 replaces the list, 1 (loading the next page) appends to it.
							mAdapter.setDatas(removeEmpty(datas), isShowLoading || requestType == REQUEST_TYPE_REFRESH ? 0 : 1);
							showDataLayout();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// With no data, or when parsing threw, a first load shows the empty layout with
				// a retry button, and a pull-refresh is ended.
				if (mLoadingLayout.getVisibility() == View.VISIBLE) {
					// The check relies on the loading layout rather than on requestType. Only a
					// load that began with the loading screen and never reached showDataLayout
					// turns into the empty layout.
					showErrorLayout(R.drawable.ic_launcher, getString(R.string.connection_error_no_result), getString(R.string.retry));
				}
				mListView.onRefreshComplete();
			}

			@Override
			public void onFailure(ResponseFailure failure) {
				// A failure on a load that showed the loading screen replaces it with the empty
				// layout. Only a missing network gets a retry button, and other failures pass no
				// button text.
				if (isShowLoading) {
					if (failure.getFailureType() == ResponseFailure.RESPONSE_FAILURE_NO_NET) {
						showErrorLayout(R.drawable.ic_launcher, failure
								.getFailureDesc(), getString(R.string.retry));
					} else {
						showErrorLayout(R.drawable.ic_launcher, failure
								.getFailureDesc(), null);
					}
				} else {
					// On a refresh or more, the rows stay on view and the failure is shown as a
					// toast instead.
					SimpleToast.showToast(getActivity(),
							failure.getFailureDesc());
					mListView.onRefreshComplete();
					// 上拉失败：页码退回，下次上拉仍取这一页
					if (requestType == REQUEST_TYPE_MORE) {
						// Worked example: "4" goes back to "3". Text that does not parse is read
						// as 1 and becomes "0".
						mCurrentPage = String.valueOf(ConvertUtils.stringToInt(mCurrentPage, 1) - 1);
					}
				}
			}
		});
	}

	/**
	 * Builds a new list that keeps the order of the entries for which NewsEntity.isEmpty is false,
	 * and leaves the input list as it is.
	 */
	private ArrayList<NewsEntity> removeEmpty(ArrayList<NewsEntity> list) {
		ArrayList<NewsEntity> ret = new ArrayList<NewsEntity>();
		for (NewsEntity e : list) {
			if (!e.isEmpty()) {
				ret.add(e);
			}
		}
		return ret;
	}

	/**
	 * Asks for page 1 and reads the decrypted ResultList as a bare JSON list of top pictures, not
	 * as the object that requestData expects. A non-empty list is bound to the normal header and
	 * shown, and any other outcome hides the header.
	 */
	private void requestHeaderData() {
		CmdEntity request = BizUser.getVoteInfo2("1", mGovernmentOid);

		mConnectHelper.requestData(request, new ResponseCallback() {

			@Override
			public void onSuccess(String body) {

				ResultEntity mResultEntity = mConnectHelper.getData(body, ResultEntity.class);

				if (body != null  && !TextUtils.isEmpty(mResultEntity.ResultList)) {
					try {
						String decrypted = SymmetricMethod.decryptString(mResultEntity.ResultList);
						ArrayList<TopPicNews> datas = mConnectHelper.getData(decrypted,
								new TypeToken<ArrayList<TopPicNews>>() {}.getType());

						if (!Tools.isEmpty(datas)) {
							mNormalHeaderWidget.bindView(datas);
							mAdapter.notifyDataSetChanged();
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
	 * Each of these three methods leaves exactly one of the loading screen, the empty layout and
	 * the list visible.
	 */
	public void showLoadingLayout() {
		mLoadingLayout.setVisibility(View.VISIBLE);
		mEmptyLayout.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
	}

	public void showErrorLayout(int iconId, String errorInfo, String btnInfo) {
		mLoadingLayout.setVisibility(View.GONE);
		mEmptyLayout.setVisibility(View.VISIBLE);
		mEmptyLayout.bind(iconId, errorInfo, btnInfo);
		mListView.setVisibility(View.GONE);
	}

	public void showDataLayout() {
		mLoadingLayout.setVisibility(View.GONE);
		mEmptyLayout.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		// Both the pull-to-refresh wrapper and its inner ListView are made visible. Ending the
		// refresh here means callers need not end it themselves.
		mListView.getRefreshableView().setVisibility(View.VISIBLE);
		mListView.onRefreshComplete();
	}

	/**
	 * The header view has to be added before the list shows any rows.
	 */
	private void addHeaderView(int type) {
		switch (type) {
		case NEWS_TYPE_NORMAL_HEADER:
			if (mNormalHeaderWidget == null) {
				mNormalHeaderWidget = new NewsNormalHeaderWidget(
						getActivity(), mCategory);
			}
			mListView.getRefreshableView().addHeaderView(
					mNormalHeaderWidget.createView(null));
			break;
		case NEWS_TYPE_SECIAL_HEADER:
			if (mSpecialHeaderWidget == null) {
				mSpecialHeaderWidget = new NewsSpecialHeaderWidget(
						getActivity());
			}
			mListView.getRefreshableView().addHeaderView(
					mSpecialHeaderWidget.createView(null));
			// The special header is bound once, from the arguments. Requests never update it.
			mSpecialHeaderWidget.bindView(mSpecialImageUrl);
			break;
		}
	}

	/**
	 * Sorts rows into four layouts by NewsType. The rows live in CommonAdapter's mDatas and are
	 * set through setDatas.
	 */
	private class NewsAdapter extends CommonAdapter<NewsEntity> {

		/**
		 * Codes carried in NewsEntity.NewsType. They are also ListView view types, so they double
		 * as layout groups.
		 */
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

		// view types run from 0 to NEWS_TYPE_ONLINE_POPULARIZE
		private static final int VIEW_TYPE_COUNT = 11;

		/**
		 * The three image slots of a picture row, filled in this order.
		 */
		private final int[] PIC_VIEW_ID = new int[] {
				R.id.iv_news_list_pic_image1, R.id.iv_news_list_pic_image2,
				R.id.iv_news_list_pic_image3 };

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}

		@Override
		public int getItemViewType(int position) {
			NewsEntity news = mDatas.get(position);
			// NewsType is parsed to an int, and text that does not parse falls back to
			// NEWS_TYPE_NORMAL. ListView requires every result to lie in 0..getViewTypeCount()-1,
			// so a NewsType outside 0..10 counts as NEWS_TYPE_NORMAL too.
			int type = ConvertUtils.stringToInt(news.NewsType, NEWS_TYPE_NORMAL);
			return type >= 0 && type < VIEW_TYPE_COUNT ? type : NEWS_TYPE_NORMAL;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A view is inflated only when none is passed in. ListView recycles a view only into a
			// row of the same view type, so the layout chosen here always matches the binding
			// switch below.
			if (convertView == null) {
				switch (getItemViewType(position)) {
				case NEWS_TYPE_SPECIAL:
				case NEWS_TYPE_ONLINE:
				case NEWS_TYPE_ONLINE_POPULARIZE:
					convertView = XZIndexFragment.this.mInflater.inflate(
							R.layout.news_list_special_item, parent, false);
					break;
				case NEWS_TYPE_PICTURE:
				case NEWS_TYPE_SPECIAL_PICTURE:
					convertView = XZIndexFragment.this.mInflater.inflate(
							R.layout.news_list_picture_item, parent, false);
					break;
				case NEWS_TYPE_POPULARIZE:
				case NEWS_TYPE_SPECIAL_POPULARIZE:
				case NEWS_TYPE_VOTE:
					convertView = XZIndexFragment.this.mInflater.inflate(
							R.layout.news_list_popularize_item, parent, false);
					break;
				default:
					convertView = XZIndexFragment.this.mInflater.inflate(
							R.layout.news_list_normal_item, parent, false);
					break;
				}
			}

			switch (getItemViewType(position)) {
			case NEWS_TYPE_SPECIAL:
			case NEWS_TYPE_ONLINE:
			// Special and online rows show only a thumbnail from NewsImgPath.
			case NEWS_TYPE_ONLINE_POPULARIZE: {
				ImageView thumbnailView = CommonViewHolder.getView(convertView,
						R.id.iv_news_list_special);
				NewsEntity news = mDatas.get(position);
				mImageLoader.displayImage(news.NewsImgPath, thumbnailView,
						mImageOptions);
			}
			break;
			case NEWS_TYPE_PICTURE:
			case NEWS_TYPE_SPECIAL_PICTURE: {
				TextView newsTitleView = CommonViewHolder.getView(convertView,
						R.id.tv_news_list_title);
				TextView quantityView = CommonViewHolder.getView(convertView,
						R.id.tv_news_list_quantity);
				TextView publishTimeView = CommonViewHolder.getView(convertView,
						R.id.tv_news_list_publish_time);

				NewsEntity news = mDatas.get(position);
				newsTitleView.setText(news.NewsTitle);
				// A read count that does not parse is shown as 0.
				quantityView.setText(getString(
						R.string.read_times,
						ConvertUtils.stringToInt(
								news.ReadTimes, 0)));

				if (isShowPublishTime()) {
					publishTimeView.setVisibility(View.VISIBLE);
					publishTimeView.setText(DateFormatUtils.getFormatString(getActivity(), news.NewsPubTime));
				} else {
					publishTimeView.setVisibility(View.GONE);
				}

				// 多张图
				ImageView[] imageViews = new ImageView[PIC_VIEW_ID.length];
				// NewsImages is a comma-separated list, and at most three images are shown. For
				// "a,b" the third slot gets null, which shows the default icon and clears any
				// image left on a recycled row; without NewsImages all three do.
				String[] images = news.NewsImages == null ? new String[0] : news.NewsImages.split(",");
				for (int i = 0; i < PIC_VIEW_ID.length; i++) {
					imageViews[i] = CommonViewHolder.getView(convertView,
							PIC_VIEW_ID[i]);
					mImageLoader.displayImage(i < images.length ? images[i] : null,
							imageViews[i], mImageOptions);
				}
			}
			break;
			case NEWS_TYPE_POPULARIZE:
			case NEWS_TYPE_SPECIAL_POPULARIZE:
				// Popularize and vote rows show a title, an optional publish time and one
				// thumbnail.
				case NewsAdapter.NEWS_TYPE_VOTE: {
					TextView newsTitleView = CommonViewHolder.getView(convertView,
							R.id.tv_news_list_popularize_title);
					TextView publishTimeView = CommonViewHolder.getView(
							convertView, R.id.tv_news_list_popularize_publish_time);
					ImageView thumbnailView = CommonViewHolder.getView(
							convertView, R.id.iv_news_list_popularize_image);

					NewsEntity news = mDatas.get(position);
					newsTitleView.setText(news.NewsTitle);

					if (isShowPublishTime()) {
						publishTimeView.setVisibility(View.VISIBLE);
						publishTimeView.setText(DateFormatUtils.getFormatString(getActivity(), news.NewsPubTime));
					} else {
						publishTimeView.setVisibility(View.GONE);
					}

					mImageLoader.displayImage(news.NewsImgPath,
							thumbnailView, mImageOptions);
				}
				break;
			// Normal rows cover types 0, 1 and 3. The video tag shows only when IncludeVideo
			// equals 1.
			default: {
				ImageView thumbnailView = CommonViewHolder.getView(convertView,
						R.id.iv_news_list_thumbnail);
				TextView newsTitleView = CommonViewHolder.getView(convertView,
						R.id.tv_news_list_title);
				TextView publishTimeView = CommonViewHolder.getView(convertView,
						R.id.tv_news_list_publish_time);
				TextView quantityView = CommonViewHolder.getView(convertView,
						R.id.tv_news_list_quantity);
				View tagView = CommonViewHolder.getView(convertView,
						R.id.tv_news_list_tag);
				TextView content = CommonViewHolder.getView(convertView,
						R.id.tv_news_list_content);

				NewsEntity news = mDatas.get(position);
				mImageLoader.displayImage(news.NewsImgPath,
						thumbnailView, mImageOptions);
				newsTitleView.setText(news.NewsTitle);

				if (isShowPublishTime()) {
					publishTimeView.setVisibility(View.VISIBLE);
					publishTimeView.setText(DateFormatUtils.getFormatString(getActivity(), news.NewsPubTime));
				} else {
					publishTimeView.setVisibility(View.GONE);
				}

				content.setText(news.NewsTopContent);
				quantityView.setText(getString(
						R.string.read_times,
						ConvertUtils.stringToInt(
								news.ReadTimes, 0)));
				// Visibility is set in both directions so that a recycled row does not keep the
				// tag from an earlier item.
				tagView.setVisibility((news.IncludeVideo == 1) ? View.VISIBLE
						: View.GONE);
			}
			break;
			}

			return convertView;
		}

		/**
		 * Only category "2" can show times, and then BizNews decides by the column oid. Category
		 * "1", null and any other value return false.
		 */
		private boolean isShowPublishTime() {
			if (TextUtils.equals(mCategory, "2")) {
				return BizNews.isShowTime(getActivity(), mColumnOid);
			} else if (TextUtils.equals(mCategory, "1")) {
			}
			return false;
		}
	}
}
