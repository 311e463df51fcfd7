/*
 * Downloads a package file named by the DownFileUrl extra on a worker thread, shows progress in a
 * custom notification, and then opens the system installer on the saved file. onStartCommand sets
 * up the channel and the builder, starts the thread and returns at once. On the thread, download's
 * listener updates the shared RemoteViews and re-posts the notification. Afterwards the thread
 * either runs install or, on failure, leaves a failure notice. The service cannot be bound and
 * stops itself by start id after each request.
 */
package com.solrovel.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.RemoteViews;

import com.solrovel.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本：下载DownFileUrl所指的安装包（通知栏显示进度），完成后交给系统安装。
 */
public class UpdateService extends Service {
	/**
	 * Progress updates, the cancel and the failure notice all use this id, so they replace a
	 * single notification.
	 */
	private static final int NOTIFICATION_ID = 0x7d0;
	private static final String CHANNEL_ID = "update";

	/** 下载进度（百分比） */
	public interface ProgressListener {
		/**
		 * Called on the download thread with values from 0 to 100, only when the value changes.
		 */
		void onProgress(int percent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// A null intent or a missing URL ends this start request at once.
		final String url = intent == null ? null : intent.getStringExtra("DownFileUrl");
		if (url == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification.Builder builder;
		// Android 8.0 and later need a channel for every notification. Low importance keeps the
		// progress updates silent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
					NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		final RemoteViews views = new RemoteViews(getPackageName(), R.layout.updatezgy);
		// Ongoing stops the user from swiping the notification away while the download runs.
		builder.setSmallIcon(R.drawable.icon).setContent(views).setOngoing(true);

		new Thread() {
			public void run() {
				// Every download is saved under the same name in the app folder, so it overwrites
				// the previous one.
				File file = new File(FileHelper.GetSavedCachePath(), "update.apk");
				try {
					download(url, file, new ProgressListener() {
						public void onProgress(int percent) {
							views.setProgressBar(R.id.pbDownload, 100, percent, false);
							views.setTextViewText(R.id.tvProcess, percent + "%");
							// Rebuilding and re-posting under the same id is what pushes the
							// changed RemoteViews to the notification.
							manager.notify(NOTIFICATION_ID, builder.build());
						}
					});
					// The progress notification is removed before the installer opens.
					manager.cancel(NOTIFICATION_ID);
					install(file);
				} catch (IOException e) {
					Log.i("UpdateService", "download " + url + ": " + e);
					views.setTextViewText(R.id.tvProcess, "下载失败");
					// The failure notice can be dismissed, unlike the progress notification.
					builder.setOngoing(false);
					manager.notify(NOTIFICATION_ID, builder.build());
				}
				// stopSelf with this start id has no effect if a newer start request has arrived,
				// so the end of one download does not stop another.
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}

	// 交给系统安装程序
	private void install(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The file is shared through a content URI from the FileProvider with authority package
		// name plus .fileprovider.
		intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file),
				"application/vnd.android.package-archive");
		// NEW_TASK is required to start an activity from a service. The read grant lets the
		// installer open the URI.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(intent);
	}

	/**
	 * 把url的内容保存到file，listener可为null。
	 */
	public static void download(String url, File file, ProgressListener listener) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(20000);
		con.setReadTimeout(20000);
		try {
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + con.getResponseCode());
			}
			// Is -1 when the server sends no length. In that case progress stays at 0.
			int total = con.getContentLength();
			InputStream in = con.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int length, done = 0, lastPercent = -1;
				while ((length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
					done += length;
					// done * 100L uses long arithmetic so large files cannot overflow int, e.g.
					// 30,000,000 of 60,000,000 bytes gives 50.
					int percent = total > 0 ? (int) (done * 100L / total) : 0;
					// Reporting only on change means at most 101 notification posts when the
					// length is known.
					if (listener != null && percent != lastPercent) {
						listener.onProgress(percent);
						lastPercent = percent;
					}
				}
			} finally {
				in.close();
				out.close();
			}
		} finally {
			con.disconnect();
		}
	}
}
