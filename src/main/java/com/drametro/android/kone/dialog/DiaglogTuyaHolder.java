/*
 * Opens a graffiti dialog as soon as it is built. On send, the drawing is saved as a PNG in the
 * cache directory and uploaded, either to the push server's image endpoint or straight to the box
 * on port 8080. The choice depends on AppConfig.IS_GETUI_4G_MODE. Both paths report back through
 * mHandler, where message 1 shows success and closes the dialog, and any other value shows failure
 * and leaves it open.
 */
package com.drametro.android.kone.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drametro.android.kone.R;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.socket.UDPClient;
import com.drametro.android.kone.util.HttpFileUtil;
import com.drametro.android.kone.util.OnUploadProcessListener;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.util.UploadUtil;
import com.drametro.android.kone.view.BaseAlertDialog;
import com.drametro.android.kone.view.DrawPanelView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 播控界面的涂鸦窗口：在画板上画好后发送，画保存成图片，像发图片一样推到电视上
 * （WIFI 时上传到盒子的 8080 端口，4G 时上传到推送服务器）。
 */
public class DiaglogTuyaHolder {
	private Context mContext;
	private BaseAlertDialog mTuyaAlertDialog;
	private DrawPanelView view_graffitiview;

	public DiaglogTuyaHolder(Context context) {
		mContext = context;
		// The dialog appears during construction, so the caller only has to build the holder.
		showTuyaDialog();
	}

	private void showTuyaDialog() {
		mTuyaAlertDialog = new BaseAlertDialog(mContext);
		mTuyaAlertDialog.show();
		// The layout is set after show(), and the findViewById calls below look up views in that
		// layout.
		mTuyaAlertDialog.setContentView(R.layout.dialog_tuya_holder);
		view_graffitiview = (DrawPanelView) mTuyaAlertDialog.findViewById(R.id.view_graffitiview);
		mTuyaAlertDialog.findViewById(R.id.tuya_shanchu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				view_graffitiview.clearAll();
			}
		});
		mTuyaAlertDialog.findViewById(R.id.tv_graffiti_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendTuya();
			}
		});
	}

	private void sendTuya() {
		// One fixed file name, so each send overwrites the previous drawing.
		File file = new File(mContext.getCacheDir(), "tuya.png");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			try {
				// PNG is lossless, so the quality argument of 100 is ignored.
				view_graffitiview.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, fos);
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			// If the file cannot be written, a failure toast is shown and nothing is uploaded.
			ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_failed));
			return;
		}
		// The mode is whatever NetWorkConfig last set; if it is stale, the wrong upload target is
		// used.
		if (AppConfig.IS_GETUI_4G_MODE) {
			RequestParams params = new RequestParams();
			try {
				// The server reads the image from the multipart field "img2".
				params.put("img2", file);
			} catch (Exception e) {
				e.printStackTrace();
			}
			HttpFileUtil.upLoadFile("http://push.example/TP/Frontend/Kone/Img", params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					// Results go through mHandler as 1 for success and 3 for failure, matching its
					// test on 1.
					mHandler.sendEmptyMessage(1);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					mHandler.sendEmptyMessage(3);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					mHandler.sendEmptyMessage(3);
				}
			});
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("yc_http_cmd", "httpCmd_pushPicture");
			UploadUtil u = UploadUtil.getInstance();
			u.setOnUploadProcessListener(new OnUploadProcessListener() {
				@Override
				public void onUploadDone(int responseCode, String message) {
					// The upload's own response code is used as the message code, so only a code
					// of 1 counts as success; every other code shows the failure toast.
					mHandler.sendEmptyMessage(responseCode);
				}

				@Override
				public void onUploadProcess(int uploadSize) {
				}

				@Override
				public void initUpload(int fileSize) {
				}
			});
			// Sent to the box address held in UDPClient.ADDRESS under the form field "key", with
			// the httpCmd_pushPicture command as a parameter.
			u.uploadFile(file.getPath(), "key", "http://" + UDPClient.ADDRESS + ":8080", params);
		}
	}

	/** 1 发送成功并关闭窗口，其余为失败 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_success));
				mTuyaAlertDialog.dismiss();
			} else {
				ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_failed));
			}
		}
	};
}
