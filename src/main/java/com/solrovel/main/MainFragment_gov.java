/*
 * Shows either a news screen or a government screen, picked by the category argument, which
 * decides the visible action bar and the channel list that is loaded. onCreateView sets up the
 * action bar first, then initView loads the channel names into titles and a single index page into
 * the pager, and only after that builds the grid, because the grid adapter reads titles. Tapping a
 * grid cell opens MainFragment with these arguments plus the tapped position, and an OK result
 * from the channel picker rebuilds the pager page and the grid. In government mode a button adds a
 * launcher shortcut, after asking the launcher's favorites provider whether one with that label
 * already exists.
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
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.account.PersonalActivity;
import com.solrovel.adapter.CommonNavigationAdapter;
import com.solrovel.biz.BizNews;
import com.solrovel.biz.BizZW;
import com.solrovel.entity.NewsModel;
import com.solrovel.presenter.BasePresenterFragment;
import com.solrovel.ui.NewsChannelActivity;
import com.solrovel.view.SimpleToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainFragment_gov extends BasePresenterFragment {

	/**
	 * Argument keys that the getBundle factories write and initBundle reads back.
	 */
	public static final String EXTRA_CATEGORY = "category";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_GOVERNMENT_OID = "government_oid";
	public static final String EXTRA_GOVERNMENT_GUID_PATH = "government_guid_path";
	public static final String EXTRA_FROM_PAGE = "from_page";
	public static final int FROM_PAGE_OTHERS = 0;
	public static final int FROM_PAGE_GOVENMENT_ACTIVITY = 1;
	public static final String CATEGORY_NEWS = "2";
	public static final String CATEGORY_GOVERNMENT = "1";

	/**
	 * These defaults hold only when the fragment has no arguments at all, because initBundle
	 * overwrites every one of them otherwise.
	 */
	private String mCategory = CATEGORY_NEWS;
	private String mTitle = null;
	private String mGovernmentOid = null;
	private String mGovernmentGuidPath = null;
	private int mFromPage = FROM_PAGE_OTHERS;
	private ViewPager mFrameView = null;
	private CommonNavigationAdapter mNavigationAdapter = null;
	private View mNewsActionbarView = null;
	private View mGovernmentActionbarView = null;
	private ImageView mFilterView = null;
	private TextView mTitleView = null;
	private View mPersonalView = null;
	private View mShortcutView = null;
	/**
	 * Oid of the channel to preselect, which initFragment lowercases and turns into an index in
	 * tabid.
	 */
	private String currendId = "";
	private int tabid = 0;
	private ImageView mGuidView = null;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.bg_welcome).showImageForEmptyUri(R.drawable.bg_welcome)
			.showImageOnFail(R.drawable.bg_welcome).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.build();
	private final static int REQUEST_CODE_CHANNEL = 10001;
	/**
	 * Channel names filled by initFragment and shown by the grid adapters.
	 */
	String[] titles;
	private GridView gridView;

	public static Bundle getBundle(String category, String title) {
		Bundle args = new Bundle();
		args.putString(EXTRA_CATEGORY, category);
		args.putString(EXTRA_TITLE, title);

		return args;
	}

	/**
	 * fromPage should be FROM_PAGE_OTHERS or FROM_PAGE_GOVENMENT_ACTIVITY, and initActionbar uses
	 * it to set up the government filter button.
	 */
	public static Bundle getBundle(String category, String title, String governmentOid, String governmentGuidPath,
			int fromPage) {
		Bundle args = new Bundle();
		args.putString(EXTRA_CATEGORY, category);
		args.putString(EXTRA_TITLE, title);
		args.putString(EXTRA_GOVERNMENT_OID, governmentOid);
		args.putString(EXTRA_GOVERNMENT_GUID_PATH, governmentGuidPath);
		args.putInt(EXTRA_FROM_PAGE, fromPage);

		return args;
	}

	@Override
	protected void initBundle() {
		// A key that is absent reads as a null string, or as 0 for the page, and 0 equals
		// FROM_PAGE_OTHERS. A missing category becomes null, and then neither mode branch in
		// initActionbar or initView runs.
		Bundle args = getArguments();
		if (args != null) {
			mCategory = args.getString(EXTRA_CATEGORY);
			mTitle = args.getString(EXTRA_TITLE);
			mGovernmentOid = args.getString(EXTRA_GOVERNMENT_OID);
			mGovernmentGuidPath = args.getString(EXTRA_GOVERNMENT_GUID_PATH);
			mFromPage = args.getInt(EXTRA_FROM_PAGE);
			// Neither getBundle overload writes "currentID", so this value is only present when
			// the caller adds it to the bundle.
			currendId = args.getString("currentID");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.main_fragment_gov, container, false);
		initActionbar(contentView);
		mFrameView = (ViewPager) contentView.findViewById(R.id.vp_main_frame);
		mNavigationAdapter = new CommonNavigationAdapter(getChildFragmentManager());
		mFrameView.setAdapter(mNavigationAdapter);
		mGuidView = (ImageView) contentView.findViewById(R.id.iv_news_government_guid);

		// This fills titles, which the grid adapter below reads, so it must run first. Its
		// government branch needs mGuidView, which is looked up just above.
		initView();
		gridView = (GridView) contentView.findViewById(R.id.tab_main_indicator_g);
		gridView.setAdapter(new gridadapter(inflater, titles));
		gridView.setOnItemClickListener(mTabItemClickListener);

		return contentView;
	}

	private void goToNextFragment(Bundle bundle) {

		MainFragment mainFragment = new MainFragment();

		// This is the fragment manager that holds this fragment, so MainFragment replaces the
		// container showing this screen. The back-stack entry lets Back return here.
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		mainFragment.setArguments(bundle);
		ft.replace(R.id.fl_fragment_container, mainFragment);
		ft.addToBackStack(null);
		ft.commit();

	}

	@Override

	public void onViewCreated(View view, Bundle savedInstanceState) {

		// Returning true consumes every touch on the root view, so taps are not delivered to views
		// layered beneath this fragment.
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		super.onViewCreated(view, savedInstanceState);

	}

	private void initView() {
		if (TextUtils.equals(mCategory, CATEGORY_NEWS)) {
			initFragment(getNewsTabContents());
		} else if (TextUtils.equals(mCategory, CATEGORY_GOVERNMENT)) {
			mGuidView.setVisibility(View.GONE);

			initFragment(getGovernmentTabContents(mGovernmentOid));
		}
	}

	private void initActionbar(View parentView) {
		if (TextUtils.equals(mCategory, CATEGORY_NEWS)) {
			mNewsActionbarView = parentView.findViewById(R.id.actionbar_news);
			mGovernmentActionbarView = parentView.findViewById(R.id.actionbar_government);
			mNewsActionbarView.setVisibility(View.VISIBLE);
			mGovernmentActionbarView.setVisibility(View.GONE);

			mFilterView = (ImageView) parentView.findViewById(R.id.iv_actionbar_news_filter);
			mTitleView = (TextView) parentView.findViewById(R.id.tv_actionbar_news_title);
			mPersonalView = parentView.findViewById(R.id.iv_actionbar_news_personal);

			mTitleView.setText(mTitle);
			mFilterView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The picker's result comes back to onActivityResult under
					// REQUEST_CODE_CHANNEL.
					startActivityForResult(mFragment, NewsChannelActivity.class, null, REQUEST_CODE_CHANNEL);
				}
			});
			mPersonalView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(mFragment, PersonalActivity.class, null);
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

			// Outside the government activity the button also gets a listener that pops this
			// fragment's back stack.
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
					// The label is the title plus a fixed suffix. Both the existence check and
					// createShortcut use that same label, so a later tap finds the shortcut and
					// only shows the toast.
					if (!hasShortcut(getActivity(), mTitle + "党建")) {
						createShortcut(mTitle + "党建", mGovernmentOid, mGovernmentGuidPath);
						SimpleToast.showToast(getActivity(), getString(R.string.shortcut_created));
					} else {
						SimpleToast.showToast(getActivity(), getString(R.string.shortcut_already_created));
					}
				}
			});
		}
	}

	private void createShortcut(String title, String oid, String guidPath) {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

		// Because "duplicate" is true, the hasShortcut check done before this call is what stops
		// repeat taps from asking for another copy.
		shortcut.putExtra("duplicate", true);

		Intent shortcutIntent = new Intent("com.zgy.action.GOVERNMENT_SHORTCUT");
		// The launched intent carries title, oid and guidPath through the bundle built by
		// GovernmentActivity.getBundle.
		shortcutIntent.putExtras(GovernmentActivity.getBundle(title, oid, guidPath));

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);

		// The icon is loaded synchronously from guidPath (the app icon when that load fails) and
		// scaled to a fixed 142 by 142 pixels before it is put in the broadcast.
		Bitmap iconResource = mImageLoader.loadImageSync(guidPath);
		if (iconResource == null) {
			iconResource = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
		}

		iconResource = Bitmap.createScaledBitmap(iconResource, 142, 142, true);

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconResource);

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

		getActivity().sendBroadcast(shortcut);
	}

	/**
	 * Downloads and decodes an image on the calling thread. Any exception is caught and printed,
	 * and the method then returns null.
	 */
	public Bitmap getBitmap(String url) {
		Bitmap bm = null;
		try {
			URL aURL = new URL(url);
			URLConnection conn = aURL.openConnection();
			HttpURLConnection http = (HttpURLConnection) conn;
			int length = http.getContentLength();

			conn.connect();
			// 获得图像的输入流
			InputStream is = conn.getInputStream();
			// The buffer size is the reported content length. When the server reports none the
			// length is -1, BufferedInputStream rejects it, and the catch makes the result null.
			BufferedInputStream bis = new BufferedInputStream(is, length);
			bm = BitmapFactory.decodeStream(bis);
			bis.close();
			is.close();// 关闭流
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}

	private boolean hasShortcut(Activity activity, String shortcutName) {
		boolean result = false;
		// The authority is whichever installed provider declares the launcher's settings
		// permission, as found by getAuthorityFromPermission.
		String url = "content://"
				+ getAuthorityFromPermission(activity, "com.android.launcher.permission.READ_SETTINGS")
				+ "/favorites?notify=true";
		ContentResolver resolver = activity.getContentResolver();
		// Only rows whose title exactly equals shortcutName match, and finding any one row makes
		// the result true.
		Cursor cursor = resolver.query(Uri.parse(url), new String[] { "title", "iconResource" }, "title=?", new String[] { shortcutName }, null);

		if (cursor != null && cursor.moveToFirst()) {
			result = true;
		}
		// The cursor is closed whether or not a row matched.
		if (cursor != null) {
			cursor.close();
		}

		return result;
	}

	private String getAuthorityFromPermission(Context context, String permission) {
		if (permission == null)
			return null;
		// Walks each installed package's providers in order and returns the authority of the first
		// one whose read or write permission equals the given permission. It returns null when no
		// provider matches.
		List<PackageInfo> packInfos = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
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
		int size = navigations.size();
		titles = new String[size];
		ArrayList<android.support.v4.app.Fragment> fragments = new ArrayList<android.support.v4.app.Fragment>();

		for (int i = 0; i < size; i++) {
			NewsModel model = navigations.get(i);
			// For example, a currendId of "ABC" becomes "abc", and if the model at index 2 has
			// ModelOid "abc", tabid becomes 2. A later match would overwrite it.
			if (currendId != null && currendId.length() > 0) {
				currendId = currendId.toLowerCase();
				if (model.ModelOid.equals(currendId)) {
					tabid = i;
				}
			}
			titles[i] = model.ModelName;
		}
		// Whatever the number of channels, the pager gets exactly one page, a ZWIndexFragment
		// given the category and government oid. The category string is used as that page's title.
		ZWIndexFragment fragment = new ZWIndexFragment();
		Bundle bundle = new Bundle();
		bundle.putString("category", mCategory);
		bundle.putString("mGovernmentOid", mGovernmentOid);
		fragment.setArguments(bundle);

		fragments.add(fragment);

		String[] pageTitles = { mCategory };
		mNavigationAdapter.setData(pageTitles, fragments);
	}

	/**
	 * Grid adapter for the channel names. Each cell shows the name's first character in a round
	 * badge, with the full name beside it.
	 */
	public class gridadapter extends BaseAdapter {

		private String[] g_titles;
		private LayoutInflater inflater;

		private int[] text_background = { R.drawable.circular_text_background_1,
				R.drawable.circular_text_background_2, R.drawable.circular_text_background_3 };

		public gridadapter(LayoutInflater inflater, String[] titles) {
			g_titles = titles;
			this.inflater = inflater;
		}

		@Override
		public int getCount() {

			return g_titles.length;
		}

		@Override
		public Object getItem(int position) {
			return g_titles[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// A recycled cell keeps its ViewHolder in the tag, so findViewById runs only when a
			// cell is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.tab_main_indicator_item, null);
				holder.tv_h = (TextView) convertView.findViewById(R.id.tv_h);
				holder.tv = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The title must be non-null and non-empty. For example, "Notices" gives the badge
			// "N".
			String s_h = g_titles[position].toString().substring(0, 1);
			holder.tv_h.setText(s_h);

			// Math.random() returns a value in [0, 1), so r is 0, 1 or 2. A new value is picked on
			// every bind, so a cell's badge background can change when it is redrawn.
			int r = (int) (Math.random() * text_background.length);
			holder.tv_h.setBackgroundResource(text_background[r]);

			holder.tv.setText(g_titles[position]);
			return convertView;
		}

		private class ViewHolder {
			TextView tv_h;
			TextView tv;
		}

	}

	/**
	 * Builds an equivalent SimpleAdapter from titles, so titles must already be set. A null name
	 * is replaced by a fixed placeholder, and "text_h" and "text" map to tv_h and tv.
	 */
	public SimpleAdapter getGridviewAdapter() {

		List<Map<String, Object>> data_list = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < titles.length; i++) {

			Map<String, Object> map = new HashMap<String, Object>();
			String str = titles[i];
			if (str == null) {
				str = "未知";
			}
			String s_h = str.toString().substring(0, 1);

			map.put("text_h", s_h);
			map.put("text", str);

			data_list.add(map);
		}
		String[] from = { "text_h", "text" };
		int[] to = { R.id.tv_h, R.id.tv };
		return new SimpleAdapter(getActivity(), data_list, R.layout.tab_main_indicator_item,
				from, to);
	}

	private ArrayList<NewsModel> getNewsTabContents() {

		// Loads the selected channels for the current login state, passing CATEGORY_GOVERNMENT as
		// the last argument.
		return BizNews.getNewsModel(getActivity(), mBizGlobal.getIsLogin(), BizNews.TYPE_SELECTED, CATEGORY_GOVERNMENT);
	}

	/**
	 * Returns the selected channels of the given government category.
	 */
	private ArrayList<NewsModel> getGovernmentTabContents(String governmentCategory) {
		// Same kind of lookup as the news case, but keyed by the government oid from the
		// arguments.
		return BizZW.getNewsModel(getActivity(), governmentCategory, mBizGlobal.getIsLogin(), BizZW.TYPE_SELECTED);
	}

	private final AdapterView.OnItemClickListener mTabItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The tapped position is written into this fragment's own arguments under "item", and
			// that same bundle is handed on. So MainFragment also receives the category, title and
			// the other values, and "item" stays in these arguments afterwards.
			Bundle bundle = getArguments();
			bundle.putInt("item", position);
			goToNextFragment(bundle);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_CHANNEL:
			if (resultCode == Activity.RESULT_OK) {
				// After the channel picker returns OK the selected channels may have changed.
				// initView rebuilds titles and the pager page, and a new grid adapter is then set
				// with the new titles.
				initView();
				gridView.setAdapter(new gridadapter(mInflater, titles));
			}
			break;

		default:
			break;
		}
	}
}
