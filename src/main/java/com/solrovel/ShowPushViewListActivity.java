/*
 * Lists stored push messages and opens the matching detail screen for a tapped row. onCreate loads
 * the list from BizPush into the inner adapter. The adapter binds each NewsEntity to a news row
 * with a push label, a tag and a thumbnail. A tap routes by IncludeVideo and NewsType to the task,
 * picture or normal news screen. The action bar's personal icon asks for confirmation, clears the
 * stored messages through BizPush and reloads the adapter from the same source.
 */
package com.solrovel;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovel.adapter.CommonAdapter;
import com.solrovel.adapter.CommonViewHolder;
import com.solrovel.base.BaseActivity;
import com.solrovel.biz.BizPush;
import com.solrovel.entity.NewsEntity;
import com.solrovel.helper.DialogTool;
import com.solrovel.main.NewsNormalActivity;
import com.solrovel.main.NewsPictureActivity;
import com.solrovel.presenter.BasePresenterActivity;
import com.solrovel.utils.DateFormatUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShowPushViewListActivity extends BaseActivity {

	private ListView listView;
	/**
	 * Set in onCreate before the adapter is built, because the inner adapter inflates every new
	 * row with it.
	 */
	private LayoutInflater inflater;
	private MyAdapterPush adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shownoticelayout);
		initActionbar();

		inflater = getLayoutInflater();

		listView = (ListView) findViewById(R.id.listView1);
		adapter = new MyAdapterPush();
		listView.setAdapter(adapter);

		// The list is read once here; it is read again only after the clear-all confirmation.
		adapter.setDatas(BizPush.GetPushMessage(this));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NewsEntity newsEntity = adapter.getItem(position);

				// IncludeVideo 4 is the value the row labels as a task notice. The task screen
				// gets the entity's NewsId as PushOid and the FromPush flag, which makes it fetch
				// the task record itself.
				if (newsEntity.IncludeVideo == 4) {
					// 执行详情任务操作
					Intent newsIntent = new Intent(ShowPushViewListActivity.this,
							ShowTaskActivity.class);
					newsIntent.putExtra("PushOid", newsEntity.NewsId);
					newsIntent.putExtra("FromPush", "1");
					ShowPushViewListActivity.this.startActivity(newsIntent);
				} else {
					// Set on the tapped entity before it leaves this screen; only the normal news
					// screen receives the entity itself in its bundle.
					newsEntity.NewsModelType = "2";
					// NewsType "4" or "5" opens the picture viewer with just the NewsId. Any other
					// type opens the normal article with IncludeVideo passed as a string, so 1
					// becomes "1".
					if (newsEntity.NewsType.equals("4")
							|| newsEntity.NewsType.equals("5")) {
						BasePresenterActivity.startActivity(ShowPushViewListActivity.this,
								NewsPictureActivity.class,
								NewsPictureActivity.getBundle("",
										newsEntity.NewsId));
					} else {
						BasePresenterActivity.startActivity(ShowPushViewListActivity.this,
								NewsNormalActivity.class,
								NewsNormalActivity.getBundle(
										String.valueOf(newsEntity.IncludeVideo),
										newsEntity, true));
					}
				}
			}
		});
	}

	/**
	 * Inner so it can use the activity's inflater and context. The loader options show the same
	 * default icon while loading, for an empty URI and on failure, and cache images in memory and
	 * on disk.
	 */
	private class MyAdapterPush extends CommonAdapter<NewsEntity> {

		private ImageLoader mImageLoader = ImageLoader.getInstance();
		private DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.newsdefaulticon)
				.showImageForEmptyUri(R.drawable.newsdefaulticon)
				.showImageOnFail(R.drawable.newsdefaulticon)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only a missing row is inflated; a recycled row is reused, and every field below is
			// rebound on both kinds.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.news_list_normal_item,
						parent, false);
			}
			ImageView normalThumbnailView = (ImageView) CommonViewHolder.getView(
					convertView, R.id.iv_news_list_thumbnail);
			TextView normaltitleView = (TextView) CommonViewHolder.getView(convertView,
					R.id.tv_news_list_title);
			TextView normalPublishTimeView = (TextView) CommonViewHolder.getView(
					convertView, R.id.tv_news_list_publish_time);
			TextView videotextView = (TextView) CommonViewHolder.getView(convertView,
					R.id.tv_news_list_tag);
			TextView typetextView = (TextView) CommonViewHolder.getView(convertView,
					R.id.tv_news_list_quantity);
			// Label by IncludeVideo: 1 is a news push, 3 a message push and 4 a task notice. Any
			// other value leaves the label empty, so a recycled row drops its old label.
			String msg = "";
			NewsEntity normalObj = mDatas.get(position);
			if (normalObj.IncludeVideo == 1) {
				msg = "【新闻推送】";
			} else if (normalObj.IncludeVideo == 3) {
				msg = "【消息推送】";
			} else if (normalObj.IncludeVideo == 4) {
				msg = "【任务通知】";
			}

			// The constant goes first, so a null NewsType just hides the tag. Only "4" shows it,
			// and hiding it otherwise also clears it on recycled rows.
			if ("4".equals(normalObj.NewsType)) {
				videotextView.setVisibility(View.VISIBLE);
			} else {
				videotextView.setVisibility(View.GONE);
			}
			typetextView.setText(msg);

			mImageLoader.displayImage(normalObj.NewsImgPath,
					normalThumbnailView, mImageOptions);
			normaltitleView.setText(normalObj.NewsTopContent);
			normalPublishTimeView.setText(DateFormatUtils.getFormatString(
					ShowPushViewListActivity.this, normalObj.NewsPubTime));
			return convertView;
		}
	}

	private void initActionbar() {
		ActionBar actionbar = getActionBar();
		// The new options are the current ones XORed with four flags, applied under a mask of
		// those same four, so each flag flips from its current state. For example, if only home
		// and title were on, custom view and logo turn on and home and title turn off.
		actionbar.setDisplayOptions(actionbar.getDisplayOptions()
				^ ActionBar.DISPLAY_SHOW_CUSTOM ^ ActionBar.DISPLAY_SHOW_TITLE
				^ ActionBar.DISPLAY_SHOW_HOME ^ ActionBar.DISPLAY_USE_LOGO,
				ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE
						| ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO);
		actionbar.setCustomView(R.layout.actionbar_news_normal);
		// These views come from the custom layout set just above, so the lookups must follow
		// setCustomView.
		TextView title = (TextView) findViewById(R.id.tv_actionbar_title);
		title.setText(getTitle());

		ImageView back = (ImageView) findViewById(R.id.iv_actionbar_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowPushViewListActivity.this.finish();
			}
		});

		ImageView menu = (ImageView) findViewById(R.id.iv_actionbar_personal);
		// The personal icon is reused here as the clear-all button.
		menu.setImageResource(R.drawable.blicon);
		menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog dialog = DialogTool.CreateAlterDialog(
						ShowPushViewListActivity.this, "确认要清除所有消息么?", "信息提示",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Clearing comes first, and the adapter then re-reads whatever
								// BizPush returns afterwards.
								BizPush.ClearPushMsg(ShowPushViewListActivity.this);
								dialog.dismiss();
								Toast.makeText(ShowPushViewListActivity.this,
										"清空成功", Toast.LENGTH_LONG).show();
								adapter.setDatas(BizPush.GetPushMessage(ShowPushViewListActivity.this));
							}

						}, new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}, "全部清空", "取消");
				dialog.show();
			}
		});
	}
}
