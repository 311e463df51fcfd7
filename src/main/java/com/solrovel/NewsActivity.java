/*
 * Shows a tabbed news screen: a row of column tabs is built from the selected news models, and
 * each tab gets one NewsFragment page in a ViewPager. Tab clicks and page swipes both go through
 * selectTab, which keeps the highlighted tab, the selected model id and the pager page in step.
 * The "IsDeptModel" intent extra switches between government and news content, and that choice
 * routes model lookups and fetch commands to BizZW or to BizNews. Several fields are static and so
 * shared by every instance, which is why onCreate resets ModelOid, pageIndex and NewActivityType
 * before building the channels. A sliding drawer holds the login menu, and onActivityResult either
 * rebuilds the channels or updates the drawer's login state.
 */
package com.solrovel;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrovel.adapter.NewsFragmentPagerAdapter;
import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizNews;
import com.solrovel.biz.BizZW;
import com.solrovel.entity.NewsEntity;
import com.solrovel.entity.NewsModel;
import com.solrovel.entity.TopPicNews;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.RealResultEntity;
import com.solrovel.ui.NewsFragment;
import com.solrovel.view.ColumnHorizontalScrollView;
import com.solrovel.view.DrawerView;
import com.solrovel.view.NewsViewPaper;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class NewsActivity extends LoginBaseActvity {
    /**
     * Request code for the channel screen; when it returns RESULT_OK, onActivityResult rebuilds
     * all tabs and pages.
     */
    public static final int CHANNEL_REQUEST = 1000;
    /**
     * 要显示的内容：1 政务公开 2 政务要闻
     */
    public static final int TYPE_GOVERNMENT = 1;
    public static final int TYPE_NEWS = 2;
    private NewsViewPaper mViewPager;
    private LinearLayout mRadioGroup_content;
    private RelativeLayout rl_column;
    private ColumnHorizontalScrollView mColumnHorizontalScrollView;
    private Button btnBack, btnMore,  btnLogin;
    /**
     * Static, so shared across instances: ModelOid is the model id of the selected tab, written by
     * selectTab and read by both fetch methods, while DeptModelOid is only set in government mode.
     */
    private static String ModelOid = "", DeptModelOid;
    /**
     * Also static: pageIndex is sent as the page number in news fetch commands, ScreenWidth drives
     * tab centring and text size, and NewActivityType picks BizZW or BizNews.
     */
    private static int pageIndex = 1, TextValue = 0, ScreenWidth = 0,
            NewActivityType = TYPE_NEWS;
    private ImageView shade_left;
    private ImageView shade_right;
    private LayoutInflater inflater, layoutInflater;
    private View headView;
    /**
     * Set to true in initArrays's callback, just before the fetched results are posted.
     */
    private static boolean isChange = false;
    private BizGlobal bizglobal;
    private TextView txtNewsTitle;
    /**
     * Index of the selected tab; the click handler and mPageListener keep it equal to the pager's
     * current page.
     */
    private int mPage;
    private int frameheight;
    private int window_width;
    private List<TopPicNews> arrayTopNews;
    private List<NewsEntity> arrays;
    private ArrayList<Drawable> toppics;
    int startLeft;
    int currentPointIndex = 0;

    /**
     * 侧边栏
     */
    private SlidingMenu side_drawer;
    private DrawerView mDrawerView;

    /**
     * 栏目标签集合
     */
    private ArrayList<TabInfo> allTitles;
    /**
     * Refreshed by selectTab from BizZW.isShowTime for the newly selected model.
     */
    private static boolean isShowTime = true;
    /**
     * Shared by getTimeText; input strings must match this pattern exactly, otherwise parsing
     * fails and "just now" is returned.
     */
    public static SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open secondary (login) menu and consumes the key; only otherwise
        // does the default handling, such as leaving the screen, run.
        boolean super_return = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && side_drawer.isSecondaryMenuShowing()) {
            side_drawer.showContent();
            super_return = true;
        } else {
            super_return = super.onKeyDown(keyCode, event);
        }
        return super_return;
    }

    /**
     * Tab count set by initChannal; selectTab does nothing while it is zero, because allTitles is
     * then empty.
     */
    private int mPageMax = 0;
    /**
     * 内容数据集合
     */
    private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newsindex);
        // The application object supplies the login state that decides which models initChannal
        // receives.
        bizglobal = (BizGlobal) getApplicationContext();
        Intent mainintent = getIntent();
        // Clears the static id left behind by an earlier instance, so nothing fetches with a stale
        // model before a tab is selected.
        ModelOid = "";
        // Any value in the IsDeptModel extra selects government mode; the title view is set only
        // in that mode.
        if (mainintent.getStringExtra("IsDeptModel") != null) {
            NewActivityType = TYPE_GOVERNMENT;
            DeptModelOid = mainintent.getStringExtra("DeptModelOid");
            txtNewsTitle = (TextView) findViewById(R.id.newsTitle);
            txtNewsTitle.setText(mainintent.getStringExtra("DeptModelName"));
        } else
            NewActivityType = TYPE_NEWS;

        mColumnHorizontalScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
        mRadioGroup_content = (LinearLayout) findViewById(R.id.mRadioGroup_content);
        mDrawerView = new DrawerView(this);
        // Its secondary menu is toggled by the login button and closed by the back key in
        // onKeyDown.
        side_drawer = mDrawerView.initSlidingMenu();

        shade_left = (ImageView) findViewById(R.id.shade_left);
        shade_right = (ImageView) findViewById(R.id.shade_right);
        rl_column = (RelativeLayout) findViewById(R.id.rl_column);
        mViewPager = (NewsViewPaper) findViewById(R.id.mViewPager);
        btnMore = (Button) findViewById(R.id.button2);
        btnLogin = (Button) findViewById(R.id.userbtn1);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (side_drawer.isSecondaryMenuShowing()) {
                    side_drawer.showContent();
                } else {
                    side_drawer.showSecondaryMenu();
                }
            }
        });
        pageIndex = 1;
        btnBack = (Button) findViewById(R.id.button1);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        // 获取屏幕信息
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ScreenWidth = dm.widthPixels;
        // Gives the column scroll view the screen width and the shade and more views it works
        // with.
        mColumnHorizontalScrollView.setParam(this, ScreenWidth,
                mRadioGroup_content, shade_left, shade_right, btnMore,
                rl_column);

        // Must run after the pager, the tab container and ScreenWidth are ready, because it builds
        // the tabs, selects tab 0 and creates the pages.
        initChannal();
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retargets this activity's own intent, extras included, at the channel screen, so
                // that screen receives the same IsDeptModel and ModelType values.
                Intent intent_channel = getIntent();
                intent_channel.setComponent(new ComponentName(
                        getPackageName(), "com.solrovel.ui.NewsChannelActivity"));
                startActivityForResult(intent_channel, CHANNEL_REQUEST);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        inflater = getLayoutInflater();
        window_width = (int) getResources().getDimension(R.dimen.window_width);
    }

    /**
     * Loads one page of the list for the current ModelOid and pageIndex in the background, then
     * posts only resultList to the handler as a what-0 message.
     */
    private void initArraysMore(final Handler handler) {
        doAsync(new Callable<RealResultEntity>() {

            @Override
            public RealResultEntity call() throws Exception {
                CmdEntity cmd;
                if (NewActivityType == TYPE_GOVERNMENT)
                    cmd = BizZW.GetNewsCmd("3", ModelOid,
                            String.valueOf(pageIndex), NewsActivity.this);

                else
                    cmd = BizNews.GetNewsCmd(ModelOid, String.valueOf(pageIndex), NewsActivity.this);
                RealResultEntity objEntity = CmdHelper.GetResult(cmd,
                        NewsActivity.this);
                return objEntity;
            }
        }, new com.solrovel.base.Callback<RealResultEntity>() {

            @Override
            public void onCallback(RealResultEntity resu) {
                // The handler receives the list as the message's obj.
                handler.obtainMessage(0, resu.resultList).sendToTarget();
            }
        });
    }

    /**
     * Runs two requests in sequence within a single background call: the picture news goes into
     * slot 0 and the news page into slot 1, and the whole array is posted as a what-0 message.
     */
    private void initArrays(final Handler handler) {
        doAsync(new Callable<RealResultEntity[]>() {

            @Override
            public RealResultEntity[] call() throws Exception {
                CmdEntity cmd;
                if (NewActivityType == TYPE_GOVERNMENT)
                    cmd = BizZW.GetPicNewsCmd(NewsActivity.this, "3", ModelOid);

                else
                    cmd = BizNews.GetPicNewsCmd(NewsActivity.this, ModelOid);
                RealResultEntity objEntity = CmdHelper.GetResult(cmd,
                        NewsActivity.this);
                RealResultEntity[] rrList = new RealResultEntity[2];
                rrList[0] = objEntity;
                if (NewActivityType == TYPE_GOVERNMENT)
                    cmd = BizZW.GetNewsCmd("3", ModelOid,
                            String.valueOf(pageIndex), NewsActivity.this);

                else
                    cmd = BizNews.GetNewsCmd(ModelOid, String
                            .valueOf(pageIndex), NewsActivity.this);
                RealResultEntity objEntity2 = CmdHelper.GetResult(cmd,
                        NewsActivity.this);
                rrList[1] = objEntity2;
                return rrList;
            }
        }, new com.solrovel.base.Callback<RealResultEntity[]>() {

            @Override
            public void onCallback(RealResultEntity[] resu) {
                isChange = true;
                handler.obtainMessage(0, resu).sendToTarget();
            }
        });
    }

    /**
     * 选择的Column里面的Tab
     */
    private void selectTab(int tab_postion) {

        if (mPageMax != 0) {
            mPage = tab_postion;
            arrayTopNews = null;
            // Updates ModelOid, the highlight and the scroll position but not the pager page;
            // callers move the pager themselves.
            TextView tvMenu = allTitles.get(tab_postion).mTextView;
            ModelOid = allTitles.get(tab_postion).mModelId;
            isShowTime = BizZW.isShowTime(this.getBaseContext(), ModelOid);
            // Clears every tab's highlight first, so exactly one tab ends up highlighted.
            for (TabInfo info : allTitles) {
                TextView tv = info.mTextView;
                tv.setTextColor(Color.BLACK);
                tv.setBackgroundDrawable(null);
            }
            tvMenu.setTextColor(Color.rgb(17, 109, 204));
            tvMenu.setBackgroundResource(R.drawable.newstitlebg);

            // Tab views were added at index i in the same order as allTitles, so the same position
            // finds the matching view.
            View checkView = mRadioGroup_content.getChildAt(tab_postion);
            int menuWidth = checkView.getMeasuredWidth();
            int menuLeft = checkView.getLeft();
            // Offset that puts the tab's centre at the screen's centre; for a 200-wide tab at left
            // 900 on a 1080 screen, 100 + 900 - 540 = 460.
            int scrollX = menuWidth / 2 + menuLeft - ScreenWidth / 2;

            // 使选中的条目尽可能在中间位置
            mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
        }
    }

    /**
     * 填充布局中的ViewPager
     */
    private void initFragment(int count) {
        mFragmentList.clear();
        for (int i = 0; i < count; i++) {
            Bundle data = new Bundle();
            // True only when IsVote is exactly "1"; a null or any other value gives false.
            data.putBoolean("is_survey", "1".equals(allTitles.get(i).IsVote));
            data.putInt("news_activity_type", NewActivityType);
            // Page i gets tab i's model id, so pages line up with tabs by index.
            data.putString("news_model_oid", allTitles.get(i).mModelId);
            data.putInt("screen_width", ScreenWidth);
            NewsFragment newfragment = new NewsFragment();
            newfragment.setArguments(data);
            mFragmentList.add(newfragment);
        }
        // A new adapter is built over the refilled list each time the channels are rebuilt.
        NewsFragmentPagerAdapter mAdapetr = new NewsFragmentPagerAdapter(
                getSupportFragmentManager(), mFragmentList);
        mViewPager.setAdapter(mAdapetr);
        mViewPager.setOnPageChangeListener(mPageListener);
    }

    private void initChannal() {
        // Rebuilds the tab list from scratch; it is called from onCreate and again after the
        // channel screen returns RESULT_OK.
        allTitles = new ArrayList<TabInfo>();
        // Weight 1 lets tabs share any spare width in the row; these parameters are the ones
        // passed to addView for each tab.
        LinearLayout.LayoutParams menuLinerLayoutParames2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        menuLinerLayoutParames2.gravity = Gravity.CENTER_HORIZONTAL;
        mRadioGroup_content.removeAllViews();
        ArrayList<NewsModel> allusednewsModels = null;
        if (NewActivityType == TYPE_GOVERNMENT) {
            allusednewsModels = BizZW.getNewsModel(this,
                    DeptModelOid, bizglobal.getIsLogin(), BizZW.TYPE_SELECTED);
        } else {
            allusednewsModels = BizNews.getNewsModel(this, bizglobal.getIsLogin(), BizNews.TYPE_SELECTED, getIntent().getStringExtra("ModelType"));
        }
        // The number of models fixes both the tab count and the page count.
        mPageMax = allusednewsModels.size();
        for (int i = 0; i < mPageMax; i++) {
            final TextView tvMenu = new TextView(this);
            tvMenu.setLayoutParams(new ViewGroup.LayoutParams(30, ViewGroup.LayoutParams.MATCH_PARENT));
            tvMenu.setPadding(30, 12, 30, 0);
            tvMenu.setText(allusednewsModels.get(i).ModelName);
            tvMenu.setTextColor(Color.BLACK);
            // Screens 1000 pixels wide or more get size 16, narrower ones 20.
            if (ScreenWidth >= 1000)
                tvMenu.setTextSize(16);
            else
                tvMenu.setTextSize(20);
            // Pre-highlights the first tab to match page 0, which is selected below.
            if (i == 0) {
                tvMenu.setTextColor(Color.rgb(17, 109, 204));
                tvMenu.setBackgroundResource(R.drawable.newstitlebg);
            }

            TabInfo info = new TabInfo();
            info.mTextView = tvMenu;
            info.mModelId = allusednewsModels.get(i).ModelOid;
            info.IsVote = allusednewsModels.get(i).IsVote;
            allTitles.add(info);
            // The tag holds the tab's index so the click handler can recover its page.
            tvMenu.setTag(i);


            tvMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (TabInfo info : allTitles) {
                        TextView tv = info.mTextView;
                        tv.setTextColor(Color.BLACK);
                        tv.setBackgroundDrawable(null);
                    }
                    tvMenu.setTextColor(Color.rgb(17, 109, 204));
                    tvMenu.setBackgroundResource(R.drawable.newstitlebg);

                    int page = (Integer) tvMenu.getTag();
                    mPage = page;
                    // Jumps without animation; if the page actually changes, mPageListener also
                    // calls selectTab, so selectTab may run twice for one click.
                    mViewPager.setCurrentItem(mPage, false);

                    selectTab(mPage);
                }
            });
            mRadioGroup_content.addView(tvMenu, i, menuLinerLayoutParames2);
        }
        // With at least one model, tab 0 is selected so ModelOid and the highlight reflect the
        // first model.
        if (allusednewsModels.size() > 0) {
            mPage = 0;
            mViewPager.setCurrentItem(mPage, false);

            selectTab(mPage);
        }
        // Pages are created after the tabs and in the same number, keeping tab i and page i
        // aligned.
        initFragment(mPageMax);
    }

    public ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            mViewPager.setCurrentItem(arg0);
            // A swipe keeps the tab row in step with the page.
            selectTab(arg0);
        }
    };

    /**
     * Returns a relative time using the largest whole unit. Integer division truncates: a time 3
     * hours 20 minutes ago gives tmp = 12,000,000, so tmpd = 0 and tmph = 3, and the result is 3
     * followed by before_hour. Times less than a second old, future times and unparseable strings
     * all fall through to just_now.
     */
    public static String getTimeText(Context context, String time) {
        Log.d("NewsActivity", time);
        try {
            Date date = mSimpleDateFormat.parse(time);
            long tmp = System.currentTimeMillis() - date.getTime();
            long tmpd = tmp / (1000 * 60 * 60 * 24);
            if (tmpd > 0)
                return tmpd + context.getResources().getString(R.string.before_day);
            long tmph = tmp / (1000 * 60 * 60);
            if (tmph > 0)
                return tmph + context.getResources().getString(R.string.before_hour);
            long tmpm = tmp / (1000 * 60);
            if (tmpm > 0)
                return tmpm + context.getResources().getString(R.string.before_minute);
            long tmps = tmp / 1000;
            if (tmps > 0)
                return context.getResources().getString(R.string.just_now);
        } catch (ParseException e) {
            // A parse failure is logged and swallowed, so the caller still gets just_now.
            Log.e("NewsActivity", e.getMessage());
        }
        return context.getResources().getString(R.string.just_now);
    }


    /**
     * ViewPager的适配器
     */
    public class ViewPagerAdapter extends PagerAdapter {
        /**
         * Page views, indexed by pager position.
         */
        private List<View> views;

        public ViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public int getCount() {
            // A null list is treated as zero pages.
            return views != null ? views.size() : 0;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position));
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page object is the view itself, so identity comparison is enough.
            return arg0 == arg1;
        }
    }

    /**
     * One entry per tab, index-aligned with the tab views in mRadioGroup_content and with
     * mFragmentList.
     */
    class TabInfo {
        TextView mTextView;
        String mModelId;
        String IsVote;
    }

    /**
     * Requests 1 and 2 report a login with RESULT_OK. Request 3 reports a login with 901 and a
     * logout with 902. Exceptions from SetLogin are printed and swallowed so that handling the
     * result never ends the activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // 如果自定义频道项目有改变
            case CHANNEL_REQUEST:
                // Only RESULT_OK triggers a rebuild; the rebuild resets the selection to tab 0 and
                // replaces every page.
                if (resultCode == RESULT_OK) {
                    // 重新获取频道
                    initChannal();
                }
                break;
            case 1:
            case 2:
                if (resultCode == RESULT_OK) {
                    try {
                        mDrawerView.SetLogin();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 3:
                if (resultCode == 901) {
                    try {
                        mDrawerView.SetLogin();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (resultCode == 902) {
                    mDrawerView.SetLoginOut();
                }
                break;
            default:
                break;
        }
    }
}
