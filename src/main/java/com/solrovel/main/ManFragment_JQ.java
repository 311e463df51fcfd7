/*
 * Builds a tab strip over a ViewPager from a list of channel models, picked by a category
 * argument: news important tabs ("1"), the leader list ("3"), or government channels under one
 * parent ID. initBundle reads the arguments. onCreateView then wires the action bar for that
 * category, and initView fetches the channel list, which initFragment turns into one survey or
 * news child fragment per tab. For the government category, a button asks the launcher to place a
 * shortcut that reopens GovernmentActivity with the same title, ID and path, unless the launcher's
 * favorites table already has that title. A RESULT_OK from the channel picker rebuilds the tabs.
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

public class ManFragment_JQ extends BasePresenterFragment {
	public static final String EXTRA_CATEGORY = "category";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_GOVERNMENT_OID = "government_oid";
	public static final String EXTRA_GOVERNMENT_GUID_PATH = "government_guid_path"; // 政务导航的层级路径
	public static final String EXTRA_FROM_PAGE = "from_page"; // 从哪个页面开始进来的

	/**
	 * Categories are compared with TextUtils.equals, so a null category matches none of these
	 * values, and neither the action bar handlers nor the tabs are set up.
	 */
	public static final String CATEGORY_NEWS = "2";
	public static final String CATEGORY_GOVERNMENT = "1";
	public static final String CATEGORY_LZ = "4";

	public static final int FROM_PAGE_GOVENMENT_ACTIVITY = 1; // 从快捷方式进来的
	public static final int FROM_PAGE_OTHERS = 0; // 从其他地方进来的

	private String mCategory = CATEGORY_NEWS; // Fragment类型
	private String mTitle = null; // 标题
	private String mGovernmentOid = null;
	private String mGovernmentGuidPath = null;
	private int mFromPage = FROM_PAGE_OTHERS; // 从哪个页面进来的

	private TabPageIndicator mSlideTab = null; // 滑动页卡
	private ViewPager mFrameView = null; // 页卡内容
	private CommonNavigationAdapter mNavigationAdapter = null; // 页卡显示和控制类

	private View mNewsActionbarView = null; // 新闻Fragment的ActionBar
	private View mGovernmentActionbarView = null; // 政务Fragment的ActionBar
	private ImageView mFilterView = null; // 新闻Fragment的筛选按钮
	private TextView mTitleView = null; // 标题栏
	private View mPersonalView = null; // 资讯页面侧滑按钮
	private View mShortcutView = null; // 创建快捷方式按钮

	private static final int REQUEST_CODE_CHANNEL = 10001;

	/**
	 * Channel ID of the tab to open first. initFragment lowercases it before comparing; null or
	 * empty means no tab is picked by ID.
	 */
	private String currendId = "";

	// 创建快捷方式图标
	private static Drawable currentDrawable;
	/**
	 * Index passed to setCurrentItem once the tabs exist. It starts from the "item" argument and
	 * is replaced by the index of any channel whose ID matches currendId.
	 */
	private int tabid = 0;
	private int item = 0;
	
	private ImageView mGuidView = null; // 政务导航标签的指导图
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * The welcome drawable is shown while loading, for an empty URI and on failure; loaded images
	 * are cached both in memory and on disk.
	 */
	private DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.bg_welcome)
			.showImageForEmptyUri(R.drawable.bg_welcome)
			.showImageOnFail(R.drawable.bg_welcome).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true).build();

	/**
	 * This form does not touch the static currentDrawable, so an icon set by an earlier
	 * six-argument call is still used by the next shortcut.
	 */
	public static Bundle getBundle(String category, String title) {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_CATEGORY, category);
		bundle.putString(EXTRA_TITLE, title);
		return bundle;
	}

	public static Bundle getBundle(String category, String title,
			String governmentOid, String guidPath, int fromPage) {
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
	

	public static Bundle getBundle(String category, String title,
			String governmentOid, String guidPath, int fromPage, Drawable icon) {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_CATEGORY, category);
		bundle.putString(EXTRA_TITLE, title);
		bundle.putString(EXTRA_GOVERNMENT_OID, governmentOid);
		bundle.putString(EXTRA_GOVERNMENT_GUID_PATH, guidPath);
		// The icon is kept in a static field, not in the Bundle, so it is shared by every instance
		// and outlives this fragment. Only this overload sets it and the five-argument one clears
		// it; createShortcut later reads that value, and without an icon uses the app icon.
		currentDrawable = icon;
		bundle.putInt(EXTRA_FROM_PAGE, fromPage);
		return bundle;
	}

	@Override
	protected void initBundle() {
		// With no arguments at all, the field defaults CATEGORY_NEWS and FROM_PAGE_OTHERS stay in
		// place.
		Bundle bundle = getArguments();
		if (bundle != null) {
			// If a bundle exists but lacks the key, getString returns null and overwrites the
			// CATEGORY_NEWS default.
			mCategory = bundle.getString(EXTRA_CATEGORY);
			mTitle = bundle.getString(EXTRA_TITLE);
			mGovernmentOid = bundle.getString(EXTRA_GOVERNMENT_OID);
			mGovernmentGuidPath = bundle.getString(EXTRA_GOVERNMENT_GUID_PATH);
			// A missing key reads as 0, which equals FROM_PAGE_OTHERS.
			mFromPage = bundle.getInt(EXTRA_FROM_PAGE);

			// None of this class's getBundle methods put "currentID" or "item". Without them, item
			// is 0 and the first tab is shown unless an ID matches.
			currendId = bundle.getString("currentID");
			item = bundle.getInt("item", 0);
			tabid = item;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The action bar is set up before the pager, and both depend on mCategory, which
		// initBundle has already read.
		View view = inflater.inflate(R.layout.main_fragment, container, false);
		initActionbar(view); // 初始化头部ActionBar
		// 滑动页卡，页卡内容以及适配器
		mSlideTab = (TabPageIndicator) view
				.findViewById(R.id.tab_main_indicator);
		mFrameView = (ViewPager) view.findViewById(R.id.vp_main_frame);
		mNavigationAdapter = new CommonNavigationAdapter(
				getChildFragmentManager());
		// The adapter must be on the pager before setViewPager, because the indicator library
		// rejects a pager without an adapter.
		mFrameView.setAdapter(mNavigationAdapter);
		mSlideTab.setViewPager(mFrameView);
		
		// 初始化政务导航标签的指导图 
		mGuidView = (ImageView) view.findViewById(R.id.iv_news_government_guid);
		
		// 初始化滑动页卡内容
		initView();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// 拦截触摸事件，避免传递到下层视图
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * 初始化页卡内容
	 */
	private void initView() {
		// 获取页卡需要的内容
		if (TextUtils.equals(mCategory, CATEGORY_NEWS)) {
			// 获得新闻的标签 1：重要标签；3：领导列表
			initFragment(getNewsTabContents("1"));
		} else if (TextUtils.equals(mCategory, CATEGORY_LZ)) {
			// 获得领导的标签 1：重要标签；3：领导列表
			initFragment(getNewsTabContents("3"));
		} else if (TextUtils.equals(mCategory, CATEGORY_GOVERNMENT)) {
			mGuidView.setVisibility(View.GONE);			
			initFragment(getGovernmentTabContents(mGovernmentOid));		
		}
	}

	/**
	 * 初始化ActionBar内的按钮和标题等内容
	 */
	private void initActionbar(View parentView) {
		// Handlers are set only for CATEGORY_LZ and CATEGORY_GOVERNMENT. For CATEGORY_NEWS the
		// action bar views keep their inflated state.
		if (TextUtils.equals(mCategory, CATEGORY_LZ)) {
			// 获取ActionBar
			mNewsActionbarView = parentView
					.findViewById(R.id.actionbar_news);
			mGovernmentActionbarView = parentView
					.findViewById(R.id.actionbar_government);
			mNewsActionbarView.setVisibility(View.VISIBLE);
			mGovernmentActionbarView.setVisibility(View.GONE);
			// 获取筛选按钮
			mFilterView = (ImageView) parentView
					.findViewById(R.id.iv_actionbar_news_filter);
			mFilterView.setVisibility(View.VISIBLE); // 需要显示筛选按钮
			// 获取标题
			mTitleView = (TextView) parentView
					.findViewById(R.id.tv_actionbar_news_title);
			// 获取侧滑按钮
			mPersonalView = parentView
					.findViewById(R.id.iv_actionbar_news_personal);
			mTitleView.setText(mTitle);

			// 初始化资讯筛选按钮
			mFilterView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The picker opens on the leader list ("3"), and its result returns to
					// onActivityResult under REQUEST_CODE_CHANNEL.
					Bundle bd = NewsChannelActivity.getBundle(null, null, "",
							"3"); // 1：重要标签；3：领导列表
					BasePresenterFragment.startActivityForResult(mFragment,
							NewsChannelActivity.class, bd, REQUEST_CODE_CHANNEL);
				}
			});

			// 初始化侧滑
			mPersonalView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BasePresenterFragment.startActivity(mFragment,
							PersonalActivity.class, null);
				}
			});
			// Despite its ID, this view is a TextView used only as a tap target that opens the
			// search screen.
			TextView imgSearch=(TextView)parentView.findViewById(R.id.editText2);
			imgSearch.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View view) {
					BasePresenterFragment.startActivity(mFragment,
							NewsSearchActivity.class, null);
					
				}
			});
			
		} else if (TextUtils.equals(mCategory, CATEGORY_GOVERNMENT)) {
			// 政务信息
			// 获取ActionBar
			mNewsActionbarView = parentView
					.findViewById(R.id.actionbar_news);
			mGovernmentActionbarView = parentView
					.findViewById(R.id.actionbar_government);
			mNewsActionbarView.setVisibility(View.GONE);
			mGovernmentActionbarView.setVisibility(View.VISIBLE);
			// 获取导航按钮
			mFilterView = (ImageView) parentView
					.findViewById(R.id.iv_actionbar_government_filter);
			// 获取标题
			mTitleView = (TextView) parentView
					.findViewById(R.id.tv_actionbar_government_title);
			// 获取创建快捷方式的按钮
			mShortcutView = parentView
					.findViewById(R.id.tv_actionbar_government_shortcut);

			mTitleView.setText(mTitle);

			if (mFromPage == FROM_PAGE_GOVENMENT_ACTIVITY) {
				// 从快捷方式进来，不应该能打开筛选菜单，因为不是从首页进去的，没有标签
				mFilterView.setVisibility(View.GONE);
			} else {
				// 从其他方式进入，点击时关闭当前Fragment
				mFilterView.setVisibility(View.GONE);
				// Pops the top back-stack entry of the fragment manager that holds mFragment.
				mFilterView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 关闭当前Fragment
						mFragment.getFragmentManager().popBackStack();
					}
				});
			}
			// 初始化快捷方式，添加到桌面中
			mShortcutView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 创建快捷方式过程
					// This lookup is the only guard against duplicates, because the install intent
					// itself sets "duplicate" to true.
					if (!hasShortcut(getActivity(), mTitle)) {
						// The icon is whatever the static currentDrawable holds, set or cleared by
						// the last getBundle call with government arguments.
						createShortcut(mTitle, mGovernmentOid,
								mGovernmentGuidPath,currentDrawable);
						SimpleToast.showToast(getActivity(),
								getString(R.string.shortcut_created));
					} else {
						SimpleToast.showToast(getActivity(),
								getString(R.string.shortcut_already_created));
					}
				}
			});
		}
	}

	/**
	 * 创建快捷方式
	 * 
	 * @param title
	 *            快捷方式名称
	 * @param govermentOid
	 *            政务栏目ID
	 * @param guidPath
	 *            政务导航的层级路径
	 * @param drawable
	 *            快捷方式图标
	 */
	private void createShortcut(String title, String govermentOid,
			String guidPath, Drawable drawable) {
		// 创建快捷方式的Intent
		Intent shortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra("duplicate", true); // 是否允许建立相同的快捷方式 
		// 快捷方式启动的Intent，附带GovernmentActivity需要的参数
		Intent actionName = new Intent(
				"com.zgy.action.GOVERNMENT_SHORTCUT");
		actionName.putExtras(GovernmentActivity.getBundle(title, govermentOid,
				guidPath));
		// 快捷方式名称 
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		
		// A non-null shortcut icon must be a BitmapDrawable, or this cast throws; without one the
		// app icon is used. Any bitmap is stretched to exactly 142x142 with filtering, so a
		// 284x200 source loses its aspect ratio.
		BitmapDrawable bd = (BitmapDrawable) drawable; 
		Bitmap bitmap = bd != null ? bd.getBitmap() : BitmapFactory.decodeResource(getResources(), R.drawable.icon);
		// Example: a 284x200 source is scaled to 142x142, halving the width but shrinking the
		// height by only 0.71.
		Bitmap bitmapicon = Bitmap.createScaledBitmap(bitmap, 142,142, true);
		
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmapicon);
		// 快捷方式的操作动作 
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, actionName);
		// 发送广播
		getActivity().sendBroadcast(shortcut);

	}

	/**
	 * 判断是否已经存在该名称的快捷方式
	 * 
	 * @param activity
	 * @param shortcutName
	 *            快捷方式的名称
	 * @return 是否已经存在快捷方式
	 */
	private boolean hasShortcut(Activity activity, String shortcutName) {
		boolean isInstallShortcut = false;
		final ContentResolver cr = activity.getContentResolver();
		// The launcher's authority is found by scanning providers for the READ_SETTINGS permission
		// string, and the query goes to its favorites table.
		final Uri CONTENT_URI = Uri.parse("content://"
				+ getAuthorityFromPermission(activity,
						"com.android.launcher.permission.READ_SETTINGS")
				+ "/favorites?notify=true");
		// Only rows whose title exactly equals shortcutName match. Any one row makes the result
		// true, whatever its icon resource.
		Cursor c = cr.query(CONTENT_URI, new String[] { "title", "iconResource" }, "title=?",
				new String[] { shortcutName }, null);

		if (null != c && c.moveToFirst()) {
			isInstallShortcut = true;
		} else {
			isInstallShortcut = false;
		}
		// The query may return null, which counts as no shortcut. A non-null cursor is closed on
		// both outcomes.
		if (null != c) {
			c.close();
		}
		return isInstallShortcut;
	}

	private String getAuthorityFromPermission(Context context,
			String permission) {
		// A null permission returns null without querying the package manager.
		if (permission == null)
			return null;
		// Checks every installed package's providers in the order returned. The first provider
		// whose read permission, or failing that write permission, equals the string supplies the
		// authority, or null if none does.
		List<PackageInfo> packInfos = context.getPackageManager()
				.getInstalledPackages(PackageManager.GET_PROVIDERS);
		if (packInfos != null) {
			for (PackageInfo info : packInfos) {
				ProviderInfo[] providers = info.providers;
				if (providers != null) {
					for (ProviderInfo provider : providers) {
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

	private void initFragment(ArrayList<NewsModel> navigations) {
		// An empty list yields zero tabs, and setCurrentItem still runs with tabid against an
		// empty adapter.
		int size = navigations.size();
		String[] titles = new String[size];
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		for (int i = 0; i < size; i++) {
			NewsModel model = navigations.get(i);
			// Example: currendId "AB12" becomes "ab12". If channel IDs are ["x", "ab12"], tabid
			// becomes 1, and a later match would override it.
			if (currendId != null && currendId.length() > 0) {

				currendId = currendId.toLowerCase();
				if (model.ModelOid.equals(currendId)) {
					tabid = i;
				}
			}

			titles[i] = model.ModelName;
			// IsVote picks the page type: "1" gives SurveyFragment, "2" gives SurveyFragment2, and
			// anything else, including null, gives a news list.
			if (TextUtils.equals("1", model.IsVote)) {// 是投票栏目
				SurveyFragment fragment = new SurveyFragment();
				fragment.setArguments(SurveyFragment.getBundle(model.ModelOid));
				fragments.add(fragment);
			} else if (TextUtils.equals("2", model.IsVote)) {// 是调查栏目
				SurveyFragment2 fragment = new SurveyFragment2();
				fragment.setArguments(SurveyFragment2
						.getBundle(model.ModelOid));
				fragments.add(fragment);
			} else {
				NewNewsFragment fragment = new NewNewsFragment();
				// News pages always get CATEGORY_NEWS, even when this fragment shows the leader or
				// government category.
				fragment.setArguments(NewNewsFragment.getBundle(CATEGORY_NEWS,
						model.ModelOid));
				fragments.add(fragment);
			}
		}
		// titles and fragments are parallel: index i holds the name and the page of channel i.
		mNavigationAdapter.setData(titles, fragments);
		mSlideTab.notifyDataSetChanged();
		mFrameView.setCurrentItem(tabid);
	}

	private ArrayList<NewsModel> getNewsTabContents(String modelType) {
		// The login state is passed and only the selected channels are asked for. The model type
		// selects important tabs ("1") or the leader list ("3").
		return BizNews.getNewsModel(getActivity(),
				mBizGlobal.getIsLogin(), BizNews.TYPE_SELECTED, modelType);
	}

	private ArrayList<NewsModel> getGovernmentTabContents(
			String governmentCategory) {
		return BizZW.getNewsModel(getActivity(), governmentCategory,
				mBizGlobal.getIsLogin(), BizZW.TYPE_SELECTED);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_CHANNEL:
			// Any result but RESULT_OK, such as a cancel, keeps the current tabs. On OK the
			// channel list is fetched again for the same category.
			if (resultCode == Activity.RESULT_OK) {
				// 重新获取栏目列表
				initView();
			}
			break;

		default:
			break;
		}
	}
}
