/*
 * Downloads a file from the URL in the start intent's "url" extra into a folder on external
 * storage, showing progress in a notification and opening the package installer when the name ends
 * in ".apk". onStart hands the extras to toUpdate, which stores the address and name, builds a
 * Handler on the main thread and runs an AsyncTask that builds the notification and starts
 * DownloadThread. That thread starts a one-second timer (myTask) and then runs startDownload. The
 * download loop updates currentSize while myTask turns it into a percentage in len and messages
 * the handler: 0 redraws the bar, 1 finishes.
 */
package com.beltevan.yikouguo_m.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.beltevan.yikouguo_m.R;
import com.beltevan.yikouguo_m.common.FinalVarible;
import com.beltevan.yikouguo_m.tools.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class AppUpdateService extends Service {

	
	private String fileName;
	private String address;
	private File file = null;
	private NotificationManager nManager = null;
	private Notification notf = null;

	private Timer timer;
	/**
	 * Last percentage computed by myTask, read by the handler to draw the bar.
	 */
	private int len = 0;
	/**
	 * Server Content-Length; -1 when the server sends none, then replaced by the final size after
	 * the download.
	 */
	private long maxSize = 0;
	/**
	 * Bytes on disk so far, written by the download thread and read by the timer thread.
	 */
	private long currentSize = 0;
	private Handler handler;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			// These locals shadow the fields; toUpdate copies them into the fields.
			String address = bundle.getString("url");
			String fileName = bundle.getString("fileName");
			toUpdate(address, fileName);
		}
	}

	private void toUpdate(final String address, final String fileName) {

		// doInBackground only builds the notification and starts DownloadThread, then returns at
		// once; the bytes move on that thread.
		AsyncTask<String, Integer, String> downLoadTask = new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				Intent nullIntent = new Intent();
				PendingIntent pIntent = PendingIntent.getActivity(AppUpdateService.this, 0, nullIntent, 0);
				nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notf = new Notification();
				notf.icon = R.drawable.ic_launcher;
				notf.tickerText = getString(R.string.app_updateing);
				notf.contentView = new RemoteViews(getPackageName(), R.layout.dialog_notifupdate);
				notf.contentIntent = pIntent;
				DownloadThread downloadThread = new DownloadThread();
				downloadThread.start();
				return null;
			}

		};

		this.address = address;
		this.fileName = fileName;

		/**
		 * 接受下载进度消息
		 */
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Sent by myTask each second; draws len on a 0–100 bar.
				case 0:
					if (notf != null) {
						notf.contentView.setTextViewText(R.id.content_view_text1, len + "%");
						notf.contentView.setProgressBar(R.id.content_view_progress, 100, len, false);
						nManager.notify(0, notf);
					}
					break;
				case 1:
					Toast.makeText(AppUpdateService.this, getString(R.string.download_suc), Toast.LENGTH_SHORT).show();
					// Takes the extension from the last dot, e.g. "app2.apk" gives ".apk".
					String lastName = fileName.substring(fileName.lastIndexOf("."), fileName.length());
					if (lastName.equals(".apk")) {
						Intent i = new Intent();
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.setAction(Intent.ACTION_VIEW);
						// file here is the downloaded target set in startDownload.
						i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
						startActivity(i);
					} else {
						System.out.println("不是apk文件");
					}
					nManager.cancel(0);
					break;

				}
			}
		};
		// Executed only after address, fileName and handler are assigned, because DownloadThread
		// and myTask read those fields.
		downLoadTask.execute("");

	}

	/**
	 * 下载方法
	 */
	private void startDownload() {
		try {
			URL url = new URL(address);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10000);
			conn.connect();
			System.out.println("responseCode:" + conn.getResponseCode());
			InputStream is = conn.getInputStream();
			// With no length (-1) myTask skips the percentage and len stays 0 until the download
			// ends.
			maxSize = conn.getContentLength();

			File dir = new File(Environment.getExternalStorageDirectory() + FinalVarible.PROJECT_PATH);
			// file first points at the folder so mkdirs can create it.
			file = dir;
			if (!file.exists()) {
				file.mkdirs();
			}
			File target = new File(dir, fileName);
			// The canonical target must lie inside dir; a name like "../x.apk" resolves outside,
			// throws, and lands in the catch below.
			if (!target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
				is.close();
				throw new IOException("Invalid file name: " + fileName);
			}
			file = target;
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buffer = new byte[1024];

			int length = 0;
			nManager.notify(0, notf);

			try {
				while ((length = is.read(buffer)) != -1) {
					fos.write(buffer, 0, length);
					currentSize = file.length();
				}
			} finally {
				fos.close();
				is.close();
			}
			// 服务器未给出长度时，下载完即为全部
			if (maxSize < 0) {
				// Lets the next timer tick compute exactly 100 and finish.
				maxSize = currentSize;
			}
		} catch (Exception e) {
			e.printStackTrace();
			timer.cancel();
			timer = null;
			nManager.cancel(0);
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(AppUpdateService.this, getString(R.string.service_no_action), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * 文件下载进度条实现
	 */
	class myTask extends TimerTask {
		@Override
		public void run() {
			Message msg = new Message();
			if (maxSize > 0) {
				len = (int) ((double) currentSize / maxSize * 100);
				Logger.i("AppUpdateService", "currentSize:" + currentSize + ",maxSize:" + maxSize);
				if (len < 0) {
					timer.cancel();
					handler.sendEmptyMessage(1);
				}
			}
			msg.what = 0;
			msg.obj = len;
			// Message 0 is sent on every tick, including at 100, so the bar is drawn full before
			// message 1 removes it.
			handler.sendMessage(msg);
			if (len == 100) {
				timer.cancel();
				handler.sendEmptyMessage(1);
			}
		}
	}

	class DownloadThread extends Thread {

		@Override
		public void run() {
			super.run();
			// First tick at once, then every 1000 ms, while startDownload runs on this thread.
			timer = new Timer();
			timer.schedule(new myTask(), 0, 1000);
			len = 0;
			try {
				startDownload();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
