/*
 * Hosts a MainFragment in government mode, built from the name, oid and guidPath extras. getBundle
 * packs those extras for the launching intent. onCreate copies them into the fragment's arguments,
 * together with the category and the source page.
 */
package com.solrovel.main;

import android.os.Bundle;

import com.solrovel.R;
import com.solrovel.presenter.BasePresenterActivity;

/**
 * 政务单位（桌面快捷方式打开）：内容为政务方式的MainFragment。
 */
public class GovernmentActivity extends BasePresenterActivity {
	public static final String EXTRA_NAME = "name";
	public static final String EXTRA_OID = "oid";
	public static final String EXTRA_GUID_PATH = "guidPath";

	public static Bundle getBundle(String name, String oid, String guidPath) {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_NAME, name);
		bundle.putString(EXTRA_OID, oid);
		bundle.putString(EXTRA_GUID_PATH, guidPath);
		return bundle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.government_activity);
		// On recreation the fragment manager restores the existing fragment, so adding another one
		// would stack a second copy.
		if (savedInstanceState == null) {
			// getExtras is null when no extras were sent, so launches must supply the bundle from
			// getBundle.
			Bundle bundle = getIntent().getExtras();
			MainFragment fragment = new MainFragment();
			fragment.setArguments(MainFragment.getBundle(MainFragment.CATEGORY_GOVERNMENT, bundle.getString(EXTRA_NAME),
					bundle.getString(EXTRA_OID), bundle.getString(EXTRA_GUID_PATH), MainFragment.FROM_PAGE_GOVENMENT_ACTIVITY));
			getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment_container, fragment).commit();
		}
	}

	@Override
	protected void initActionBar() {
		// 标题栏由MainFragment自带
	}
}
