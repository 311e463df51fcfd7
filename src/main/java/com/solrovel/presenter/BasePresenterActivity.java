/*
 * Gathers shared app services for every screen and runs subclass hooks at fixed lifecycle points.
 * onCreate stores the activity, inflater, BizGlobal application, ConnectHelper singleton,
 * DialogUtils and preference store before calling initConfig, initBundle, setBackground and
 * initActionBar, so overrides of those hooks can already use these fields. afterResume runs after
 * super.onResume, while beforePause and beforeDestroy run before their super calls. Both the back
 * key and the action-bar back icon ask handleBackPressed first, and the static helpers start
 * another activity with optional extras.
 */
package com.solrovel.presenter;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.account.PersonalActivity;
import com.solrovel.biz.BizGlobal;
import com.solrovel.config.Config;
import com.solrovel.connection.ConnectHelper;
import com.solrovel.data.SimpleSharedPreferences;
import com.solrovel.utils.DialogUtils;

public abstract class BasePresenterActivity extends FragmentActivity {

	/**
	 * Codes meant for requestData; mRequestType starts at REQUEST_TYPE_NORMAL and subclasses
	 * decide how each code changes a request.
	 */
	public static final int REQUEST_TYPE_NORMAL = 0;
	public static final int REQUEST_TYPE_REFRESH = 1;
	public static final int REQUEST_TYPE_MORE = 2;
	public static final int REQUEST_TYPE_FILTER = 3;

	protected int mRequestType = REQUEST_TYPE_NORMAL;
	protected BasePresenterActivity mActivity = null;
	protected LayoutInflater mInflater = null;
	public BizGlobal mBizGlobal = null;
	protected ActionBar mActionBar = null;
	protected View mPersonalView = null;
	public ConnectHelper mConnectHelper = null;
	public DialogUtils mDialogUtils = null;
	protected SimpleSharedPreferences mPreference = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		mInflater = getLayoutInflater();
		// The cast requires the app's Application class to be BizGlobal; any other class makes
		// onCreate throw ClassCastException.
		mBizGlobal = (BizGlobal) getApplicationContext();
		mConnectHelper = ConnectHelper.getInstance(getApplicationContext());
		mDialogUtils = new DialogUtils(mActivity);

		// 初始化SharedPreferences，传参config为配置文件命名
		mPreference = SimpleSharedPreferences.getInstance(getApplicationContext(), Config.PREFERENCES_CONFIG); 

		// Hooks run in this order, so values set in initConfig or initBundle are ready when
		// setBackground and initActionBar run.
		initConfig();
		initBundle();
		setBackground();
		initActionBar();
	}

	@Override
	protected void onResume() {
		super.onResume();

		afterResume();
	}
	
	@Override
	protected void onPause() {
		beforePause();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		beforeDestroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// A true result from handleBackPressed consumes the key; otherwise the default back
		// behaviour runs.
		if (!handleBackPressed()) {
			super.onBackPressed();
		}
	}

	/**
	 * 设置背景。
	 */
	protected void setBackground() {
		// 需要设置背景的Activity，需要重写这个方法
	}

	/**
	 * 设置ActionBar标题。
	 */
	protected void setActionBarTitle(String strTitle) {
		// Works only after initActionBar has installed the custom view; before that findViewById
		// returns null and setText throws.
		TextView title = (TextView) this.findViewById(R.id.tv_actionbar_title);
		title.setText(strTitle);
	}

	/**
	 * ActionBar初始化。
	 */
	protected void initActionBar() {
		mActionBar = getActionBar();
		int flags = ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE
				| ActionBar.DISPLAY_SHOW_CUSTOM;
		// setDisplayOptions changes only the bits inside the mask flags, and the XOR flips each of
		// the four from its current state, so a set DISPLAY_SHOW_HOME becomes cleared and an unset
		// DISPLAY_SHOW_CUSTOM becomes set.
		int change = mActionBar.getDisplayOptions() ^ flags;
		mActionBar.setDisplayOptions(change, flags);
		mActionBar.setCustomView(R.layout.actionbar_news_normal);
		// The title and icon views belong to the custom action-bar layout inside the window, so
		// the activity's findViewById reaches them.
		TextView title = (TextView) this.findViewById(R.id.tv_actionbar_title);
		title.setText(this.getTitle());

		ImageView back = (ImageView) this.findViewById(R.id.iv_actionbar_back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!handleBackPressed()) {
					// Unlike onBackPressed, the icon calls finish directly when the hook does not
					// consume the click.
					finish();
				}
			}
		});

		mPersonalView = this.findViewById(R.id.iv_actionbar_personal);
		mPersonalView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(mActivity, PersonalActivity.class, null);
			}
		});
	}

	protected void initConfig() {
		// 配置界面，需要重写这个方法
	}

	protected void initBundle() {
		// 配置Bundle参数，需要重写这个方法
	}

	/**
	 * initView and bindView are not called from this class; a subclass must call them itself.
	 */
	protected void initView() {
		// 初始化在个Activity涉及的View。
	}

	protected void bindView() {
		// 加载View，绑定监听
	}
	
	protected void afterResume() {
		// onResume之后操作。
	}
	
	protected void beforePause() {
		// onPause之前操作。
	}
	
	protected void beforeDestroy() {
		//onDestroy之前操作。
	}

	/**
	 * requestData, handleData, handleBizError and handleError are empty and never invoked from
	 * this class.
	 */
	protected void requestData(int requestType) {
		// 获取界面数据，需要重写这个方法。
	}

	protected void handleData() {
		// 处理界面数据，需要重写这个方法。
	}

	protected void handleBizError() {
		// 处理业务错误，需要重写这个方法。
	}

	protected void handleError() {
		// 处理超时及网络错误，需要重写这个方法。
	}

	protected boolean handleBackPressed() {
		return false;
	}

	public static void startActivity(Activity fromActivity, Class<?> toActivityClass, Bundle bundle) {
		Intent intent = new Intent(fromActivity, toActivityClass);
		if (null != bundle) {
			intent.putExtras(bundle);
		}
		fromActivity.startActivity(intent);
	}

	public static void startActivity(Activity fromActivity, Class<?> toActivityClass, Bundle bundle, int flag) {
		Intent intent = new Intent(fromActivity, toActivityClass);
		if (null != bundle) {
			intent.putExtras(bundle);
		}
		// setFlags replaces every flag on the Intent rather than adding to them.
		intent.setFlags(flag);
		fromActivity.startActivity(intent);
	}

	public static void startActivityForResult(Activity fromActivity, Class<?> toActivityClass, Bundle bundle, int requestCode) {
		Intent intent = new Intent(fromActivity, toActivityClass);
		if (null != bundle) {
			intent.putExtras(bundle);
		}
		// The result comes back to fromActivity's onActivityResult tagged with requestCode.
		fromActivity.startActivityForResult(intent, requestCode);
	}

	public static void startActivityForResult(Activity fromActivity, Class<?> toActivityClass, Bundle bundle, int flag, int requestCode) {
		Intent intent = new Intent(fromActivity, toActivityClass);
		if (null != bundle) {
			intent.putExtras(bundle);
		}
		intent.setFlags(flag);
		fromActivity.startActivityForResult(intent, requestCode);
	}
}
