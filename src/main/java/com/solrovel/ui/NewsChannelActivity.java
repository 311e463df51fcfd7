/*
 * Lets the user move channels between two grids: the channels they have chosen (a draggable grid)
 * and the remaining ones. onCreate loads both lists from BizZW when the IsDeptModel extra is
 * present, and from BizNews otherwise. A tap copies the tapped cell into a bitmap, adds the
 * channel to the other grid, and animates the bitmap across; the lists are finished when the
 * animation ends. On back, if the chosen list changed, saveChannel writes show flags and sort
 * order for every channel, and the result becomes RESULT_OK.
 */
package com.solrovel.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.adapter.NewsChannelAdapter;
import com.solrovel.adapter.NewsOtherAdapter;
import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizNews;
import com.solrovel.biz.BizZW;
import com.solrovel.entity.NewsModel;
import com.solrovel.presenter.BasePresenterActivity;
import com.solrovel.view.NewsDragGrid;
import com.solrovel.view.OtherGridView;

import java.util.ArrayList;

/**
 * 管理新闻栏目
 */
public class NewsChannelActivity extends BasePresenterActivity implements AdapterView.OnItemClickListener {

	private NewsDragGrid userGridView; // 用户栏目对应的GridView
	private OtherGridView otherGridView; // 其它栏目对应的GridView

	NewsChannelAdapter userAdapter; // 用户栏目对应的适配器，可以拖动
	NewsOtherAdapter otherAdapter; // 其它栏目对应的适配器
	ArrayList<NewsModel> otherChannelList = new ArrayList<NewsModel>(); // 其它栏目对应的列表
	ArrayList<NewsModel> userChannelList = new ArrayList<NewsModel>(); // 用户栏目對應的列表，
	/**
	 * Set in onAnimationStart and cleared in onAnimationEnd; onItemClick ignores taps while it is
	 * true, so two moves cannot overlap.
	 */
	boolean isMove = false; // 标志是否处于move状态
	public static String TAG = "ChannelActivity";
	/**
	 * saveChannel uses this to pick between BizZW and BizNews storage.
	 */
	private int mNewsType = 2; //1 政务 2 新闻
	private boolean mIsLogin = false;
	private String mModelType = "";

	/**
	 * Builds the extras that onCreate reads. ModelType must be non-null because onCreate calls
	 * equals on it, and a null IsDeptModel selects the news path.
	 */
	public static Bundle getBundle(String IsDeptModel,String DeptModelOid,String DeptModelName, String modelType){
		Bundle bundle = new Bundle();
		bundle.putString("IsDeptModel", IsDeptModel);
		bundle.putString("DeptModelOid", DeptModelOid);
		bundle.putString("DeptModelName", DeptModelName);
		bundle.putString("ModelType", modelType);
		return bundle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_channel);
		TextView channelText = (TextView)findViewById(R.id.my_category_text);
		mIsLogin = ((BizGlobal)getApplicationContext()).getIsLogin();

		Intent intent = getIntent();
		// The extras bundle and ModelType are required; a missing value fails at this line or at
		// the equals checks below.
		mModelType = intent.getExtras().getString("ModelType");

		// Only the presence of IsDeptModel matters, not its value: any non-null string, including
		// "false", takes the BizZW path.
		if(intent.getStringExtra("IsDeptModel") != null){
			String deptModelOid = intent.getStringExtra("DeptModelOid");
			String deptModelName = intent.getStringExtra("DeptModelName");
			channelText.setText(deptModelName);
			//1政务
			otherChannelList = BizZW.getNewsModel(this, deptModelOid, mIsLogin, BizZW.TYPE_UNSELECTED);
			userChannelList = BizZW.getNewsModel(this, deptModelOid, mIsLogin, BizZW.TYPE_SELECTED);
			mNewsType = 1;
		}else{
			//2新闻
			otherChannelList = BizNews.getNewsModel(this, mIsLogin,	BizNews.TYPE_UNSELECTED, mModelType);
			userChannelList = BizNews.getNewsModel(this, mIsLogin, BizNews.TYPE_SELECTED, mModelType);
			mNewsType = 2;
		}

		// Only "1", "2" and "3" set a title; any other ModelType leaves the action bar title
		// unchanged.
		if(mModelType.equals("1")){
			setActionBarTitle(getString(R.string.news));
		}else if(mModelType.equals("2")){
			setActionBarTitle(getString(R.string.lz));
		}else if(mModelType.equals("3")){
			setActionBarTitle(getString(R.string.jq));
		}

		// initView must run first, because initData attaches adapters to the grids it looks up.
		initView();
		initData();
		// The result stays RESULT_CANCELED unless handleBackPressed saves a change and sets RESULT_OK.
		setResult(RESULT_CANCELED);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		// The adapters are built over the lists loaded in onCreate.
		userAdapter = new NewsChannelAdapter(this, userChannelList);
		userGridView.setAdapter(userAdapter);
		otherAdapter = new NewsOtherAdapter(this, otherChannelList);
		otherGridView.setAdapter(otherAdapter);
		// 设置GRIDVIEW的ITEM的点击监听
		otherGridView.setOnItemClickListener(this);
		userGridView.setOnItemClickListener(this);
	}

	@Override
	protected void initActionBar(){
		super.initActionBar();
		mPersonalView.setVisibility(View.GONE);
	}

	/**
	 * 初始化频道管理页面
	 */
	@Override
	protected void initView() {
		userGridView = (NewsDragGrid) findViewById(R.id.userGridView);
		otherGridView = (OtherGridView) findViewById(R.id.otherGridView);
	}

	/**
	 * GridView 的onItemClick事件
	 *
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
		// 如果点击的时候，之前动画还没结束，那么就让点击事件无效
		if (isMove) {
			return;
		}

		// The moving item is a bitmap snapshot of the tapped cell in a new ImageView, not the cell
		// itself.
		final ImageView moveImageView = getView(view);
		if (moveImageView == null) return;

		// R ids are not constants, so no switch
		if (parent.getId() == R.id.userGridView) {
			if(position == 0 || position == 1) return; //特别两项

			// position为 0，1的不可以进行任何操作
			TextView newTextView = (TextView) view.findViewById(R.id.text_item);
			final int[] startLocation = new int[2];
			// The start point is the cell text's position in window coordinates, the same space
			// MoveAnim uses for the end point.
			newTextView.getLocationInWindow(startLocation);
			final NewsModel channel = ((NewsChannelAdapter) parent.getAdapter()).getItem(position);// 获取点击的频道内容
			// The flag is switched back on, and the grid notified, only in onAnimationEnd.
			otherAdapter.setVisible(false);
			// 添加到最后一个
			otherAdapter.addItem(channel);
			// After 50 ms, the end point is read from the last visible child of the target grid.
			// Any exception inside, such as a null child, is swallowed, and then neither MoveAnim
			// nor setRemove runs.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					try {
						int[] endLocation = new int[2];
						// 获取终点的坐标
						otherGridView.getChildAt(otherGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
						MoveAnim(moveImageView, startLocation, endLocation, channel, userGridView);
						// Only the position is passed here; userAdapter.remove() is called in
						// onAnimationEnd, after the flight finishes.
						userAdapter.setRemove(position);
					} catch (Exception e) {
					}
				}
			}, 50L);

		} else if (parent.getId() == R.id.otherGridView) {
			// 点击后移动到用户模块，并从其它模块移除
			TextView newTextView2 = (TextView) view.findViewById(R.id.text_item);
			final int[] startLocation2 = new int[2];
			newTextView2.getLocationInWindow(startLocation2);
			// Mirrors the branch above, moving a channel from the other grid into the user grid.
			final NewsModel channel2 = ((NewsOtherAdapter) parent.getAdapter()).getItem(position);
			userAdapter.setVisible(false);
			userAdapter.addItem(channel2);
			new Handler().postDelayed(new Runnable() {

				public void run() {
					try {
						int[] endLocation = new int[2];
						//获取终点坐标
						userGridView.getChildAt(userGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
						MoveAnim(moveImageView, startLocation2, endLocation, channel2, otherGridView);
						otherAdapter.setRemove(position);
					} catch (Exception e) {
					}
				}
			}, 50L);
		}
	}

	/**
	 * 点击ITEM移动动画
	 *
	 * @param moveView
	 * @param startLocation
	 * @param endLocation
	 * @param moveChannel
	 * @param clickGridView
	 */
	private void MoveAnim(View moveView, int[] startLocation, int[] endLocation, final NewsModel moveChannel, final GridView clickGridView) {
		int[] initLocation = new int[2];
		// 获取传递过来的VIEW的坐标
		moveView.getLocationInWindow(initLocation);
		// 得到要移动的VIEW,并放入对应的容器中
		final ViewGroup moveViewGroup = getMoveViewGroup();
		final View mMoveView = getMoveView(moveViewGroup, moveView, initLocation);
		// 创建移动动画
		TranslateAnimation moveAnimation = new TranslateAnimation(
				startLocation[0], endLocation[0], startLocation[1],
				endLocation[1]);
		moveAnimation.setDuration(300L);// 动画时间
		// 动画配置
		AnimationSet moveAnimationSet = new AnimationSet(true);
		moveAnimationSet.setFillAfter(false);// 动画效果执行完毕后，View对象不保留在终止的位置
		moveAnimationSet.addAnimation(moveAnimation);
		mMoveView.startAnimation(moveAnimationSet);
		moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				isMove = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The snapshot is taken off the overlay before the adapters are updated.
				moveViewGroup.removeView(mMoveView);
				// instanceof 方法判断2边实例是不是一样，判断点击的是DragGrid还是OtherGridView
				if (clickGridView instanceof NewsDragGrid) {
					otherAdapter.setVisible(true);
					otherAdapter.notifyDataSetChanged();
					userAdapter.remove();
				} else {
					userAdapter.setVisible(true);
					userAdapter.notifyDataSetChanged();
					otherAdapter.remove();
				}
				isMove = false;
			}
		});
	}

	/**
	 * 获取移动的VIEW，放入对应ViewGroup布局容器
	 * 
	 * @param viewGroup
	 * @param view
	 * @param initLocation
	 * @return
	 */
	private View getMoveView(ViewGroup viewGroup, View view, int[] initLocation) {
		// Places the view at x, y inside the overlay using left and top margins of LinearLayout
		// params.
		int x = initLocation[0];
		int y = initLocation[1];
		viewGroup.addView(view);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mLayoutParams.leftMargin = x;
		mLayoutParams.topMargin = y;
		view.setLayoutParams(mLayoutParams);
		return view;
	}

	/**
	 * 创建移动的ITEM对应的ViewGroup布局容器
	 */
	private ViewGroup getMoveViewGroup() {
		// Each call adds another MATCH_PARENT LinearLayout to the window's decor view, above the
		// activity content.
		ViewGroup moveViewGroup = (ViewGroup) getWindow().getDecorView();
		LinearLayout moveLinearLayout = new LinearLayout(this);
		moveLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		moveViewGroup.addView(moveLinearLayout);
		return moveLinearLayout;
	}

	/**
	 * 获取点击的Item的对应View，
	 * 
	 * @param view
	 * @return
	 */
	private ImageView getView(View view) {
		// The old cache is dropped first so the capture reflects the cell's current look, and
		// caching is turned on only around the capture.
		view.destroyDrawingCache();
		view.setDrawingCacheEnabled(true);
		Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		ImageView iv = new ImageView(this);
		iv.setImageBitmap(cache);
		return iv;
	}

	/**
	 * 返回时保存栏目的显示状态和排序
	 */
	private void saveChannel() {
		// Sort numbers run on across both lists: with 5 chosen and 3 other channels, the chosen
		// ones get 0–4 and are shown, and the others get 5–7 and are hidden.
		int newsSort = 0;
		for (NewsModel newsModel : userAdapter.getChannnelLst()) {
			if(mNewsType == 1){
				BizZW.SaveZWIsShow(this, newsModel.ModelOid, true);
				BizZW.SaveZWSort(this, newsModel.ModelOid, newsSort);
			}
			else{
				BizNews.SetNewsModelChecked(this, newsModel.ModelOid, true);
				BizNews.SetNewsModelSort(this, newsModel.ModelOid, newsSort);
			}
			newsSort++;
		}

		for (NewsModel newsModel : otherAdapter.getChannnelLst()) {
			if(mNewsType == 1){
				BizZW.SaveZWIsShow(this, newsModel.ModelOid, false);
				BizZW.SaveZWSort(this, newsModel.ModelOid, newsSort);
			}
			else{
				BizNews.SetNewsModelChecked(this, newsModel.ModelOid, false);
				BizNews.SetNewsModelSort(this, newsModel.ModelOid, newsSort);
			}
			newsSort++;
		}
	}

	@Override
	protected boolean handleBackPressed() {
		// Without a change in the chosen list nothing is written, and the RESULT_CANCELED set in
		// onCreate stands.
		if (userAdapter.isListChanged()) {
			saveChannel();
			this.setResult(RESULT_OK);
		}

		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		return false;
	}
}
