/*
 * Lists survey items page by page, with pull-to-refresh at both ends, and shows each item's three
 * vote counts. requestData fetches the page in mCurrentPage and hands it to the adapter. Tapping a
 * row opens NewsViewActivity, and its result writes the new counts back into the row remembered in
 * mSelectPosition. initBundle reads mModelOid from the arguments, and afterAttach builds the
 * adapter before onCreateView binds it to the list.
 */
package com.solrovel.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovel.NewsViewActivity;
import com.solrovel.R;
import com.solrovel.adapter.CommonAdapter;
import com.solrovel.adapter.CommonViewHolder;
import com.solrovel.biz.BizNews;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.connection.ResponseFailure;
import com.solrovel.entity.NewsEntity;
import com.solrovel.helper.JsonHelper;
import com.solrovel.helper.ResultEntity;
import com.solrovel.presenter.BasePresenterFragment;
import com.solrovel.utils.ConvertUtils;
import com.solrovel.view.CommonEmptyLayout;
import com.solrovel.view.LoadingLayout;
import com.solrovel.view.SimpleToast;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 民意调查栏目（IsVote为"1"）：调查列表及满意、一般、不满意票数，点击进入调查投票。
 */
public class SurveyFragment extends BasePresenterFragment {
	/**
	 * Argument key for the id passed to the survey list request; getBundle sets it.
	 */
	public static final String EXTRA_MODEL_OID = "modelOid";

	/**
	 * Lets onActivityResult recognise the result of the vote screen started from a row tap.
	 */
	private static final int REQUEST_CODE_VOTE = 10001;

	private String mModelOid = null;
	/**
	 * Page number kept as text and passed as is to the request command; it starts at "1" and goes
	 * up by one on each pull-up.
	 */
	private String mCurrentPage = "1";
	/**
	 * Adapter index of the last tapped row, with header rows already subtracted; it is read again
	 * when the vote result arrives.
	 */
	private int mSelectPosition = 0;

	private PullToRefreshListView mListView = null;
	private CommonEmptyLayout mEmptyLayout = null;
	private LoadingLayout mLoadingLayout = null;
	private SurveyAdapter mAdapter = null;

	public static Bundle getBundle(String modelOid) {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_MODEL_OID, modelOid);
		return bundle;
	}

	@Override
	protected void initBundle() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			mModelOid = bundle.getString(EXTRA_MODEL_OID);
		}
	}

	@Override
	protected void afterAttach() {
		mAdapter = new SurveyAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_list_layout, container, false);
		mListView = (PullToRefreshListView) view.findViewById(R.id.prlv_main_fragment);
		mEmptyLayout = (CommonEmptyLayout) view.findViewById(R.id.empty_main_fragment);
		mLoadingLayout = (LoadingLayout) view.findViewById(R.id.loading_main_fragment);
		// BOTH allows pulling down at the start and pulling up at the end; onRefresh tells the two
		// apart by the current mode.
		mListView.setMode(Mode.BOTH);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshView.getCurrentMode().equals(Mode.PULL_FROM_START)) {
					mCurrentPage = "1";
					requestData(REQUEST_TYPE_REFRESH);
				} else {
					// Pulling up asks for the next page, e.g. "2" becomes "3"; text that is not a
					// number counts as 0, which gives "1".
					mCurrentPage = String.valueOf(ConvertUtils.stringToInt(mCurrentPage, 0) + 1);
					requestData(REQUEST_TYPE_MORE);
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// ListView positions include header rows, so the adapter index is the position
				// minus the header count, and taps on headers are ignored.
				int headerCount = mListView.getRefreshableView().getHeaderViewsCount();
				if (position >= headerCount) {
					// 民意调查：像ui.NewsFragment一样在NewsViewActivity中选择满意、一般、不满意
					mSelectPosition = position - headerCount;
					NewsEntity obj = mAdapter.getItem(mSelectPosition);
					Intent intent = new Intent(getActivity(), NewsViewActivity.class);
					// These extras are read by NewsViewActivity; the whole entity travels as JSON
					// under ListNews together with its id.
					intent.putExtra("NewsOid", obj.NewsId);
					intent.putExtra("NewsType", "2");
					intent.putExtra("NewsModelType", 2);
					intent.putExtra("is_survey", true);
					intent.putExtra("ListNews", JsonHelper.toJSON(obj));
					// Started through the fragment, so the result comes back to this fragment's
					// onActivityResult.
					startActivityForResult(intent, REQUEST_CODE_VOTE);
				}
			}
		});
		mEmptyLayout.setBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The retry button in the empty view restarts from page 1, with the full loading
				// layout shown.
				mCurrentPage = "1";
				requestData(REQUEST_TYPE_NORMAL);
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load runs once the activity exists; it uses the normal type, so the loading
		// layout covers the list.
		mCurrentPage = "1";
		requestData(REQUEST_TYPE_NORMAL);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 投票后返回"满意,一般,不满意"的票数，写回所点的那一行
		if (requestCode == REQUEST_CODE_VOTE && resultCode == Activity.RESULT_OK && data != null) {
			// e.g. "12,3,1" gives satisfied 12, average 3 and dissatisfied 1, stored in the same
			// three fields that getView shows.
			String[] counts = data.getStringExtra("data").split(",");
			NewsEntity obj = mAdapter.getItem(mSelectPosition);
			obj.NewsTopContent = counts[0];
			obj.NewsImages = counts[1];
			obj.NewsFrom = counts[2];
			// Redraws the list so the tapped row shows its new counts.
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void requestData(final int requestType) {
		// Only the first load and the retry show the full loading layout; refresh and load-more
		// rely on the list's own pull indicator.
		if (requestType == REQUEST_TYPE_NORMAL) {
			mLoadingLayout.setVisibility(View.VISIBLE);
		}
		// 排序"1"按时间，筛选"0"全部
		mConnectHelper.requestData(BizNews.getSurveyDataWithConditionCmd(getActivity(), mModelOid, mCurrentPage, "1", "0"),
				new ResponseCallback() {
					@Override
					public void onSuccess(String body) {
						// A missing or empty ResultList leaves datas as an empty list, so setDatas
						// always gets a list rather than null.
						ResultEntity entity = mConnectHelper.getData(body, ResultEntity.class);
						ArrayList<NewsEntity> datas = new ArrayList<NewsEntity>();
						if (entity != null && !TextUtils.isEmpty(entity.ResultList)) {
							datas = mConnectHelper.getData(entity.ResultList, new TypeToken<ArrayList<NewsEntity>>() {}.getType());
						}
						// The second argument is 1 only for load-more, and 0 for the first load
						// and for refresh.
						mAdapter.setDatas(datas, requestType == REQUEST_TYPE_MORE ? 1 : 0);
						showDataLayout();
						// The no-result message is bound only when the adapter is still empty
						// after this page, so an empty load-more page on a filled list changes
						// nothing.
						if (mAdapter.getCount() == 0) {
							mEmptyLayout.bind(R.drawable.ic_launcher, getString(R.string.connection_error_no_result), null);
						}
					}

					@Override
					public void onFailure(ResponseFailure failure) {
						// Hides the loading layout and ends the pull indicator on failure as well,
						// so the list does not stay in the refreshing state.
						showDataLayout();
						// The first load shows the error in the empty view with a retry button;
						// refresh and load-more only show a toast and keep the rows already shown.
						if (requestType == REQUEST_TYPE_NORMAL) {
							mEmptyLayout.bind(R.drawable.ic_launcher, failure.getFailureDesc(), getString(R.string.retry));
						} else {
							SimpleToast.showToast(getActivity(), failure.getFailureDesc());
						}
						// 上拉失败：页码退回，下次上拉仍取这一页
						if (requestType == REQUEST_TYPE_MORE) {
							// e.g. a failed pull-up for "3" puts the page back to "2", so the next
							// pull-up asks for "3" again.
							mCurrentPage = String.valueOf(ConvertUtils.stringToInt(mCurrentPage, 1) - 1);
						}
					}
				});
	}

	private void showDataLayout() {
		mLoadingLayout.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		// With the empty view set, the list shows mEmptyLayout only while the adapter holds no
		// rows.
		mListView.setEmptyView(mEmptyLayout);
		// Ends the pull-to-refresh indicator for either pull direction.
		mListView.onRefreshComplete();
	}

	/**
	 * Row views for the survey list; each row reuses convertView and finds its text views through
	 * CommonViewHolder.
	 */
	private class SurveyAdapter extends CommonAdapter<NewsEntity> {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.survey_list_text_item, parent, false);
			}
			NewsEntity obj = getItem(position);
			TextView titleView = CommonViewHolder.getView(convertView, R.id.tv_survey_list_title);
			TextView satisfiedView = CommonViewHolder.getView(convertView, R.id.tv_survey_list_satisfied);
			TextView genericView = CommonViewHolder.getView(convertView, R.id.tv_survey_list_generic);
			TextView dissatisfiedView = CommonViewHolder.getView(convertView, R.id.tv_survey_list_dissatisfied);
			titleView.setText(obj.NewsTitle);
			// 票数：满意在NewsTopContent，一般在NewsImages，不满意在NewsFrom
			satisfiedView.setText(obj.NewsTopContent);
			genericView.setText(obj.NewsImages);
			dissatisfiedView.setText(obj.NewsFrom);
			return convertView;
		}
	}
}
