/*
 * Stand-in for ShareSDK (cn.sharesdk), not the real SDK.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;

/** The activity WeChat opens in the app; subclasses take the messages WeChat passes. */
public class WechatHandlerActivity extends Activity {

	/** WeChat asks the app to open. */
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
	}

	/** WeChat shows a message from the app. */
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
	}
}
