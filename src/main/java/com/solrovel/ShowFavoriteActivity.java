/*
 * Shows the locally saved favorites. Each stored TopPicNews is converted to a NewsEntity so the
 * shared news list adapter can display it and NewsNormalActivity can open it. The list is reloaded
 * in afterResume, so changes made on other screens appear when the user returns. The action bar's
 * personal button is reused as a clear-all button behind a confirm dialog.
 */
package com.solrovel;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.solrovel.adapter.NewsListAdapter;
import com.solrovel.biz.BizNews;
import com.solrovel.entity.NewsEntity;
import com.solrovel.entity.TopPicNews;
import com.solrovel.helper.DialogTool;
import com.solrovel.main.NewsNormalActivity;
import com.solrovel.presenter.BasePresenterActivity;
import com.solrovel.view.SimpleToast;

import java.util.ArrayList;

/**
 * 我的收藏：本地收藏的新闻，点击打开，标题栏按钮清空。
 */
public class ShowFavoriteActivity extends BasePresenterActivity {

	private NewsListAdapter adapter = new NewsListAdapter(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showfavoritelayout);

		ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no header, so position indexes the adapter directly.
				NewsEntity obj = adapter.getItem(position);
				// The item's own NewsModelType is passed on, so the detail screen matches the kind
				// of news that was saved.
				startActivity(mActivity, NewsNormalActivity.class, NewsNormalActivity.getBundle(obj.NewsModelType, obj));
			}
		});
	}

	@Override
	protected void afterResume() {
		// Reloaded on every resume rather than once in onCreate, so a favorite removed from the
		// detail screen disappears here.
		adapter.setDatas(getFavorites());
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		((ImageView) mPersonalView).setImageResource(R.drawable.blicon);
		mPersonalView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogTool.CreateAlterDialog(mActivity, "确认要清除所有收藏么?", "信息提示",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								BizNews.ClearFavoriteNews(mActivity);
								dialog.dismiss();
								SimpleToast.showToast(mActivity, "清空成功");
								// Reloads from storage after clearing, so the list reflects what
								// is actually left, normally an empty list.
								adapter.setDatas(getFavorites());
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}, "全部清空", "取消").show();
			}
		});
	}

	// 收藏转为NewsEntity显示和打开
	private ArrayList<NewsEntity> getFavorites() {
		// Builds a new list on each call; with no favorites it returns an empty list, which
		// setDatas uses to replace the old rows.
		ArrayList<NewsEntity> list = new ArrayList<NewsEntity>();
		for (TopPicNews obj : BizNews.GetFavoriteNews(mActivity)) {
			list.add(NewsViewActivity.convert(obj));
		}
		return list;
	}
}
