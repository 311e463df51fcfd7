/*
 * Vertical layout stacking a header label, a ScrollOverListView and a footer label added as the
 * list's footer. The list reports drags at its top through onPullDown and finger lifts through
 * onRelease. The header grows with the drag, and a release past HEADER_HEIGHT dp starts a refresh
 * through the listener. mIsRefreshing and mIsLoadingMore keep a refresh and a load-more from
 * overlapping, and the notify methods clear them. Load-more fires from a footer tap or, when
 * enabled, from scrolling to rest near the end.
 */
package com.solrovel.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 带下拉刷新和加载更多的列表。
 * 创建后处于加载中, 数据加载完调用notifyDidDataLoad; 加载更多完成调用notifyDidLoadMore。
 */
public class PullDownView extends LinearLayout implements ScrollOverListView.OnScrollOverListener,
		AbsListView.OnScrollListener {

	public interface OnPullDownListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int HEADER_HEIGHT = 60;// 松开即刷新的下拉距离(dp)

	private TextView mHeaderView;
	private TextView mFooterView;
	private ScrollOverListView mListView;
	private OnPullDownListener mListener;
	/**
	 * True from creation because the view starts in the loading state; until notifyDidDataLoad
	 * runs, pulls and load-more are ignored.
	 */
	private boolean mIsRefreshing = true;
	private boolean mIsLoadingMore = false;
	private boolean mIsAutoFetchMore = false;
	private int mAutoFetchIndex = 0;
	/**
	 * Half the finger travel of the current pull, in pixels; 0 when no pull is in progress.
	 */
	private int mPullDistance = 0;
	private float mDensity;

	public PullDownView(Context context) {
		super(context);
		init(context);
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mDensity = context.getResources().getDisplayMetrics().density;

		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		// Header height is HEADER_HEIGHT scaled by density; for example, 60 dp at density 2 gives
		// 120 px, matching the loading state the view starts in.
		addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (HEADER_HEIGHT * mDensity)));
		mHeaderView.setText("加载中...");

		mListView = new ScrollOverListView(context);
		mListView.setOnScrollOverListener(this);
		mListView.setOnScrollListener(this);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setMinHeight((int) (HEADER_HEIGHT * mDensity));
		mFooterView.setText("查看更多");
		mFooterView.setVisibility(View.GONE);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		// The label sits in its own wrapper added as a non-selectable footer. Hiding the label
		// with GONE collapses the row while the footer stays in the list, and list item clicks
		// ignore it.
		LinearLayout footer = new LinearLayout(context);
		footer.addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mListView.addFooterView(footer, null, false);
	}

	public ScrollOverListView getListView() {
		return mListView;
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mListener = listener;
	}

	/**
	 * @param enable 滚动到底部时是否自动加载更多(否则点击"查看更多"加载)
	 * @param index 距离最后一项还有几项时开始加载
	 */
	public void enableAutoFetchMore(boolean enable, int index) {
		mIsAutoFetchMore = enable;
		mAutoFetchIndex = index;
	}

	/** 刷新(或第一次加载)完成 */
	public void notifyDidDataLoad(boolean isEmpty) {
		mIsRefreshing = false;
		setHeaderHeight(0);
		// isEmpty true hides the footer, which stops both tap and automatic load-more; false shows
		// the footer again.
		showFooter(isEmpty);
	}

	/** 加载更多完成 */
	public void notifyDidLoadMore(boolean isEmpty) {
		mIsLoadingMore = false;
		showFooter(isEmpty);
	}

	private void showFooter(boolean isEmpty) {
		mFooterView.setText("查看更多");
		mFooterView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
	}

	private void setHeaderHeight(int height) {
		// Height 0 also sets GONE so the collapsed header takes no space; requestLayout applies
		// the new height.
		mHeaderView.getLayoutParams().height = height;
		mHeaderView.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
		mHeaderView.requestLayout();
	}

	private void loadMore() {
		// Blocks a second request while one runs, any load during a refresh, and a call with no
		// listener set.
		if (mIsLoadingMore || mIsRefreshing || mListener == null) {
			return;
		}
		mIsLoadingMore = true;
		mFooterView.setText("加载中...");
		mListener.onLoadMore();
	}

	@Override
	public void onPullDown(int distance) {
		if (mIsRefreshing) {
			return;
		}
		// Halving the drag makes the header trail the finger. Example: at density 2 the threshold
		// is 120 px, so a 300 px drag gives 150 and shows the release prompt, while a 200 px drag
		// gives 100 and still shows the pull prompt.
		mPullDistance = distance / 2;
		setHeaderHeight(mPullDistance);
		mHeaderView.setText(mPullDistance >= HEADER_HEIGHT * mDensity ? "松开刷新" : "下拉刷新");
	}

	@Override
	public boolean onRelease() {
		// Returning false when nothing was pulled lets the list treat the lift as an ordinary
		// touch.
		if (mIsRefreshing || mPullDistance == 0) {
			return false;
		}
		// Without a listener, a long pull just collapses back, since nothing could finish the
		// refresh.
		boolean refresh = mPullDistance >= HEADER_HEIGHT * mDensity && mListener != null;
		mPullDistance = 0;
		if (refresh) {
			mIsRefreshing = true;
			setHeaderHeight((int) (HEADER_HEIGHT * mDensity));
			mHeaderView.setText("加载中...");
			mListener.onRefresh();
		} else {
			setHeaderHeight(0);
		}
		// true tells ScrollOverListView the gesture was a pull, so it cancels the list's own
		// handling of the touch.
		return true;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer row. Example: 20 entries plus the footer give 22 positions;
		// with mAutoFetchIndex 2 the limit is 22-1-2=19, so coming to rest with position 19 or
		// later visible triggers a load.
		if (scrollState == SCROLL_STATE_IDLE && mIsAutoFetchMore && mFooterView.getVisibility() == View.VISIBLE
				&& view.getLastVisiblePosition() >= view.getCount() - 1 - mAutoFetchIndex) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
