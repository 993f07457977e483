package com.drametro.android.kone.holder;

import android.content.Context;
import android.os.Handler;

import com.drametro.android.kone.common.AppConfig;
import com.drametro.android.kone.model.kfriend.VODRecordEntity;
import com.drametro.android.kone.util.FTPHelper;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads box recordings (the file named as the record) from the box's FTP into RECORDS_PATH,
 * one at a time. Each change of a download is posted to the handler as message 101 with a
 * DownloadStatusHolder: status 3 waiting, 1 downloading, 2 finished, 4 failed.
 */
public class FTPDownloadRecordManager {
	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
	private static final AtomicInteger TASKS = new AtomicInteger();
	private Handler mHandler;

	public static class DownloadStatusHolder {
		public int position;
		public int progress;
		public int status;
	}

	public FTPDownloadRecordManager(Context context) {
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/** Downloads waiting or running. */
	public static int getDownloadTaskSize() {
		return TASKS.get();
	}

	public void startDownload(final int position, final VODRecordEntity entity) {
		TASKS.incrementAndGet();
		post(position, 0, 3);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				post(position, 0, 1);
				int status = 2;
				try {
					new FTPHelper(com.drametro.android.kone.common.value.AppConfig.FTP_URL,
							com.drametro.android.kone.common.value.AppConfig.FTP_USERNAME,
							com.drametro.android.kone.common.value.AppConfig.FTP_PASSWORD)
							.directDownloadFileForStrict(new String[] { entity.getName() }, AppConfig.RECORDS_PATH);
				} catch (IOException e) {
					e.printStackTrace();
					status = 4;
				}
				TASKS.decrementAndGet();
				post(position, status == 2 ? 100 : 0, status);
			}
		});
	}

	private void post(int position, int progress, int status) {
		if (mHandler == null) {
			return;
		}
		DownloadStatusHolder holder = new DownloadStatusHolder();
		holder.position = position;
		holder.progress = progress;
		holder.status = status;
		mHandler.obtainMessage(101, holder).sendToTarget();
	}
}
