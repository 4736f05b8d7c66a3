/*
 * Runs one download at a time. onStartCommand checks storage, builds an ongoing notification from
 * download_notification and starts a worker thread; download streams the file on that thread and
 * posts progress, and finishDownload runs on the main thread through handler to clear the
 * notification and either launch the installer or report failure. isDownloading is read and
 * written only on the main thread.
 */
package cn.a8.android.mz.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.a8.android.mz.R;
import cn.a8.android.mz.api.model.UpGrade;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 升级: downloads the new version from app_url (UpGrade.updUrl when the start gives none) with its
 * progress in a notification, then hands the file to the package installer.
 */
public class UpgradeService extends Service {
	private static final int NOTIFICATION_ID = 444;
	/**
	 * Created when the service is constructed on the main thread, so runnables posted from the
	 * worker run there.
	 */
	private Handler handler = new Handler();
	private NotificationManager notificationManager;
	private Notification notification;
	private boolean isDownloading = false;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start that arrives while a download is running is dropped, so repeated taps do not
		// begin a second download into the same file.
		if (intent == null || isDownloading) {
			return START_NOT_STICKY;
		}
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(this, R.string.sdcard_no, Toast.LENGTH_LONG).show();
			stopSelf();
			return START_NOT_STICKY;
		}
		String appName = intent.getStringExtra("app_name");
		String url = intent.getStringExtra("app_url");
		final String appUrl = url == null ? UpGrade.updUrl : url;
		// The file is appName plus ".apk" in the app's external files directory; a null app_name
		// gives "null.apk".
		final File file = new File(getExternalFilesDir(null), appName + ".apk");
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.icon_notifi, appName, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.contentView = new RemoteViews(getPackageName(), R.layout.download_notification);
		notification.contentView.setImageViewResource(R.id.icon_notifi_img, R.drawable.icon_notifi);
		notification.contentIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
		showProgress(0);
		isDownloading = true;
		new Thread() {
			public void run() {
				final boolean done = download(appUrl, file);
				handler.post(new Runnable() {
					public void run() {
						finishDownload(done, file);
					}
				});
			}
		}.start();
		return START_NOT_STICKY;
	}

	private boolean download(String appUrl, File file) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(appUrl).openConnection();
			int length = connection.getContentLength();
			InputStream in = connection.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int read;
			int total = 0;
			int percent = 0;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
				total += read;
				// The notification changes only when the whole percent grows, so at most about a
				// hundred updates: with length 200000, the first 8192-byte read gives 819200 /
				// 200000 = 4%. When the server sends no length (-1), the bar stays at 0%.
				if (length > 0 && total * 100 / length > percent) {
					percent = total * 100 / length;
					final int shown = percent;
					handler.post(new Runnable() {
						public void run() {
							showProgress(shown);
						}
					});
				}
			}
			out.close();
			in.close();
			// The file counts as done only if the server answered 200; any exception while
			// connecting, reading or writing gives false.
			return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			return false;
		}
	}

	private void showProgress(int percent) {
		notification.contentView.setProgressBar(R.id.app_upgrade_progress, 100, percent, false);
		notification.contentView.setTextViewText(R.id.download_percent_text, percent + "%");
		notificationManager.notify(NOTIFICATION_ID, notification);
	}

	private void finishDownload(boolean done, File file) {
		isDownloading = false;
		notificationManager.cancel(NOTIFICATION_ID);
		if (done) {
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			// NEW_TASK is needed because the installer is started from a service context, which
			// has no task of its own.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(install);
		} else {
			Toast.makeText(this, R.string.umeng_common_download_failed, Toast.LENGTH_LONG).show();
		}
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
