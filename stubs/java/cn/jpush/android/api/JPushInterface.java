/*
 * Stand-in for the JPush (Jiguang push) client SDK, not the real SDK: the push service is a host
 * this app cannot reach. It keeps the SDK's action and extra names and, on init, hands the app its
 * registration id the way the service does: a broadcast to the app's own receiver.
 */
package cn.jpush.android.api;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	private static final String PREFS = "jpush_standin";
	private static final String KEY_REGISTRATION_ID = "registration_id";

	/**
	 * Registers the device: the id is made once per installation and kept, then broadcast with
	 * ACTION_REGISTRATION_ID to the receivers of this package (category = package name).
	 */
	public static void init(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String regId = prefs.getString(KEY_REGISTRATION_ID, null);
		if (regId == null) {
			regId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
			prefs.edit().putString(KEY_REGISTRATION_ID, regId).commit();
		}
		Intent intent = new Intent(ACTION_REGISTRATION_ID);
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		context.sendBroadcast(intent);
	}
}
