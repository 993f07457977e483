/*
 * Downloads an application package from the "apkUrl" start extra into the configured download
 * path, shows percent progress in a custom notification, then opens the system installer for the
 * saved file. onCreate posts the notification. onStart checks external storage and the URL, then
 * starts or reuses a DownloadUpdateFilesTask on the shared prior executor. The task updates the
 * same notification as bytes arrive. isWorking is the shared stop signal: onDestroy clears it,
 * which ends the read loop and makes onPostExecute return without installing.
 */
package com.drametro.android.kone.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.drametro.android.kone.R;
import com.drametro.android.kone.common.util.ThreadPoolFactory;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.util.FileUtil;
import com.drametro.android.kone.util.ToastUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateVersionService extends Service {
    /**
     * 通知栏中下载的进度
     */
    private NotificationManager updateNotifMg;
    private Notification updateNotify;
    /**
     * Every notify call reuses this id, so each progress update replaces the same notification.
     */
    public static final int INIT_UPDATE_NOTIFY = 10011;
    public Resources res;
    /**
     * Cleared in onDestroy; checked by the download loop after each read and by onPostExecute.
     */
    private boolean isWorking = true;
    private DownloadUpdateFilesTask dufTask;

    @Override
    public void onCreate() {
	// 初始化通知
	updateNotifMg = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	updateNotify = new Notification();
	updateNotify.contentView = new RemoteViews(getPackageName(),
		R.layout.download_self_apk_notification);
	updateNotify.icon = R.drawable.kone;
	PendingIntent pdi = PendingIntent.getActivity(this, 0, new Intent(),
		PendingIntent.FLAG_CANCEL_CURRENT);
	updateNotify.contentIntent = pdi;
	updateNotifMg.notify(INIT_UPDATE_NOTIFY, updateNotify);

	super.onCreate();

	res = getResources();
    }

    @Override
    public void onStart(Intent intent, int startId) {
	super.onStart(intent, startId);

	// Missing mounted storage, a null intent or an empty URL each stop the service before any task
	// is created.
	if (!Environment.MEDIA_MOUNTED.equals(Environment
		.getExternalStorageState())) {
	    stopSelf();
	    return;
	}
	if (intent == null) {
	    stopSelf();
	    return;
	}

	String downloadUrl = intent.getStringExtra("apkUrl");
	if (downloadUrl.equals("")) {
	    stopSelf();
	    return;
	}

	// A PENDING or FINISHED task is discarded and replaced, since an AsyncTask instance executes
	// at most once. A RUNNING task is left alone, so a second start during a download does not
	// begin another one.
	if (dufTask != null) {
	    if (AsyncTask.Status.PENDING.name().equals(
		    dufTask.getStatus().name())
		    || AsyncTask.Status.FINISHED.name().equals(
			    dufTask.getStatus().name())) {
		dufTask.cancel(true);
		dufTask = null;
	    }
	}
	if (dufTask == null) {
	    dufTask = new DownloadUpdateFilesTask();
	}
	if (!AsyncTask.Status.RUNNING.name().equals(
		dufTask.getStatus().name())) {
	    dufTask.executeOnExecutor(ThreadPoolFactory.getPriorInstance(),
		    downloadUrl);
	}
    }

    @Override
    public void onDestroy() {
	super.onDestroy();
	// Cleared so that a running download stops at its next read and its completion skips the
	// installer.
	isWorking = false;
	if (updateNotifMg != null) {
	    updateNotifMg.cancelAll();
	}
    }

    /**
     * Runs the download on a worker thread and returns the saved File. It returns null when the
     * server reports no content length or when any exception occurs.
     */
    class DownloadUpdateFilesTask extends AsyncTask<String, Integer, File> {

	@Override
	protected void onPreExecute() {
	    updateNotify.contentView.setProgressBar(R.id.notify_ProgressBar,
		    100, 0, false);
	    updateNotify.contentView.setTextViewText(R.id.percent_tv, "0%");
	    updateNotifMg.notify(INIT_UPDATE_NOTIFY, updateNotify);
	};

	@Override
	protected File doInBackground(String... params) {
	    HttpURLConnection conn = null;
	    InputStream is = null;
	    FileOutputStream fos = null;
	    try {
		URL url = new URL(params[0]);
		conn = (HttpURLConnection) url
			.openConnection();
		int length = conn.getContentLength();
		is = conn.getInputStream();

		// A length of -1 means the size is unknown, so no percentage could be computed; nothing is
		// written and null is returned.
		if (length != -1) {

		    FileUtil.MakeDir(AppConfig.DOWNLOAD_APP_PATH);
		    fos = new FileOutputStream(
			    AppConfig.DOWNLOAD_APP_FILE_PATH);

		    byte[] buf = new byte[10240]; // 10k
		    int count = 0;
		    int start = 0;
		    int end = 0;

		    while (true) {
			int read = is.read(buf);
			// Stopping ends the loop early. The partly written file is still returned, but
			// onPostExecute skips installing it.
			if (read == -1 || !isWorking) {
			    break;
			}
			fos.write(buf, 0, read);
			count += read;
			// The 100L keeps count * 100 in long arithmetic, so files above about 21 MB do not
			// overflow int. For example, with length 200000, a first 10240-byte read gives 5.
			// Progress is published only when the value is above 0 and differs from the last one,
			// which caps it at about 100 updates.
			start = (int) (count * 100L / length);
			if (start > 0 && start != end) {
			    end = start;
			    publishProgress(start);
			}
		    }
		    fos.flush();
		    fos.close();
		} else {
		    return null;
		}
		is.close();

		return new File(AppConfig.DOWNLOAD_APP_FILE_PATH);

	    } catch (Exception e) {
		e.printStackTrace();
	    } finally {
		// Also covers the exception and null-length paths, which skip the explicit close calls
		// above.
		closeQuietly(fos);
		closeQuietly(is);
		if (conn != null) {
		    conn.disconnect();
		}
	    }
	    return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	    updateNotify.contentView.setProgressBar(R.id.notify_ProgressBar,
		    100, values[0], false);
	    updateNotify.contentView.setTextViewText(R.id.percent_tv, values[0]
		    + "%");
	    updateNotifMg.notify(INIT_UPDATE_NOTIFY, updateNotify);
	}

	@Override
	protected void onPostExecute(File result) {
	    // The progress notification is removed first in every case, including after a stop.
	    updateNotifMg.cancelAll();
	    if (!isWorking) {
		return;
	    }
	    // The installer is started from a service context, which is why FLAG_ACTIVITY_NEW_TASK is
	    // added. On failure only a toast is shown, and the service is not stopped here.
	    if (result != null && result.exists()) {
		Uri data = Uri.fromFile(result);
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(data,
			"application/vnd.android.package-archive");
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(install);
		stopSelf();

	    } else {
		ToastUtil.showToastAndCancel(UpdateVersionService.this,
			res.getString(R.string.app_client_update_error));
	    }

	}
    }

    @Override
    public IBinder onBind(Intent intent) {
	return null;
    }

    /**
     * Prints rather than throws any IOException, so cleanup in a finally block cannot replace the
     * task's result.
     */
    private static void closeQuietly(Closeable c) {
	if (c == null) {
	    return;
	}
	try {
	    c.close();
	} catch (IOException e) {
	    e.printStackTrace();
	}
    }

}
