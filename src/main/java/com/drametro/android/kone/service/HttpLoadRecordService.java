/*
 * Starts one upload or download per start command, chosen by key_load_type in the intent's extras,
 * using the RecordEntity carried under key_recordentity. Both paths run through asynchronous HTTP
 * handlers, store the server's or the file's result into the entity, save it with RecordMusicDao
 * and report each step through sendStatus. Two static counters track requests in flight: each is
 * raised just before a request is sent and lowered in that request's onFinish, and other classes
 * read them through the getters without binding to the service.
 */
package com.drametro.android.kone.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drametro.android.kone.common.AppConfig;
import com.drametro.android.kone.dao.kfriend.RecordMusicDao;
import com.drametro.android.kone.holder.LoadStatusHolder;
import com.drametro.android.kone.model.kfriend.RecordEntity;
import com.drametro.android.kone.util.HttpFileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 录音作品的上传（key_load_type 1）与下载（key_load_type 2）。进度以广播
 * broadcast_action_upload_record_progress / broadcast_action_download_record_progress 发出，
 * 附 key_loadstatus（LoadStatusHolder：status 1 进行中、2 完成、4 失败）。
 */
public class HttpLoadRecordService extends Service {

	/**
	 * Shared by all requests of the process; read through getDownloadTaskSize.
	 */
	private static int downloadTaskSize = 0;
	private static int uploadTaskSize = 0;

	/**
	 * Created in onCreate, before any start command can reach upload or download.
	 */
	private RecordMusicDao mRecordMusicDao;

	public static int getDownloadTaskSize() {
		return downloadTaskSize;
	}

	public static int getUploadTaskSize() {
		return uploadTaskSize;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mRecordMusicDao = new RecordMusicDao(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restarted service can be handed a null intent, and an intent without extras carries no
		// task, so both are ignored.
		if (intent != null && intent.getExtras() != null) {
			Bundle bundle = intent.getExtras();
			RecordEntity entity = (RecordEntity) bundle.getSerializable("key_recordentity");
			if (entity != null) {
				// Any other key_load_type value starts nothing, including the 0 returned when the
				// key is missing.
				if (bundle.getInt("key_load_type") == 1) {
					upload(entity, bundle.getString("key_session_key"),
							bundle.getString("key_is_tome", "1"),
							bundle.getString("key_cover_photo"),
							intent.getStringArrayListExtra("key_photoArray"));
				} else if (bundle.getInt("key_load_type") == 2) {
					download(entity);
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void upload(final RecordEntity entity, String sessionKey, String isTome,
			String coverPhoto, ArrayList<String> photos) {
		RequestParams params = new RequestParams();
		params.put("key", sessionKey);
		params.put("title", entity.getTitle());
		params.put("description", entity.getRecord_description());
		params.put("area_id", entity.getArea_id());
		params.put("dianzan", entity.getDianzan());
		params.put("is_tome", isTome);
		try {
			// RequestParams.put throws FileNotFoundException when the file does not exist; then
			// status 4 goes out before uploadTaskSize is raised, so the counter stays balanced.
			params.put("attach", new File(AppConfig.RECORDS_PATH + entity.getLocal_name()));
			if (coverPhoto != null && !"".equals(coverPhoto)) {
				params.put("cover", new File(coverPhoto));
			}
			if (photos != null) {
				for (int i = 0; i < photos.size(); i++) {
					// Photos go out as img[0], img[1] and so on, in list order.
					params.put("img[" + i + "]", new File(photos.get(i)));
				}
			}
		} catch (FileNotFoundException e) {
			sendStatus(entity, false, 4, 0);
			return;
		}
		uploadTaskSize++;
		HttpFileUtil.upLoadFile("http://kone.example/api/upload_audio", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onProgress(long bytesWritten, long totalSize) {
						// Guards the division when the total size is unknown; e.g. 512 of 2048
						// bytes gives 512 * 100 / 2048 = 25. The multiplication stays in long, so
						// large files do not overflow before the cast to int.
						if (totalSize > 0) {
							sendStatus(entity, false, 1, (int) (bytesWritten * 100 / totalSize));
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						JSONObject data = response.optJSONObject("data");
						// Success needs both result true and a data object. The id and attach the
						// server assigned are written into the entity and saved before status 2 is
						// sent, so receivers see the stored values.
						if (response.optBoolean("result") && data != null) {
							entity.setId(data.optString("id"));
							entity.setAttach(data.optString("attach"));
							mRecordMusicDao.updateOneRecordMusic(entity);
							sendStatus(entity, false, 2, 100);
						} else {
							sendStatus(entity, false, 4, 0);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						sendStatus(entity, false, 4, 0);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						sendStatus(entity, false, 4, 0);
					}

					@Override
					public void onFinish() {
						// Runs after success and after failure alike, so the counter goes back
						// down either way.
						uploadTaskSize--;
					}
				});
	}

	private void download(final RecordEntity entity) {
		String attach = entity.getAttach();
		// The last path segment of attach becomes the local file name, e.g. "/audio/2/a.mp3" gives
		// "a.mp3"; the same attach path is appended to the media host to form the URL.
		final String localName = attach.substring(attach.lastIndexOf('/') + 1);
		File dir = new File(AppConfig.RECORDS_PATH);
		// The handler writes straight into this directory, so it must exist before the request
		// starts.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		downloadTaskSize++;
		HttpFileUtil.downLoadFile("http://media.example" + attach,
				new FileAsyncHttpResponseHandler(new File(dir, localName)) {
					@Override
					public void onProgress(long bytesWritten, long totalSize) {
						if (totalSize > 0) {
							sendStatus(entity, true, 1, (int) (bytesWritten * 100 / totalSize));
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, File file) {
						// local_name is set and saved only on success, after the whole file has
						// been written.
						entity.setLocal_name(localName);
						mRecordMusicDao.updateOneRecordMusic(entity);
						sendStatus(entity, true, 2, 100);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							File file) {
						sendStatus(entity, true, 4, 0);
					}

					@Override
					public void onFinish() {
						downloadTaskSize--;
					}
				});
	}

	private void sendStatus(RecordEntity entity, boolean isDownload, int status, int progress) {
		// Wraps the entity with direction, status and percentage; downloads and uploads use
		// different actions so each screen can listen to one.
		LoadStatusHolder<RecordEntity> holder = new LoadStatusHolder<RecordEntity>(entity);
		holder.isDownload = isDownload;
		holder.status = status;
		holder.progress = progress;
		Intent intent = new Intent(isDownload ? "broadcast_action_download_record_progress"
				: "broadcast_action_upload_record_progress");
		intent.putExtra("key_loadstatus", holder);
		// Limits delivery to receivers in this app's own package.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
}
