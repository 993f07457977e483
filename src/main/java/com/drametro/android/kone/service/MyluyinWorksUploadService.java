/*
 * Uploads a recorded work with its images to a server and announces the new record to the app.
 * onStartCommand reads the fields from the intent extras and passes them to startMinikWorksUpload.
 * That method builds a multipart request from the stored user id, the text fields, a cover image
 * and a list of photos. Each image is first re-encoded by handleImage, and a blank placeholder
 * file is sent when a slot has no image. The request is handed to HttpFileUtil with
 * HttpUploadResponseHandlerJson. On a successful reply, that handler builds a RecordEntity from
 * the returned id and the title kept in mTitle, and broadcasts it.
 */
package com.drametro.android.kone.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.util.HttpFileUtil;
import com.drametro.android.kone.log.Logger;
import com.drametro.android.kone.model.kfriend.RecordEntity;
import com.drametro.android.kone.util.ImageFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyluyinWorksUploadService extends Service {

	public static final String KEY_WORKS_TITLE = "key_works_title";
	public static final String KEY_COVER_PHOTO = "key_cover_photo";
	public static final String KEY_PHOTO_ARRAY = "key_photoArray";
	public static final String KEY_WORKS_DESCRIPTION = "key_works_description";
	public static final String KEY_WORKS_ATTACH = "key_works_attach";
	public static final String KEY_SESSION_KEY = "key_session_key";
	public static final String KEY_IS_TOME = "key_is_tome";
	public static final String KEY_CITY_CODE = "key_city_code";
	public static final String KEY_LOADSTATUS = "key_loadstatus";

	/**
	 * Holds this service so the inner response handler can send its broadcast through it.
	 */
	private MyluyinWorksUploadService mService;
	private ImageFactory mImageFactory;
	private String mTitle;
	private String mCoverphoto;

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (null != intent) {
			Bundle bundle = intent.getExtras();
			// Extras are mapped by position: the attach value becomes record_url, and the session
			// key, is-tome and city code fill the last three parameters.
			startMinikWorksUpload(bundle.getString(KEY_WORKS_TITLE),
					bundle.getString(KEY_COVER_PHOTO),
					intent.getStringArrayListExtra(KEY_PHOTO_ARRAY),
					bundle.getString(KEY_WORKS_DESCRIPTION),
					bundle.getString(KEY_WORKS_ATTACH),
					bundle.getString(KEY_SESSION_KEY),
					bundle.getString(KEY_IS_TOME),
					bundle.getString(KEY_CITY_CODE));
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mService = this;
		mImageFactory = new ImageFactory();
	}

	public void startMinikWorksUpload(String worksTitle, String coverPhoto,
			ArrayList<String> photoArr, String description, String isAudioStr,
			String filepah, String allMotion, String mSelectCity) {
		long timestamp = System.currentTimeMillis() / 1000;
		String strtime = String.valueOf(timestamp);
		String user_id = AboutPreferences.getPreference("user_id");
		// With no stored user id the method returns before any field is set or any request is
		// sent.
		if("".equals(user_id)){
			return;
		}
		mCoverphoto = coverPhoto;
		// The title is kept in a field because the response handler reads it later, on a different
		// callback.
		mTitle = worksTitle;
		RequestParams params = new RequestParams();
		// 上传作品用户名
		params.put("member_id", user_id);
		params.put("description", description);
		params.put("record_url", isAudioStr);
		params.put("record_name", worksTitle);
		File fileA;
		if (!"".equals(coverPhoto)) {
			fileA = new File(coverPhoto);
			if (null != fileA) {
				// handleImage returns a File even when nothing was written, so the exists check
				// decides whether the re-encoded copy replaces the original.
				File compressed = handleImage(fileA);
				if (null != compressed && compressed.exists())
					fileA = compressed;
			}
			try {
				params.put("img2", fileA);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			// With no cover path, an empty placeholder file is created if needed, so the request
			// always carries an img2 part.
			fileA = new File(AppConfig.AVATAR_PATH, "nihao.png");
			if (!fileA.exists()) {
				try {
					fileA.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				params.put("img2", fileA);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		ArrayList<File> filearr = new ArrayList<File>();
		// Photos are sent as img[0], img[1] and so on. An empty list instead sends one placeholder
		// under img[].
		if (photoArr.size() > 0) {
			for (int i = 0; i < photoArr.size(); i++) {
				fileA = new File(photoArr.get(i));
				if (null != fileA) {
					File compressed = handleImage(fileA);
					if (null != compressed && compressed.exists())
						fileA = compressed;
				}
				try {
					params.put("img[" + i + "]", fileA);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		} else {
			fileA = new File(AppConfig.AVATAR_PATH, "nihao.png");
			if (!fileA.exists()) {
				try {
					fileA.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				params.put("img[]", fileA);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		StringBuilder sbHost = new StringBuilder("http://media.example/");
		sbHost.append("web.php?r=expand/Making");
		HttpFileUtil.upLoadFile(sbHost.toString(),
				params, new HttpUploadResponseHandlerJson());
	}

	/**
	 * Writes a re-encoded PNG copy into AppConfig.PATH_OF_UPDATE, named by the current time in
	 * milliseconds, creating the folder first. It returns null only when the compressor throws
	 * IOException.
	 */
	private File handleImage(File originalfile) {
		File resultfile = null;
		try {
			// 判断压缩图的文件夹是否存在，没有就生成
			File dirfile = new File(AppConfig.PATH_OF_UPDATE);
			if (!dirfile.exists()) {
				dirfile.mkdirs();
			}
			final String filename = "" + System.currentTimeMillis();
			mImageFactory.compressAndGenImage(originalfile.getAbsolutePath(),
					AppConfig.PATH_OF_UPDATE + filename + ".png", 1000, false);
			resultfile = new File(AppConfig.PATH_OF_UPDATE, filename + ".png");
		} catch (IOException e) {
			e.printStackTrace();
			resultfile = null;
		}
		return resultfile;
	}

	class HttpUploadResponseHandlerJson extends JsonHttpResponseHandler {
		private Gson mGson = new Gson();

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			try {
				Logger.e("已经在解析json", response.toString());
				// Both result and data are read before the check, so a reply without a data object
				// throws here and is dropped even when result is false.
				boolean result = response.getBoolean("result");
				JSONObject jsonObject = response.getJSONObject("data");
				if (result) {
					String str = jsonObject.getString("url");
					Uri uri = Uri.parse(str);
					// The record id is the id query parameter of the returned URL. For example, a
					// url ending in "?id=42" gives "42".
					String id = uri.getQueryParameter("id");

					RecordEntity entity = new RecordEntity();
					entity.setId(id);
					entity.setAttach("");
					entity.setTitle(mTitle);
					Intent intentFilter = new Intent(
							"com.broadcast.luyin_edit_ok");
					intentFilter
							.putExtra(
									"broadcast_get_share_luyin_value",
									entity);
					mService.sendBroadcast(intentFilter);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			Log.e("sdsdsd", "sdsedwesdfewefsdfedfewfef");

		}

		@Override
		public void onProgress(long bytesWritten, long totalSize) {
			// The percentage is computed with integer division. For example, 512 of 2048 bytes
			// logs 25.
			Logger.e("HttpLoadRecordService", "上传进度值"
					+ bytesWritten * 100 / totalSize);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
