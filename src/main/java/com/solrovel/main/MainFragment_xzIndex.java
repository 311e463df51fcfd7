/*
 * Builds an index page for one government section: an action bar titled from the arguments, up to
 * five tab slots named after the models BizZW returns for the government oid, a ViewPager holding
 * a single XZIndexFragment, and three image views filled from a news request. initBundle reads the
 * arguments first. onCreateView then wires the action bar, the slots, the pager and the image
 * list, and only then calls initView, which builds the pager page and starts the request. Tapping
 * a slot pushes a MainFragment carrying the slot index, and tapping an image opens
 * NewsNormalActivity for the matching news entry. An OK channel result rebuilds the page.
 */
package com.solrovel.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import com.solrovel.biz.BizUser;
import com.solrovel.biz.BizZW;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.connection.ResponseFailure;
import com.solrovel.entity.NewsEntity;
import com.solrovel.entity.NewsModel;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.ResultEntity;
import com.solrovel.connection.SymmetricMethod;
import com.solrovel.presenter.BasePresenterFragment;
import com.solrovel.utils.Tools;
import com.solrovel.view.SimpleToast;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainFragment_xzIndex extends BasePresenterFragment {

	public static final String CATEGORY_NEWS ="2";
	public static final String CATEGORY_GOVERNMENT ="1";
	public static final String EXTRA_CATEGORY ="category";
	public static final String EXTRA_TITLE ="title";
	public static final String EXTRA_FROM_PAGE ="from_page";

	public static final String EXTRA_GOVERNMENT_OID ="government_oid";
	public static final String EXTRA_GOVERNMENT_GUID_PATH ="government_guid_path";

	/**
	 * Stored under EXTRA_FROM_PAGE; a bundle without that key reads back as 0, which is
	 * FROM_PAGE_OTHERS.
	 */
	public static final int FROM_PAGE_OTHERS = 0;
	public static final int FROM_PAGE_GOVENMENT_ACTIVITY = 1;

	private static final int REQUEST_CODE_CHANNEL = 10001;

	/**
	 * Starts as CATEGORY_NEWS, but initBundle overwrites it with the argument value, which is null
	 * if the key is absent.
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
	 * Model oid to preselect, read from the "currentID" argument; initFragment lowers it and
	 * stores the matching model's index in tabid.
	 */
	private String currendId = "";
	private int tabid = 0 ;

	private ImageView mGuidView = null;

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.bg_welcome)
			.showImageForEmptyUri(R.drawable.bg_welcome)
			.showImageOnFail(R.drawable.bg_welcome)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.build();
	/**
	 * Short form that sets only category and title, so initBundle later reads the government oid
	 * and guid path as null and from-page as 0.
	 */
	public static Bundle getBundle(String category, String title) {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_CATEGORY, category);
		bundle.putString(EXTRA_TITLE, title);
		return bundle;
	}

	public static Bundle getBundle(String category, String title, String governmentOid, String governmentGuidPath, int fromPage) {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_CATEGORY, category);
		bundle.putString(EXTRA_TITLE, title);
		bundle.putString(EXTRA_GOVERNMENT_OID, governmentOid);
		bundle.putString(EXTRA_GOVERNMENT_GUID_PATH, governmentGuidPath);
		bundle.putInt(EXTRA_FROM_PAGE, fromPage);
		return bundle;
	}

	/**
	 * Each key is read even when absent, so missing strings become null and a missing from-page
	 * becomes 0. Neither getBundle writes "currentID" or "columnOid", so the caller must add them.
	 */
	@Override
	protected void initBundle() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			mCategory = bundle.getString(EXTRA_CATEGORY);
			mTitle = bundle.getString(EXTRA_TITLE);
			mGovernmentOid = bundle.getString(EXTRA_GOVERNMENT_OID);
			mGovernmentGuidPath = bundle.getString(EXTRA_GOVERNMENT_GUID_PATH);
			mFromPage = bundle.getInt(EXTRA_FROM_PAGE);
			currendId = bundle.getString("currentID");
			mColumnOid = bundle.getString("columnOid") ;
		}
	}


	/**
	 * Replaces fl_fragment_container's content with a new MainFragment and adds the step to the
	 * back stack, so Back returns to this page.
	 */
	private void goToNextFragment(Bundle bundle){
		Fragment subFragment = new MainFragment();

		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		subFragment.setArguments(bundle);
		ft.replace(R.id.fl_fragment_container, subFragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Finds the tapped slot's index by matching the view id against ll_xzIndex; a tap on
	 * ll_xzIndex3 gives item 2, and an unmatched id falls back to 0. The index is written into
	 * this fragment's own arguments bundle, which is then passed on to the next fragment.
	 */
	private final View.OnClickListener mTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = 0;

			Bundle bundle = getArguments();
			for (int i = 0; i < ll_xzIndex.length; i++) {
				if (v.getId() == ll_xzIndex[i]) {
					position = i;
					break;
				}
			}
			bundle.putInt("item", position);
			goToNextFragment(bundle);
		}
	};

	/**
	 * Parallel arrays in which entry i of ll_xzIndex is the clickable slot and entry i of
	 * tv_xzIndex is its label, so this page shows at most five slots.
	 */
	int[] ll_xzIndex = {R.id.ll_xzIndex1 , R.id.ll_xzIndex2,
			R.id.ll_xzIndex3 , R.id.ll_xzIndex4 , R.id.ll_xzIndex5 };
	int[] tv_xzIndex = {R.id.tv_xzIndex1 , R.id.tv_xzIndex2,
			R.id.tv_xzIndex3 , R.id.tv_xzIndex4 , R.id.tv_xzIndex5 };
	/**
	 * Holds the latest news list. Image click handlers read this field at tap time, so they use
	 * whatever the most recent successful response stored.
	 */
	ArrayList<NewsEntity> dataN ;
	List<ImageView> list_imageview ;
	/**
	 * Image view ids in display order; news entry i is shown in the i-th view.
	 */
	int[] wc_xz_iv = {R.id.wcxz_iv_1 , R.id.wcxz_iv_2 , R.id.wcxz_iv_3 };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.wc_xiangzheng, container, false);

		initActionbar(view);
		for (int i = 0; i < ll_xzIndex.length; i++) {
			TextView mTextView = (TextView) view.findViewById(tv_xzIndex[i]);
			// Slot i takes the i-th model name; with fewer than five models the slots left over
			// are hidden.
			String [] data =  getTitles(getGovernmentTabContents(mGovernmentOid));
			if (i >= data.length) {
				view.findViewById(ll_xzIndex[i]).setVisibility(View.GONE);
				continue;
			}

			mTextView.setText(data[i]);

			view.findViewById(ll_xzIndex[i]).setOnClickListener(mTabClickListener);
		}
		// The adapter starts empty and is filled later by initFragment, which runs through
		// initView.
		mFrameView = (ViewPager) view.findViewById(R.id.vp_main_frame);
		mNavigationAdapter = new CommonNavigationAdapter(getChildFragmentManager());
		mFrameView.setAdapter(mNavigationAdapter);
		// This list must be filled before initView, because initView ends by starting the news
		// request whose response draws into these views.
		list_imageview = new ArrayList<ImageView>() ;
		for (int i=0; i<wc_xz_iv.length; i++)
		{
			ImageView iv = (ImageView) view.findViewById(wc_xz_iv[i]);
			list_imageview.add(iv);
		}
		initView();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Consume touches so they don't reach the fragment underneath
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Reloads the model list and rebuilds the pager page. After a channel result this replaces the
	 * adapter's data and requests the news again.
	 */
	private void initView(){

		ArrayList<NewsModel> navigations = getGovernmentTabContents(mGovernmentOid);
		initFragment(navigations);
	}

	/**
	 * Uses the news-style action bar here: the filter icon is hidden, the title comes from the
	 * arguments and the personal icon opens PersonalActivity.
	 */
	private void initActionbar(View parentView) {

		mNewsActionbarView = parentView.findViewById(R.id.actionbar_news);
		mNewsActionbarView.setVisibility(View.VISIBLE);
		mFilterView = (ImageView) parentView.findViewById(R.id.iv_actionbar_news_filter);
		mTitleView = (TextView) parentView.findViewById(R.id.tv_actionbar_news_title);
		mPersonalView = parentView.findViewById(R.id.iv_actionbar_news_personal);

		mFilterView.setVisibility(View.GONE);

		mTitleView.setText(mTitle);

		mPersonalView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BasePresenterFragment.startActivity(mFragment, PersonalActivity.class, null);
			}
		});
	}

	/**
	 * 获取系列新闻
	 */
	public void getNewsDeital(int mode) {

		// Only modes 0 and 3 count as loading. In those modes a failure shows no toast, while any
		// other mode shows the failure description as a toast.
		final boolean isShowLoading = mode == 0 || mode == 3;
		// Requests data for this government oid. The response carries an encrypted ResultList,
		// which decrypts to JSON holding a listNews array.
		CmdEntity mCmdEntity = BizUser.getVoteInfo2("1", mGovernmentOid);
		mConnectHelper.requestData(mCmdEntity, new ResponseCallback() {
					@Override
					public void onSuccess(String responseStr) {
						ResultEntity resultEntity = mConnectHelper.getData(responseStr, ResultEntity.class);
						// An empty ResultList leaves the images as they are. Decryption, JSON and
						// parse errors are caught below and only printed, so the images also keep
						// their previous content then.
						if (responseStr != null && !TextUtils.isEmpty(resultEntity.ResultList))
						{
							String decodeStr;
							try {
								decodeStr = SymmetricMethod.decryptString(resultEntity.ResultList);
								JSONObject jsonObj = new JSONObject(decodeStr);
								String listNews = jsonObj.optString("listNews","未知");
								dataN = mConnectHelper.getData(listNews, new TypeToken<ArrayList<NewsEntity>>(){}.getType());
								if (!Tools.isEmpty(dataN))
								{
									// Entry i is shown in image view i. Each view's click handler
									// finds its own index by scanning list_imageview for the
									// tapped view, so a tap on the second view opens dataN.get(1).
									for (int i=0; i<list_imageview.size(); i++)
									{
										NewsEntity obj = dataN.get(i);
										mImageLoader.displayImage(obj.NewsImgPath, list_imageview.get(i));
										list_imageview.get(i).setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												int n = 0;
												for (int j=0; j<list_imageview.size(); j++)
												{
													if (v.equals(list_imageview.get(j)))
													{
														n = j ;
													}
												}

												BasePresenterFragment.startActivity(mFragment, NewsNormalActivity.class, NewsNormalActivity.getBundle(mCategory, dataN.get(n)));
											}

										});
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(ResponseFailure responseFailure) {
						if(isShowLoading){
							if (responseFailure.getFailureType() == ResponseFailure.RESPONSE_FAILURE_NO_NET){

							}
						}else{
							SimpleToast.showToast(getActivity(), responseFailure.getFailureDesc());
						}
					}
				}
		);
	}

	private String mColumnOid = null;

	/**
	 * Returns one title per model in list order. An empty list gives an empty array, which makes
	 * onCreateView hide all five slots.
	 */
	private String[] getTitles(ArrayList<NewsModel> navigations) {
		int count = navigations.size();
		String[] titles = new String[count];
		for (int i = 0; i < count; i++) {
			NewsModel navigation = navigations.get(i);
			titles[i] = navigation.ModelName;
		}
		return titles;
	}

	/**
	 * Builds a single pager page: an XZIndexFragment given the category and government oid, titled
	 * with the category string itself.
	 */
	private void initFragment(ArrayList<NewsModel> navigations) {
		int count = navigations.size();
		String[] titles = new String[count];
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		for (int i = 0; i < count; i++) {
			NewsModel navigation = navigations.get(i);
			// currendId is lowered before the comparison but ModelOid is not. So a currentID of
			// "ABC" matches ModelOid "abc", while ModelOid "ABC" never matches.
			if(null!=currendId&&currendId.length()>0){
				currendId=currendId.toLowerCase();

				if(navigation.ModelOid.equals(currendId)){
					tabid= i;
				}
			}
			// After the loop this holds the last model's oid; an empty list leaves the value
			// initBundle set.
			mColumnOid = navigation.ModelOid;

			titles[i] = navigation.ModelName;
		}
		XZIndexFragment newsListFragment = new XZIndexFragment();
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_CATEGORY, mCategory);
		bundle.putString("mGovernmentOid", mGovernmentOid) ;

		newsListFragment.setArguments(bundle);
		fragments.add(newsListFragment);

		String[] pageTitles = {mCategory};
		mNavigationAdapter.setData(pageTitles, fragments);
		// Mode 0 counts as loading, so a failure of this request shows no toast.
		getNewsDeital(0);
	}

	private ArrayList<NewsModel> getNewsTabContents() {
		return BizNews.getNewsModel(getActivity(), mBizGlobal.getIsLogin(), BizNews.TYPE_SELECTED, "1");
	}

	/**
	 * Returns the models for the given government category, filtered by BizZW.TYPE_SELECTED and
	 * the current login state. Both the slot titles and the pager page are built from this list.
	 */
	private ArrayList<NewsModel> getGovernmentTabContents(String governmentCategory) {
		return BizZW.getNewsModel(getActivity(), governmentCategory, mBizGlobal.getIsLogin(), BizZW.TYPE_SELECTED);
	}

	/**
	 * Any other request code, or a result that is not OK, is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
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
