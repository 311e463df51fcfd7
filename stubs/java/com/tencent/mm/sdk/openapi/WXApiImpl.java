/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), not the real SDK.
 * It plays the WeChat app too: WeChat account n is signed in there and agrees at once, so an auth
 * request is answered straight away with the code "wxcode-<n>", delivered the way WeChat does: it
 * starts the app's <package>.wxapi.WXEntryActivity with the answer in the intent, and handleIntent
 * there hands it to the event handler. The app exchanges the code at the WeChat OAuth API, a
 * stand-in beside the server that maps it to its n-th WeChat user.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

class WXApiImpl implements IWXAPI {

	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String EXTRA_TOKEN = "_wxapi_sendauth_resp_token";
	private static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";
	/** The WeChat account signed in on the device. */
	private static final int SIGNED_IN_ACCOUNT = 1;

	private final Context mContext;

	WXApiImpl(Context context) {
		mContext = context;
	}

	/** The stand-in WeChat accepts any app id. */
	@Override
	public boolean registerApp(String appId) {
		return true;
	}

	@Override
	public boolean isWXAppInstalled() {
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		if (!(req instanceof SendAuth.Req)) {
			return false;
		}
		String packageName = mContext.getPackageName();
		Intent intent = new Intent();
		intent.setClassName(packageName, packageName + ".wxapi.WXEntryActivity");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
		intent.putExtra(EXTRA_TOKEN, "wxcode-" + SIGNED_IN_ACCOUNT);
		intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
		mContext.startActivity(intent);
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
			return false;
		}
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
		resp.token = intent.getStringExtra(EXTRA_TOKEN);
		resp.state = intent.getStringExtra(EXTRA_STATE);
		handler.onResp(resp);
		return true;
	}
}
