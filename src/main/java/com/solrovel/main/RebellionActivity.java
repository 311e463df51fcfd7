/*
 * Hosts RebellionFragment in the shared single-fragment layout and leaves the activity's own title
 * bar setup empty, because the fragment's layout draws the title bar.
 */
package com.solrovel.main;

import android.os.Bundle;

import com.solrovel.R;
import com.solrovel.presenter.BasePresenterActivity;

/**
 * 投诉爆料：内容为RebellionFragment（标题栏在其布局中）。
 */
public class RebellionActivity extends BasePresenterActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_fragment_layout);
		// After recreation the fragment manager restores the fragment itself, so adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fl_fragment_container, new RebellionFragment()).commit();
		}
	}

	@Override
	protected void initActionBar() {
		// 标题栏由RebellionFragment自带
	}
}
