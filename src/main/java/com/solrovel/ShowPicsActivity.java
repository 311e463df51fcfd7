/*
 * Ad picture screen. It reads the local paths that DownAdService saved, marks them shown at once
 * and pages through them full screen in a ViewPager. The start button opens MainActivity and
 * closes this screen.
 */
package com.solrovel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.solrovel.biz.BizSystem;
import com.solrovel.main.MainActivity;

import java.util.List;

/**
 * 广告图片：逐张显示DownAdService保存的新广告图片（看过后不再显示），点"进入"打开主界面。
 */
public class ShowPicsActivity extends Activity {

	private List<String> pics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.showpicslayout);

		pics = BizSystem.GetADPics(this);
		// Marked shown before anything is displayed, so this set of pictures appears at most once,
		// even if the user leaves straight away.
		BizSystem.SetAdPicsShowed(this);

		ViewPager pager = (ViewPager) findViewById(R.id.ScrollLayout);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// The page count comes from the list read in onCreate; the list is not changed
				// afterwards.
				return pics.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its ImageView, so this identity check is all the pager
				// needs.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(ShowPicsActivity.this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// decodeFile returns null for a missing or unreadable file, which leaves that page
				// blank instead of failing.
				imageView.setImageBitmap(BitmapFactory.decodeFile(pics.get(position)));
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});

		findViewById(R.id.startBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ShowPicsActivity.this, MainActivity.class));
				// finish() removes this screen, so back from the main screen does not return to
				// the ads.
				finish();
			}
		});
	}
}
