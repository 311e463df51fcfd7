/*
 * Shows a swipeable guide of up to five pages with a row of dot indicators, and leaves for
 * MainActivity from the last page. When the global config's ShowPic is "1", only pages whose Pic1
 * to Pic5 path is non-empty are built, each showing its image file; otherwise the five default
 * layouts are used as they are. onCreate builds the page list first, then one dot per page, then
 * hands the prebuilt views to GuidePageAdapter, which adds them to the pager and removes them
 * without inflating again. GuidePageChangeListener recolours the dots when the page changes.
 */
package com.solrovel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovel.base.BaseActivity;
import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizSystem;
import com.solrovel.main.MainActivity;

import java.io.File;
import java.util.ArrayList;

public class ZGuangYuanActivity extends BaseActivity {
    private ViewPager viewPager; // 引导viewpager.
    private ViewGroup main; // main view.
    private ViewGroup group; // group.
    private ImageView imageView; // imageView。
    private ImageView[] imageViews; // imageViews
    private ArrayList<View> pageViews; // pageviews
    private TextView btn;
    /**
     * The application context cast to BizGlobal; it holds the system config that is read here and
     * changed on exit.
     */
    private BizGlobal bizglobal;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getLayoutInflater();
        bizglobal = (BizGlobal) getApplicationContext();
        pageViews = new ArrayList<View>(); // init pageviews

        // Example: with only Pic1 and Pic3 set, the list holds popchild1 and popchild3, giving two
        // dots, and the exit control is taken from popchild3.
        if ("1".equals(bizglobal.getSystemConfig().ShowPic)) {// 如果是第一次使用，则显示系统跳入界面内容
            if (!"".equals(bizglobal.getSystemConfig().Pic1)) {
                // The image is set on the page just appended, found at index size - 1, so the
                // lookup works however many earlier pictures were skipped.
                pageViews.add(inflater.inflate(R.layout.popchild1, null));
                ((ImageView) pageViews.get(pageViews.size() - 1).findViewById(R.id.popimg1)).setImageURI(Uri.fromFile(new File(bizglobal.getSystemConfig().Pic1)));
            }
            if (!"".equals(bizglobal.getSystemConfig().Pic2)) {
                pageViews.add(inflater.inflate(R.layout.popchild2, null));
                ((ImageView) pageViews.get(pageViews.size() - 1).findViewById(R.id.popimg2)).setImageURI(Uri.fromFile(new File(bizglobal.getSystemConfig().Pic2)));
            }
            if (!"".equals(bizglobal.getSystemConfig().Pic3)) {
                pageViews.add(inflater.inflate(R.layout.popchild3, null));
                ((ImageView) pageViews.get(pageViews.size() - 1).findViewById(R.id.popimg3)).setImageURI(Uri.fromFile(new File(bizglobal.getSystemConfig().Pic3)));
            }
            if (!"".equals(bizglobal.getSystemConfig().Pic4)) {
                pageViews.add(inflater.inflate(R.layout.popchild4, null));
                ((ImageView) pageViews.get(pageViews.size() - 1).findViewById(R.id.popimg4)).setImageURI(Uri.fromFile(new File(bizglobal.getSystemConfig().Pic4)));
            }
            if (!"".equals(bizglobal.getSystemConfig().Pic5)) {
                pageViews.add(inflater.inflate(R.layout.popchild5, null));
                ((ImageView) pageViews.get(pageViews.size() - 1).findViewById(R.id.popimg5)).setImageURI(Uri.fromFile(new File(bizglobal.getSystemConfig().Pic5)));
            }
        } else {// 不是第一次启动，则按照默认的执行
            /* 显示图片信息 */
            pageViews.add(inflater.inflate(R.layout.popchild1, null));
            pageViews.add(inflater.inflate(R.layout.popchild2, null));
            pageViews.add(inflater.inflate(R.layout.popchild3, null));
            pageViews.add(inflater.inflate(R.layout.popchild4, null));
            pageViews.add(inflater.inflate(R.layout.popchild5, null));
        }

        // Sized after the page list is final, so each page gets exactly one dot; with zero pages
        // no dots and no exit listener are created.
        imageViews = new ImageView[pageViews.size()];

        main = (ViewGroup) inflater.inflate(R.layout.popupwindow, null);

        group = (ViewGroup) main.findViewById(R.id.viewGroup);
        viewPager = (ViewPager) main.findViewById(R.id.guidePages);

        for (int i = 0; i < pageViews.size(); i++) {
            imageView = new ImageView(this);
            // Each dot is 25 by 25 pixels, with 25 pixels of padding on its left and right.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(25, 25));
            imageView.setPadding(25, 0, 25, 0);
            imageViews[i] = imageView;
            // Dot 0 starts with page_indicator, the drawable onPageSelected gives the selected
            // page, which matches the pager opening on page 0.
            if (i == 0) {
                imageViews[i]
                        .setBackgroundResource(R.drawable.page_indicator);
            } else {
                imageViews[i]
                        .setBackgroundResource(R.drawable.page_indicator_focused);
            }

            // Only the last page gets the exit listener, so any layout that can end the list must
            // contain a view with id txt_SearchText; otherwise findViewById returns null here.
            if (i == pageViews.size() - 1) {
                btn = (TextView) pageViews.get(i).findViewById(R.id.txt_SearchText);
                btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // A failure in SetNoPlay is printed and ignored, so ShowPic is still set
                        // to "0" in memory and navigation still happens.
                        try {
                            BizSystem.SetNoPlay(ZGuangYuanActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        bizglobal.getSystemConfig().ShowPic = "0";
                        Intent mainIntent = new Intent(
                                ZGuangYuanActivity.this,
                                MainActivity.class);
                        startActivity(mainIntent);
                        finish();
                    }
                });
            }
            group.addView(imageViews[i]);
        }

        // Content is set only after the dots and listeners are attached; group and viewPager were
        // already found inside main before it was shown.
        setContentView(main);

        viewPager.setAdapter(new GuidePageAdapter());
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());
    }

    /**
     * Each page is a prebuilt view from pageViews and also serves as its own key: instantiateItem
     * adds and returns it, isViewFromObject compares by identity, and destroyItem removes it, so
     * the same view object returns when the page comes back.
     */
    class GuidePageAdapter extends PagerAdapter {

        // destroy item.
        public void destroyItem(View v, int position, Object arg2) {
            ((ViewPager) v).removeView(pageViews.get(position));

        }

        @Override
        public void finishUpdate(View arg0) {

        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        // instantialize items.
        public Object instantiateItem(View v, int position) {
            ((ViewPager) v).addView(pageViews.get(position));

            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View v, Object arg1) {
            return v == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, and restoreState ignores what it receives.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {

        }

        /**
         * Returns PagerAdapter's default, POSITION_UNCHANGED, so existing pages are kept when the
         * data set changes.
         */
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

    }

    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // After the loop the selected dot holds page_indicator and every other dot holds
            // page_indicator_focused; for position 2 of 4 pages, dots 0, 1 and 3 get
            // page_indicator_focused.
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[position]
                        .setBackgroundResource(R.drawable.page_indicator);

                if (position != i) {
                    imageViews[i]
                            .setBackgroundResource(R.drawable.page_indicator_focused);
                }
            }
        }

    }
}
