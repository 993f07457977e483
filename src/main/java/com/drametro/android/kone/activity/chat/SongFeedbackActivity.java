/*
 * Collects a song name, a singer and free text, and posts them as feedback over HTTP. The submit
 * button needs at least a song name or a singer. It then sends device_info from getInformation(),
 * a fixed contact value and the three fields joined by "#". mAsyncHttpResponseHandler reads the
 * JSON reply and shows a success or failure toast, while a failed request shows a connection toast
 * instead.
 */
package com.drametro.android.kone.activity.chat;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drametro.android.kone.R;
import com.drametro.android.kone.common.AppConfig;
import com.drametro.android.kone.log.Logger;
import com.drametro.android.kone.model.user.UserEntity;
import com.drametro.android.kone.util.HttpGetPostUtil;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.util.ToolUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:反馈
 */
public class SongFeedbackActivity extends Activity {

	private EditText ed_input_songname; // 输入歌名

	private EditText ed_input_singername; // 输入歌星

	private EditText ed_input_theother; // 输入其他

	private Button btn_feedback_determine; // 确定按钮

	private LinearLayout layout_songfeedback_title_back_ll; // 歌曲反馈返回

	private String songname;

	private String singername;

	private String theother;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_songfeedback);
		ed_input_songname = (EditText) findViewById(R.id.ed_input_songname);
		ed_input_singername = (EditText) findViewById(R.id.ed_input_singername);
		ed_input_theother = (EditText) findViewById(R.id.ed_input_theother);
		btn_feedback_determine = (Button) findViewById(R.id.btn_feedback_determine);
		layout_songfeedback_title_back_ll = (LinearLayout) findViewById(R.id.layout_songfeedback_title_back_ll);
		layout_songfeedback_title_back_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_feedback_determine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				songname = ed_input_songname.getText().toString();
				singername = ed_input_singername.getText().toString();
				theother = ed_input_theother.getText().toString();
				boolean flag = false;
				boolean b1 = false;
				// A field counts as filled when it differs from the empty string, so spaces alone
				// count as filled.
				if (!"".equals(singername) && singername != null) {
					b1 = true;
				}
				boolean b2 = false;
				if (!"".equals(songname) && songname != null) {
					b2 = true;
				}
				// Either the song name or the singer is enough to submit; the other field may be
				// empty.
				flag = b1 || b2;
				if (!flag) {
					Toast.makeText(SongFeedbackActivity.this, "请输入歌名或歌星",
							Toast.LENGTH_SHORT).show();
				} else {
					Logger.e("sssssssssss", "提交");
					RequestParams mParams = new RequestParams();
					mParams.put("device_info", getInformation());
					mParams.put("contact", "XXXXXX");
					// Empty fields keep their place, so song "A", no singer and other "x" give
					// "A##x".
					mParams.put("content", songname + "#" + singername + "#"
							+ theother);
					HttpGetPostUtil
							.post("http://feedback.example/api/add_feedback",
									mParams, mAsyncHttpResponseHandler);
				}

			}
		});
	}

	/**
	 * Created as a field initialiser, so it exists before onCreate wires the submit button that
	 * posts with it.
	 */
	private AsyncHttpResponseHandler mAsyncHttpResponseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {

			boolean ok = true;
			// Decoded with the platform default charset.
			String results = new String(responseBody);
			try {
				JSONObject JsonObject = new JSONObject(results);
				// getBoolean throws JSONException when "result" is missing or not a boolean, so
				// such replies count as failure, like unparsable ones.
				boolean result = JsonObject.getBoolean("result");
				if (!result) {
					ok = false;
				}
			} catch (JSONException e) {
				ok = false;
				e.printStackTrace();
			}

			if (ok) {
				ToastUtil.showToastAndCancel(SongFeedbackActivity.this,
						getString(R.string.feedback_success));
			} else {
				ToastUtil.showToastAndCancel(SongFeedbackActivity.this,
						getString(R.string.feedback_failed));
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			// Any failed request, whatever its status code, shows the same cannot-connect message.
			ToastUtil.showToastAndCancel(
					SongFeedbackActivity.this,
					getString(R.string.update_service_cant_connect_service));
		}
	};

	/**
	 * Builds a slash-separated device summary. For a signed-out user it starts "用户ID:未登录/手机:",
	 * followed by the brand, model, SDK level, app version name and version code.
	 */
	private String getInformation() {
		String phoneType = android.os.Build.MODEL;
		String phonePlant = android.os.Build.BRAND;

		String sdkVersion = android.os.Build.VERSION.SDK;

		String appversion = ToolUtil.GetVersionName(this); // 版本名
		String appversioncode = String.valueOf(ToolUtil.GetVersionCode(this)); // 版本号

		String uid = "未登录";
		UserEntity ue = AppConfig.getUser(this);
		// The placeholder "未登录" is kept when AppConfig returns no user.
		if (ue != null) {
			uid = ue.getUserId();
		}

		StringBuilder infos = new StringBuilder();
		infos.append("用户ID:" + uid);
		infos.append("/" + "手机:" + phonePlant);
		infos.append("/" + "手机型号:" + phoneType);

		infos.append("/" + "系统版本:" + sdkVersion);

		infos.append("/" + "程序版本名:" + appversion);

		infos.append("/" + "程序版本号:" + appversioncode);

		return infos.toString();
	}
}
