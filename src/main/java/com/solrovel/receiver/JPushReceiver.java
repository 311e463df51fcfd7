/*
 * Handles broadcasts from the JPush SDK: a registration id is sent to the server, and a custom
 * message is parsed, stored in the local tgypush table, and shown as a system notification that
 * opens a task or news screen when tapped. Other JPush actions fall into empty branches. The
 * static counter mNotificationId is shared by every receiver instance and spreads notifications
 * over ten ids.
 */
package com.solrovel.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.solrovel.R;
import com.solrovel.ShowTaskActivity;
import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizPush;
import com.solrovel.biz.BizSystem;
import com.solrovel.biz.BizUser;
import com.solrovel.connection.ConnectHelper;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.entity.NewsEntity;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.DbHelper;
import com.solrovel.helper.JsonHelper;
import com.solrovel.helper.PostParam;
import com.solrovel.main.NewsNormalActivity;
import com.solrovel.main.NewsPictureActivity;
import com.solrovel.utils.LogUtils;

public class JPushReceiver extends BroadcastReceiver {
	/**
	 * Static because a receiver instance lives only for one broadcast; an instance field would
	 * restart at zero each time and every notification would replace the previous one.
	 */
	private static int mNotificationId = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		LogUtils.printDebug(context, "onReceive - " + intent.getAction());

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			LogUtils.printDebug(context, "Registration Id: " + regId);
			registerJPushId(context, regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			// A missing message extra makes get return null, so toString throws before the empty
			// check runs.
			String extra = bundle.get(JPushInterface.EXTRA_MESSAGE).toString();
			ContentValues pushValues = new ContentValues();
			if (!TextUtils.isEmpty(extra)) {
				JPushEntity pEntity = JsonHelper.parseObject(extra, JPushEntity.class);
				// Nothing is stored or shown when parsing yields null.
				if (pEntity != null) {
					pushValues.put("pushtitle", pEntity.P2);
					pushValues.put("pushinfo", pEntity.P7);
					pushValues.put("pushoid", pEntity.P3);
					pushValues.put("pushtime", pEntity.P4);
					pushValues.put("pushversion", pEntity.P5);
					pushValues.put("pushtype", pEntity.P6);
					pushValues.put("pushnewstype", pEntity.P8);
					pushValues.put("pushfrom", pEntity.P1);
					// The row is saved with isshow set to "0" before the notification is posted.
					pushValues.put("isshow", "0");
					DbHelper dbHelper = new DbHelper(context);
					dbHelper.open();
					dbHelper.insert("tgypush", pushValues);
					dbHelper.close();

					NewsEntity objEntity = new NewsEntity();
					objEntity.NewsTitle = pEntity.P2;
					// P6 and P5 must be decimal integers; a null or non-numeric value throws
					// NumberFormatException here, after the row has already been inserted.
					objEntity.IncludeVideo = Integer.parseInt(pEntity.P6);
					objEntity.NewsTopContent = pEntity.P7;
					objEntity.NewsFrom = pEntity.P1;
					objEntity.NewsPubTime = pEntity.P4;
					objEntity.NewsId = pEntity.P3;
					objEntity.NewsType = pEntity.P8;
					objEntity.SupportCount = Integer.parseInt(pEntity.P5);
					// 根据推送类型和新闻类型选择跳转的Activity
					Intent notificationIntent;
					// P6 equal to "4" opens ShowTaskActivity; otherwise P8 of "4" or "5" opens the
					// picture screen and any other value the normal news screen, so P8 must not be
					// null on those paths.
					if ("4".equals(pEntity.P6)) {
						notificationIntent = new Intent(context, ShowTaskActivity.class);
						notificationIntent.putExtra("PushOid", pEntity.P3);
						notificationIntent.putExtra("FromPush", "1");
						notificationIntent.putExtra("ListNews", JsonHelper.toJSON(objEntity));
						notificationIntent.putExtra("NewsType", "2");
						notificationIntent.putExtra("NewsModelType", 2);
						notificationIntent.putExtra("showType", "4");
						notificationIntent.putExtra("NewsOid", pEntity.P3);
						notificationIntent.putExtra("FromMsg", "YES");

					} else if (objEntity.NewsType.equals("4") || objEntity.NewsType.equals("5")) {
						notificationIntent = new Intent(context, NewsPictureActivity.class);
						objEntity.NewsModelType = "2";
						notificationIntent.putExtras(NewsPictureActivity.getBundle("", objEntity.NewsId));
					} else {
						notificationIntent = new Intent(context, NewsNormalActivity.class);
						objEntity.NewsModelType = "2";
						notificationIntent.putExtras(NewsNormalActivity.getBundle(objEntity.IncludeVideo + "", objEntity, true));
					}
					// PendingIntents are matched ignoring extras, and every one here uses request
					// code 0 with FLAG_UPDATE_CURRENT; the unique data URI keeps each
					// notification's intent distinct so a newer push does not overwrite the extras
					// of earlier ones.
					notificationIntent.setData(Uri.parse("custom://" + System.currentTimeMillis())); // 这里非常重要，没有设置Data的话，目的Activity 不可能接收到最新的Intent。
					showNotification(context, objEntity.NewsTitle, objEntity.NewsTopContent, notificationIntent);
					BizPush.SetPushMsgShown(context, objEntity.NewsId); // 设置即时推送
																		// 已经显示过了，不再显示
				}
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {

		} else {
		}
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void showNotification(Context context, String Title, String Msg, Intent notificationIntent) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Msg is also used as the ticker text shown in the status bar when the notification
		// arrives.
		Notification notification = new Notification(R.drawable.icon, Msg, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		// Assigning defaults discards any earlier bits, so vibration must be ORed in after this
		// line.
		notification.defaults = Notification.DEFAULT_SOUND;

		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 5000; // 闪光时间，毫秒

		// 设置通知的事件消息
		CharSequence contentTitle = Title; // 通知栏标题
		CharSequence contentText = Msg; // 通知栏内容
		// FLAG_IMMUTABLE stops other apps filling in the intent's fields; FLAG_UPDATE_CURRENT
		// refreshes extras when an equal intent is already pending.
		PendingIntent contentItent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE); // 点击后消息后要跳转的Activity
		notification.setLatestEventInfo(context, contentTitle, contentText, contentItent);
		// Ids cycle 0 to 9: after ten notifications the counter wraps, so the eleventh reuses id 0
		// and replaces the first if it is still showing.
		if (mNotificationId == 10) {
			mNotificationId = 0;
		}
		notificationManager.notify(mNotificationId++, notification);
	}

	// 登陆状态清空
	private void clearLoginState(Context context) {
		// Stores "0" through BizSystem.SetAutoLog and marks the shared BizGlobal as logged out.
		BizGlobal bizGlobal = (BizGlobal) context.getApplicationContext();
		BizSystem.SetAutoLog(context, "0");
		bizGlobal.setIsLogin(false);
	}

	private void registerJPushId(final Context context, String regId) {
		BizGlobal bizGlobal = (BizGlobal) context.getApplicationContext();
		CmdEntity request = BizUser.getCmdEntity(bizGlobal, 19001);
		request.ListParm.add(new PostParam("deviceId", bizGlobal.getMachineIMEI(), "A01"));
		// If the version name lookup fails, the stack trace is printed and the request is still
		// sent without a versionCode parameter.
		try {
			request.ListParm.add(new PostParam("versionCode", CmdHelper.getAppVersionName(context), "A01"));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		request.ListParm.add(new PostParam("systemName", "android", "A01"));
		// Build.VERSION.SDK is the platform API level as a string.
		request.ListParm.add(new PostParam("sdkVersion", Build.VERSION.SDK, "A01"));
		request.ListParm.add(new PostParam("regId", regId, "A01"));
		// The request goes through the ConnectHelper singleton; only success is handled, by
		// logging.
		ConnectHelper.getInstance(context.getApplicationContext()).requestData(request, new ResponseCallback() {
			public void onSuccess(String sBody) {
				LogUtils.printDebug(context, "Success!");
			}
		});
	}
}
