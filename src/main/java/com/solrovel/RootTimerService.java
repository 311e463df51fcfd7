/*
 * Started, not bound, service whose single daemon Timer fires at once and then every five minutes.
 * Each tick does two things. First, if receiving messages is switched on, it posts a notification
 * for one not-yet-shown push message and marks that message shown. Second, it starts DownAdService
 * to look for new ad pictures. Repeated start requests reuse the existing timer, and onDestroy
 * cancels it.
 */
package com.solrovel;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizPush;
import com.solrovel.entity.NewsEntity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时服务：每5分钟取一条还没提示过的推送消息，设置为接收消息时在通知栏提示（点击打开我的消息），
 * 并启动DownAdService检查新的广告图片。
 */
public class RootTimerService extends Service {
	/**
	 * 5 × 60 × 1000 = 300000 ms between ticks.
	 */
	private static final long PERIOD = 5 * 60 * 1000;
	private static final String CHANNEL_ID = "message";

	private Timer timer;
	/**
	 * Counts every notification posted. The "% 10" at notify keeps ids in 0..9, so the eleventh
	 * notification replaces the first one still on screen.
	 */
	private int notificationId = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Guards against extra start requests each scheduling one more timer.
		if (timer == null) {
			// true makes the timer thread a daemon, so it does not keep the process alive.
			timer = new Timer(true);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					showNotice();
					try {
						// 同时检查有没有新的广告图片
						startService(new Intent(RootTimerService.this, DownAdService.class));
					} catch (IllegalStateException e) {
						// 应用在后台时系统不允许启动服务，下次再试
					}
				}
			}, 0, PERIOD);
		}
		// START_STICKY asks the system to recreate the service after it kills it.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	private void showNotice() {
		// Only the exact string "1" enables notices; any other value, including null, skips them.
		if (!"1".equals(((BizGlobal) getApplicationContext()).getSystemConfig().ReceiveMsg)) {
			return;
		}
		// 每次提示最早的一条
		NewsEntity msg = BizPush.GetShowNoticeMessage(this);
		if (msg != null) {
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder;
			// From Android 8.0 a notification must name a channel. Creating a channel that already
			// exists with the same values does nothing, so calling this on every tick is harmless.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.news_message),
						NotificationManager.IMPORTANCE_DEFAULT));
				builder = new Notification.Builder(this, CHANNEL_ID);
			} else {
				builder = new Notification.Builder(this);
			}
			Intent intent = new Intent(this, ShowPushViewListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			builder.setSmallIcon(R.drawable.icon).setContentTitle(msg.NewsTitle).setContentText(msg.NewsTopContent)
					.setAutoCancel(true).setContentIntent(PendingIntent.getActivity(this, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			manager.notify(notificationId++ % 10, builder.build());
			// Marked only after notify, so the next tick picks the next unshown message.
			BizPush.SetPushMsgShown(this, msg.NewsId);
		}
	}
}
