/*
 * Shows a pull-to-refresh list of vote entries for one column, fetched page by page with three
 * filter values and a title keyword. getNewsDeital builds each request from mCurrentPage,
 * getFilters(0..2), the search text and mColumnOid; on success it decrypts the result, parses it
 * into a SurveyObj, keeps its filter groups for the header labels and popups, saves the first
 * decrypted result of this instance to shared preferences and hands the entries to the adapter.
 * getFilters reads that saved copy back, so the filters sent come from storage, not from the
 * in-memory list. The requestType argument (0 for initial load or retry, 1 for reload, 2 for load
 * more) chooses between the full-screen error layout and a toast on failure, and picks the mode
 * passed to the adapter. Opening an entry starts SurveyActivity for a result, and any result
 * reloads page one; the vote button on text rows posts a vote and also reloads page one on
 * success.
 */
package com.solrovel.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.account.ForgetPasswordActivity;
import com.solrovel.account.LoginActivity;
import com.solrovel.adapter.CommonAdapter;
import com.solrovel.adapter.CommonViewHolder;
import com.solrovel.biz.BizUser;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.connection.ResponseFailure;
import com.solrovel.data.SimpleSharedPreferences;
import com.solrovel.entity.FilterRootObj;
import com.solrovel.entity.FilterValueObj;
import com.solrovel.entity.NewsEntity;
import com.solrovel.entity.SurveyObj;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.JsonHelper;
import com.solrovel.helper.ResultEntity;
import com.solrovel.connection.SymmetricMethod;
import com.solrovel.presenter.BasePresenterFragment;
import com.solrovel.utils.ConvertUtils;
import com.solrovel.utils.DateFormatUtils;
import com.solrovel.view.CommonEmptyLayout;
import com.solrovel.view.LoadingLayout;
import com.solrovel.view.SimpleToast;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.vov.vitamio.utils.Log;

import java.util.ArrayList;

public class SurveyFragment2 extends BasePresenterFragment {
	/**
	 * Argument key for the column oid, written by getBundle and read back in initBundle.
	 */
	public static final String EXTRA_COLUMN_OID = "columnOid";

	/**
	 * Request code for every SurveyActivity launch; onActivityResult does not check it.
	 */
	private static final int REQUEST_CODE_VOTE = 10001;

	private String mColumnOid = null;

	/**
	 * Page number kept as a string because it is sent as is. Every reload resets it to "1", a pull
	 * from the end raises it by one, and a failed load-more lowers it again, e.g. "3" becomes "4"
	 * on pull-up and returns to "3" if that request fails.
	 */
	private String mCurrentPage = "1";

	/**
	 * Static reference to the most recently attached instance, set in afterAttach.
	 */
	public static SurveyFragment2 instance;

	/** 首次请求成功时保存筛选规则数据 **/
	private boolean isFirstIn = true;

	private PullToRefreshListView mListView = null;

	private CommonEmptyLayout mEmptyLayout = null;

	private LoadingLayout mLoadingLayout = null;

	private NewsAdapter mAdapter = null;
	
	/**
	 * Filter groups from the latest successful response; index 0 feeds the location label and
	 * popup, 1 the time, 2 the cost.
	 */
	private ArrayList<FilterRootObj> listfilterObj=new ArrayList<FilterRootObj>();
	
	/**
	 * Lets the anonymous listeners pass this fragment to the BasePresenterFragment start helpers.
	 */
	protected BasePresenterFragment mFragment = null;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Every image state (loading, empty URI, failure) shows the same default icon, and images are
	 * cached in memory and on disk.
	 */
	private DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.newsdefaulticon)
			.showImageForEmptyUri(R.drawable.newsdefaulticon)
			.showImageOnFail(R.drawable.newsdefaulticon).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true).build();
	private String mSortType = "1";
	private String mFilterType = "0";
	/** 记录列表项的位置 **/
	private int mSelectPosition = 0;

	/** 共享参数文件名 **/
	public static final String SHARED_CONFIG = "shared_config";
	/** 共享参数key：规则数据 **/
	public static final String KEY_SURVERY_DATE = "key_survery_date";
	/** 用于存放过滤规则数据 **/
	private SimpleSharedPreferences mSharePre;
	private EditText edTitleKey;
	private LinearLayout llSearch,llLocation,llTime,llCost;
	private LinearLayout llTitleBarSearch;
	private TextView tvLocation,tvtime,tvCost;

	/**
	 * Builds the arguments a new instance needs so initBundle can read the column oid.
	 */
	public static Bundle getBundle(String newsOid) {
		Bundle bundle = new Bundle();
		bundle.putString(SurveyFragment2.EXTRA_COLUMN_OID, newsOid);
		return bundle;
	}

	@Override
	protected void initBundle() {
		Bundle bundle = getArguments();
		// Without arguments mColumnOid stays null and is passed as null to getVoteInfo.
		if (bundle != null) {
			mColumnOid = bundle.getString(SurveyFragment2.EXTRA_COLUMN_OID);
		}
	}

	@Override
	protected void afterAttach() {
		instance = this;
		this.mFragment = this;
		// The adapter is created on attach, before onCreateView hands it to the list.
		mAdapter = new NewsAdapter();
		mSharePre = SimpleSharedPreferences.getInstance(
				getActivity().getApplicationContext(), SHARED_CONFIG);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_list_layout_2, container,
				false);
		mListView = (PullToRefreshListView) view
				.findViewById(R.id.prlv_main_fragment);
		mEmptyLayout = (CommonEmptyLayout) view
				.findViewById(R.id.empty_main_fragment);
		mLoadingLayout = (LoadingLayout) view
				.findViewById(R.id.loading_main_fragment);
		// Enabling both pull directions is what lets onRefresh tell a reload from a load-more.
		mListView.setMode(Mode.BOTH);
		mListView.setAdapter(mAdapter);
		mListView.setEmptyView(mEmptyLayout);
		
		
		edTitleKey=(EditText) view.findViewById(R.id.edTitleKey);
		edTitleKey.setHint("输入名字进行搜索");
		llSearch=(LinearLayout) view.findViewById(R.id.llTitleSearch);
		llLocation=(LinearLayout) view.findViewById(R.id.llLocation);
		llTime=(LinearLayout) view.findViewById(R.id.llTime);
		llCost=(LinearLayout) view.findViewById(R.id.llCost);
		
		tvLocation=(TextView) view.findViewById(R.id.tvTitleLoction);
		tvtime=(TextView) view.findViewById(R.id.tvTitleTime);
		tvCost=(TextView) view.findViewById(R.id.tvTitleCost);
		
		// Search resets to page one and reloads with type 1, so the current text of edTitleKey is
		// sent; a failure here shows a toast, not the error layout.
		llSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mCurrentPage = "1";
				getNewsDeital(1);
			}
		});

		llTitleBarSearch=(LinearLayout)view.findViewById(R.id.llTileSearch);
		llTime.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Popups open only once a response has supplied filter groups; the int given to
				// PopFilterView is the group index, the same one getFilters uses.
				if(listfilterObj==null||listfilterObj.size()==0){
					return;
				}
				PopFilterView popFilter= new PopFilterView(getActivity(),1);
				popFilter.showPopupWindow(llTitleBarSearch);
			}
		});
		
		llLocation.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listfilterObj==null||listfilterObj.size()==0){
					return;
				}
				PopFilterView popFilter= new PopFilterView(getActivity(),0);
				popFilter.showPopupWindow(llTitleBarSearch);
			}
		});
		
		llCost.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listfilterObj==null||listfilterObj.size()==0){
					return;
				}
				PopFilterView popFilter= new PopFilterView(getActivity(),2);
				popFilter.showPopupWindow(llTitleBarSearch);
			}
		});

		mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshView.getCurrentMode().equals(Mode.PULL_FROM_START)) {
					mCurrentPage = "1";
					getNewsDeital(1);
				} else if (refreshView.getCurrentMode().equals(
						Mode.PULL_FROM_END)) {
					// An unparsable page counts as 0, so the next page requested is "1".
					int page = ConvertUtils.stringToInt(mCurrentPage, 0);
					mCurrentPage = String.valueOf(page + 1);
					getNewsDeital(2);
				}
			}
		});
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The inner ListView may hold header views, so the adapter position is the list
				// position minus the header count; taps on headers are ignored.
				int headerCount = mListView.getRefreshableView()
						.getHeaderViewsCount();
				if (position >= headerCount) {
					position = position - headerCount;
					BasePresenterFragment.startActivityForResult(mFragment,
							SurveyActivity.class, SurveyActivity
									.getBundle(mAdapter
											.getItem(position)),
							REQUEST_CODE_VOTE);
					mSelectPosition = position;
				}
			}
		});
		// Retry uses type 0 so that a second failure shows the error layout again rather than a
		// toast.
		mEmptyLayout.setBtnListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCurrentPage = "1";
				getNewsDeital(0);
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load runs here, after onCreateView, because getNewsDeital reads edTitleKey.
		mCurrentPage = "1";
		getNewsDeital(0);
	}
	
	
	private void setFilterViewDate(){
		if(listfilterObj==null||listfilterObj.size()==0){
			return;
		}
		// Labels come from groups 0, 1 and 2 in that fixed order.
		tvLocation.setText(listfilterObj.get(0).strFilterName);
		tvtime.setText(listfilterObj.get(1).strFilterName);
		tvCost.setText(listfilterObj.get(2).strFilterName);
		
	}

	/**
	 * Returns a new list holding only entries whose isEmpty() is false; the input list is left
	 * unchanged.
	 */
	private ArrayList<NewsEntity> removeEmpty(ArrayList<NewsEntity> list) {
		ArrayList<NewsEntity> ret = new ArrayList<NewsEntity>();
		for (NewsEntity entity : list) {
			if (!entity.isEmpty()) {
				ret.add(entity);
			}
		}
		return ret;
	}

	public void showLoadingLayout() {
		mLoadingLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
	}

	public void showErrorLayout(int iconId, String errorInfo, String btnInfo) {
		// Showing the data layout first hides the loading view and stops the refresh indicator, so
		// the list's empty view carries the error; a null btnInfo is passed when no retry is
		// offered.
		showDataLayout();
		mEmptyLayout.bind(iconId, errorInfo, btnInfo);
	}

	public void showDataLayout() {
		mLoadingLayout.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		mListView.onRefreshComplete();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads the first page with type 1 whatever the request or result code.
		mCurrentPage = "1";
		getNewsDeital(1);
	}

	public void reInitCurrentPage() {
		mCurrentPage = "1";
	}

	public void getNewsDeital(final int requestType) {
		// Only types 0 and 3 report failure through the error layout; other types use a toast.
		boolean isShowLoading = requestType == 0
				|| requestType == 3;
		// Each call re-reads the three filter values from the stored response.
		CmdEntity request = BizUser.getVoteInfo(mCurrentPage,getFilters(0),getFilters(1),
				getFilters(2), edTitleKey.getText().toString(), mColumnOid);
		mConnectHelper.requestData(request, new ResponseCallback() {
			@Override
			public void onSuccess(String body) {
				ResultEntity entity = mConnectHelper.getData(body,
						ResultEntity.class);
				if (body != null) {
					// An empty ResultList (e.g. past the last page) leaves the list as it is and
					// only ends the loading. A decrypt or parse error is only printed, so the list
					// and layouts stay as they were.
					if (TextUtils.isEmpty(entity.ResultList)) {
						showDataLayout();
					} else {
						try {
							String result = SymmetricMethod
									.decryptString(entity.ResultList);
							SurveyObj obj=JsonHelper.parseObject(result, SurveyObj.class);
							// The filter groups are replaced on every success, while the stored
							// copy that getFilters uses is written only on the first success of
							// this instance.
							listfilterObj=obj.lsFilter;
							if(isFirstIn){
								mSharePre.putString(KEY_SURVERY_DATE,result);
								mSharePre.commit();
								isFirstIn=false;
							}
							setFilterViewDate();
							ArrayList<NewsEntity> datas=obj.voteEntity;
							datas = removeEmpty(datas);
							// Types 0, 1 and 3 pass mode 0 and type 2 passes mode 1, which is how
							// a load-more is told apart from a reload.
							mAdapter
									.setDatas(
											datas,
											(requestType == 0
													|| requestType == 1 || requestType == 3) ? 0
													: 1);
							showDataLayout();
							Log.e("wqtest", result);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			@Override
			public void onFailure(ResponseFailure failure) {
				if (isShowLoading) {
					// Only failure type 0 offers a retry button on the error layout.
					if (failure.getFailureType() == 0) {
						showErrorLayout(R.drawable.ic_launcher,failure.getFailureDesc(), getString(R.string.retry));
					} else {
						showErrorLayout(R.drawable.ic_launcher,failure.getFailureDesc(),null);
					}
				} else {
					SimpleToast.showToast(getActivity(),
							failure.getFailureDesc());
					mListView.onRefreshComplete();
					// 上拉失败：页码退回，下次上拉仍取这一页
					if (requestType == 2) {
						// If the page cannot be parsed it falls back to 1, so it becomes "0".
						mCurrentPage = String.valueOf(ConvertUtils.stringToInt(mCurrentPage, 1) - 1);
					}
				}
			}
		});
	}

	/**
	 * Returns the key value chosen in filter group index of the stored response. The last value
	 * marked isSelect wins because the loop does not stop; with none marked, the first value is
	 * used. When parsing the stored text gives null, the defaults are "0" for groups 0 and 1 and
	 * "1" for group 2. If lsFilter is null the result is "". Example: values [a, b (selected)]
	 * give "b".
	 */
	public String getFilters(int index) {
		SurveyObj mResponse = JsonHelper.parseObject(mSharePre.getString(
				KEY_SURVERY_DATE, ""), SurveyObj.class);
		String filters = "";
		if(mResponse==null){
			if(index==0){
				return "0";
			}else if(index==1){
				return "0";
			}else if(index==2){
				return "1";
			}
		}
		
		 ArrayList<FilterRootObj> lsFilter = mResponse.lsFilter;
				if (lsFilter != null) {
					FilterRootObj rootObj = lsFilter.get(index);
					ArrayList<FilterValueObj> filterValues = rootObj.lsFilterValue;
					String value = "";
					for (int j = 0; j < filterValues.size(); j++) {
						FilterValueObj valueObj = filterValues.get(j);
						if (valueObj.isSelect) {
							value = valueObj.strKeyValue;
						}
					}
					if (TextUtils.isEmpty(value)) {
						value = filterValues.get(0).strKeyValue;
					}

					// filters is still empty here, so the result is the single group value.
					if (TextUtils.isEmpty(filters)) {
						filters = value;
					} else {
						filters += "," + value;
					}
				}
		
		return filters;
	}

	/**
	 * 投票
	 */
	private void doToupiao(String oid) {
		// Sends a vote for one entry; success reloads page one so the new count shows.
		final CmdEntity request = BizUser.getToupiaoInfo(oid);
		mConnectHelper.requestData(request, new ResponseCallback() {

			@Override
			public void onSuccess(String body) {
				mCurrentPage = "1";
				getNewsDeital(1);
				SimpleToast.showToast(getActivity(), "投票成功");
			}

			@Override
			public void onFailure(ResponseFailure failure) {
				// The failure description doubles as a code: "login" opens the login screen,
				// "mobile" opens the phone-binding flow, and anything else is shown as a toast.
				if (failure.getFailureDesc().equals("login")) {
					SimpleToast.showToast(getActivity(), "请先登录后才可以进行投票");
					BasePresenterFragment.startActivity(mFragment,
							LoginActivity.class, null);
				} else if (failure.getFailureDesc().equals("mobile")) {
					SimpleToast.showToast(getActivity(), "请先绑定手机号后才可以进行投票");
					BasePresenterFragment.startActivity(mFragment,
							ForgetPasswordActivity.class, ForgetPasswordActivity.getBundle(true));
				} else {
					SimpleToast.showToast(getActivity(), failure.getFailureDesc());
				}
			}
		});
	}

	/**
	 * Binds entries to one of two row layouts, an image row or a text row with a vote button.
	 */
	private class NewsAdapter extends CommonAdapter<NewsEntity> {
		/**
		 * IMAGE类型
		 **/
		private static final int NEWS_TYPE_IMAGE = 0;
		/**
		 * TEXT类型
		 **/
		private static final int VIEW_TYPE_TEXT = 1;
		/**
		 * 列表类型数量
		 **/
		private static final int VIEW_TYPE_COUNT = 2;

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}

		@Override
		public int getItemViewType(int position) {
			NewsEntity obj = getItem(position);
			// Image rows need IncludeVideo equal to 2 and a non-empty image path; IncludeVideo 2
			// with an empty path falls back to a text row.
			return ((obj.IncludeVideo == 2 && !TextUtils
					.isEmpty(obj.NewsImgPath)) ? NEWS_TYPE_IMAGE : VIEW_TYPE_TEXT);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Inflates only when there is no recycled view; with two view types reported, a
			// recycled view always matches this row's layout.
			if (convertView == null) {
				switch (getItemViewType(position)) {
				// 图片+标题类型
				case NEWS_TYPE_IMAGE:
					convertView = mInflater.inflate(
							R.layout.survey_list_image_item, parent, false);
					break;
				// 文字类型
				case VIEW_TYPE_TEXT:
				default:
					convertView = mInflater.inflate(
							R.layout.survey_list_text_item2, parent, false);
					break;
				}
			}
			switch (getItemViewType(position)) {
			case NEWS_TYPE_IMAGE:
				TextView surveyTitleView = CommonViewHolder.getView(
						convertView, R.id.tv_survey_title);
				TextView surveyTimeView = CommonViewHolder.getView(
						convertView, R.id.tv_survey_publish_time);
				ImageView surveyThumbnailView = CommonViewHolder.getView(
						convertView, R.id.iv_survey_image);
				// Image rows have no vote button and rely on the list's item click to open the
				// entry.
				final NewsEntity imageObj = mDatas.get(position);
				surveyTitleView.setText(imageObj.NewsTitle);
				surveyTimeView.setText(DateFormatUtils.getFormatString(
						getActivity(), imageObj.NewsPubTime));
				mImageLoader.displayImage(imageObj.NewsImgPath,
						surveyThumbnailView, mImageOptions);
				break;
			case VIEW_TYPE_TEXT:
			default:
				ImageView normalThumbnailView = CommonViewHolder.getView(
						convertView, R.id.iv_news_list_thumbnail);
				TextView normaltitleView = CommonViewHolder.getView(
						convertView, R.id.tv_news_list_title);
				TextView normalPublishTimeView = CommonViewHolder.getView(
						convertView, R.id.tv_news_list_publish_time);
				TextView normalQuantityView = CommonViewHolder.getView(
						convertView, R.id.tv_news_list_quantity);
				View tagView = CommonViewHolder.getView(convertView,
						R.id.tv_news_list_tag);
				TextView normalContent = CommonViewHolder.getView(convertView,
						R.id.tv_news_list_content);
				Button btToupiao = CommonViewHolder.getView(convertView,
						R.id.bt_toupiao);
				final NewsEntity normalObj = mDatas.get(position);
				// The listener is set on every bind, so a recycled row votes for the entry it now
				// shows.
				btToupiao.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						doToupiao(normalObj.NewsId);
					}
				});

				mImageLoader.displayImage(normalObj.NewsImgPath,
						normalThumbnailView, mImageOptions);
				normaltitleView.setText(normalObj.NewsTitle);
				normalPublishTimeView.setVisibility(View.GONE);
				normalContent.setText(normalObj.NewsTopContent);
				normalQuantityView.setText("当前票数："
						+ ConvertUtils.stringToInt(normalObj.ReadTimes, 0));
				// The tag is visible only when IncludeVideo is 1.
				tagView.setVisibility(normalObj.IncludeVideo == 1 ? View.VISIBLE
						: View.GONE);
				// Text rows take their own click with the adapter position, which needs no header
				// offset.
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						BasePresenterFragment.startActivityForResult(mFragment,
								SurveyActivity.class, SurveyActivity
										.getBundle(mAdapter
												.getItem(position)),
								REQUEST_CODE_VOTE);
						mSelectPosition = position;
					}
				});
				break;
			}
			return convertView;
		}

	}
}
