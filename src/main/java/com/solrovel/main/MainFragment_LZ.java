/*
 * Shows a tabbed channel screen: a tab indicator over a ViewPager whose pages are built from a
 * channel list, under an action bar chosen by a category argument. The static getBundle builders
 * pack the category, title, government ids and origin page into the fragment arguments, and
 * initBundle reads them back. onCreateView then sets up the action bar, connects the adapter to
 * the pager and the indicator, and fills the tabs through initView. The government action bar can
 * add a home-screen shortcut whose icon sits in a static field set by the last getBundle call. A
 * successful return from channel management rebuilds the tabs.
 */
package com.solrovel.main;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.account.PersonalActivity;
import com.solrovel.adapter.CommonNavigationAdapter;
import com.solrovel.biz.BizNews;
import com.solrovel.biz.BizZW;
import com.solrovel.entity.NewsModel;
import com.solrovel.presenter.BasePresenterFragment;
import com.solrovel.ui.NewsChannelActivity;
import com.solrovel.ui.NewsSearchActivity;
import com.solrovel.view.SimpleToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面。主要内容含有TabPageIndicator和ViewPager列表
 */
public class MainFragment_LZ extends BasePresenterFragment {

    /**
     * Argument keys follow. Category values are the strings "1", "2" and "3", and they are
     * compared with TextUtils.equals, so a null category matches none of them.
     */
    public static final String EXTRA_CATEGORY = "category";
    /** 政务栏目入口 */
    public static final String CATEGORY_GOVERNMENT = "1";
    /** 新闻栏目入口 */
    public static final String CATEGORY_NEWS = "2";
    /** 领竹栏目入口，与新闻栏目类似，但是右侧的按钮有些不同（个人中心，搜索） */
    public static final String CATEGORY_LZ = "3";

    public static final String EXTRA_TITLE = "title";
    /** 政务栏目分类ID */
    public static final String EXTRA_GOVERNMENT_OID = "government_oid";
    /** 政务栏目二级栏目ID */
    public static final String EXTRA_GOVERNMENT_GUID_PATH = "government_guid_path";
    /**
     * Stored as an int. A missing key reads back as 0, which equals FROM_PAGE_OTHERS.
     */
    public static final String EXTRA_FROM_PAGE = "from_page";

    /** 从其他页面进入 */
    @SuppressWarnings("unused")
    public static final int FROM_PAGE_OTHERS = 0;
    /** 从GovernmentActovity页面进入 */
    public static final int FROM_PAGE_GOVENMENT_ACTIVITY = 1;

    /** 频道管理请求CODE */
    private static final int REQUEST_CODE_CHANNEL = 10001;

    /** 分类。新闻还是政务栏目 */
    private String mCategory = CATEGORY_NEWS;
    /** 栏目名称 */
    private String mTitle = null;
    /** 一级栏目ID(目前只有政务栏目使用) */
    private String mGovernmentOid = null;
    /** 二级栏目ID(目前只有政务栏目使用) */
    private String mGovernmentGuidPath = null;
    /** 触发页面（参考FROM_PAGE） */
    private int mFromPage = FROM_PAGE_OTHERS;

    /** TabPageIndicator */
    private TabPageIndicator mSlideTab = null;
    /** ViewPager */
    private ViewPager mFrameView = null;
    /** CommonNavigationAdapter（适用于两种栏目） */
    private CommonNavigationAdapter mNavigationAdapter = null;

    /** 新闻栏目ActionbarView */
    private View mNewsActionbarView = null;
    /** 政务栏目ActionbarView */
    private View mGovernmentActionbarView = null;
    /** 频道筛选/返回按钮 */
    private ImageView mFilterView = null;
    /** 标题View */
    private TextView mTitleView = null;

    /** 个人中心View */
    private View mPersonalView = null;
    /** 快捷方式设置View */
    private View mShortcutView = null;

    /** 当前频道 */
    private String currendId = "";
    /** 当前选中的Tab位置 */
    private int tabid = 0;
    /**
     * Initial tab index taken from the "item" argument. It seeds tabid, which initFragment
     * replaces when a channel matches currendId.
     */
    private int item = 0;

    /** guid view，政务栏目中隐藏 */
    private ImageView mGuidView = null;

	/**
	 * This is set by the six-argument getBundle, cleared by the five-argument one, and read when
	 * the shortcut button is pressed. Without an icon the shortcut gets the app icon.
	 */
	private static Drawable currentDrawable;
    

    /**
     * 获取栏目Bundle
     * 
     * @param category 分类。目前值：政务栏目：CATEGORY_GOVERNMENT；新闻栏目：CATEGORY_NEWS
     * @return
     */
    public static Bundle getBundle(String category, String title) {
        // Unlike the five-argument form, this one leaves currentDrawable untouched, so an icon
        // stored by an earlier six-argument call stays in use for later shortcuts.
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_CATEGORY, category);
        bundle.putString(EXTRA_TITLE, title);
        return bundle;
    }

    /**
     * 获取栏目Bundle
     * 
     * @param category 分类。目前值：政务栏目：CATEGORY_GOVERNMENT；新闻栏目：CATEGORY_NEWS
     * @param title 标题
     * @param governmentOid 一级栏目ID
     * @param guidPath 二级栏目ID
     * @param fromPage
     * @return
     */
    public static Bundle getBundle(String category, String title, String governmentOid,
            String guidPath, int fromPage) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_CATEGORY, category);
        bundle.putString(EXTRA_TITLE, title);
        bundle.putString(EXTRA_GOVERNMENT_OID, governmentOid);
        bundle.putString(EXTRA_GOVERNMENT_GUID_PATH, guidPath);
        bundle.putInt(EXTRA_FROM_PAGE, fromPage);
        // 不带图标：不沿用之前保存的图标
        currentDrawable = null;
        return bundle;
    }
    

    /**
     * 获取栏目Bundle，同时保存快捷方式使用的图标
     */
    public static Bundle getBundle(String category, String title, String governmentOid,
            String guidPath, int fromPage, Drawable d) {
        // Same keys as the five-argument form, but it also stores the shortcut icon in a static
        // field. Every instance shares that field, so the last caller's icon wins.
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_CATEGORY, category);
        bundle.putString(EXTRA_TITLE, title);
        bundle.putString(EXTRA_GOVERNMENT_OID, governmentOid);
        bundle.putString(EXTRA_GOVERNMENT_GUID_PATH, guidPath);
        currentDrawable = d;
        bundle.putInt(EXTRA_FROM_PAGE, fromPage);
        return bundle;
    }
    
    /**
     * 初始化Bundle数据
     */
    @Override
    protected void initBundle() {
        // When arguments exist, every field is overwritten, so a missing key gives null or 0
        // rather than the field's declared default. mCategory read here decides the action bar and
        // tab source in onCreateView.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCategory = bundle.getString(EXTRA_CATEGORY);
            mTitle = bundle.getString(EXTRA_TITLE);
            mGovernmentOid = bundle.getString(EXTRA_GOVERNMENT_OID);
            mGovernmentGuidPath = bundle.getString(EXTRA_GOVERNMENT_GUID_PATH);
            mFromPage = bundle.getInt(EXTRA_FROM_PAGE);
            // Id of the channel to preselect. initFragment lowercases it before matching.
            currendId = bundle.getString("currentID");
            item = bundle.getInt("item", 0);
            // The starting tab is the "item" index until a channel id match overrides it.
            tabid = item;
        }

    }

    /** ImageLoader */
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /** 图片设置参数 */
    private DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder().//
            showImageOnLoading(R.drawable.bg_welcome).//
            showImageForEmptyUri(R.drawable.bg_welcome).//
            showImageOnFail(R.drawable.bg_welcome).//
            cacheInMemory(true).//
            cacheOnDisk(true).//
            considerExifParams(true).//
            build();
    
    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment, container, false);
        // The action bar is set up first because it only depends on mCategory and mTitle.
        initActionbar(view);
        mSlideTab = (TabPageIndicator) view.findViewById(R.id.tab_main_indicator);
        mFrameView = (ViewPager) view.findViewById(R.id.vp_main_frame);
        mNavigationAdapter = new CommonNavigationAdapter(getChildFragmentManager());
        // The indicator builds its tabs from the pager's adapter, so the adapter is attached
        // before setViewPager.
        mFrameView.setAdapter(mNavigationAdapter);
        mSlideTab.setViewPager(mFrameView);
        mGuidView = (ImageView) view.findViewById(R.id.iv_news_government_guid);
        // Runs last because it needs mGuidView, mNavigationAdapter and mSlideTab, which are all
        // assigned above.
        initView();
        return view;
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onViewCreated(android.view.View, android.os.Bundle)
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // 防止穿透
        view.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch that reaches the root view unhandled by its
                // children.
                return true;
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 初始化Fragment的内容
     */
    private void initView() {
        // News loads model type "1", LZ loads "2", and government loads the channels under its
        // first-level id and hides the guid view. Any other category leaves the tabs empty.
        if (TextUtils.equals(mCategory, CATEGORY_NEWS)) {
            initFragment(getNewsTabContents("1"));
        } else if (TextUtils.equals(mCategory, CATEGORY_LZ)) {
            initFragment(getNewsTabContents("2"));
        } else if (TextUtils.equals(mCategory, CATEGORY_GOVERNMENT)) {
            mGuidView.setVisibility(View.GONE);
            initFragment(getGovernmentTabContents(mGovernmentOid));
        }
    }

    /**
     * 初始化ActionBar
     * 
     * @param parentView
     */
    private void initActionbar(View parentView) {
        // Only the LZ and government categories set up an action bar here. For any other category,
        // the action-bar fields stay null.
        if (TextUtils.equals(mCategory, CATEGORY_LZ)) {
            mNewsActionbarView = parentView.findViewById(R.id.actionbar_news);
            mGovernmentActionbarView = parentView.findViewById(R.id.actionbar_government);
            mNewsActionbarView.setVisibility(View.VISIBLE);
            mGovernmentActionbarView.setVisibility(View.GONE);
            mFilterView = (ImageView) parentView.findViewById(R.id.iv_actionbar_news_filter);
            mFilterView.setVisibility(View.VISIBLE);
            mTitleView = (TextView) parentView.findViewById(R.id.tv_actionbar_news_title);
            mPersonalView = parentView.findViewById(R.id.iv_actionbar_news_personal);
            mTitleView.setText(mTitle);
            mFilterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens channel management for type "2" and waits for a result.
                    // onActivityResult rebuilds the tabs when it returns RESULT_OK.
                    Bundle bd = NewsChannelActivity.getBundle(null, null, "", "2");
                    startActivityForResult(mFragment, NewsChannelActivity.class, bd, REQUEST_CODE_CHANNEL);

                }
            });
            mPersonalView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(mFragment, PersonalActivity.class, null);
                }
            });

            // The search entry is a TextView that opens the search activity when tapped, not an
            // editable field.
            TextView imgSearch = (TextView) parentView.findViewById(R.id.editText2);
			imgSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startActivity(mFragment, NewsSearchActivity.class, null);
				}
			});

        } else if (TextUtils.equals(mCategory, CATEGORY_GOVERNMENT)) {
            mNewsActionbarView = parentView.findViewById(R.id.actionbar_news);
            mGovernmentActionbarView = parentView.findViewById(R.id.actionbar_government);
            mNewsActionbarView.setVisibility(View.GONE);
            mGovernmentActionbarView.setVisibility(View.VISIBLE);
            mFilterView = (ImageView) parentView.findViewById(R.id.iv_actionbar_government_filter);
            mTitleView = (TextView) parentView.findViewById(R.id.tv_actionbar_government_title);
            mShortcutView = parentView.findViewById(R.id.tv_actionbar_government_shortcut);
            mTitleView.setText(mTitle);
            // When opened from the government activity, the filter button is hidden and gets no
            // listener. Otherwise it gets a listener that pops this fragment's manager back stack.
            if (mFromPage == FROM_PAGE_GOVENMENT_ACTIVITY) {
                mFilterView.setVisibility(View.GONE);
            } else {
                mFilterView.setVisibility(View.GONE);
                mFilterView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mFragment.getFragmentManager().popBackStack();
                    }
                });
            }
            mShortcutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check matches by title only, so any existing launcher entry with the
                    // same name counts as already created. It also reads the static
                    // currentDrawable at click time, not at creation.
                    if (!hasShortcut(getActivity(), mTitle)) {
                        createShortcut(mTitle, mGovernmentOid, mGovernmentGuidPath,currentDrawable);
                        SimpleToast.showToast(getActivity(), getString(R.string.shortcut_created));
                    } else {
                        SimpleToast.showToast(getActivity(), getString(R.string.shortcut_already_created));
                    }
                }
            });
        }
    }

    /**
     * 创建快捷方式
     * 
     * @param title
     * @param oid
     * @param guidPath
     * @param d 快捷方式图标
     */
    private void createShortcut(String title, String oid, String guidPath, Drawable d) {
        // The launcher's install-shortcut broadcast. With "duplicate" set to true the launcher may
        // add copies, so hasShortcut is the only guard against repeats.
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra("duplicate", true);
        // The shortcut's target intent carries the GovernmentActivity bundle for the same title,
        // oid and guid path, so tapping the shortcut reopens this column.
        Intent launcherIntent = new Intent("com.zgy.action.GOVERNMENT_SHORTCUT");
        launcherIntent.putExtras(GovernmentActivity.getBundle(title, oid, guidPath));

        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
       
        BitmapDrawable bd = (BitmapDrawable)d;
        // 没有图标时用应用图标
        Bitmap bitmap = bd != null ? bd.getBitmap() : BitmapFactory.decodeResource(getResources(), R.drawable.icon);
        // The icon is always scaled to 142x142 pixels, whatever the screen density. A non-null d
        // must be a BitmapDrawable, or the cast fails.
        bitmap = Bitmap.createScaledBitmap(bitmap, 142, 142, true);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
        
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);
        // Fire-and-forget: no result comes back, so the caller shows its success toast without
        // knowing whether the launcher accepted the shortcut.
        getActivity().sendBroadcast(intent);

    }

    /**
     * 判断快捷方式是否已经存在
     * 
     * @param activity
     * @param shortcutName 快捷方式对应的名称
     * @return
     */
    private boolean hasShortcut(Activity activity, String shortcutName) {
        boolean isInstallShortcut = false;
        // Finds the authority of whichever installed provider is guarded by the launcher
        // read-settings permission. If none is found, string concatenation puts the text "null"
        // into the URI.
        final String AUTHORITY = getAuthorityFromPermission(activity,
                "com.android.launcher.permission.READ_SETTINGS");
        final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");
        ContentResolver cr = activity.getContentResolver();
        // Asks for rows whose title equals the shortcut name. The selected columns are never read,
        // because only whether a first row exists matters.
        Cursor c = cr.query(CONTENT_URI, new String[] { "title", "iconResource" }, "title=?",
                new String[] { shortcutName }, null);
        if (c != null) {

            if (c.moveToFirst()) {
                isInstallShortcut = true;
            }

            // The cursor is closed on both the found and the not-found paths.
            c.close();

        }

        return isInstallShortcut;

    }

    /**
     * 获取对应权限的Authority
     */
    private String getAuthorityFromPermission(Context context, String permission) {

        // A null permission, no matching provider, or a null package list all give null.
        if (permission == null)
            return null;

        // Lists every installed package together with its providers, so the cost grows with the
        // number of installed apps.
        List<PackageInfo> packInfos = context.getPackageManager().getInstalledPackages(

        PackageManager.GET_PROVIDERS);

        if (packInfos != null) {

            for (PackageInfo info : packInfos) {

                ProviderInfo[] providers = info.providers;

                if (providers != null) {

                    for (ProviderInfo provider : providers) {

                        // Within each provider, the read permission is checked before the write
                        // permission. The first provider that matches either one ends the search.
                        if (permission.equals(provider.readPermission))

                            return provider.authority;

                        if (permission.equals(provider.writePermission))

                            return provider.authority;

                    }

                }

            }

        }

        return null;

    }

    /**
     * 初始化Fragment
     * 
     * @param navigations
     */
    private void initFragment(ArrayList<NewsModel> navigations) {

        // An empty list gives zero tabs. The pager is still asked to show tabid.
        int count = navigations.size();
        String[] titles = new String[count];
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        NewsModel model = null;
        for (int i = 0; i < count; i++) {
            model = navigations.get(i);
            // Example: currendId "ABC" becomes "abc" and matches a model whose ModelOid is "abc",
            // setting tabid to that index. If several models match, the last one wins. Lowercasing
            // again on later passes changes nothing.
            if (currendId != null && currendId.length() > 0) {
                currendId = currendId.toLowerCase();
                if (model.ModelOid.equals(currendId)) {
                    tabid = i;
                }
            }
            titles[i] = model.ModelName;
            Fragment fragment = null;
            Bundle args = null;
            // IsVote "1" gives a SurveyFragment and "2" gives a SurveyFragment2. Any other value,
            // null included, gives a news list fragment of type "2". In each case the channel's
            // ModelOid is passed on.
            if (TextUtils.equals("1", model.IsVote)) {
                fragment = new SurveyFragment();
                args = SurveyFragment.getBundle(model.ModelOid);
                fragment.setArguments(args);
                fragments.add(fragment);
            } else if(TextUtils.equals("2", model.IsVote)){
                fragment = new SurveyFragment2();
                args = SurveyFragment2.getBundle(model.ModelOid);
                fragment.setArguments(args);
                fragments.add(fragment);
            } else {
                fragment = new NewNewsFragment();
                args = NewNewsFragment.getBundle("2", model.ModelOid);
                fragment.setArguments(args);
                fragments.add(fragment);
            }
        }
        // Titles and fragments are added in the same order, so tab i shows page i. The indicator
        // is refreshed before the current item is set, so the chosen tab is drawn.
        mNavigationAdapter.setData(titles, fragments);
        mSlideTab.notifyDataSetChanged();
        mFrameView.setCurrentItem(tabid);
    }

    /**
     * 返回新闻频道数据
     * 
     * @param modelType
     * @return
     */
    private ArrayList<NewsModel> getNewsTabContents(String modelType) {

        // The channel list depends on login state and holds only the selected channels.
        return BizNews.getNewsModel(getActivity(), mBizGlobal.getIsLogin(), BizNews.TYPE_SELECTED, modelType);
    }

    /**
     * 返回政务频道数据
     * 
     * @param governmentCategory
     * @return
     */
    private ArrayList<NewsModel> getGovernmentTabContents(String governmentCategory) {
        // Uses the first-level government id as the category and, like the news list, returns only
        // the selected channels for the current login state.
        return BizZW.getNewsModel(getActivity(), governmentCategory, mBizGlobal.getIsLogin(), BizZW.TYPE_SELECTED);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the channel request with RESULT_OK rebuilds the tabs. initView reloads the selected
        // channels and keeps tabid unless currendId matches a channel again. A cancelled result
        // leaves the pages unchanged.
        switch (requestCode) {
        case REQUEST_CODE_CHANNEL:
            if (resultCode == Activity.RESULT_OK) {
                initView();
            }
            break;
        default:
            break;
        }
    }

}
