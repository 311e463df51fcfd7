/*
 * Shows the splash screen and, when a network is available, runs a background task that loads
 * system config, uploads device details and gets back a token plus optional update info. The
 * task's onPreExecute fills the shared BizGlobal application object, doInBackground reads it and
 * adds device data, and onPostExecute chooses between an update dialog and going straight on. Each
 * successful path ends in OpenMainFrm, which waits until the splash has been shown for at least
 * one second and then opens either the ad pictures screen or MainActivity. The root timer service
 * is started alongside the task when it is not already running.
 */
package com.zaldanex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.solrovel.main.MainActivity;
import com.solrovel.RootTimerService;
import com.solrovel.ShowPicsActivity;
import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizSystem;
import com.solrovel.biz.BizUser;
import com.solrovel.entity.VersionInfo;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.DialogTool;
import com.solrovel.helper.FileHelper;
import com.solrovel.helper.InternetHelper;
import com.solrovel.helper.JsonHelper;
import com.solrovel.helper.RealResultEntity;
import com.solrovel.connection.SymmetricMethod;
import com.solrovel.helper.UpdateService;
import com.chinaMobile.MobileAgent;

import java.io.File;
import java.util.List;

/**
 * 启动窗口
 */
public class SplashActivity extends Activity {
 // 延迟1秒
	private final int SPLASH_DISPLAY_LENGHT = 1000;
	/**
	 * Application object cast to BizGlobal; it is assigned in onPreExecute, which runs before
	 * doInBackground, so the background step can read it.
	 */
	private BizGlobal bizglobal;

	/**
	 * Time when onCreate set the layout; OpenMainFrm measures the minimum splash time from it.
	 */
	private long mStartTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		// Taken before the network check and task start, so the one-second minimum counts from
		// when the layout is shown.
		mStartTime = System.currentTimeMillis();

		// With no network only a toast appears; no task starts and nothing moves past the splash
		// screen.
		if (!InternetHelper.isNetworkConnected(this)) {
			Toast.makeText(this, "网络无法连接，请检查", Toast.LENGTH_LONG)
					.show();
		  

		} else {
			try {
				// execute runs onPreExecute on this thread before returning; the rest of the task
				// continues in the background and comes back through onPostExecute.
				new MyTask().execute("");
				// 获取设备信息
				if (!CmdHelper.isServiceRunning(this)) {// 判断服务是否启动
					// 启动系统设备信息的检测服务
					Intent rfIntent = new Intent(SplashActivity.this,
							RootTimerService.class);
					rfIntent.setAction("com.solrovel.RootTimerService");
					rfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startService(rfIntent); // 启动服务
				}
 
			} catch (Exception err) {
				Toast.makeText(this, err.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
	
	/**
	 * 打开首页
	 */
	private void OpenMainFrm(){
			// The ad picture list is read before the wait; a non-empty list sends the user to
			// ShowPicsActivity instead of MainActivity.
			List<String> ls= BizSystem.GetADPics(SplashActivity.this);
			// 等待启动页至少显示 SPLASH_DISPLAY_LENGHT 毫秒
			while(true){
				// Polls every 50 ms until at least 1000 ms have passed since mStartTime; for
				// example, if called 300 ms after onCreate it sleeps about 14 times (700 ms). An
				// interrupt ends the wait early.
				try {
					if (System.currentTimeMillis() - mStartTime >= SPLASH_DISPLAY_LENGHT)
	                    break;
					Thread.sleep(50);
				} catch (InterruptedException e) {
					break;
				}
			}
			if(ls.size()>0){//显示广告
				Intent adIntent=new Intent(SplashActivity.this, ShowPicsActivity.class);
				startActivity(adIntent);	
			}else{
				Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
				startActivity(mainIntent);
			}  
		    // Finishing removes the splash, so Back from the next screen does not return to it.
		    SplashActivity.this.finish();		 
	}

	/**
	 * 异步调用相关信息的获取
	 *
	 */
	private class MyTask extends AsyncTask<String, Integer, RealResultEntity> {

		@Override
		protected void onPreExecute() {
	        MobileAgent.init(SplashActivity.this, "YOUR_MOBILE_AGENT_APP_ID", "MM000001");
	       
			// 系统要保存信息的本地缓存文件夹
			File fpath = new File(FileHelper.GetSavedCachePath());
			// Creates the cache folder only when it is missing; mkdir makes a single directory
			// level.
			if (!fpath.exists()) {
				fpath.mkdir();
			}

			bizglobal = (BizGlobal) getApplicationContext();
			bizglobal.setFromInfo("Frame");

			try {
				// The config is loaded, the area token is written, and then the config is loaded
				// again, so bizglobal holds the copy read after the token was set.
				bizglobal.setSystemConfig(new BizSystem()
						.GetSystemConfig(SplashActivity.this)); 
				
				// 设置区域标识后重新加载系统配置
				BizSystem.SetSystemAreaToken("YOUR_AREA_TOKEN",SplashActivity.this);
				bizglobal.setSystemConfig(new BizSystem()
				.GetSystemConfig(SplashActivity.this)); 						
				
				//获取登录信息
				bizglobal.getIsLogin(); 
 
			} catch (Exception e) {
				// Any failure here is only printed; the task still goes on to doInBackground.
				e.printStackTrace();
			}
		}

		@Override
		protected RealResultEntity doInBackground(String... params) {
			RealResultEntity entity = null;
			try {

				// Device identifiers come from TelephonyManager; the IMEI also becomes the client
				// id below.
				TelephonyManager telephonemanage = (TelephonyManager) getWindow()
						.getContext().getSystemService(
								Context.TELEPHONY_SERVICE);
				bizglobal.setMachineIMEI(telephonemanage.getDeviceId());
				// 获取app版本号
				bizglobal.setAppVervionCode(CmdHelper.getAppVersionName(SplashActivity.this));
				// 升级版本号
				bizglobal.setAppNo(CmdHelper.getAppVersionNo(SplashActivity.this));

			
				bizglobal.setClienId(bizglobal.getMachineIMEI());
				//上传用户设备信息,返回对应的版本信息和对应的tonken
				CmdEntity responseStr = BizUser.PostMachineId(bizglobal.getMachineIMEI(), Build.VERSION.SDK,
						Build.VERSION.RELEASE, "android",
						Build.MODEL, bizglobal.getAppVervionCode(),
						telephonemanage.getNetworkOperatorName(),
						telephonemanage.getSimOperatorName()
						, telephonemanage.getSimSerialNumber(), bizglobal.getAppNo(), SplashActivity.this);

				// GetResult turns the server response into a RealResultEntity, and its TokenId is
				// stored on bizglobal.
				entity = CmdHelper.GetResult(responseStr, SplashActivity.this);
				bizglobal.setTokenId(entity.resultEntity.TokenId);
			} catch (Exception e) {
				Log.i("error1", String.valueOf(e.getMessage()));
				// Any exception gives null, which onPostExecute reports as a connection problem.
				entity = null;
			}
			return entity;
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
		}

		@Override
		protected void onPostExecute(final RealResultEntity result) {
			try {
				if (result != null) {
					//无错误提示
					if (result.resultEntity.ResultStr.equals("")){
						// An empty ResultStr carries no update info, so the main screen opens
						// directly.
						OpenMainFrm();
						return;
					}

					bizglobal = (BizGlobal) getApplicationContext();

					// 形成终端程序升级实体
					final VersionInfo v = JsonHelper
							.parseObject(	SymmetricMethod.decryptString(result.resultEntity.ResultStr),
									VersionInfo.class);
					
					// 判断当前程序与服务器上的程序版本号
					if (v.versionCode > bizglobal.getAppNo()) {
						// An update is offered only when the server's versionCode is strictly
						// greater than the local one: 12 against 11 shows this dialog, while 11
						// against 11 goes straight on. Each "||" in the description becomes a line
						// break, and both buttons end in OpenMainFrm.
						AlertDialog dialog = DialogTool.CreateAlterDialog(
								SplashActivity.this,
								v.verionDesc.replace("||", "\r\n"),
								"掌门户版本升级(" + v.versionName + ")",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent updateIntent = new Intent(
												SplashActivity.this,
												UpdateService.class);
										// The update service receives the APK path from the
										// decrypted VersionInfo under the DownFileUrl key.
										updateIntent.putExtra("DownFileUrl",
												v.apkPath);
										// 启动更新服务
										SplashActivity.this
												.startService(updateIntent);
										dialog.dismiss();
										//打开首页
										OpenMainFrm();
									}
								},
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										//打开首页
										OpenMainFrm();
									}
								}, "立即更新", "以后再说");
						dialog.show();						
					} else {
						//打开首页
						OpenMainFrm();
					}

				} else {
					// With a null result the toast is shown and the splash stays, since no
					// navigation happens.
					Toast.makeText(SplashActivity.this, "网络无法连接，请检查！",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				// Decrypt or parse failures also end up here and keep the user on the splash
				// screen.
				Toast.makeText(SplashActivity.this, "网络无法连接，请检查.",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onCancelled() {

		}
	}
}
