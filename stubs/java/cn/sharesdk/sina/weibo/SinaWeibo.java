/*
 * Stand-in for ShareSDK's Sina Weibo platform, not the real SDK. The Weibo account signed in on
 * the device is a fixed stand-in user.
 */
package cn.sharesdk.sina.weibo;

import java.util.HashMap;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	public SinaWeibo(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected HashMap<String, Object> getUser() {
		HashMap<String, Object> user = new HashMap<String, Object>();
		user.put("id", "1000001");
		user.put("screen_name", "微博用户");
		user.put("avatar_large", "");
		return user;
	}
}
