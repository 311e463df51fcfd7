/*
 * Hosts the app's bottom tab bar in a FragmentTabHost with four tabs: a news MainFragment,
 * GovernmentChannelFragment2, MainFragment_LZ and ManFragment_JQ. initBundle reads the starting
 * tab index from the launch extras, plus an optional TabOid that is passed on to the news tab.
 * onCreate builds the tabs, registers the push ID and posts device and version details to the
 * server. The encrypted reply is turned into VersionInfo, and a newer version code brings up an
 * upgrade dialog that can start UpdateService. A tab change listener recolours the labels and
 * icons to mark the current tab.
 */
package com.solrovel.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.biz.BizUser;
import com.solrovel.connection.ConnectHelper;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.connection.ResponseFailure;
import com.solrovel.entity.VersionInfo;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.DialogTool;
import com.solrovel.helper.JsonHelper;
import com.solrovel.helper.ResultEntity;
import com.solrovel.connection.SymmetricMethod;
import com.solrovel.helper.UpdateService;
import com.solrovel.presenter.BasePresenterActivity;
import com.solrovel.view.SimpleToast;

public class MainActivity extends BasePresenterActivity {
	/**
	 * Tab indices read from EXTRA_TAB_INDEX. initView adds tabs only for positions 0 to 3.
	 */
	public static final int TAB_NEWS = 0;
	public static final int TAB_GOVERNMENT = 1;
	public static final int TAB_XIANGZHENG = 2;
	public static final int TAB_CONVENIENCE = 3;
	public static final int TAB_SHOPPING = 4;
	public static final int TAB_TOUSHU = 5;
	public static final String URL_SHOPPING = ConnectHelper.NORMAL_NEW_SERVICE + "GyBuy.aspx";

	public static final String EXTRA_TAB_INDEX = "tabIndex";

	/**
	 * The tab selected at start; the tab change listener updates it.
	 */
	private int mTabIndex = 0;
	/**
	 * May be null after initBundle, because Bundle.getString returns null when the extra is
	 * missing.
	 */
	String TabOid ="";
	private FragmentTabHost mTabHost = null;

	/**
	 * Builds the extras that launch this activity on a given tab.
	 */
	public static Bundle getBundle(int tabIndex) {
		Bundle bundle = new Bundle();
		bundle.putInt(EXTRA_TAB_INDEX, tabIndex);
		return bundle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_activity);

		initView();
		
		// Push registration comes before the update check; both run after the tabs are built.
		CmdHelper.registerJPushId(this);
		requestUpdate();
	}

	@Override
	protected void initBundle() {
		Bundle bundle = getIntent().getExtras();
		// getInt returns 0 for a missing key, so a missing index opens tab 0. Index 4 leaves
		// mTabIndex unchanged, and an index above 4, such as TAB_TOUSHU (5), resets it to 0 and
		// also opens RebellionActivity.
		if (bundle != null) {
			// 只有四个页签：购物页签（4）没有，仍停在第一页
			if(bundle.getInt(EXTRA_TAB_INDEX)<TAB_SHOPPING)
				mTabIndex = bundle.getInt(EXTRA_TAB_INDEX);
			else if(bundle.getInt(EXTRA_TAB_INDEX)>TAB_SHOPPING) {
				mTabIndex =0;
				startActivity(mActivity, RebellionActivity.class, null);
			}
			
			TabOid = bundle.getString("TabOid");
		}
	}

	/**
	 * Sends machine IMEI, SDK level, OS release, model, app version code, operator names, SIM
	 * serial and app number through BizUser.PostMachineId. Any exception while building or sending
	 * is only printed.
	 */
	private void requestUpdate() {
        try {
            TelephonyManager telephonemanage = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            CmdEntity cmd = BizUser.PostMachineId(mBizGlobal.getMachineIMEI(),
                    Build.VERSION.SDK, Build.VERSION.RELEASE, "android", Build.MODEL, mBizGlobal
                            .getAppVervionCode(), telephonemanage.getNetworkOperatorName(),
                    telephonemanage.getSimOperatorName(), telephonemanage.getSimSerialNumber(), mBizGlobal
                            .getAppNo(), getApplicationContext());
            ConnectHelper.getInstance(getApplicationContext()).requestData(cmd, new ResponseCallback() {

                @Override
                public void onSuccess(String data) {
                    // A reply that cannot be parsed into a ResultEntity gives the no-result toast.
                    ResultEntity resultEntity = ConnectHelper.getInstance(getApplicationContext()).getData(data,
                            ResultEntity.class);
                    if (resultEntity != null) {
                        try {
                            // ResultStr is decrypted with SymmetricMethod and the plain text is
                            // parsed as VersionInfo JSON.
                            String result = SymmetricMethod.decryptString(resultEntity.ResultStr);
                            final VersionInfo v = JsonHelper.parseObject(result, VersionInfo.class);
                            // The dialog shows only for a strictly newer version: server 12
                            // against local 11 shows it, and 11 against 11 does not.
                            if (v.versionCode > mBizGlobal.getAppNo()) {
                                // Each "||" in the description becomes a line break, so every part
                                // shows on its own line. The title joins the app name and the new
                                // version name.
                                AlertDialog ad = DialogTool.CreateAlterDialog(MainActivity.this, v.verionDesc.replace("||", "\r\n"),
                                        getResources().getString(R.string.app_name)+"版本升级("+v.versionName+")", new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // The confirm button passes apkPath to UpdateService
                                                // under "DownFileUrl"; the other button only closes
                                                // the dialog.
                                                Intent updateIntent = new Intent(MainActivity.this, UpdateService.class);
                                                updateIntent.putExtra("DownFileUrl", v.apkPath);
                                                startService(updateIntent);
                                                dialog.dismiss();
                                            }
                                        }, new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dialog.dismiss();
                                            }
                                        }, "立即更新", "以后再说");

                                ad.show();
                            }

                        } catch (Exception e) {
                            // A decryption or parsing failure is shown to the user as its
                            // exception message.
                            e.printStackTrace();
                            SimpleToast.showToast(getApplicationContext(), e.getMessage());
                        }
                    } else {
                        SimpleToast.showToast(getApplicationContext(), getString(R.string.connection_error_no_result));
                    }
                }

                @Override
                public void onFailure(ResponseFailure failure) {
                    // An empty failure description falls back to the generic no-result message.
                    if (TextUtils.isEmpty(failure.getFailureDesc())) {
                        SimpleToast.showToast(getApplicationContext(), getString(R.string.connection_error_no_result));
                    } else {
                        SimpleToast.showToast(getApplicationContext(), failure.getFailureDesc());
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Left empty: this activity sets up no action bar of its own.
	 */
	@Override
	protected void initActionBar() {
	}

	@Override
	protected void initView() {
	
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// Binds the tab host to fl_main_container, where the selected tab's fragment is shown.
		mTabHost.setup(mActivity, getSupportFragmentManager(), R.id.fl_main_container);

		// These strings serve as both tab tags and labels.
		final String[] tabContents = getResources().getStringArray(R.array.main_tab_content);
		String tabContent = tabContents[0];

		TabHost.TabSpec tabSpec1 = mTabHost.newTabSpec(tabContent).setIndicator(getTabView(tabContent, 0,mTabIndex));
		Bundle bd =MainFragment.getBundle("2", getString(R.string.news));
		// TabOid reaches the news tab as "currentID" only when it is non-null and non-empty.
		if(TabOid!=null && TabOid.length() > 0){
			bd.putString("currentID", TabOid);
		}
		mTabHost.addTab(tabSpec1, MainFragment.class,bd);
		tabContent = tabContents[1];
		TabHost.TabSpec tabSpec2 = mTabHost.newTabSpec(tabContent).setIndicator(getTabView(tabContent, 1,mTabIndex));
		mTabHost.addTab(tabSpec2, GovernmentChannelFragment2.class, null);

		tabContent = tabContents[2];
		TabHost.TabSpec tabSpec3 = mTabHost.newTabSpec(tabContent).setIndicator(getTabView(tabContent, 2,mTabIndex));
		// The LZ tab starts with currentID "0".
		Bundle bdlz =MainFragment_LZ.getBundle("3", getString(R.string.lz));
		bdlz.putString("currentID", "0");
		mTabHost.addTab(tabSpec3, MainFragment_LZ.class, bdlz);

		tabContent = tabContents[3];
		TabHost.TabSpec tabSpec4 = mTabHost.newTabSpec(tabContent).setIndicator(getTabView(tabContent, 3,mTabIndex));
		// The JQ tab's bundle is built with MainFragment_LZ.getBundle, and it also starts with
		// currentID "0".
		Bundle bdjq =MainFragment_LZ.getBundle("4", getString(R.string.jq));
		bdjq.putString("currentID", "0");
		mTabHost.addTab(tabSpec4, ManFragment_JQ.class, bdjq);
		

		// Icons are indexed by tab position: tabIcons marks unselected tabs and tabIcons2 the
		// selected one.
		final int[] tabIcons = { R.drawable.news0,
				R.drawable.xiangzhen0,
				R.drawable.icon_three_gray,
				R.drawable.bianmin0,
				R.drawable.zhengwu0,
				R.drawable.main_tab_icon_shopping};
		final int[] tabIcons2 = { R.drawable.news2, R.drawable.xiangzhen2,
				R.drawable.icon_three_color, R.drawable.bianmin2,R.drawable.zhengwu2,R.drawable.main_tab_icon_shopping };

		// The starting tab is highlighted by hand here, because the change listener is registered
		// only afterwards and does not see this first selection.
		mTabHost.setCurrentTab(mTabIndex);
		View v1 = mTabHost.getTabWidget().getChildAt(mTabIndex);
		final TextView tv1 = (TextView) v1.findViewById(R.id.tv_main_tab_content);
		tv1.setTextColor(Color.RED);
		ImageView icon = (ImageView) v1.findViewById(R.id.iv_main_tab_icon);
		icon.setImageResource(tabIcons2[mTabIndex]);
		// On each change, the tab whose tag matches becomes the current index with red text and a
		// coloured icon; every other tab gets grey text and a grey icon.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String s) {
				for (int i = 0; i < 4; i++) {
					View view = mTabHost.getTabWidget().getChildAt(i);
					final TextView textView = (TextView) view.findViewById(R.id.tv_main_tab_content);
					ImageView icon = (ImageView) view.findViewById(R.id.iv_main_tab_icon);
					// tags are the same String instances passed to newTabSpec
					if (tabContents[i] == s) {
						mTabIndex = i;
						textView.setTextColor(Color.RED);

						icon.setImageResource(tabIcons2[i]);
					} else {
						textView.setTextColor(Color.GRAY);

						icon.setImageResource(tabIcons[i]);
					}

				}
			}
		});
	}

	/**
	 * Inflates one tab indicator with its label and the grey icon for its position.
	 */
	@SuppressLint("InflateParams")
	private View getTabView(String tabContent, int index,int infoindex) {
		final int[] tabIcons = { R.drawable.news0,
				R.drawable.xiangzhen0,
				R.drawable.icon_three_gray,
				R.drawable.bianmin0,
				R.drawable.zhengwu0,
				R.drawable.main_tab_icon_shopping, };

		// Inflated with no parent because the tab host attaches it later; this is what the lint
		// suppression above covers.
		View tabView = mInflater.inflate(R.layout.main_tab_item, null);

		TextView tabTextView = (TextView) tabView.findViewById(R.id.tv_main_tab_content);
		tabTextView.setText(tabContent);

		int tabIconResId = tabIcons[index];
		ImageView tabImageView = (ImageView) tabView.findViewById(R.id.iv_main_tab_icon);
		tabImageView.setImageResource(tabIconResId);

		return tabView;
	}
	
	
}
