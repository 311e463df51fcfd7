/*
 * Shows a paged, pull-to-refresh list of news items under one header, and opens a different screen
 * for each kind of item that is tapped. The category, column oid and optional special image and
 * title come from the arguments in initBundle. The special title decides the header: a normal
 * header filled from each reply, or a special header bound once from the image URL. requestData
 * sends the current page number and the government oid, decrypts ResultList, and parses
 * "topPicNews" into the header and "listNews" into NewsAdapter. It then switches among the
 * loading, error and list layouts. mCurrentPage is shared by refresh, load-more, retry and the
 * failure rollback, and onCreateView needs the adapter and arguments set before it runs.
 */
package com.solrovel.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 政务首页
 */
public class ZWIndexFragment extends BasePresenterFragment {

    /**
     * Decides whether publish times are shown (see isShowPublishTime), and is passed to the normal
     * header and to every detail screen opened from the list.
     */
    private String mCategory = null;
    private String mColumnOid = null;

    /**
     * Oid sent with every list request; it is the column oid unless the arguments carry their own
     * value.
     */
    private String mGovernmentOid = null;

    // 专题
    private String mSpecialImageUrl = null;
    /**
     * Empty or null means the normal header is used, and non-empty means the special header is
     * used; it is read once in onCreateView.
     */
    private String mSpecialTitle = null;

    /**
     * At most one of these is created per fragment, matching the header chosen in onCreateView;
     * the other stays null, which requestData relies on to skip header binding.
     */
    private NewsNormalHeaderWidget mNormalHeaderWidget = null;
    private NewsSpecialHeaderWidget mSpecialHeaderWidget = null;

    /**
     * Page number kept as decimal text; it is reset to "1" on first load, retry and pull-down,
     * raised by one on pull-up, and lowered again if a pull-up fails.
     */
    private String mCurrentPage = "1";

    /**
     * Exactly one of these three views is shown at a time, switched by showLoadingLayout,
     * showErrorLayout and showDataLayout.
     */
    private PullToRefreshListView mListView = null;
    private CommonEmptyLayout mEmptyLayout = null;
    private LoadingLayout mLoadingLayout = null;

    private NewsAdapter mAdapter = null;

    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * The same default icon is shown while loading, for a null or empty URI and on failure, and
     * images are cached in memory and on disk.
     */
    private DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(
	    R.drawable.newsdefaulticon).showImageForEmptyUri(R.drawable.newsdefaulticon).showImageOnFail(
	    R.drawable.newsdefaulticon).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

    public static final String EXTRA_CATEGORY = "category"; // 栏目目录
    public static final String EXTRA_COLUMN_OID = "columnOid"; // 二级栏目的oid

    // 专题固定字段
    public static final String EXTRA_SPECIAL_IMAGE_URL = "specialImageUrl"; // 专题的图片
    public static final String EXTRA_SPECIAL_TITLE = "specialTitle"; // 专题的标题

    /**
     * Selectors for addHeaderView only; they share numbers with the adapter's news types but have
     * no link to them.
     */
    private static final int NEWS_TYPE_NORMAL_HEADER = 0;// 普通头部类型
    private static final int NEWS_TYPE_SECIAL_HEADER = 1;// 特殊头部类型

    /**
     * Maps each NewsEntity's NewsType to one of four row layouts and binds the row's fields; the
     * same type numbers also pick the screen opened in onItemClick.
     */
    private class NewsAdapter extends CommonAdapter<NewsEntity> {

	/**
	 * 新闻的类型
	 **/
	// 普通新闻，标题内容都存在
	public static final int NEWS_TYPE_NORMAL = 1;
	// 专题
	public static final int NEWS_TYPE_SPECIAL = 2;
	// 专题上的普通新闻
	public static final int NEWS_TYPE_SPECIAL_NORMAL = 3;
	// 图片
	public static final int NEWS_TYPE_PICTURE = 4;
	// 专题的图片
	public static final int NEWS_TYPE_SPECIAL_PICTURE = 5;
	// 推广
	public static final int NEWS_TYPE_POPULARIZE = 6;
	// 专题上的推广
	public static final int NEWS_TYPE_SPECIAL_POPULARIZE = 7;
	// 投票
	public static final int NEWS_TYPE_VOTE = 8;
	// 在线新闻
	public static final int NEWS_TYPE_ONLINE = 9;
	// 在线推广
	public static final int NEWS_TYPE_ONLINE_POPULARIZE = 10;

	/**
	 * Three image slots for picture rows, filled in the same order as the comma-separated paths in
	 * NewsImages.
	 */
	private final int[] PIC_VIEW_ID = {R.id.iv_news_list_pic_image1, R.id.iv_news_list_pic_image2,
		R.id.iv_news_list_pic_image3};

	// 类型值最大为10，数量需大于最大类型值
	private static final int VIEW_TYPE_COUNT = 11;

	@Override
	public int getViewTypeCount() {
	    return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
	    // The returned type must stay between 0 and VIEW_TYPE_COUNT - 1, as ListView requires. A
	    // NewsType that cannot be parsed or lies outside that range falls back to NEWS_TYPE_NORMAL.
	    int type = ConvertUtils.stringToInt(mDatas.get(position).NewsType, NEWS_TYPE_NORMAL);
	    return type >= 0 && type < VIEW_TYPE_COUNT ? type : NEWS_TYPE_NORMAL;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

	    // Because getItemViewType and getViewTypeCount are overridden, ListView only hands back a
	    // recycled view of the same type, so inflating only when convertView is null still gives a
	    // matching layout.
	    if (convertView == null) {
		// 1.初始化布局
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

		default:
		    convertView = mInflater.inflate(R.layout.news_list_normal_item, parent, false);
		    break;
		}
	    }

	    // This switch must group the types exactly as the inflate switch above does; otherwise a
	    // row would look up view ids that its layout does not contain. Types 0 and 3 fall to the
	    // normal layout in both.
	    switch (getItemViewType(position)) {
	    case NEWS_TYPE_SPECIAL:
	    case NEWS_TYPE_ONLINE:
	    case NEWS_TYPE_ONLINE_POPULARIZE:
		// 绑定专题
		ImageView specialThumbnailView = (ImageView) CommonViewHolder.getView(convertView,
			R.id.iv_news_list_special);
		NewsEntity specialObj = mDatas.get(position);
		mImageLoader.displayImage(specialObj.NewsImgPath, specialThumbnailView, mImageOptions);
		break;

	    case NEWS_TYPE_PICTURE:
	    case NEWS_TYPE_SPECIAL_PICTURE:
		// 绑定图片
		TextView picTitleView = (TextView) CommonViewHolder.getView(convertView, R.id.tv_news_list_title);
		TextView quantityView = (TextView) CommonViewHolder.getView(convertView,
			R.id.tv_news_list_quantity);// 阅读数量
		TextView picPublishTimeView = (TextView) CommonViewHolder.getView(convertView,
			R.id.tv_news_list_publish_time);
		NewsEntity picObj = mDatas.get(position);
		picTitleView.setText(picObj.NewsTitle);

		// ReadTimes that cannot be parsed is shown as 0 reads.
		quantityView.setText(getString(R.string.read_times, ConvertUtils
			.stringToInt(picObj.ReadTimes, 0)));

		// 1.判断是否设置时间
		if (isShowPublishTime()) {
		    picPublishTimeView.setVisibility(View.VISIBLE);
		    picPublishTimeView.setText(DateFormatUtils.getFormatString(getActivity(), picObj.NewsPubTime));
		} else {
		    picPublishTimeView.setVisibility(View.GONE);
		}
		// 2.绑定图片，图片不足时显示默认图
		ImageView[] picViews = new ImageView[PIC_VIEW_ID.length];
		// For example, "a.jpg,b.jpg" gives two paths, and the third view gets null, so it shows
		// the default icon through showImageForEmptyUri; so do all three without NewsImages.
		String[] imagePaths = picObj.NewsImages == null ? new String[0] : picObj.NewsImages.split(",");
		for (int i = 0; i < PIC_VIEW_ID.length; i++) {
		    picViews[i] = (ImageView) CommonViewHolder.getView(convertView, PIC_VIEW_ID[i]);
		    mImageLoader.displayImage(i < imagePaths.length ? imagePaths[i] : null, picViews[i], mImageOptions);
		}
		break;

	    case NEWS_TYPE_POPULARIZE:
	    case NEWS_TYPE_SPECIAL_POPULARIZE:
	    case NEWS_TYPE_VOTE:
		// 绑定推广
		TextView popularizeTitleView = (TextView) CommonViewHolder.getView(convertView,
			R.id.tv_news_list_popularize_title);
		TextView popularizeTimeView = (TextView) CommonViewHolder.getView(convertView,
			R.id.tv_news_list_popularize_publish_time);
		ImageView popularizeThumbnailView = (ImageView) CommonViewHolder.getView(convertView,
			R.id.iv_news_list_popularize_image);

		NewsEntity popularizeObj = mDatas.get(position);
		popularizeTitleView.setText(popularizeObj.NewsTitle);
		// 1.判断是否设置时间
		if (isShowPublishTime()) {
		    popularizeTimeView.setVisibility(View.VISIBLE);
		    popularizeTimeView
			    .setText(DateFormatUtils.getFormatString(getActivity(), popularizeObj.NewsPubTime));
		} else {
		    popularizeTimeView.setVisibility(View.GONE);
		}
		// 2.绑定图片
		mImageLoader.displayImage(popularizeObj.NewsImgPath, popularizeThumbnailView, mImageOptions);
		break;

	    default:
		// 绑定普通
		ImageView normalThumbnailView = (ImageView) CommonViewHolder.getView(convertView,
			R.id.iv_news_list_thumbnail);
		TextView normaltitleView = (TextView) CommonViewHolder
			.getView(convertView, R.id.tv_news_list_title);
		TextView normalPublishTimeView = (TextView) CommonViewHolder.getView(convertView,
			R.id.tv_news_list_publish_time);
		TextView normalQuantityView = (TextView) CommonViewHolder.getView(convertView,
			R.id.tv_news_list_quantity);// 阅读数量
		View tagView = CommonViewHolder.getView(convertView, R.id.tv_news_list_tag);// 角标
		TextView normalContent = (TextView) CommonViewHolder.getView(convertView, R.id.tv_news_list_content);

		NewsEntity normalObj = mDatas.get(position);
		mImageLoader.displayImage(normalObj.NewsImgPath, normalThumbnailView, mImageOptions);
		normaltitleView.setText(normalObj.NewsTitle);
		// 1.判断是否设置时间
		if (isShowPublishTime()) {
		    normalPublishTimeView.setVisibility(View.VISIBLE);
		    normalPublishTimeView
			    .setText(DateFormatUtils.getFormatString(getActivity(), normalObj.NewsPubTime));
		} else {
		    normalPublishTimeView.setVisibility(View.GONE);
		}
		normalContent.setText(normalObj.NewsTopContent);
		normalQuantityView.setText(getString(R.string.read_times, ConvertUtils.stringToInt(
			normalObj.ReadTimes, 0)));
		// The corner tag is shown only when IncludeVideo equals 1, and hidden for any other value.
		tagView.setVisibility(normalObj.IncludeVideo == 1 ? View.VISIBLE : View.GONE);

		break;
	    }
	    return convertView;
	}

	/**
	 * 是否显示时间：栏目目录为"2"时根据二级栏目的设置判断，其他栏目不显示
	 */
	private boolean isShowPublishTime() {
	    boolean showTime = false;
	    // Category "2" asks BizNews about the current column; the "1" branch leaves the value
	    // false, as does any other category.
	    if (TextUtils.equals(mCategory, "2")) {
		// 本地新闻
		showTime = BizNews.isShowTime(getActivity(), mColumnOid);
	    } else if (TextUtils.equals(mCategory, "1")) {
		// 组团推荐
	    }
	    return showTime;
	}
    }

    /**
     * @param category
     *            栏目目录
     * @param newsOid
     *            二级栏目的oid
     */
    public static Bundle getBundle(String category, String newsOid) {
	// The special keys are left out, so initBundle reads them as null and the normal header is
	// used.
	Bundle bundle = new Bundle();
	bundle.putString(EXTRA_CATEGORY, category);
	bundle.putString(EXTRA_COLUMN_OID, newsOid);
	return bundle;
    }

    /**
     * @param category
     *            栏目目录
     * @param newsOid
     *            二级栏目的oid
     * @param specialImageUrl
     *            专题的图片
     * @param specialTitle
     *            专题的标题
     */
    public static Bundle getBundle(String category, String newsOid, String specialImageUrl, String specialTitle) {
	// Passing a non-empty specialTitle makes the fragment use the special header with
	// specialImageUrl.
	Bundle bundle = new Bundle();
	bundle.putString(EXTRA_CATEGORY, category);
	bundle.putString(EXTRA_COLUMN_OID, newsOid);
	bundle.putString(EXTRA_SPECIAL_IMAGE_URL, specialImageUrl);
	bundle.putString(EXTRA_SPECIAL_TITLE, specialTitle);
	return bundle;
    }

    @Override
    protected void initBundle() {
	// Without arguments every field stays null, so requests go out with a null oid and the normal
	// header is used.
	Bundle bundle = getArguments();
	if (bundle != null) {
	    mCategory = bundle.getString(EXTRA_CATEGORY);
	    mColumnOid = bundle.getString(EXTRA_COLUMN_OID);
	    // getBundle只写栏目oid，此时按它请求
	    mGovernmentOid = bundle.getString("mGovernmentOid", mColumnOid);

	    // 专题
	    mSpecialImageUrl = bundle.getString(EXTRA_SPECIAL_IMAGE_URL);
	    mSpecialTitle = bundle.getString(EXTRA_SPECIAL_TITLE);
	}
    }

    @Override
    protected void afterAttach() {
	// The adapter is created here because onCreateView hands it to the list before any data
	// arrives.
	mAdapter = new NewsAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View view = inflater.inflate(R.layout.main_list_layout, container, false);

	mListView = (PullToRefreshListView) view.findViewById(R.id.prlv_main_fragment);
	mEmptyLayout = (CommonEmptyLayout) view.findViewById(R.id.empty_main_fragment);
	mLoadingLayout = (LoadingLayout) view.findViewById(R.id.loading_main_fragment);

	// BOTH enables pull-down and pull-up, which onRefresh tells apart by the current mode.
	mListView.setMode(PullToRefreshBase.Mode.BOTH);
	mListView.setAdapter(mAdapter);
	// 专题为空，设置普通类型
	addHeaderView(TextUtils.isEmpty(mSpecialTitle) ? NEWS_TYPE_NORMAL_HEADER : NEWS_TYPE_SECIAL_HEADER);

	mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

	    @Override
	    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull from the start reloads page 1 (requestType 1 replaces the data); a pull from
		// the end requests the next page (requestType 2 appends it).
		if (refreshView.getCurrentMode().equals(PullToRefreshBase.Mode.PULL_FROM_START)) {
		    mCurrentPage = "1";
		    requestData(REQUEST_TYPE_REFRESH);
		} else if (refreshView.getCurrentMode().equals(PullToRefreshBase.Mode.PULL_FROM_END)) {
		    // For example, "3" becomes "4"; text that cannot be parsed counts as 0, so it becomes
		    // "1".
		    mCurrentPage = String.valueOf(ConvertUtils.stringToInt(mCurrentPage, 0) + 1);
		    requestData(REQUEST_TYPE_MORE);
		}
	    }
	});

	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 1.根据不同的类型，启动不同的activity
		int headerViewCount = mListView.getRefreshableView().getHeaderViewsCount();
		// Positions count the list's header views, so with one header a tap at position 1 maps to
		// adapter item 0; taps on header rows are ignored.
		if (position >= headerViewCount) { // 跳过头部
		    position -= headerViewCount;
		    NewsEntity obj = mAdapter.getItem(position);
		    // The default case shares the normal branch, so types 0 and 3 and any unlisted type
		    // open NewsNormalActivity.
		    switch (mAdapter.getItemViewType(position)) {
		    case NewsAdapter.NEWS_TYPE_NORMAL:// 普通
		    case NewsAdapter.NEWS_TYPE_SPECIAL_NORMAL:// 专题普通
		    case NewsAdapter.NEWS_TYPE_POPULARIZE:
		    case NewsAdapter.NEWS_TYPE_SPECIAL_POPULARIZE:
		    default:
			startActivity(mFragment, NewsNormalActivity.class, NewsNormalActivity.getBundle(mCategory, obj));
			break;

		    case NewsAdapter.NEWS_TYPE_PICTURE:
		    case NewsAdapter.NEWS_TYPE_SPECIAL_PICTURE:
			startActivity(mFragment, NewsPictureActivity.class, NewsPictureActivity.getBundle(mCategory,
				obj.NewsId));
			break;

		    case NewsAdapter.NEWS_TYPE_SPECIAL:
			startActivity(mFragment, SpecialListActivity.class, SpecialListActivity.getBundle(mCategory,
				obj.NewsId, obj.NewsImgPath, obj.NewsTitle));
			break;

		    case NewsAdapter.NEWS_TYPE_ONLINE:
		    case NewsAdapter.NEWS_TYPE_ONLINE_POPULARIZE:
			startActivity(mFragment, NewsOnlineActivity.class, NewsOnlineActivity.getBundle(obj.NewsId,
				obj.OnlineUrl, obj.NewsImgPath, obj.NewsTitle));
			break;

		    case NewsAdapter.NEWS_TYPE_VOTE:
			startActivity(mFragment, VoteActivity.class, VoteActivity.getBundle(obj.NewsId));
			break;
		    }

		}
	    }
	});
	mEmptyLayout.setBtnListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// Retry starts again from page 1 with the normal request type, so the loading layout is
		// shown again.
		mCurrentPage = "1";
		requestData(REQUEST_TYPE_NORMAL);
	    }
	});

	return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	// The first load always starts at page 1 and shows the loading layout.
	mCurrentPage = "1";
	requestData(REQUEST_TYPE_NORMAL);
    }

    @Override
    protected void requestData(final int requestType) {
	// The request is built from mCurrentPage and mGovernmentOid as they are at call time, so
	// callers must set the page before calling.
	final CmdEntity request = BizUser.getVoteInfo2(mCurrentPage, mGovernmentOid);

	boolean showLoading = false;
	switch (requestType) {
	case REQUEST_TYPE_NORMAL:
	// A literal 3 also shows the loading layout, like REQUEST_TYPE_NORMAL; any other type keeps
	// the current list visible.
	case 3:
	    showLoading = true;
	    break;
	}

	if (showLoading) {
	    showLoadingLayout();
	    // 避免专题的重复加载
	    if (!TextUtils.isEmpty(mSpecialTitle)) {
		// ...定位到头部，显示一个loading，已经绑定专题数据，不需要进行绑定了
	    }
	}

	// Final copy so the callback can tell a full-screen load from a pull.
	final boolean isShowLoading = showLoading;
	mConnectHelper.requestData(request, new ResponseCallback() {

	    @Override
	    public void onSuccess(String body) {
		ResultEntity entity = mConnectHelper.getData(body, ResultEntity.class);
		// A null entity or empty ResultList is shown like a reply without data below.
		if (entity != null && !TextUtils.isEmpty(entity.ResultList)) {
		    try {

			// ResultList is encrypted text that must be decrypted before it can be parsed as JSON;
			// any exception here or in parsing is caught below.
			String result = SymmetricMethod.decryptString(entity.ResultList);

			JSONObject jsonObject = new JSONObject(result);
			// 1.解析并绑定头部
			String topPicNews = jsonObject.optString("topPicNews", "未知");
			// A missing key yields placeholder text instead of a JSON array.
			ArrayList<TopPicNews> dataT = mConnectHelper.getData(topPicNews,
				new TypeToken<ArrayList<TopPicNews>>() {
				}.getType());

			// 绑定头部（专题只有专题头部）
			if (mNormalHeaderWidget != null && !Tools.isEmpty(dataT)) {
			    // Header data alone is enough to reveal the list, even when "listNews" turns out
			    // empty.
			    mNormalHeaderWidget.bindView(dataT);
			    mAdapter.notifyDataSetChanged();
			    showDataLayout();
			} else if (mNormalHeaderWidget != null) {
			    // With the special header, mNormalHeaderWidget is null, so neither branch runs and
			    // the special header keeps what addHeaderView bound.
			    mNormalHeaderWidget.hideView();
			}

			// 2.解析列表
			String listNews = jsonObject.optString("listNews", "未知");
			ArrayList<NewsEntity> dataN = mConnectHelper.getData(listNews,
				new TypeToken<ArrayList<NewsEntity>>() {
				}.getType());

			// 绑定列表
			if (!Tools.isEmpty(dataN)) {
			    // 移除空实体
			    dataN = removeEmpty(dataN);
			    // 设置类型：0为刷新，1为追加
			    mAdapter.setDatas(dataN, isShowLoading || requestType == REQUEST_TYPE_REFRESH ? 0
				    : 1);

			    // A full-screen load or pull-down replaces the rows, and any other request appends
			    // them. If every entity is empty, removeEmpty returns an empty list, which a
			    // replace still applies.
			    showDataLayout();
			}

		    } catch (Exception e) {
			// After a decryption or parsing failure, control falls through to the loading-layout
			// check below, like a reply without data.
			e.printStackTrace();
		    }

		}
		// 没有数据或解析失败：首次加载显示空布局，刷新则结束刷新
		if (mLoadingLayout.getVisibility() == View.VISIBLE) {
		    // The loading layout is still visible only if nothing above called showDataLayout
		    // during a full-screen load. In that case the error layout with a retry button
		    // replaces it; a pull that returns nothing keeps the old rows and just stops the
		    // spinner.
		    showErrorLayout(R.drawable.ic_launcher, getString(R.string.connection_error_no_result), getString(R.string.retry));
		}
		mListView.onRefreshComplete();
	    }

	    @Override
	    public void onFailure(ResponseFailure failure) {
		// 加载失败，1.显示空布局 2.显示toast
		if (isShowLoading) {
		    // Only the no-network failure offers a retry button; other failures pass null as the
		    // button text.
		    if (failure.getFailureType() == ResponseFailure.RESPONSE_FAILURE_NO_NET) {
			showErrorLayout(R.drawable.ic_launcher, failure.getFailureDesc(), getString(R.string.retry));
		    } else {
			showErrorLayout(R.drawable.ic_launcher, failure.getFailureDesc(), null);
		    }
		} else {
		    // 常规性，toast提示，结束刷新；上拉失败时页码退回
		    SimpleToast.showToast(getActivity(), failure.getFailureDesc());
		    mListView.onRefreshComplete();
		    if (requestType == REQUEST_TYPE_MORE) {
			// Undoes the increment from onRefresh, so the next pull-up asks for the same page
			// again: a failed "4" goes back to "3".
			mCurrentPage = String.valueOf(ConvertUtils.stringToInt(mCurrentPage, 1) - 1);
		    }
		}
	    }
	});
    }

    /**
     * Builds a new list holding only the entities whose isEmpty() is false, in their original
     * order, and leaves the input list unchanged.
     */
    private ArrayList<NewsEntity> removeEmpty(ArrayList<NewsEntity> list) {
	ArrayList<NewsEntity> ret = new ArrayList<>();
	for (NewsEntity entity : list) {
	    if (!entity.isEmpty()) {
		ret.add(entity);
	    }
	}
	return ret;
    }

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
	// The inner ListView is made visible as well, and any running refresh is ended.
	mListView.getRefreshableView().setVisibility(View.VISIBLE);
	mListView.onRefreshComplete();
    }

    /**
     * Called once per onCreateView. The widget object is kept across view recreation, but each
     * call adds a freshly created header view.
     */
    private void addHeaderView(int type) {
	switch (type) {
	// 普通类型
	case NEWS_TYPE_NORMAL_HEADER:
	    if (mNormalHeaderWidget == null) {
		mNormalHeaderWidget = new NewsNormalHeaderWidget(getActivity(), mCategory);
	    }
	    mListView.getRefreshableView().addHeaderView(mNormalHeaderWidget.createView(null));
	    break;

	// 专题类型
	case NEWS_TYPE_SECIAL_HEADER:
	    if (mSpecialHeaderWidget == null) {
		mSpecialHeaderWidget = new NewsSpecialHeaderWidget(getActivity());
	    }
	    mListView.getRefreshableView().addHeaderView(mSpecialHeaderWidget.createView(null));
	    // The special header is bound right away from the arguments, because requestData never
	    // binds it.
	    mSpecialHeaderWidget.bindView(mSpecialImageUrl);
	    break;
	}
    }

}
