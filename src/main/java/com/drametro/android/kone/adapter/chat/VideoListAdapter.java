/*
 * Lists VideoInfo files, each with a Glide thumbnail, a formatted size, a title and a send button.
 * Sending follows the same flow as the music list: a file over 70 MiB gets only a toast, and
 * otherwise one shared waiting dialog is shown. In 4G mode the file goes through HttpFileUtil, and
 * the reply's "data" is pushed with the tag "SEND_VIDEO". Otherwise the UpVideoUtil singleton
 * sends it to UDPClient.ADDRESS on port 8080 with the command "httpCmd_pushMpg". The dialog is
 * closed by UpVideoProcess.onUploadDone, by a successful reply, or, with a toast, by any failure
 * path.
 */
package com.drametro.android.kone.adapter.chat;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drametro.android.kone.util.OnUploadProcessListener;
import com.drametro.android.kone.R;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.util.HttpFileUtil;
import com.drametro.android.kone.httputil.PushJsonUtil;
import com.drametro.android.kone.log.Logger;
import com.drametro.android.kone.model.chat.VideoInfo;
import com.drametro.android.kone.socket.UDPClient;
import com.drametro.android.kone.util.DialogUtil;
import com.drametro.android.kone.util.ToolUtil;
import com.drametro.android.kone.util.UpVideoUtil;
import com.drametro.android.kone.view.VideoThumbnail;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListAdapter extends BaseAdapter {
	private List<VideoInfo> videoInfos;
	private LayoutInflater mInflater;
	private Context mContext;
	private Holder holder;
	private Dialog mDialog;

	public VideoListAdapter(Context mContext, List<VideoInfo> videoInfos) {
		super();
		this.videoInfos = videoInfos;
		this.mContext = mContext;
		// The inflater is fetched once from the system service and reused for every new row.
		mInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list is treated as empty: the count is 0 and getItem returns null.
		return videoInfos == null ? 0 : videoInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return videoInfos == null ? null : videoInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing the parent with false applies the parent's layout params without attaching
			// the row; views are looked up only for fresh rows.
			convertView = mInflater.inflate(R.layout.video_file_list_item, parent, false);
			holder = new Holder();
			holder.img_videoLogo = (VideoThumbnail) convertView.findViewById(R.id.img_videoLogo);
			holder.tv_video_name = (TextView) convertView.findViewById(R.id.tv_video_name);
			holder.img_video_size = (TextView) convertView.findViewById(R.id.img_video_size);
			holder.tvbtn_send_video = (TextView) convertView.findViewById(R.id.tvbtn_send_video);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		VideoInfo videoInfo = videoInfos.get(position);
		// Glide loads the thumbnail from the local file URI on every bind, which replaces whatever
		// a recycled row showed.
		Glide.with(mContext).load(Uri.fromFile(new File(videoInfo.getFilePath()))).into(holder.img_videoLogo);
		// The size text comes from ToolUtil.getotherFormatSize applied to the item's size.
		String size = ToolUtil.getotherFormatSize(videoInfo.getSize());
		holder.img_video_size.setText(size);
		holder.tv_video_name.setText(videoInfo.getTitle());
		// A new listener per bind fixes the position that the tap will read.
		holder.tvbtn_send_video.setOnClickListener(new ElementClickListener(position));
		return convertView;
	}

	public class Holder {
		private VideoThumbnail img_videoLogo;
		private TextView tv_video_name;
		private TextView img_video_size;
		private TextView tvbtn_send_video;
	}

	/**
	 * Keeps the position from bind time and reads the VideoInfo again on each tap.
	 */
	private class ElementClickListener implements View.OnClickListener {
		private int position;

		public ElementClickListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			VideoInfo curInfo = videoInfos.get(position);
			switch (v.getId()) {
				case R.id.tvbtn_send_video:
					// Same limit as the music list, 70 × 1024 × 1024 = 73,400,320; above it, only
					// a toast appears.
					if (curInfo.getSize() > 70 * 1024 * 1024) {
						Toast.makeText(mContext, mContext.getString(R.string.toast_video_big_size),
								Toast.LENGTH_SHORT).show();
					} else {
						// The dialog is created on the first send and reused afterwards; it is
						// shown, and made immune to outside touches, before either send path
						// starts, so their callbacks can close it.
						if (mDialog == null) {
							mDialog = DialogUtil.obtianWaitingProgressDialog(mContext,
									mContext.getString(R.string.record_uploading));
						}
						mDialog.setCanceledOnTouchOutside(false);
						mDialog.show();
						if(AppConfig.IS_GETUI_4G_MODE){
							GeiTui4G(curInfo.getFilePath());
						}else{
							SocketWifi(curInfo);
						}
					}
					break;
			}
		}
	}

	/**
	 * Puts the file under the multipart key "img2" and starts HttpFileUtil.upLoadFile, with
	 * HttpUploadResponseHandlerJson reporting the result.
	 */
	private void GeiTui4G(String path){
		File file = new File(path);
		RequestParams params = new RequestParams();
		// A missing file closes the dialog with a toast, and no request is sent.
		try {
			params.put("img2",file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			mDialog.dismiss();
			Toast.makeText(mContext, R.string.text_upload_rec_error_title, Toast.LENGTH_SHORT).show();
			return;
		}
		HttpFileUtil.upLoadFile("http://media-server.example/TP/Frontend/Kone/Img", params, new HttpUploadResponseHandlerJson());
	}

	private void SocketWifi(VideoInfo curInfo) {
		Map<String, String> httpParamMap = new HashMap<String, String>();
		httpParamMap.put("yc_http_cmd", "httpCmd_pushMpg");
		httpParamMap.put("mpg_name", curInfo.getTitle());
		UpVideoUtil uphttpUtil = UpVideoUtil.getInstance();
		uphttpUtil.setOnUploadProcessListener(new UpVideoProcess());
		String tvSocketUrl = "key";
		String tvaddress = UDPClient.ADDRESS;
		uphttpUtil.uploadFile(curInfo.getFilePath(), tvSocketUrl, "http://" + tvaddress + ":8080", httpParamMap);
	}
	/**
	 * Only onUploadDone acts, closing the dialog whatever the response code is; this path shows no
	 * toast.
	 */
	private class UpVideoProcess implements OnUploadProcessListener {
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
				// Only a true "status" pushes the data. A false status, a bad reply or onFailure
				// dismisses the dialog with a toast.
				if (response.getBoolean("status")) {
					// The reply's "data" string is forwarded unchanged with the tag "SEND_VIDEO"
					// before the dialog closes.
					String mData = response.getString("data");
					PushJsonUtil.postOrderJson("http://media-server.example/TP/Frontend//Weixin/Push","SEND_VIDEO",mData,null);
					mDialog.dismiss();
				} else {
					onUploadFailed();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				onUploadFailed();
			}
		}

		/**
		 * Both onFailure overloads, whether the error body is text or a JSON object, end in
		 * onUploadFailed.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			Log.e("sdsdsd", "sdsedwesdfewefsdfedfewfef");
			onUploadFailed();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			onUploadFailed();
		}

		/**
		 * The shared failure step for this handler closes the dialog and shows
		 * text_upload_rec_error_title, the same as the missing-file branch in GeiTui4G.
		 */
		private void onUploadFailed() {
			mDialog.dismiss();
			Toast.makeText(mContext, R.string.text_upload_rec_error_title, Toast.LENGTH_SHORT).show();
		}
		/**
		 * The percentage uses long arithmetic, bytesWritten * 100 / totalSize; for example, 3000
		 * of 12000 bytes logs 25.
		 */
		@Override
		public void onProgress(long bytesWritten, long totalSize) {//上传进度
			Logger.e("HttpLoadRecordService", "上传进度值" + bytesWritten*100/totalSize);
		}
	}
}
