/*
 * Settings screen. Two switches save "1" or "0" for showing pictures and for receiving messages,
 * then reload the system config into the global object so other code sees the change. Tapping the
 * cache row clears the image loader's memory and disk caches and redisplays the size. Tapping the
 * update row fetches version info, decrypts it and compares it with the installed app number. When
 * the server's build is newer, it offers to start UpdateService with the package URL.
 */
package com.solrovel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solrovel.biz.BizSystem;
import com.solrovel.biz.BizUser;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.connection.ResponseFailure;
import com.solrovel.connection.SymmetricMethod;
import com.solrovel.controls.SwitchButton;
import com.solrovel.entity.SystemConfigEntity;
import com.solrovel.entity.VersionInfo;
import com.solrovel.helper.DialogTool;
import com.solrovel.helper.JsonHelper;
import com.solrovel.helper.ResultEntity;
import com.solrovel.helper.UpdateService;
import com.solrovel.presenter.BasePresenterActivity;
import com.solrovel.view.SimpleToast;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 系统设置：是否显示图片、是否接收消息、清除缓存、检查更新。
 */
public class SystemSetActivity extends BasePresenterActivity {

	private TextView txtCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.syssetlayout);

		// Read once, only to set the switches' initial positions.
		SystemConfigEntity config = mBizGlobal.getSystemConfig();
		// 两个开关：显示图片、接收消息，改后重读系统配置
		CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					if (buttonView.getId() == R.id.switchButton1) {
						BizSystem.SetSystemisShowPic(mActivity, isChecked ? "1" : "0");
					} else {
						BizSystem.SetSystemisReceiveMsg(mActivity, isChecked ? "1" : "0");
					}
					// Reloads the saved settings into the global config. RootTimerService reads
					// ReceiveMsg from there, so without this a change would not reach it.
					mBizGlobal.setSystemConfig(new BizSystem().GetSystemConfig(mActivity));
				} catch (Exception e) {
					// A save failure only shows the exception message; the switch stays at its new
					// position.
					SimpleToast.showToast(mActivity, e.getMessage());
				}
			}
		};
		SwitchButton showPic = (SwitchButton) findViewById(R.id.switchButton1);
		// On only when the stored value is exactly "1".
		showPic.setChecked("1".equals(config.IsShowPic));
		// The listener is attached after setChecked, so setting the initial state cannot trigger a
		// save.
		showPic.setOnCheckedChangeListener(switchListener);
		SwitchButton receiveMsg = (SwitchButton) findViewById(R.id.switchButton2);
		receiveMsg.setChecked("1".equals(config.ReceiveMsg));
		receiveMsg.setOnCheckedChangeListener(switchListener);

		txtCache = (TextView) findViewById(R.id.txt_Cache);
		showCacheSize();
		findViewById(R.id.RelativeLayout01).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both caches are cleared before the size is measured again, so the label shows
				// what is left on disk.
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().clearDiskCache();
				showCacheSize();
				SimpleToast.showToast(mActivity, "缓存已清除");
			}
		});
		findViewById(R.id.RelativeLayout02).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkVersion();
			}
		});
	}

	// 图片缓存的大小
	private void showCacheSize() {
		long size = 0;
		// listFiles returns null when the directory does not exist, which is counted as 0. Only
		// top-level files are summed.
		File[] files = ImageLoader.getInstance().getDiskCache().getDirectory().listFiles();
		if (files != null) {
			for (File file : files) {
				size += file.length();
			}
		}
		// Bytes are shown as megabytes with two decimals; for example 3145728 bytes / 1024 / 1024
		// = 3.00, shown as "3.00M".
		txtCache.setText(String.format("%.2fM", size / 1024f / 1024f));
	}

	// 检查新版本（1/10007）
	private void checkVersion() {
		mConnectHelper.requestData(BizUser.GetVersionCmd(mActivity), new ResponseCallback() {
			@Override
			public void onSuccess(String body) {
				try {
					ResultEntity entity = mConnectHelper.getData(body, ResultEntity.class);
					// ResultStr holds encrypted JSON, which is decrypted and then parsed into
					// VersionInfo.
					final VersionInfo v = JsonHelper.parseObject(SymmetricMethod.decryptString(entity.ResultStr), VersionInfo.class);
					// Up to date when the server's versionCode is not greater than the installed
					// number, or when there is no package path. Installed 12 with server 12 shows
					// the toast; server 13 with a path opens the dialog.
					if (v.versionCode <= mBizGlobal.getAppNo() || TextUtils.isEmpty(v.apkPath)) {
						SimpleToast.showToast(mActivity, "已是最新版本");
						return;
					}
					// "||" in the description marks line breaks and becomes CRLF.
					AlertDialog ad = DialogTool.CreateAlterDialog(mActivity, v.verionDesc.replace("||", "\r\n"),
							getString(R.string.app_name) + "版本升级(" + v.versionName + ")", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Intent updateIntent = new Intent(mActivity, UpdateService.class);
									// UpdateService reads the download URL from this "DownFileUrl"
									// extra.
									updateIntent.putExtra("DownFileUrl", v.apkPath);
									startService(updateIntent);
									dialog.dismiss();
								}
							}, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}, "立即更新", "以后再说");
					ad.show();
				} catch (Exception e) {
					SimpleToast.showToast(mActivity, e.getMessage());
				}
			}

			@Override
			public void onFailure(ResponseFailure failure) {
				SimpleToast.showToast(mActivity, failure.getFailureDesc());
			}
		});
	}
}
