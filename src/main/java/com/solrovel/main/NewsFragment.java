/*
 * Shows a pull-to-refresh list of articles for either one column or one special topic, depending
 * on whether the bundle carries a non-empty special title, with the category selecting the request
 * commands. One of the two getBundle methods builds the arguments, initBundle reads them back,
 * onCreateView wires the list, header widget and listeners, and onActivityCreated makes the first
 * request. requestData builds a command for the current mode and page and sends it through
 * mConnectHelper. Its callback replaces or appends adapter data and switches among the loading,
 * error and data layouts, while requestHeaderData separately fills the normal header with
 * decrypted picture news. mCurrentPage is shared state: load-more advances it, refresh and retry
 * reset it, and a failed load-more steps it back, while NewsAdapter picks one of four row layouts
 * from each entity's NewsType.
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

/**
 * 文章列表界面。公用于：新闻、政务等。
 */
public class NewsFragment extends BasePresenterFragment {
    /** 请求包含的参数 */
    public static final String EXTRA_CATEGORY = "category";// 类型。1：政务；2：新闻
    public static final String EXTRA_COLUMN_OID = "columnOid";// 栏目ID
    public static final String EXTRA_SPECIAL_IMAGE_URL = "specialImageUrl";// 专题图片地址
    public static final String EXTRA_SPECIAL_TITLE = "specialTitle";// 专题标题
    /**
     * Serves both as the default value of mModelType and as the bundle key under which the first
     * getBundle stores the model type.
     */
    public static final String MODEL_TYPE = "1";

    /** 新闻类别 */
    private static final int NEWS_TYPE_NORMAL_HEADER = 0;// 新闻栏目头页
    /**
     * Header kinds passed to addHeaderView; onCreateView picks one by whether mSpecialTitle is
     * empty.
     */
    private static final int NEWS_TYPE_SECIAL_HEADER = 1;// 专题头页

    /** 类型相关 */
    private String mCategory = null;// 类型。1：政务；2：新闻
    private String mColumnOid = null;// 栏目ID
    /**
     * Starts as MODEL_TYPE, but initBundle overwrites it with the bundle value whenever arguments
     * exist.
     */
    private String mModelType = MODEL_TYPE;// 模块类型
    private String mSpecialImageUrl = null; // 专题图片地址
    /**
     * A non-empty value puts the fragment in special-topic mode: it selects the special header and
     * the topic request commands, and skips the header picture request.
     */
    private String mSpecialTitle = null;// 专题标题

    /** View控件相关 */
    private NewsNormalHeaderWidget mNormalHeaderWidget = null;// 新闻类别头控件
    private NewsSpecialHeaderWidget mSpecialHeaderWidget = null;// 专题类别头控件
    /**
     * Kept as text. First load, pull-down and retry set it to "1", load-more increments it, and a
     * failed load-more decrements it.
     */
    private String mCurrentPage = "1";// 请求页码
    private PullToRefreshListView mListView = null;
    private CommonEmptyLayout mEmptyLayout = null;// 空布局界面
    private LoadingLayout mLoadingLayout = null;// 加载界面
    private NewsAdapter mAdapter = null;// 适配器
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Every image shown by this fragment uses these options: one placeholder drawable for loading,
     * empty URI and failure, with memory and disk caching.
     */
    private DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.newsdefaulticon).showImageForEmptyUri(R.drawable.newsdefaulticon).showImageOnFail(R.drawable.newsdefaulticon)
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();;

    /**
     * 获取新闻列表Fragment的bundle参数。
     * 
     * @param category 类型。1：政务；2：新闻
     * @param newsColumnOid 栏目Oid
     * @param modelType 模块类型
     */
    public static Bundle getBundle(String category, String newsColumnOid, String modelType) {
        // The model type goes under the key MODEL_TYPE, which initBundle reads back. No special
        // title is stored, so the fragment runs in column mode.
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_CATEGORY, category);
        bundle.putString(EXTRA_COLUMN_OID, newsColumnOid);
        bundle.putString(MODEL_TYPE, modelType);
        return bundle;
    }

    /**
     * 获取专题的bundle参数。
     * 
     * @param category 类型。1：政务；2：新闻
     * @param specialOid 专题ID
     * @param specialImageUrl 专题图片地址
     * @param specialTitle 专题标题
     */
    public static Bundle getBundle(String category, String specialOid, String specialImageUrl, String specialTitle) {
        // The topic ID shares the EXTRA_COLUMN_OID key with the column ID, and a non-empty title
        // here switches the fragment into special-topic mode.
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_CATEGORY, category);
        bundle.putString(EXTRA_COLUMN_OID, specialOid);
        bundle.putString(EXTRA_SPECIAL_IMAGE_URL, specialImageUrl);
        bundle.putString(EXTRA_SPECIAL_TITLE, specialTitle);
        return bundle;
    }

    @Override
    protected void initBundle() {
        // Without arguments all five fields keep their initial values. With arguments each one is
        // overwritten, so a key the bundle lacks leaves that field null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCategory = bundle.getString(EXTRA_CATEGORY);
            mColumnOid = bundle.getString(EXTRA_COLUMN_OID);
            mSpecialImageUrl = bundle.getString(EXTRA_SPECIAL_IMAGE_URL);
            mSpecialTitle = bundle.getString(EXTRA_SPECIAL_TITLE);
            mModelType = bundle.getString(MODEL_TYPE);
        }
    }

    @Override
    protected void afterAttach() {
        // onCreateView and both request callbacks use this adapter without a null check.
        mAdapter = new NewsAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_list_layout, container, false);
        mListView = (PullToRefreshListView) view.findViewById(R.id.prlv_main_fragment);
        mEmptyLayout = (CommonEmptyLayout) view.findViewById(R.id.empty_main_fragment);
        mLoadingLayout = (LoadingLayout) view.findViewById(R.id.loading_main_fragment);

        // BOTH enables pull-down and pull-up at once; onRefresh tells them apart by the current
        // mode.
        mListView.setMode(Mode.BOTH);
        mListView.setAdapter(mAdapter);
        // 添加头页
        addHeaderView((TextUtils.isEmpty(mSpecialTitle) ? NEWS_TYPE_NORMAL_HEADER : NEWS_TYPE_SECIAL_HEADER));
        mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at page 1, and a REFRESH response replaces the whole list.
                if (refreshView.getCurrentMode().equals(Mode.PULL_FROM_START)) {
                    mCurrentPage = "1";
                    requestData(REQUEST_TYPE_REFRESH);
                } else if (refreshView.getCurrentMode().equals(Mode.PULL_FROM_END)) {
                    // An unparsable page counts as 0, so the next request asks for page 1. For
                    // example, "2" becomes "3".
                    int page = ConvertUtils.stringToInt(mCurrentPage, 0);
                    mCurrentPage = String.valueOf(page + 1);
                    requestData(REQUEST_TYPE_MORE);
                }
            }
        });
        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // ListView positions include header views, so subtracting the header count gives
                // the adapter index. With one header, position 3 maps to item 2, and clicks on the
                // header itself are ignored.
                int headerCount = mListView.getRefreshableView().getHeaderViewsCount();
                if (position >= headerCount) {
                    int dataPosition = position - headerCount;
                    NewsEntity newsEntity = mAdapter.getItem(dataPosition);

                    // The target screen follows the same view type that chose the row layout.
                    // NORMAL, SPECIAL_NORMAL, POPULARIZE and SPECIAL_POPULARIZE have no case here
                    // and all open the normal article screen.
                    switch (mAdapter.getItemViewType(dataPosition)) {
                    case NewsAdapter.NEWS_TYPE_SPECIAL:
                        // A special row opens a topic list, passing its NewsId as the topic ID
                        // together with its image and title.
                        startActivity(mFragment, SpecialListActivity.class, SpecialListActivity.getBundle(mCategory, newsEntity.NewsId, newsEntity.NewsImgPath,
                                newsEntity.NewsTitle));
                        break;
                    case NewsAdapter.NEWS_TYPE_SPECIAL_PICTURE:
                    case NewsAdapter.NEWS_TYPE_PICTURE:
                        startActivity(mFragment, NewsPictureActivity.class, NewsPictureActivity.getBundle(mCategory, newsEntity.NewsId));
                        break;
                    case NewsAdapter.NEWS_TYPE_VOTE: // 调查
                        startActivity(mFragment, VoteActivity.class, VoteActivity.getBundle(newsEntity.NewsId));
                        break;
                    case NewsAdapter.NEWS_TYPE_ONLINE:
                    case NewsAdapter.NEWS_TYPE_ONLINE_POPULARIZE:
                        startActivity(mFragment, NewsOnlineActivity.class, NewsOnlineActivity.getBundle(newsEntity.NewsId, newsEntity.OnlineUrl, newsEntity.NewsImgPath,
                                        newsEntity.NewsTitle));
                        break;
                    default:
                        // Only this default path passes the whole entity and mModelType instead of
                        // just the ID.
                        startActivity(mFragment, NewsNormalActivity.class, NewsNormalActivity.getBundle(mCategory, newsEntity, mModelType));
                        break;
                    }

                }
            }
        });

        // 重试按钮监听器
        mEmptyLayout.setBtnListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry restarts from page 1 as a normal request, so the loading view returns and
                // the column header is requested again.
                mCurrentPage = "1";
                requestData(REQUEST_TYPE_NORMAL);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first load always asks for page 1 as a normal request, which shows the loading view
        // and, in column mode, also fetches the header pictures.
        mCurrentPage = "1";
        requestData(REQUEST_TYPE_NORMAL);
    }

    @Override
    protected void requestData(final int requestType) {
        // 请求参数
        CmdEntity request = null;
        // The command depends on two choices: column or topic (empty title or not) and category
        // "2" or "1". Any other category returns before the loading view is shown and sends
        // nothing.
        if (TextUtils.isEmpty(mSpecialTitle)) { // 非专题
            if (TextUtils.equals("2", mCategory)) { // 新闻
                request = BizNews.GetNewsCmd(mColumnOid, mCurrentPage, getActivity());
            } else if (TextUtils.equals("1", mCategory)) { // 政务
                request = BizZW.GetNewsCmd("3", mColumnOid, mCurrentPage, getActivity());
            } else {
                return;
            }
        } else { // 专题
            if (TextUtils.equals("2", mCategory)) { // 新闻
                request = BizNews.GetZTNewsCmd(mColumnOid, String.valueOf(mCurrentPage), getActivity());
            } else if (TextUtils.equals("1", mCategory)) { // 政务
                request = BizZW.GetZWZTNewsCmd(mColumnOid, String.valueOf(mCurrentPage), getActivity());
            } else {
                return;
            }
        }

        // 是否要显示加载界面
        final boolean isShowLoading = requestType == REQUEST_TYPE_NORMAL || requestType == 3;
        if (isShowLoading) {
            showLoadingLayout();
            if (TextUtils.isEmpty(mSpecialTitle)) { // 如果不是专题，则要获取头图片
                // The header picture request is sent alongside the list request and reports to its
                // own callback, so the two may finish in either order.
                requestHeaderData();
            }
        }

        mConnectHelper.requestData(request, new ResponseCallback() {
            @Override
            public void onSuccess(String jsonData) {
                // 返回参数
                ResultEntity resultEntity = mConnectHelper.getData(jsonData, ResultEntity.class);
                // A missing or empty ResultList (e.g. past the last page) leaves the adapter as it
                // is; the loading view is still hidden and the refresh ended.
                if (resultEntity == null || TextUtils.isEmpty(resultEntity.ResultList)) {
                    showDataLayout();
                    return;
                }
                // Unlike the header response, this ResultList is parsed directly as JSON, without
                // decryption.
                ArrayList<NewsEntity> datas = mConnectHelper.getData(resultEntity.ResultList, new TypeToken<ArrayList<NewsEntity>>() {
                }.getType());
                // Entities for which isEmpty is true are dropped before they reach the adapter.
                datas = removeEmpty(datas);
                // 设置数据：0 替换，1 追加
                mAdapter.setDatas(datas, isShowLoading || requestType == REQUEST_TYPE_REFRESH ? 0 : 1);
                // showDataLayout also ends the pull indicator that onRefresh started.
                showDataLayout();
            }

            @Override
            public void onFailure(ResponseFailure responseFailure) {
                if (isShowLoading) {
                    // Failure type 0 gets a retry button, whose listener restarts at page 1. Any
                    // other type shows the message only, because a null btnInfo leaves the button
                    // out.
                    if (responseFailure.getFailureType() == 0) {
                        showErrorLayout(R.drawable.ic_launcher, responseFailure.getFailureDesc(), getString(R.string.retry));
                    } else {
                        showErrorLayout(R.drawable.ic_launcher, responseFailure.getFailureDesc(), null);
                    }
                } else {
                    // During pull-down or load-more a failure leaves the current list on screen,
                    // shows a toast and ends the pull; a failed load-more steps the page back.
                    SimpleToast.showToast(getActivity(), responseFailure.getFailureDesc());
                    mListView.onRefreshComplete();
                    if (requestType == REQUEST_TYPE_MORE) {
                        // For example, a failed request for page 3 sets the page back to "2", so
                        // the next pull-up asks for page 3 again. An unparsable page counts as 1
                        // here and becomes "0".
                        mCurrentPage = String.valueOf(ConvertUtils.stringToInt(mCurrentPage, 1) - 1);
                    }
                }
            }
        });
    }

    /**
     * 删除数据空对象。
     */
    private ArrayList<NewsEntity> removeEmpty(ArrayList<NewsEntity> datas) {
        // Builds a new list and keeps the order of the entities that remain. The input must be
        // non-null, since it is iterated directly.
        ArrayList<NewsEntity> notEmptyDatas = new ArrayList<NewsEntity>();
        for (NewsEntity newsEntity : datas) {
            if (!newsEntity.isEmpty()) {
                notEmptyDatas.add(newsEntity);
            }
        }
        return notEmptyDatas;
    }

    /**
     * 多图请求。
     */
    private void requestHeaderData() {
        // 请求参数
        CmdEntity request = null;
        // Header pictures exist only for categories "2" and "1". Any other category sends no
        // request and leaves the header unbound.
        if (TextUtils.equals("2", mCategory)) { // 新闻
            request = BizNews.GetPicNewsCmd(getActivity(), mColumnOid);
        } else if (TextUtils.equals("1", mCategory)) { // 政务
            request = BizZW.GetPicNewsCmd(getActivity(), "3", mColumnOid);
        } else {
            return;
        }

        mConnectHelper.requestData(request, new ResponseCallback() {
            @Override
            public void onSuccess(String jsonData) {
                // 返回参数
                ResultEntity resultEntity = mConnectHelper.getData(jsonData, ResultEntity.class);
                // A null result or an empty ResultList returns without touching the header.
                if (resultEntity == null || TextUtils.isEmpty(resultEntity.ResultList)) {
                    return;
                }
                // 解析数据
                try {
                    // This ResultList must be decrypted with SymmetricMethod before parsing. An
                    // exception from decryption or parsing is printed and falls through to hiding
                    // the header.
                    String decryptJson = SymmetricMethod.decryptString(resultEntity.ResultList);
                    ArrayList<TopPicNews> datas = mConnectHelper.getData(decryptJson, new TypeToken<ArrayList<TopPicNews>>() {
                    }.getType());
                    if (!Tools.isEmpty(datas)) {
                        // A non-empty list binds the header, then notifies the adapter so the list
                        // lays out again. showDataLayout follows, which also reveals the list if
                        // the header answer arrives first.
                        mNormalHeaderWidget.bindView(datas);
                        mAdapter.notifyDataSetChanged();
                        showDataLayout();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached when the parsed list is empty or decryption or parsing failed, so the
                // header is hidden instead of left blank.
                mNormalHeaderWidget.hideView();
            }

            @Override
            public void onFailure(ResponseFailure responseFailure) {
                // A failed header request only hides the header; the list request shows its own
                // error.
                mNormalHeaderWidget.hideView();
            }
        });
    }

    /**
     * 显示loading布局。显示发送请求的过程界面。
     */
    public void showLoadingLayout() {
        // Each of the three layout methods makes exactly one of the loading view, the empty view
        // and the list visible.
        mLoadingLayout.setVisibility(View.VISIBLE);
        mEmptyLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
    }

    /**
     * 显示空布局。用于请求失败后，需要给与用户提示等的显示界面。
     * 
     * @param iconId 图标
     * @param errorInfo 提示信息
     * @param btnInfo 按钮信息。如果该值为空，则没有此按钮。
     */
    public void showErrorLayout(int iconId, String errorInfo, String btnInfo) {
        mLoadingLayout.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
        // A null btnInfo makes the empty layout show no button, as the retry and no-retry failure
        // paths rely on.
        mEmptyLayout.bind(iconId, errorInfo, btnInfo);
        mListView.setVisibility(View.GONE);
    }

    /**
     * 显示正常数据布局。如果请求数据成功，且有数据时显示界面。
     * 
     */
    public void showDataLayout() {
        mLoadingLayout.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        // The inner ListView is made visible as well as its pull-to-refresh wrapper.
        mListView.getRefreshableView().setVisibility(View.VISIBLE);
        // Ending the refresh here means every successful list response, even one with no data,
        // clears the pull indicator.
        mListView.onRefreshComplete();
    }

    /**
     * 添加头页。
     * 
     * @param pageType 头页类型
     */
    private void addHeaderView(int pageType) {
        switch (pageType) {
        case NEWS_TYPE_NORMAL_HEADER: // 普通新闻头页
            // The widget is created once and reused. createView(null) supplies the view that
            // becomes the list header.
            if (mNormalHeaderWidget == null) {
                mNormalHeaderWidget = new NewsNormalHeaderWidget(getActivity(), mCategory);
            }
            mListView.getRefreshableView().addHeaderView(mNormalHeaderWidget.createView(null));
            break;
        case NEWS_TYPE_SECIAL_HEADER: // 专题头页
            if (mSpecialHeaderWidget == null) {
                mSpecialHeaderWidget = new NewsSpecialHeaderWidget(getActivity());
            }

            mListView.getRefreshableView().addHeaderView(mSpecialHeaderWidget.createView(null));
            // The special header can be bound at once, because its image URL comes from the bundle
            // and needs no request.
            mSpecialHeaderWidget.bindView(mSpecialImageUrl);
            break;
        default:
            break;
        }
    }

    /**
     * 新闻适配器。
     */
    private class NewsAdapter extends CommonAdapter<NewsEntity> {
        /**
         * These codes are the parsed NewsType values. getView maps them onto four row layouts, and
         * the click handler maps them onto target screens.
         */
        public static final int NEWS_TYPE_NORMAL = 1;// 普通新闻
        public static final int NEWS_TYPE_SPECIAL = 2;// 专题新闻
        public static final int NEWS_TYPE_SPECIAL_NORMAL = 3;// 专题普通新闻
        public static final int NEWS_TYPE_PICTURE = 4;// 图片新闻
        public static final int NEWS_TYPE_SPECIAL_PICTURE = 5;// 专题图片新闻
        public static final int NEWS_TYPE_POPULARIZE = 6;// 科普类型
        public static final int NEWS_TYPE_SPECIAL_POPULARIZE = 7;// 专题科普类型
        public static final int NEWS_TYPE_VOTE = 8; // 调查
        public static final int NEWS_TYPE_ONLINE = 9; // 在线直播
        public static final int NEWS_TYPE_ONLINE_POPULARIZE = 10; // 在线科普
        /**
         * Image views of the picture row, filled in this index order from the comma-separated
         * NewsImages.
         */
        private final int[] PIC_VIEW_ID = { R.id.iv_news_list_pic_image1, R.id.iv_news_list_pic_image2, R.id.iv_news_list_pic_image3 };
        /**
         * ListView expects view types from 0 to getViewTypeCount() - 1. With types 1 to 10, a
         * count of 11 covers them all and leaves index 0 unused.
         */
        private static final int VIEW_TYPE_COUNT = 11;// 视图数目（类型从 1 到 10）

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            NewsEntity newsEntity = mDatas.get(position);
            // The type comes from NewsType. A value that cannot be parsed or is outside 1 to 10
            // counts as NEWS_TYPE_NORMAL.
            int type = ConvertUtils.stringToInt(newsEntity.NewsType, NEWS_TYPE_NORMAL);
            // For example, "4" gives 4, while "12", "0" and "abc" all give 1.
            return type > 0 && type < VIEW_TYPE_COUNT ? type : NEWS_TYPE_NORMAL;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ListView hands back only a convertView of the same view type, so a layout is
            // inflated only for a new row and a recycled row keeps the right layout.
            if (convertView == null) {
                switch (getItemViewType(position)) {
                case NEWS_TYPE_SPECIAL: // 专题
                case NEWS_TYPE_ONLINE:
                case NEWS_TYPE_ONLINE_POPULARIZE:
                    // Special, online and online-popularize rows share the special layout, which
                    // shows only the entity's image.
                    convertView = NewsFragment.this.mInflater.inflate(R.layout.news_list_special_item, parent, false);
                    break;
                case NEWS_TYPE_PICTURE: // 图片新闻
                case NEWS_TYPE_SPECIAL_PICTURE:
                    convertView = NewsFragment.this.mInflater.inflate(R.layout.news_list_picture_item, parent, false);
                    break;
                case NEWS_TYPE_POPULARIZE: // 科普
                case NEWS_TYPE_SPECIAL_POPULARIZE: // 专题
                case NEWS_TYPE_VOTE:
                    convertView = NewsFragment.this.mInflater.inflate(R.layout.news_list_popularize_item, parent, false);
                    break;
                default:
                    convertView = NewsFragment.this.mInflater.inflate(R.layout.news_list_normal_item, parent, false);
                    break;
                }
            }
            // Binding runs for new and recycled rows alike, so every field a layout shows is set
            // again here.
            switch (getItemViewType(position)) {
            case NEWS_TYPE_SPECIAL: // 专题
            case NEWS_TYPE_ONLINE:
            case NEWS_TYPE_ONLINE_POPULARIZE:
                ImageView specialThumbnailView = CommonViewHolder.getView(convertView, R.id.iv_news_list_special);
                NewsEntity specialObj = mDatas.get(position);
                mImageLoader.displayImage(specialObj.NewsImgPath, specialThumbnailView, mImageOptions);
                break;
            case NEWS_TYPE_PICTURE: // 图片新闻
            case NEWS_TYPE_SPECIAL_PICTURE:
                TextView picTitleView = CommonViewHolder.getView(convertView, R.id.tv_news_list_title);
                TextView quantityView = CommonViewHolder.getView(convertView, R.id.tv_news_list_quantity);
                TextView picPublishTimeView = CommonViewHolder.getView(convertView, R.id.tv_news_list_publish_time);

                NewsEntity picObj = mDatas.get(position);
                picTitleView.setText(picObj.NewsTitle);
                // An unparsable or missing ReadTimes shows as 0 reads.
                quantityView.setText(NewsFragment.this.getString(R.string.read_times, ConvertUtils.stringToInt(picObj.ReadTimes, 0)));
                // The publish time is shown only when the category's biz class enables it for this
                // column, and it is hidden otherwise, so a recycled row never keeps an old time.
                if (isShowPublishTime()) {
                    picPublishTimeView.setVisibility(View.VISIBLE);
                    picPublishTimeView.setText(DateFormatUtils.getFormatString(NewsFragment.this.getActivity(), picObj.NewsPubTime));
                } else {
                    picPublishTimeView.setVisibility(View.GONE);
                }

                ImageView[] picViews = new ImageView[PIC_VIEW_ID.length];
                // Each of the three image views takes the path at the same index of NewsImages
                // split on commas, for example "a.jpg,b.jpg,c.jpg". A view without a path (fewer
                // paths, or no NewsImages) shows the empty image.
                String[] imagePaths = picObj.NewsImages == null ? new String[0] : picObj.NewsImages.split(",");
                for (int i = 0; i < PIC_VIEW_ID.length; i++) {
                    picViews[i] = CommonViewHolder.getView(convertView, PIC_VIEW_ID[i]);
                    // For example, "a.jpg,b.jpg" fills the first two views, and the third gets
                    // null and shows the placeholder.
                    mImageLoader.displayImage(i < imagePaths.length ? imagePaths[i] : null, picViews[i], mImageOptions);
                }
                break;
            case NEWS_TYPE_POPULARIZE: // 科普
            case NEWS_TYPE_SPECIAL_POPULARIZE: // 专题
            case NEWS_TYPE_VOTE:
                TextView popularizeTitleView = CommonViewHolder.getView(convertView, R.id.tv_news_list_popularize_title);
                TextView popularizeTimeView = CommonViewHolder.getView(convertView, R.id.tv_news_list_popularize_publish_time);
                ImageView popularizeThumbnailView = CommonViewHolder.getView(convertView, R.id.iv_news_list_popularize_image);

                NewsEntity popularizeObj = mDatas.get(position);
                popularizeTitleView.setText(popularizeObj.NewsTitle);
                if (isShowPublishTime()) {
                    popularizeTimeView.setVisibility(View.VISIBLE);
                    popularizeTimeView.setText(DateFormatUtils.getFormatString(NewsFragment.this.getActivity(), popularizeObj.NewsPubTime));
                } else {
                    popularizeTimeView.setVisibility(View.GONE);
                }
                // Popularize, special popularize and vote rows share one layout with a title, an
                // optional time and a single image.
                mImageLoader.displayImage(popularizeObj.NewsImgPath, popularizeThumbnailView, mImageOptions);
                break;
            default:
                // Every type without its own layout (NORMAL, SPECIAL_NORMAL and any out-of-range
                // value counted as NORMAL) uses the normal row.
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
                    normalPublishTimeView.setText(DateFormatUtils.getFormatString(NewsFragment.this.getActivity(), normalObj.NewsPubTime));
                } else {
                    normalPublishTimeView.setVisibility(View.GONE);
                }
                normalQuantityView.setText(NewsFragment.this.getString(R.string.read_times, ConvertUtils.stringToInt(normalObj.ReadTimes, 0)));
                // The video tag appears only when IncludeVideo is exactly 1 and is hidden for any
                // other value.
                tagView.setVisibility(normalObj.IncludeVideo == 1 ? View.VISIBLE : View.GONE);
                break;
            }
            return convertView;
        }

        private boolean isShowPublishTime() {
            // Category "2" asks BizNews and "1" asks BizZW for this column, and any other category
            // hides the time. It is called once for each bound row that shows a time.
            return TextUtils.equals("2", mCategory) ? BizNews.isShowTime(getActivity(), mColumnOid) : (TextUtils.equals("1", mCategory) ? BizZW.isShowTime(getActivity(), mColumnOid) : false);
        }
    }
}
