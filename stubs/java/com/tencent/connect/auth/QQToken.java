/*
 * Stand-in for the Tencent open SDK (QQ sign-in), not the real SDK.
 */
package com.tencent.connect.auth;

/** The signed-in QQ session: access token and open id. */
public class QQToken {

	String mAccessToken = null;
	String mOpenId = null;

	public String getOpenId() {
		return mOpenId;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public void setOpenId(String openId) {
		mOpenId = openId;
	}

	public boolean isSessionValid() {
		return mAccessToken != null && mOpenId != null;
	}
}
