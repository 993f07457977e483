/*
 * Collects feedback text and a contact, checks them, and posts them together with a device
 * description to a feedback endpoint while a progress dialog is shown. clickSubmit stops at the
 * first field that fails and marks it with an error. Otherwise it shows the dialog and sends the
 * request, and the shared mAsyncHttpResponseHandler closes the dialog and toasts the outcome.
 */
package com.drametro.android.kone.activity.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.util.HttpGetPostUtil;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.util.ToolUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;

	private EditText messageEdit;
	private EditText callEdit;
	private Button submitBT;
	private LinearLayout backLL;
	private ProgressDialog dialog;

	/**
	 * Hold the trimmed text from the last submit attempt. Each tap on submit overwrites them.
	 */
	private String messagStr;
	private String contactStr;

	private final String mPageName = "FeedbackActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		mContext = this;

		init();

		// Runs after init, so the views exist. It pairs with putSaveInfo in onSaveInstanceState,
		// which fills the same bundle.
		SaveInfoHolder.getSaveInfo(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}

	private void init() {
		backLL = (LinearLayout) findViewById(R.id.feedback_title_back_ll);
		backLL.setOnClickListener(this);
		messageEdit = (EditText) findViewById(R.id.feedback_message_edit);
		callEdit = (EditText) findViewById(R.id.feedback_call_edit);
		submitBT = (Button) findViewById(R.id.feedback_submit_bt);
		submitBT.setOnClickListener(this);

		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.feedback_uploading));
		// The dialog can be cancelled by the user. The response handler still calls dismiss when
		// the reply arrives.
		dialog.setCancelable(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_title_back_ll:
			//返回按钮
			finish();
			break;
		case R.id.feedback_submit_bt:
//			提交按钮
			clickSubmit();
			break;
		}
	}

//	提交建议,验证后上传建议内容
	private void clickSubmit() {
		messagStr = messageEdit.getText().toString().trim();
		contactStr = callEdit.getText().toString().trim();
		// Blank or whitespace-only text counts as empty after trim. The error goes on the message
		// field and nothing is sent.
		if (TextUtils.isEmpty(messagStr)) {
			messageEdit.setError(getString(R.string.feedback_forbid_null_remind));
			return;
		}
		if (TextUtils.isEmpty(contactStr)) {
			callEdit.setError(getString(R.string.feedback_forbid_null_remind));
			return;
		}
		boolean isRight = false;
		// The contact is accepted only if ToolUtil sees it as an email or as all digits. For
		// example, "abc" fails both checks and "13800000000" passes the digit check. Any exception
		// from the checks counts as invalid.
		try {
			boolean isEMail = ToolUtil.isEMailFormat(contactStr);
			boolean isNumber = ToolUtil.isAllDigitFormat(contactStr);
			if (isEMail || isNumber) {
				isRight = true;
			} else {
				isRight = false;
			}
		} catch (Exception e) {
			isRight = false;
		}
		if (!isRight) {
			callEdit.setError(getString(R.string.feedback_format_not_right));
			return;
		}
		// The dialog is shown only after every check passes, so an early return never leaves it
		// open.
		dialog.show();
//		设备信息、联系方式以及反馈内容
		RequestParams params = new RequestParams();
		String information = getInformation();
		params.put("device_info", information);
		params.put("contact", contactStr);
		params.put("content", messagStr);
//		向意见反馈地址提交请求参数
		HttpGetPostUtil.post("http://app.example/api/add_feedback", params,
				mAsyncHttpResponseHandler);

	}

	/**
	 * A single handler shared by every submit. It closes the dialog on success and on failure, so
	 * the dialog cannot stay open once a reply or error arrives.
	 */
	private AsyncHttpResponseHandler mAsyncHttpResponseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String resultStr = new String(responseBody);
			// Stays false when the body is not JSON or has no boolean "result", so any reply that
			// cannot be parsed shows the failure toast.
			boolean result = false;
			try {
				JSONObject resultJsonObject = new JSONObject(resultStr);
				result = resultJsonObject.getBoolean("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			dialog.dismiss();
			if (result) {
				ToastUtil.showToastAndCancel(FeedbackActivity.this,
						getString(R.string.feedback_success));
			} else {
				ToastUtil.showToastAndCancel(FeedbackActivity.this,
						getString(R.string.feedback_failed));
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			dialog.dismiss();
			ToastUtil.showToastAndCancel(FeedbackActivity.this,
					getString(R.string.update_service_cant_connect_service));
		}

	};

	/**
	 * 获取机器信息
	 */
	private String getInformation() {
//		设备型号，设备系统版本，程序版本号，程序版本
		String model = Build.MODEL;
		String band = Build.BRAND;
		// Build.VERSION.SDK is the platform API level as a string.
		String googleVersion = Build.VERSION.SDK;
		String versionName = ToolUtil.GetVersionName(FeedbackActivity.this);
		String versionCode = String.valueOf(ToolUtil.GetVersionCode(FeedbackActivity.this));
//		app获取用户id
		String userId = AboutPreferences.getPreference("user_id");
		// Builds one slash-separated line of labeled fields, for example
		// "用户ID:未登录/手机:<brand>/手机型号:<model>/系统版本:<sdk>/…". An empty stored user id is shown as
		// 未登录.
		StringBuilder sb = new StringBuilder();
		sb.append("用户ID:");
		if (!"".equals(userId)) {
			sb.append(userId);
		} else {
			sb.append("未登录");
		}
		sb.append("/");
		sb.append("手机:");
		sb.append(band);
		sb.append("/");
		sb.append("手机型号:");
		sb.append(model);
		sb.append("/");
		sb.append("系统版本:");
		sb.append(googleVersion);
		sb.append("/");
		sb.append("程序版本名:");
		sb.append(versionName);
		sb.append("/");
		sb.append("程序版本号:");
		sb.append(versionCode);
		return sb.toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
//		返回键直接关闭页面
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}
}
