/*
 * Lists local Mp3Info tracks, each with a send button. A tap on a file no larger than 70 MiB shows
 * one shared waiting dialog and then sends the file one of two ways. In 4G mode it goes as an HTTP
 * upload, and on success the returned "data" is posted through PushJsonUtil with the tag
 * "SEND_MUSIC". Otherwise UpMp3Util sends it to UDPClient.ADDRESS on port 8080. The dialog is
 * closed by UpMp3Process.onUploadDone, by a successful reply, or by showUploadFailed, which also
 * shows a toast.
 */
package com.drametro.android.kone.adapter.chat;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drametro.android.kone.util.OnUploadProcessListener;
import com.drametro.android.kone.R;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.util.HttpFileUtil;
import com.drametro.android.kone.httputil.PushJsonUtil;
import com.drametro.android.kone.log.Logger;
import com.drametro.android.kone.model.chat.Mp3Info;
import com.drametro.android.kone.socket.UDPClient;
import com.drametro.android.kone.util.DialogUtil;
import com.drametro.android.kone.util.UpMp3Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadMp3Adapter extends BaseAdapter {
	private ViewHolder vc;
	private List<Mp3Info> mp3Infos;
	private Context mContext;
	private int pos = -1;
	private Dialog mDialog;

	public UploadMp3Adapter(Context mContext, List<Mp3Info> mp3Infos) {
		this.mContext = mContext;
		this.mp3Infos = mp3Infos;
	}

	@Override
	public int getCount() {
		return mp3Infos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position itself rather than the Mp3Info.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		vc = null;
		// Views are looked up only for a fresh row; recycled rows reuse the tagged holder, and the
		// title, artist and listener are reset on every bind.
		if (convertView == null) {
			vc = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.music_list_item_layout,
					null);
			vc.music_title = (TextView) convertView.findViewById(R.id.music_title);
			vc.music_artist = (TextView) convertView.findViewById(R.id.music_artist);
			vc.btn_send_music = (Button) convertView.findViewById(R.id.btn_send_music);
			convertView.setTag(vc);
		} else {
			vc = (ViewHolder) convertView.getTag();
		}
		Mp3Info m3Info = mp3Infos.get(position);
		vc.music_title.setText(m3Info.getTitle());
		vc.music_artist.setText(m3Info.getArtist());
		// A new listener per bind fixes the position that the tap will read.
		vc.btn_send_music.setOnClickListener(new ElementClickListener(position));
		return convertView;
	}

	private class ElementClickListener implements View.OnClickListener {
		private int position;

		public ElementClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Mp3Info curInfo = mp3Infos.get(position);
			switch (v.getId()) {
			case R.id.btn_send_music:
				// The limit is 70 × 1024 × 1024 = 73,400,320; a larger file only shows a toast,
				// and no dialog appears.
				if (curInfo.getSize() > 70 * 1024 * 1024) {
					Toast.makeText(mContext, mContext.getString(R.string.toast_video_big_size),
							Toast.LENGTH_SHORT).show();
				} else {
					// The dialog is created on the first send and reused afterwards; it is shown
					// before either send path starts, so their callbacks have a dialog to close.
					if (mDialog == null) {
						mDialog = DialogUtil.obtianWaitingProgressDialog(mContext,
								mContext.getString(R.string.record_uploading));
					}
					// Touching outside does not close it, so only a completion or failure path
					// ends the wait.
					mDialog.setCanceledOnTouchOutside(false);
					mDialog.show();

					if(AppConfig.IS_GETUI_4G_MODE){//4G
						GeiTui4G(curInfo.getUrl());
					}else{
						SocketWifi(curInfo);
					}
				}

				break;
			}
		}
	}

	static class ViewHolder {
		private TextView music_title;
		private TextView music_artist;
		private Button btn_send_music;
	}

	/**
	 * Puts the file under the multipart key "img2" and starts HttpFileUtil.upLoadFile, with
	 * HttpUploadResponseHandlerJson receiving the result.
	 */
	private void GeiTui4G(String path){
		File file = new File(path);
		RequestParams params = new RequestParams();
		// A missing file is printed and reported, and no request is sent.
		try {
			params.put("img2",file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			showUploadFailed();
			return;
		}
		HttpFileUtil.upLoadFile("http://media-server.example/TP/Frontend/Kone/Img", params, new HttpUploadResponseHandlerJson());
	}

	private void SocketWifi(Mp3Info curInfo) {
		Map<String, String> httpParamMap = new HashMap<String, String>();
		httpParamMap.put("yc_http_cmd", "httpCmd_pushSong");
		httpParamMap.put("song_name", curInfo.getTitle());
		UpMp3Util uphttpUtil = UpMp3Util.getInstance();
		uphttpUtil.setOnUploadProcessListener(new UpMp3Process());
		String tvSocketUrl = "key";
		String tvaddress = UDPClient.ADDRESS;
		uphttpUtil.uploadFile(curInfo.getUrl(), tvSocketUrl, "http://" + tvaddress + ":8080", httpParamMap);
	}

	/**
	 * Reached only from paths that begin in onClick after mDialog has been created, so mDialog is
	 * set when this runs.
	 */
	private void showUploadFailed() {
		mDialog.dismiss();
		Toast.makeText(mContext, R.string.text_upload_rec_error_title, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Only onUploadDone acts, closing the dialog whatever the response code is; the start and
	 * progress callbacks do nothing, and this path shows no toast.
	 */
	private class UpMp3Process implements OnUploadProcessListener {
		@Override
		public void initUpload(int fileSize) {

		}

		@Override
		public void onUploadDone(int responseCode, String message) {
			mDialog.dismiss();
		}

		@Override
		public void onUploadProcess(int uploadSize) {

		}
	}

	private class HttpUploadResponseHandlerJson extends JsonHttpResponseHandler {
		private Gson mGson = new Gson();

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

			try {
				Logger.e("已经在解析json", response.toString());
				// Only a true "status" pushes the data and dismisses the dialog. A false status or
				// onFailure dismisses the dialog and reports the failure.
				if (response.getBoolean("status")) {
					// The reply's "data" string is forwarded unchanged with the tag "SEND_MUSIC"
					// before the dialog closes.
					String mData = response.getString("data");
					PushJsonUtil.postOrderJson("http://media-server.example/TP/Frontend//Weixin/Push","SEND_MUSIC",mData,null);
					mDialog.dismiss();
				} else {
					showUploadFailed();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showUploadFailed();
			}
		}

		/**
		 * Each onFailure overload, whether the error body is text, a JSON object or a JSON array,
		 * ends in showUploadFailed.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			Log.e("sdsdsd", "sdsedwesdfewefsdfedfewfef");
			showUploadFailed();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			showUploadFailed();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
			showUploadFailed();
		}
		/**
		 * The percentage uses long arithmetic, bytesWritten * 100 / totalSize; for example, 512 of
		 * 2048 bytes logs 25.
		 */
		@Override
		public void onProgress(long bytesWritten, long totalSize) {//上传进度
			Logger.e("HttpLoadRecordService", "上传进度值" + bytesWritten*100/totalSize);
		}
	}
}
