/*
 * Shows a special-topic list. The intent extras come from NewsFragment.getBundle, the topic title
 * in them goes to the action bar, and the same bundle becomes the arguments of a NewsFragment in
 * the shared container.
 */
package com.solrovel.main;

import android.os.Bundle;

import com.solrovel.R;
import com.solrovel.presenter.BasePresenterActivity;

/**
 * 专题列表：内容为专题方式的NewsFragment（专题图片做列表头）。
 */
public class SpecialListActivity extends BasePresenterActivity {
	// 参数即NewsFragment的专题参数
	public static Bundle getBundle(String category, String newsId, String imgPath, String title) {
		return NewsFragment.getBundle(category, newsId, imgPath, title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_fragment_layout);
		Bundle bundle = getIntent().getExtras();
		setActionBarTitle(bundle.getString(NewsFragment.EXTRA_SPECIAL_TITLE));
		// Only on first creation; a recreated activity gets its fragment back from the fragment
		// manager.
		if (savedInstanceState == null) {
			NewsFragment fragment = new NewsFragment();
			fragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment_container, fragment).commit();
		}
	}
}
