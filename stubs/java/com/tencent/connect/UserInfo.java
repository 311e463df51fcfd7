/*
 * Stand-in for the Tencent open SDK (QQ sign-in), not the real SDK. The QQ user is the fixed
 * stand-in account that Tencent.login signs in.
 */
package com.tencent.connect;

import org.json.JSONObject;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

	private final QQToken mToken;

	public UserInfo(Context context, QQToken token) {
		mToken = token;
	}

	/** Answers listener with the user's {nickname, figureurl_qq_2}. */
	public void getUserInfo(IUiListener listener) {
		if (!mToken.isSessionValid()) {
			UiError error = new UiError();
			error.errorDetail = "not signed in";
			listener.onError(error);
			return;
		}
		try {
			JSONObject user = new JSONObject();
			user.put("nickname", "QQ用户");
			user.put("figureurl_qq_2", "");
			listener.onComplete(user);
		} catch (Exception e) {
			UiError error = new UiError();
			error.errorDetail = e.getMessage();
			listener.onError(error);
		}
	}
}
