/*
 * Stand-in for the Tencent open SDK (QQ sign-in), not the real SDK. It plays the QQ app too: the
 * user is signed in to QQ and agrees at once, so login answers the listener straight away with
 * the session of a fixed stand-in QQ account.
 */
package com.tencent.tauth;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

public class Tencent {

	/** Extra of the result intent that holds QQ's JSON answer. */
	private static final String EXTRA_RESPONSE = "key_response";

	private final QQToken mToken = new QQToken();

	public boolean isSessionValid() {
		return mToken.isSessionValid();
	}

	public QQToken getQQToken() {
		return mToken;
	}

	/** Answers listener with {access_token, expires_in, openid}. */
	public void login(Activity activity, String scope, IUiListener listener) {
		try {
			JSONObject values = new JSONObject();
			values.put("access_token", "qq-token-1");
			values.put("expires_in", "7776000");
			values.put("openid", "qq-openid-1");
			listener.onComplete(values);
		} catch (Exception e) {
			UiError error = new UiError();
			error.errorDetail = e.getMessage();
			listener.onError(error);
		}
	}

	public void logout(Context context) {
		mToken.setAccessToken(null);
		mToken.setOpenId(null);
	}

	/** Hands QQ's answer carried by a result intent to listener. */
	public void handleLoginData(Intent data, IUiListener listener) {
		try {
			listener.onComplete(new JSONObject(data.getStringExtra(EXTRA_RESPONSE)));
		} catch (Exception e) {
			UiError error = new UiError();
			error.errorDetail = e.getMessage();
			listener.onError(error);
		}
	}

	public void setAccessToken(String token, String expires) {
		mToken.setAccessToken(token);
	}

	public void setOpenId(String openId) {
		mToken.setOpenId(openId);
	}

	public String getOpenId() {
		return mToken.getOpenId();
	}
}
