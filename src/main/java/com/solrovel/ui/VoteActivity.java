/*
 * Shows one vote. requestData fetches the vote info for mNewsId, and bindVote fills a
 * non-selectable list header with the title, period, description and summed total, and fills the
 * adapter with the options. Tapping an option asks for confirmation; vote then sends the choice
 * and, on success, reloads the info so the counts and total update. mNewsId comes from the extra
 * that getBundle and startActivity set.
 */
package com.solrovel.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.account.LoginActivity;
import com.solrovel.adapter.CommonAdapter;
import com.solrovel.adapter.CommonViewHolder;
import com.solrovel.biz.BizNews;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.connection.ResponseFailure;
import com.solrovel.entity.NewsEntity;
import com.solrovel.helper.ResultEntity;
import com.solrovel.presenter.BasePresenterActivity;
import com.solrovel.utils.ConvertUtils;
import com.solrovel.view.SimpleToast;

import java.util.ArrayList;

/**
 * 投票：显示投票的说明和各选项的票数，点击选项投票。
 */
public class VoteActivity extends BasePresenterActivity {
	public static final String EXTRA_NEWS_ID = "newsId";

	private String mNewsId = null;
	private View mHeaderView = null;
	/**
	 * Created together with the activity, so initView can attach it to the list before any data
	 * arrives.
	 */
	private VoteAdapter mAdapter = new VoteAdapter();

	/** 投票信息（20009的ResultStr），选项的NewsId为选项编号、NewsTitle为内容、ReadTimes为票数 */
	static class VoteInfo {
		String NewsTitle;
		String StartTime;
		String EndTime;
		String Description;
		ArrayList<NewsEntity> Items;
	}

	public static Bundle getBundle(String newsId) {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_NEWS_ID, newsId);
		return bundle;
	}

	/**
	 * Starts the screen from any Context, with the same extras that initBundle reads.
	 */
	public static void startActivity(Context context, String newsId) {
		Intent intent = new Intent(context, VoteActivity.class);
		intent.putExtras(getBundle(newsId));
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vote_layout);
		initView();
		// requestData does not look at its request type, so this load and the reload after a vote
		// run the same way.
		requestData(REQUEST_TYPE_NORMAL);
	}

	@Override
	protected void initBundle() {
		mNewsId = getIntent().getStringExtra(EXTRA_NEWS_ID);
	}

	@Override
	protected void initView() {
		ListView listView = (ListView) findViewById(R.id.lv_vote_layout);
		mHeaderView = mInflater.inflate(R.layout.vote_header_layout, listView, false);
		// Passing isSelectable as false keeps taps on the header from firing the item click.
		listView.addHeaderView(mHeaderView, null, false);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition maps the position past the header row to the adapter item, so
				// no manual offset is needed.
				confirmVote((NewsEntity) parent.getItemAtPosition(position));
			}
		});
	}

	@Override
	protected void requestData(int requestType) {
		mConnectHelper.requestData(BizNews.getVoteInfoCmd(mActivity, mNewsId), new ResponseCallback() {
			@Override
			public void onSuccess(String body) {
				ResultEntity entity = mConnectHelper.getData(body, ResultEntity.class);
				// An empty ResultStr leaves the header and the options as they were.
				if (entity != null && !TextUtils.isEmpty(entity.ResultStr)) {
					bindVote(mConnectHelper.getData(entity.ResultStr, VoteInfo.class));
				}
			}

			@Override
			public void onFailure(ResponseFailure failure) {
				SimpleToast.showToast(mActivity, failure.getFailureDesc());
			}
		});
	}

	private void bindVote(VoteInfo vote) {
		// Null Items counts as a vote with no options, which gives a total of 0.
		ArrayList<NewsEntity> items = vote.Items == null ? new ArrayList<NewsEntity>() : vote.Items;
		int total = 0;
		for (NewsEntity item : items) {
			// The total is the sum of ReadTimes, e.g. "5", "3" and "x" give 8, because a count
			// that is not a number counts as 0.
			total += ConvertUtils.stringToInt(item.ReadTimes, 0);
		}
		setText(R.id.tv_vote_title, vote.NewsTitle);
		setText(R.id.tv_vote_start_time, getString(R.string.news_vote_start_time, vote.StartTime));
		setText(R.id.tv_vote_end_time, getString(R.string.news_vote_end_time, vote.EndTime));
		setText(R.id.tv_vote_description, vote.Description);
		setText(R.id.tv_vote_total_count, getString(R.string.news_vote_total_count, total));
		setText(R.id.tv_vote_list_tip, getString(R.string.news_vote_list_tip));
		mAdapter.setDatas(items);
	}

	/**
	 * Looks the view up in the header on each call instead of keeping it in a field.
	 */
	private void setText(int id, String text) {
		((TextView) mHeaderView.findViewById(id)).setText(text);
	}

	private void confirmVote(final NewsEntity item) {
		new AlertDialog.Builder(mActivity).setTitle(R.string.dialog_title)
				.setMessage(getString(R.string.news_vote_confirm, item.NewsTitle))
				.setPositiveButton(R.string.dialog_button_OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// An option's NewsId is its option number, and it is sent as the voted
						// item.
						vote(item.NewsId);
					}
				}).setNegativeButton(R.string.dialog_button_cancel, null).show();
	}

	private void vote(String itemOid) {
		mConnectHelper.requestData(BizNews.getVoteCmd(mActivity, itemOid), new ResponseCallback() {
			@Override
			public void onSuccess(String body) {
				SimpleToast.showToast(mActivity, getString(R.string.news_vote_success));
				// Reloads the vote info so the new count and the new total are shown.
				requestData(REQUEST_TYPE_REFRESH);
			}

			@Override
			public void onFailure(ResponseFailure failure) {
				// "login"：投票需要先登录
				if ("login".equals(failure.getFailureDesc())) {
					// After the toast the login screen opens; the vote is not sent again
					// afterwards.
					SimpleToast.showToast(mActivity, getString(R.string.news_vote_register));
					startActivity(mActivity, LoginActivity.class, null);
				} else {
					SimpleToast.showToast(mActivity, failure.getFailureDesc());
				}
			}
		});
	}

	private class VoteAdapter extends CommonAdapter<NewsEntity> {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.vote_item, parent, false);
			}
			NewsEntity item = getItem(position);
			TextView tipView = CommonViewHolder.getView(convertView, R.id.tv_vote_tip);
			TextView countView = CommonViewHolder.getView(convertView, R.id.tv_vote_count);
			tipView.setText(item.NewsTitle);
			// Parsed the same way as the total, so a count that is not a number shows as 0.
			countView.setText(getString(R.string.news_vote_count, ConvertUtils.stringToInt(item.ReadTimes, 0)));
			return convertView;
		}
	}
}
