package com.solrovel.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;

import com.solrovel.biz.BizGlobal;
import com.solrovel.connection.ConnectHelper;

/**
 * Base for the app's fragments. onAttach fills the shared fields and then calls afterAttach;
 * onCreate calls initBundle. Both run before onCreateView, so a subclass can build its adapter
 * and read its arguments there.
 */
public abstract class BasePresenterFragment extends Fragment {

	public static final int REQUEST_TYPE_NORMAL = 0;
	public static final int REQUEST_TYPE_REFRESH = 1;
	public static final int REQUEST_TYPE_MORE = 2;

	protected BasePresenterFragment mFragment = null;
	protected LayoutInflater mInflater = null;
	public BizGlobal mBizGlobal = null;
	public ConnectHelper mConnectHelper = null;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mFragment = this;
		mInflater = LayoutInflater.from(context);
		// Requires the application class to be BizGlobal, or this cast throws ClassCastException.
		mBizGlobal = (BizGlobal) context.getApplicationContext();
		mConnectHelper = ConnectHelper.getInstance(context.getApplicationContext());
		afterAttach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBundle();
	}

	protected void afterAttach() {
		// 依附Activity之后的操作，需要重写这个方法
	}

	protected void initBundle() {
		// 配置Bundle参数，需要重写这个方法
	}

	protected void requestData(int requestType) {
		// 获取界面数据，需要重写这个方法。
	}

	/**
	 * Returns true when the fragment consumed the back key. The hosting activity has to ask.
	 */
	public boolean handleBackPressed() {
		return false;
	}

	/**
	 * A null bundle adds no extras.
	 */
	public static void startActivity(Fragment fromFragment, Class<?> toActivityClass, Bundle bundle) {
		Intent intent = new Intent(fromFragment.getActivity(), toActivityClass);
		if (null != bundle) {
			intent.putExtras(bundle);
		}
		fromFragment.startActivity(intent);
	}

	/**
	 * Started through the fragment, so the result comes back to its onActivityResult.
	 */
	public static void startActivityForResult(Fragment fromFragment, Class<?> toActivityClass, Bundle bundle, int requestCode) {
		Intent intent = new Intent(fromFragment.getActivity(), toActivityClass);
		if (null != bundle) {
			intent.putExtras(bundle);
		}
		fromFragment.startActivityForResult(intent, requestCode);
	}
}
