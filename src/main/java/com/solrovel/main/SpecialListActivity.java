package com.solrovel.main;

import android.os.Bundle;

import com.solrovel.R;
import com.solrovel.presenter.BasePresenterActivity;

/**
 * 专题列表：内容为专题方式的NewsFragment（专题图片做列表头）。
 */
public class SpecialListActivity extends BasePresenterActivity {
	public static final String EXTRA_CATEGORY = "category";
	public static final String EXTRA_NEWS_ID = "newsId";
	public static final String EXTRA_IMAGE_PATH = "imgPath";
	public static final String EXTRA_TITLE = "title";

	public static Bundle getBundle(String category, String newsId, String imgPath, String title) {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_CATEGORY, category);
		bundle.putString(EXTRA_NEWS_ID, newsId);
		bundle.putString(EXTRA_IMAGE_PATH, imgPath);
		bundle.putString(EXTRA_TITLE, title);
		return bundle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_fragment_layout);
		Bundle bundle = getIntent().getExtras();
		setActionBarTitle(bundle.getString(EXTRA_TITLE));
		if (savedInstanceState == null) {
			NewsFragment fragment = new NewsFragment();
			fragment.setArguments(NewsFragment.getBundle(bundle.getString(EXTRA_CATEGORY),
					bundle.getString(EXTRA_NEWS_ID), bundle.getString(EXTRA_IMAGE_PATH), bundle.getString(EXTRA_TITLE)));
			getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment_container, fragment).commit();
		}
	}
}
