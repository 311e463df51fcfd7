/*
 * Handles what WeChat sends back to this app after a login or share request. On creation the
 * launch intent goes to the WeChat SDK, which calls onReq or onResp here. A successful login
 * starts a worker thread that trades the returned code for an access token over HTTP GET, then
 * fetches the WeChat profile. Next it posts that profile to the app's own server through
 * ConnectHelper, decrypts the returned UserInfo and saves it, marking the user as logged in.
 * Finally it opens PersonalActivity. Denied, cancelled and other results show a toast and close
 * the activity.
 */
package com.zaldanex.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.solrovel.R;
import com.solrovel.account.PersonalActivity;
import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizSystem;
import com.solrovel.biz.BizUser;
import com.solrovel.connection.ConnectHelper;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.connection.ResponseFailure;
import com.solrovel.entity.GetAccessTokenResBody;
import com.solrovel.entity.GetWechatUserInfoResBody;
import com.solrovel.entity.UserInfo;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.InternetHelper;
import com.solrovel.helper.PostParam;
import com.solrovel.helper.ResultEntity;
import com.solrovel.connection.SymmetricMethod;
import com.solrovel.presenter.BasePresenterActivity;
import com.solrovel.utils.DialogUtils;
import com.solrovel.view.SimpleToast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

public class WXEntryActivity extends WechatHandlerActivity implements
		IWXAPIEventHandler {
	// 微信开放平台接口地址，可由系统属性 solrovel.wechat 指定
	private static final String WECHAT_API = System.getProperty("solrovel.wechat", "https://api.weixin.qq.com/");
	/**
	 * Holds this activity so that the anonymous callbacks below can use it as a Context.
	 */
	protected Activity mActivity = null;
	protected BizGlobal mBizGlobal = null;// 程序全局业务，存放一些系统公用的数据
	protected ConnectHelper mConnectHelper = null;// 网络连接
	protected DialogUtils mDialogUtils = null;// 进度条

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		// The cast only works if the application class is a BizGlobal; any other class throws
		// ClassCastException here.
		mBizGlobal = (BizGlobal) getApplicationContext();
		mConnectHelper = ConnectHelper.getInstance(getApplicationContext());// 网络连接
		mDialogUtils = new DialogUtils(mActivity);

		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		// The SDK reads the intent and reports the result through this handler's onReq or onResp.
		api.handleIntent(getIntent(), this);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls return it; this method does not pass it
		// to handleIntent.
		setIntent(intent);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(final BaseResp resp) {

		String result = null;
		// Only ERR_OK goes on to the network login; every other code ends with a toast and
		// finish().
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "操作被拒绝";
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			finish();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = "操作取消";
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			finish();
			break;
		case BaseResp.ErrCode.ERR_OK:

			// The token exchange and profile fetch are blocking HTTP calls, so they run off the
			// main thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					Gson gson = new Gson();
					// For an auth response, the SendAuth.Resp token field carries the code that
					// the token exchange needs.
					String resString = getAccessToken(((SendAuth.Resp) resp).token);
					// This is only a substring check on the raw text. A null body, or one without
					// the key, falls through to the failure toast below.
					if (resString != null && resString.contains("access_token")) {
						GetAccessTokenResBody accessTokenModel = gson.fromJson(
								resString, GetAccessTokenResBody.class);
						String userJson = getUserInfo(
								accessTokenModel.access_token,
								accessTokenModel.openid);
						if (userJson != null && userJson.contains("openid")) {
							GetWechatUserInfoResBody wechatModel = new Gson()
									.fromJson(userJson,
											GetWechatUserInfoResBody.class);
							// simulateLogin runs on this worker thread. The return skips the
							// failure toast, so the activity stays open until the server callback
							// finishes it.
							simulateLogin(wechatModel);
							return;
						}
					}
					// Toast 只能在主线程显示
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(mActivity, "登录失败，请重试！", Toast.LENGTH_LONG)
									.show();
							finish();
						}
					});
				}
			}).start();

			break;
		default:
			result = "操作返回";
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			finish();
			break;
		}

	}

	private void simulateLogin(GetWechatUserInfoResBody obj) {
		// 模拟登陆，登陆成功后重定向到个人中心页
		CmdEntity cmdEntity = BizUser.getCmdEntity(mBizGlobal, 19009);
		cmdEntity.ListParm.add(new PostParam("openId", obj.openid, "A01"));
		cmdEntity.ListParm.add(new PostParam("nickName", obj.nickname, "A01"));
		cmdEntity.ListParm.add(new PostParam("sex", obj.sex, "A01"));
		cmdEntity.ListParm
				.add(new PostParam("provience", obj.province, "A01"));
		cmdEntity.ListParm.add(new PostParam("city", obj.city, "A01"));
		cmdEntity.ListParm.add(new PostParam("country", obj.country, "A01"));
		cmdEntity.ListParm.add(new PostParam("headImageUrl", obj.headimgurl,
				"A01"));
		// The privilege list is sent as one JSON string; the TypeToken supplies the generic
		// ArrayList<String> type for serialisation.
		cmdEntity.ListParm.add(new PostParam("privilege", mConnectHelper
				.convertToJson(obj.privilege,
						new TypeToken<ArrayList<String>>() {
						}.getType()), "A01"));
		cmdEntity.ListParm.add(new PostParam("unionid", obj.unionid, "A01"));

		mConnectHelper.requestData(cmdEntity, new ResponseCallback() {

			@Override
			public void onSuccess(String response) {
				mDialogUtils.closeProgressDialog();
				// The server's ResultStr is encrypted and must be decrypted before it can be
				// parsed as UserInfo.
				ResultEntity rs = ConnectHelper.getInstance(mActivity).getData(
						response, ResultEntity.class);
				// If rs is null or ResultStr is empty, nothing is saved and no success toast
				// shows, but the code still goes to PersonalActivity.
				if (rs != null && !TextUtils.isEmpty(rs.ResultStr)) {
					try {
						UserInfo userInfo = mConnectHelper.getData(
								SymmetricMethod.decryptString(rs.ResultStr),
								UserInfo.class);
						// If decryption or parsing throws, the save is skipped, yet the success
						// toast below still shows.
						saveUserInfo(userInfo);
					} catch (Exception e) {
					}
					SimpleToast.showToast(getApplicationContext(),
							getString(R.string.login_success));
				}
				// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
				// PersonalActivity instance.
				BasePresenterActivity.startActivity(mActivity,
						PersonalActivity.class, null,
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
				finish();
			}

			@Override
			public void onFailure(ResponseFailure failureInfo) {
				SimpleToast.showToast(getApplicationContext(),
						failureInfo.getFailureDesc());
				mDialogUtils.closeProgressDialog();
			}

			@Override
			public void onCancel() {
			}
		});

	}

	// 保存用户信息
	private void saveUserInfo(UserInfo mUserInfo) {
		try {
			// Both flags are set to "1" on the object before it is saved, so the saved record
			// carries them.
			mUserInfo.IsCanSay = "1";
			mUserInfo.UserState = "1";
			BizUser.SaveUserInfo(mActivity, mUserInfo);
			BizSystem.SetUserReged(mActivity);
			BizSystem.SetAutoLog(mActivity, "1");

			// The system config is reloaded after saving, so the global state matches the new
			// login.
			mBizGlobal.setSystemConfig(new BizSystem().GetSystemConfig(mActivity));
			mBizGlobal.setUserOid(mUserInfo.UserId);
			mBizGlobal.setIsLogin(true);
		} catch (Exception ex) {
			SimpleToast.showToast(mActivity, ex.getMessage());
		}
	}

	/**
	 * 获取授权密钥
	 * 
	 * @param code
	 */
	private String getAccessToken(String code) {
		// The code is appended as it is, with no URL encoding, using the authorization_code grant.
		String url = WECHAT_API + "sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code="
				+ code + "&grant_type=authorization_code";
		return InternetHelper.httpGet(url);
	}

	/**
	 * 刷新密钥
	 * 
	 * @param grant_type
	 */
	private String getRefreshToken(String grant_type) {
		String url = WECHAT_API + "sns/oauth2/refresh_token?appid=YOUR_WECHAT_APP_ID&grant_type="
				+ grant_type + "&refresh_token=REFRESH_TOKEN";
		return InternetHelper.httpGet(url);
	}

	/**
	 * 获取用户信息
	 * 
	 * @param access_token
	 * @param openid
	 */
	private String getUserInfo(String access_token, String openid) {
		// Uses the access_token and openid from the token exchange response.
		String url = WECHAT_API + "sns/userinfo?access_token="
				+ access_token + "&openid=" + openid;
		return InternetHelper.httpGet(url);
	}

	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		// Brings the app forward by starting its launcher activity.
		Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(
				getPackageName());
		startActivity(iLaunchMyself);
	}

	/**
	 * 接收分享的消息
	 */
	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		// Only app-extend objects are handled; any other media type, or a null message, is
		// ignored.
		if (msg != null && msg.mediaObject != null
				&& msg.mediaObject instanceof WXAppExtendObject) {
			WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
			Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
		}
	}
}
