/*
 * Builds a screen of swipeable tabs, one child fragment per channel, whose header and tab list
 * depend on the category passed in the arguments: news, LZ or government service. initBundle
 * copies the arguments into fields, and onCreateView then sets up the matching action bar. It
 * binds the pager, adapter and indicator, and initView fetches the channel list through BizNews or
 * BizZW. initFragment turns that list into child fragments and selects a tab. The news header
 * opens a channel editor, and a successful result rebuilds the tabs. The government header can put
 * a launcher shortcut on the home screen, first checking the launcher's favorites for an existing
 * one.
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

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * mFragment and mBizGlobal, used below, are inherited from BasePresenterFragment.
 */
public class MainFragment extends BasePresenterFragment {
	/**
	 * 新闻类型
	 */
	public static final String EXTRA_CATEGORY = "category";
	/**
	 * 标题
	 */
	public static final String EXTRA_TITLE = "title";
	/**
	 * 担保方ID
	 */
	public static final String EXTRA_GOVERNMENT_OID = "government_oid";
	/**
	 * 政务图标完整（网络地址）
	 */
	public static final String EXTRA_GOVERNMENT_GUID_PATH = "government_guid_path";
	/**
	 * 从何处调到本页面
	 */
	public static final String EXTRA_FROM_PAGE = "from_page";

	/**
	 * 来自非政务服务界面
	 */
	public static final int FROM_PAGE_OTHERS = 0;
	/**
	 * 来自政务服务界面
	 */
	public static final int FROM_PAGE_GOVENMENT_ACTIVITY = 1;
	/**
	 * 新闻
	 */
	public static final String CATEGORY_NEWS = "2";
	/**
	 * 政务服务
	 */
	public static final String CATEGORY_GOVERNMENT = "1";
	/**
	 * LZ 类别
	 */
	public static final String CATEGORY_LZ = "3";
	/**
	 * Tags the channel editor launch so onActivityResult can tell its result apart from others.
	 */
	private static final int REQUEST_CODE_CHANNEL = 10001;
	/** 截取位图放到内存传给activity用的 */
	private static Drawable currentDrawable = null;

	// ////////////////////////////////////////////////////////////////////
	// 调上一页面所传参数
	// ////////////////////////////////////////////////////////////////////
	/** 新闻类型 */
	private String mCategory = CATEGORY_NEWS;
	/** 标题 */
	private String mTitle = null;
	/** 担保方ID */
	private String mGovernmentOid = null;
	/** 政务图标完整（网络地址） */
	private String mGovernmentGuidPath = null;
	/** 从何处调到本页面 */
	private int mFromPage = FROM_PAGE_OTHERS;

	/**
	 * 本Fragment生成Bundle
	 * 
	 * @param category
	 *            新闻类型
	 * @param title
	 *            标题
	 * @return Bundel
	 */
	public static Bundle getBundle(String category, String title) {
		Bundle argument = new Bundle();

		argument.putString(EXTRA_CATEGORY, category);
		argument.putString(EXTRA_TITLE, title);

		return argument;
	}

	/**
	 * 本Fragment生成Bundle
	 * 
	 * @param category
	 *            新闻类型
	 * @param title
	 *            标题
	 * @param governmentOid
	 *            担保方ID
	 * @param guidPath
	 *            政务图标完整（网络地址）
	 * @param fromPage
	 *            从何处调到本页面
	 * @return Bundel
	 */
	public static Bundle getBundle(String category, String title,
			String governmentOid, String guidPath, int fromPage) {
		Bundle argument = new Bundle();

		argument.putString(EXTRA_CATEGORY, category);
		argument.putString(EXTRA_TITLE, title);
		argument.putString(EXTRA_GOVERNMENT_OID, governmentOid);
		argument.putString(EXTRA_GOVERNMENT_GUID_PATH, guidPath);
		argument.putInt(EXTRA_FROM_PAGE, fromPage);

		return argument;
	}

	public static Bundle getBundle(String category, String title,
			String governmentOid, String guidPath, int fromPage,
			Drawable icon) {
		Bundle argument = new Bundle();

		argument.putString(EXTRA_CATEGORY, category);
		argument.putString(EXTRA_TITLE, title);
		argument.putString(EXTRA_GOVERNMENT_OID, governmentOid);
		argument.putString(EXTRA_GOVERNMENT_GUID_PATH, guidPath);
		// The icon goes into a static field rather than the Bundle, so it outlives this call and
		// is shared by every instance; each call replaces the previous value.
		currentDrawable = icon;
		argument.putInt(EXTRA_FROM_PAGE, fromPage);

		return argument;
	}

	// ////////////////////////////////////////////////////////////////////
	// 控件
	// ////////////////////////////////////////////////////////////////////
	/** 标签属性 */
	private TabPageIndicator mSlideTab = null;
	/** 滑动界面的ViewPager */
	private ViewPager mFrameView = null;
	/** 导航适配器 */
	private CommonNavigationAdapter mNavigationAdapter = null;

	/** 新闻动态Actionbar */
	private View mNewsActionbarView = null;
	/** 政务服务Actionbar */
	private View mGovernmentActionbarView = null;

	/** 过滤新闻频道按钮 */
	private ImageView mFilterView = null;
	/** 标题文字 */
	private TextView mTitleView = null;
	/** 个人中心图标 */
	private View mPersonalView = null;
	/** 快捷方式图标 */
	private View mShortcutView = null;
	/** 进入个人中心后 回主界面的频道 */
	private String currendId = "";
	/**
	 * Index of the tab selected after the tabs are built; starts as item and may be replaced by
	 * the index of the channel matching currendId.
	 */
	private int tabid = 0;

	/**
	 * Initial tab index taken from the arguments, 0 when absent.
	 */
	private int item = 0;

	/** 政务服务导航图 */
	private ImageView mGuidView = null;

	/**
	 * 网络图片加载工具类
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * 显示图片属性类
	 */
	private DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.bg_welcome)
			.showImageForEmptyUri(R.drawable.bg_welcome)
			.showImageOnFail(R.drawable.bg_welcome).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true).build();

	/* (non-Javadoc)
	 * @see com.solrovel.presenter.BasePresenterFragment#initBundle()
	 */
	@Override
	protected void initBundle() {
		Bundle bundle = getArguments();
		if (null != bundle) {
			// When the key is absent this sets mCategory to null, overriding the default, so
			// neither initActionbar nor initView matches a branch and no tabs are built.
			mCategory = bundle.getString(EXTRA_CATEGORY);
			mTitle = bundle.getString(EXTRA_TITLE);
			mGovernmentOid = bundle.getString(EXTRA_GOVERNMENT_OID);
			mGovernmentGuidPath = bundle.getString(EXTRA_GOVERNMENT_GUID_PATH);
			// getInt yields 0 for a missing key, which equals FROM_PAGE_OTHERS.
			mFromPage = bundle.getInt(EXTRA_FROM_PAGE);
			// None of the getBundle overloads writes "currentID" or "item"; when absent they give
			// null and 0.
			currendId = bundle.getString("currentID");
			item = bundle.getInt("item", 0);
			tabid = item;
		}
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initActionbar reads mCategory, so initBundle must already have filled it before this
		// view is built.
		View view = inflater.inflate(R.layout.main_fragment, container, false);
		// actionbar 是否动态还是政务
		initActionbar(view);

		mSlideTab = (TabPageIndicator) view.findViewById(R.id.tab_main_indicator);
		mFrameView = (ViewPager) view.findViewById(R.id.vp_main_frame);

		// The child fragment manager makes the tab fragments belong to this fragment rather than
		// to the activity.
		mNavigationAdapter = new CommonNavigationAdapter(getChildFragmentManager());
		mFrameView.setAdapter(mNavigationAdapter);

		mSlideTab.setViewPager(mFrameView);
		// initView uses mGuidView, mNavigationAdapter and mSlideTab, so it must run after all of
		// these are set up.
		mGuidView = (ImageView) view.findViewById(R.id.iv_news_government_guid);

		// 初始化
		initView();
		return view;
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onViewCreated(android.view.View, android.os.Bundle)
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Returning true consumes every touch that reaches the root view without being handled by
		// a child, so those touches never fall through to views underneath.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// 如果是新闻动态
		if (TextUtils.equals(mCategory, CATEGORY_NEWS)) {
			// 初始化Fragment
			initFragment(getNewsTabContents(CATEGORY_GOVERNMENT));
		} else if (TextUtils.equals(mCategory, CATEGORY_LZ)) {
			// The category and the model type handed to BizNews differ: news loads model type
			// CATEGORY_GOVERNMENT ("1"), while LZ loads CATEGORY_NEWS ("2").
			initFragment(getNewsTabContents(CATEGORY_NEWS));
		} else if (TextUtils.equals(mCategory, CATEGORY_GOVERNMENT)) {
			// The government screen hides the guide image before building its tabs from
			// mGovernmentOid.
			mGuidView.setVisibility(View.GONE);
			// 初始化Fragment
			initFragment(getGovernmentTabContents(mGovernmentOid));
		}
	}

	/**
	 * 初始化Actionbar
	 * 
	 * @param parentView
	 *            父Fragment
	 */
	private void initActionbar(View parentView) {
		// 如果是新闻动态
		if (TextUtils.equals(mCategory, CATEGORY_NEWS)) {
			mNewsActionbarView = parentView.findViewById(R.id.actionbar_news);
			mGovernmentActionbarView = parentView
					.findViewById(R.id.actionbar_government);

			mNewsActionbarView.setVisibility(View.VISIBLE);
			mGovernmentActionbarView.setVisibility(View.GONE);

			mFilterView = (ImageView) parentView
					.findViewById(R.id.iv_actionbar_news_filter);
			mTitleView = (TextView) parentView
					.findViewById(R.id.tv_actionbar_news_title);
			mPersonalView = parentView
					.findViewById(R.id.iv_actionbar_news_personal);

			// 赋值
			mTitleView.setText(mTitle);

			// 点击过滤新闻频道
			mFilterView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the channel editor for model type CATEGORY_GOVERNMENT, the same type
					// the news tabs were loaded with; a RESULT_OK reply makes onActivityResult
					// rebuild the tabs.
					Bundle bd = NewsChannelActivity.getBundle(null, null, "",
							CATEGORY_GOVERNMENT);
					BasePresenterFragment.startActivityForResult(mFragment, NewsChannelActivity.class,
							bd, REQUEST_CODE_CHANNEL);
				}
			});

			// 点击个人中心
			mPersonalView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BasePresenterFragment.startActivity(mFragment, PersonalActivity.class, null);

				}
			});

			// Both branches look up the same editText2 field: news makes it open the search
			// screen, and government hides it.
			TextView imgSearch = (TextView) parentView
					.findViewById(R.id.editText2);
			imgSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					BasePresenterFragment.startActivity(mFragment, NewsSearchActivity.class, null);

				}
			});

		}
		// 政务服务
		else if (TextUtils.equals(mCategory, CATEGORY_GOVERNMENT)) {
			mNewsActionbarView = parentView.findViewById(R.id.actionbar_news);
			mGovernmentActionbarView = parentView.findViewById(R.id.actionbar_government);

			mNewsActionbarView.setVisibility(View.GONE);
			mGovernmentActionbarView.setVisibility(View.VISIBLE);

			mFilterView = (ImageView) parentView.findViewById(R.id.iv_actionbar_government_filter);
			mTitleView = (TextView) parentView.findViewById(R.id.tv_actionbar_government_title);
			mShortcutView = parentView.findViewById(R.id.tv_actionbar_government_shortcut);

			// 赋值
			mTitleView.setText(mTitle);

			// 从政务服务界面进入
			if (FROM_PAGE_GOVENMENT_ACTIVITY == mFromPage) {
				// 过滤按钮隐藏
				mFilterView.setVisibility(View.GONE);
			}
			// 从其他界面进入
			else {
				// 隐藏
				mFilterView.setVisibility(View.GONE);

				// Tag页增加关闭事件
				mFilterView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Closes this screen by popping the back stack of the fragment manager
						// that holds mFragment.
						mFragment.getFragmentManager().popBackStack();
					}
				});
			}

			// 隐藏
			mFilterView.setVisibility(View.GONE);

			// 快捷方式点击事件
			mShortcutView.setOnClickListener(new View.OnClickListener() {

				// Example: with title "X", nothing is created if the launcher already has a
				// shortcut named "X" or "X" plus the suffix; otherwise one named "X" plus the
				// suffix is created.
				@Override
				public void onClick(View v) {
					// 没有添加过快捷方式（快捷方式以标题加“党建”命名；从快捷方式打开时标题已是该名称）
					if (!hasShortcut(getActivity(), mTitle)
							&& !hasShortcut(getActivity(), mTitle + "\u515a\u5efa")) {
						// 创建快捷方式
						createShortcut(mTitle + "\u515a\u5efa", mGovernmentOid,
								mGovernmentGuidPath);
						// 提示
						SimpleToast.showToast(getActivity(),
								getString(R.string.shortcut_created));
					}
					// 已经添加过快捷方式
					else {
						// 提示
						SimpleToast.showToast(getActivity(),
								getString(R.string.shortcut_already_created));
					}
				}
			});

			TextView imgSearch = (TextView) parentView
					.findViewById(R.id.editText2);
			imgSearch.setVisibility(View.GONE);
		}
	}

	/**
	 * 创建快捷方式
	 * 
	 * @param title
	 *            标题
	 * @param oid
	 *            担保方ID
	 * @param guidPath
	 *            图片网络路径
	 */
	private void createShortcut(String title, String oid, String guidPath) {
		// 快捷方式名称
		final String shortcutname = title;
		// Launcher broadcast carrying the shortcut's name, icon and launch intent.
		Intent shortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");

		// 快捷方式名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutname);
		// Lets the launcher accept another shortcut with the same name; de-duplication is left to
		// the hasShortcut check made before this is called.
		shortcut.putExtra("duplicate", true);

		// The launch intent uses a custom action, and its extras from GovernmentActivity.getBundle
		// carry the name, oid and icon path, so the opened screen can rebuild the same government
		// view.
		Intent shortcutIntent = new Intent(
				"com.zgy.action.GOVERNMENT_SHORTCUT");
		// 给Intent传递参数
		shortcutIntent.putExtras(GovernmentActivity.getBundle(shortcutname,
				oid, guidPath));

		// 加载网络图标，下载失败时用应用图标
		Bitmap icon = mImageLoader.loadImageSync(guidPath);
		// loadImageSync blocks until the image is loaded and returns null when it cannot load it;
		// either way the bitmap is then scaled to a fixed 142 by 142 square, ignoring the source's
		// aspect ratio.
		if (icon == null) {
			icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
		}
		// 转换成142的正方形
		icon = Bitmap.createScaledBitmap(icon, 142, 142, true);
		// 设置图标
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		// Whether a shortcut actually appears depends on a launcher handling this broadcast
		// action.
		getActivity().sendBroadcast(shortcut);
	}

	/**
	 * Gets the bitmap.
	 * 
	 * @param iconUrl
	 *            the icon url
	 * @return the bitmap, or null on failure
	 */
	public Bitmap getBitmap(String iconUrl) {

		// Downloads and decodes the image directly; any exception is printed and leaves bitmap
		// null, so callers must handle a null result.
		Bitmap bitmap = null;
		try {
			URL url = new URL(iconUrl);
			URLConnection conn = url.openConnection();
			HttpURLConnection http = (HttpURLConnection) conn;
			// getContentLength returns -1 when the length is unknown; BufferedInputStream rejects
			// a size of 0 or less with IllegalArgumentException, which the catch below turns into
			// a null result.
			int length = http.getContentLength();
			conn.connect();

			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is, length);
			bitmap = BitmapFactory.decodeStream(bis);

			bis.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * 是否有快捷方式
	 * 
	 * @param activity
	 *            the activity
	 * @param title
	 *            the title
	 * @return true, if successful
	 */
	private boolean hasShortcut(Activity activity, String title) {

		// Stays false unless a favorites row whose title equals the given title is found, or when
		// the query returns no cursor.
		boolean result = false;
		// 通过读取桌面设置权限找到启动器的ContentProvider
		final String uriStr = "content://"
				+ getAuthorityFromPermission(activity,
						"com.android.launcher.permission.READ_SETTINGS")
				+ "/favorites?notify=true";
		// The authority is the one found for the launcher's READ_SETTINGS permission, and
		// favorites is the table holding home screen shortcuts.
		final Uri CONTENT_URI = Uri.parse(uriStr);
		ContentResolver resolver = activity.getContentResolver();
		// Only the title filter matters here; moveToFirst returns true exactly when at least one
		// row matched.
		final Cursor c = resolver.query(CONTENT_URI,
				new String[] { "title", "iconResource" }, "title=?",
				new String[] { title }, null);
		if (c != null) {
			result = c.moveToFirst();
			c.close();
		}
		return result;
	}

	private String getAuthorityFromPermission(Context context,
			String permission) {
		if (permission == null)
			return null;
		// Scans every installed package's providers in the order returned; the first provider
		// whose read or write permission equals the given permission supplies the authority, and
		// null is returned if none does.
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

	/**
	 * 加载子界面
	 * 
	 * @param navigations
	 *            频道
	 */
	private void initFragment(ArrayList<NewsModel> navigations) {
		// titles and fragments stay parallel: index i of each describes the same channel.
		int len = navigations.size();
		String[] titles = new String[len];
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		for (int i = 0; i < len; i++) {
			NewsModel model = navigations.get(i);
			// currendId is lowercased in place, and the equals below is case sensitive. Example:
			// "AB12" becomes "ab12" and matches a channel with ModelOid "ab12" at index 2, so
			// tabid becomes 2. If several channels match, the last wins; if none match, tabid
			// keeps its earlier value.
			if (currendId != null && currendId.length() > 0) {
				currendId = currendId.toLowerCase();
				if (model.ModelOid.equals(currendId)) {
					tabid = i;
				}
			}
			titles[i] = model.ModelName;
			// 调查问卷：IsVote 为 "1" 或 "2"，其余为普通新闻
			if (TextUtils.equals("1", model.IsVote)) {
				// An IsVote of "1" or "2" picks one of the two survey fragments, keyed only by
				// ModelOid; any other value gives a NewsFragment that also receives the category
				// and model type.
				SurveyFragment surveyFragment = new SurveyFragment();
				surveyFragment.setArguments(SurveyFragment.getBundle(model.ModelOid));
				fragments.add(surveyFragment);
			} else if (TextUtils.equals("2", model.IsVote)) {
				SurveyFragment2 surveyFragment2 = new SurveyFragment2();
				surveyFragment2.setArguments(SurveyFragment2.getBundle(model.ModelOid));
				fragments.add(surveyFragment2);
			} else {
				NewsFragment newsFragment = new NewsFragment();
				newsFragment.setArguments(NewsFragment.getBundle(mCategory, model.ModelOid, model.ModelType));
				fragments.add(newsFragment);
			}
		}

		// The adapter gets its data first, then the indicator is told to redraw its labels, and
		// only then is the tab selected, so the index refers to pages that exist; ViewPager clamps
		// an out-of-range index into the page range.
		mNavigationAdapter.setData(titles, fragments);
		mSlideTab.notifyDataSetChanged();

		mFrameView.setCurrentItem(tabid);
	}

	/**
	 * 获取新闻Tab内容
	 * 
	 * @return 新闻Tab内容
	 */
	private ArrayList<NewsModel> getNewsTabContents(String modelType) {
		// The list depends on the login state from mBizGlobal and is requested with TYPE_SELECTED.
		return BizNews.getNewsModel(getActivity(), mBizGlobal.getIsLogin(), BizNews.TYPE_SELECTED, modelType);
	}

	/**
	 * 获取政务服务Tab内容
	 * 
	 * @param governmentCategory
	 *            政务担保方分类
	 * @return 获取政务服务Tab内容
	 */
	private ArrayList<NewsModel> getGovernmentTabContents(String governmentCategory) {
		// Called with mGovernmentOid, so the tabs follow the selected guarantor's category and the
		// login state.
		return BizZW.getNewsModel(getActivity(), governmentCategory, mBizGlobal.getIsLogin(), BizZW.TYPE_SELECTED);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the channel editor's result is handled. initView then rebuilds every tab from a
		// freshly fetched list, and the selection falls back on tabid unless currendId matches a
		// channel.
		switch (requestCode) {
		// 编辑频道
		case REQUEST_CODE_CHANNEL:
			// OK
			if (Activity.RESULT_OK == resultCode) {
				initView();
			}
			break;
		default:
			break;
		}
	}
}
