/*
 * Topic screen. initBundle parses the topic from the ListNews JSON extra and reads NewsModelType
 * (default 2). A header shows the topic's title and lead text above a paged list of its news.
 * requestData picks the government-affairs or news command by model type and loads pageIndex.
 * Refresh resets to page 1, and load-more moves to the next page and appends. Tapping an item
 * opens NewsViewActivity with the item serialized as JSON.
 */
package com.solrovel;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovel.adapter.NewsListAdapter;
import com.solrovel.biz.BizNews;
import com.solrovel.biz.BizZW;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.connection.ResponseFailure;
import com.solrovel.controls.PullDownView;
import com.solrovel.entity.NewsEntity;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.JsonHelper;
import com.solrovel.helper.ResultEntity;
import com.solrovel.presenter.BasePresenterActivity;
import com.solrovel.view.SimpleToast;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 专题：专题（ListNews）的导语和其下的新闻列表，NewsModelType 1为政务、2为新闻。
 */
public class ZTNewsActivity extends BasePresenterActivity {

	/**
	 * Assigned only in initBundle, which must have run before onCreate reaches setActionBarTitle,
	 * or every use of ztNews fails.
	 */
	private NewsEntity ztNews;
	/**
	 * 1 selects the government-affairs commands; any other value uses the news commands.
	 */
	private int newsModelType = 2;
	/**
	 * Pages are numbered from 1.
	 */
	private int pageIndex = 1;

	private PullDownView pullDownView;
	private NewsListAdapter adapter = new NewsListAdapter(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ztnewslayout);
		setActionBarTitle(ztNews.NewsTitle);

		pullDownView = (PullDownView) findViewById(R.id.pullDownView1);
		pullDownView.enableAutoFetchMore(true, 1);
		ListView listView = pullDownView.getListView();
		View header = mInflater.inflate(R.layout.ztheadlayout, listView, false);
		((TextView) header.findViewById(R.id.txtTitle)).setText(ztNews.NewsTitle);
		((TextView) header.findViewById(R.id.txtInfo)).setText(ztNews.NewsTopContent);
		// Added as a non-selectable header, so it takes list position 0.
		listView.addHeaderView(header, null, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition accounts for the header row; adapter.getItem(position) would
				// be off by one here.
				NewsEntity obj = (NewsEntity) parent.getItemAtPosition(position);
				Intent newsIntent = new Intent(ZTNewsActivity.this, NewsViewActivity.class);
				newsIntent.putExtra("NewsOid", obj.NewsId);
				newsIntent.putExtra("NewsType", "2");
				newsIntent.putExtra("NewsModelType", newsModelType);
				// The whole list item goes along as JSON, so the detail screen has the title and
				// lead without another request.
				newsIntent.putExtra("ListNews", JsonHelper.toJSON(obj));
				startActivity(newsIntent);
			}
		});
		pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			@Override
			public void onRefresh() {
				// Refresh starts again from page 1 and replaces the list.
				pageIndex = 1;
				requestData(REQUEST_TYPE_REFRESH);
			}

			@Override
			public void onLoadMore() {
				// The page number is advanced before the request, so requestData asks for the next
				// page.
				pageIndex++;
				requestData(REQUEST_TYPE_MORE);
			}
		});
		requestData(REQUEST_TYPE_NORMAL);
	}

	@Override
	protected void initBundle() {
		ztNews = JsonHelper.parseObject(getIntent().getStringExtra("ListNews"), NewsEntity.class);
		newsModelType = getIntent().getIntExtra("NewsModelType", 2);
	}

	@Override
	protected void requestData(final int requestType) {
		String page = String.valueOf(pageIndex);
		CmdEntity cmd = newsModelType == 1 ? BizZW.GetZWZTNewsCmd(ztNews.NewsId, page, this)
				: BizNews.GetZTNewsCmd(ztNews.NewsId, page, this);
		mConnectHelper.requestData(cmd, new ResponseCallback() {
			@Override
			public void onSuccess(String body) {
				ResultEntity entity = mConnectHelper.getData(body, ResultEntity.class);
				ArrayList<NewsEntity> datas = new ArrayList<NewsEntity>();
				// A null result or an empty ResultList leaves datas empty; on refresh the empty
				// list still replaces the old rows.
				if (entity != null && !TextUtils.isEmpty(entity.ResultList)) {
					datas = mConnectHelper.getData(entity.ResultList, new TypeToken<ArrayList<NewsEntity>>() {}.getType());
				}
				// Mode 1 appends and mode 0 replaces; a refresh of 20 items followed by a
				// load-more of 20 leaves 40 rows.
				adapter.setDatas(datas, requestType == REQUEST_TYPE_MORE ? 1 : 0);
				if (requestType == REQUEST_TYPE_MORE) {
					// An empty page tells the pull view there is nothing more to load.
					pullDownView.notifyDidLoadMore(datas.isEmpty());
				} else {
					pullDownView.notifyDidDataLoad(datas.isEmpty());
				}
			}

			@Override
			public void onFailure(ResponseFailure failure) {
				SimpleToast.showToast(ZTNewsActivity.this, failure.getFailureDesc());
				// Failure is reported through notifyDidDataLoad with true, even for a load-more
				// request.
				pullDownView.notifyDidDataLoad(true);
			}
		});
	}
}
