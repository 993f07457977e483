/*
 * Two-step password reset screen built on the register layout. Step one sends the mobile number to
 * the server, which returns the verification code; the code is kept in a static field and a
 * countdown starts on the resend button. Step two checks the code typed into the grid view against
 * the stored one and then swaps to the password panel. Submit requires two matching passwords and
 * a valid mobile number, then posts them. On success the static thePage reference closes this
 * screen, and onDestroy releases that reference.
 */
package com.drametro.android.kone.activity.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jungly.gridpasswordview.GridPasswordView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.main.BaseActivity;
import com.drametro.android.kone.holder.CodeTimeHolder;
import com.drametro.android.kone.util.HttpGetPostUtil;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.util.phoneUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码界面
 * 
 * @说明 GridPasswordView密码输入控件
 * 
 */
public class ForgetPasswordActivity extends BaseActivity {
	private Context mContext;

	/**
	 * Page name reported to MobclickAgent in onResume and onPause.
	 */
	private final String mPageName = "ForgetPasswordActivity";
	private LinearLayout register_title_back_ll;
	private TextView register_title_tv, tv_register_submit, tv_register_next;
	private EditText register_mobile_edit, register_psw_edit,
			register_rs_psw_edit;
	private Button register_get_mobile_code_again;
	/**
	 * Written by getPhoneKey's success callback. Null means no code has been received yet, and it
	 * is reset in onCreate and before every resend.
	 */
	private static String mVerificationCode;
	private String mMobile;
	private GridPasswordView gpv_normal;
	private LinearLayout layout_send_code, layout_post_password;

	/** 修改成功后用于关闭本界面 */
	private static Activity thePage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		mContext = this;
		// Lets the static ChagerUserPSW callback close this screen once the reset succeeds.
		thePage = this;
		// The static code may hold a value from an earlier instance, so it is cleared to force a
		// new request.
		mVerificationCode = null;

		initView();
	}

	private class myonclick implements View.OnClickListener {

		@Override
		public void onClick(View paramView) {
			switch (paramView.getId()) {
			case R.id.register_title_back_ll:
				finish();
				break;
			case R.id.register_get_mobile_code_again:
				// When checkMobile rejects the number, the handler returns without sending
				// anything.
				mMobile = register_mobile_edit.getText().toString();
				if (!phoneUtil.checkMobile(mContext, mMobile)) {
					return;
				}
				// Clearing first means "next" is refused until the new request succeeds, even if
				// an older code had arrived.
				mVerificationCode = null;
				getPhoneKey(mContext, mTimeHandler, mMobile);
				break;
			case R.id.tv_register_next:// 校验验证码，进入下一步
				// Null here means no send has succeeded yet, which also guarantees
				// checkVerification never compares against null.
				if (mVerificationCode == null) {
					ToastUtil.showToastAndCancel(mContext,
							mContext.getString(R.string.register_remind_send_code));
					return;
				}
				if (!checkVerification()) {
					return;
				}
				// Hides the code panel and shows the password panel; there is no way back to step
				// one except re-entering the screen.
				layout_send_code.setVisibility(View.GONE);
				layout_post_password.setVisibility(View.VISIBLE);
				break;
			case R.id.tv_register_submit:// 提交
			    registerBt();
				break;
			}
		}
	}

	private void initView() {
		register_title_back_ll = (LinearLayout) findViewById(R.id.register_title_back_ll);
		register_title_back_ll.setOnClickListener(new myonclick());

		register_title_tv = (TextView) findViewById(R.id.register_title_tv);
		register_title_tv.setText(mContext
				.getString(R.string.forgetpassword_title));

		layout_send_code = (LinearLayout) findViewById(R.id.layout_send_code);
		layout_post_password = (LinearLayout) findViewById(R.id.layout_post_password);

		register_mobile_edit = (EditText) findViewById(R.id.register_mobile_edit);
		gpv_normal = (GridPasswordView) findViewById(R.id.gpv_normal);
		// 设置密码可见
		gpv_normal.setPasswordVisibility(true);
		register_psw_edit = (EditText) findViewById(R.id.register_psw_edit);

		register_rs_psw_edit = (EditText) findViewById(R.id.register_rs_psw_edit);
		register_get_mobile_code_again = (Button) findViewById(R.id.register_get_mobile_code_again);
		register_get_mobile_code_again.setOnClickListener(new myonclick());

		tv_register_next = (TextView) findViewById(R.id.tv_register_next);
		tv_register_next.setOnClickListener(new myonclick());

		tv_register_submit = (TextView) findViewById(R.id.tv_register_submit);
		tv_register_submit.setOnClickListener(new myonclick());
	}

	/**
	 * Ignores the message content. Any message starts a fresh countdown, and getPhoneKey sends one
	 * only after a successful send.
	 */
	Handler mTimeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			new CodeTimeHolder(mContext)
					.setCodeTimeListener(new MyCodeTime());
		}
	};

	private class MyCodeTime implements
			com.drametro.android.kone.holder.CodeTimeHolder.CodeTimeListener {

		@Override
		public void onStartTime(int second) {
			// Shows the remaining seconds before the suffix text, e.g. 60 gives "60" plus the
			// suffix, and disables the button so no resend can start mid-countdown.
			register_get_mobile_code_again.setText(second
					+ getResources().getString(R.string.sent_code_second));
			register_get_mobile_code_again.setEnabled(false);
			register_get_mobile_code_again.setTextColor(getResources().getColor(
					R.color.white));
		}

		@Override
		public void onEndTime() {
			// When the countdown ends, the button is re-enabled and its resend label restored.
			register_get_mobile_code_again.setTextColor(getResources().getColor(
					R.color.white));
			register_get_mobile_code_again.setEnabled(true);
			register_get_mobile_code_again.setText(getResources().getString(
					R.string.forget_send_code_again));
		}

	}

	/**
	 * 获取验证码
	 * */
	public static void getPhoneKey(final Context mmContext,
			final Handler mTimeHandler, String phone) {
		// Only the mobile number is sent; the code comes back in the response, not by reading the
		// SMS.
		RequestParams params = new RequestParams();
		params.put("mobile", phone);
		
		HttpGetPostUtil.get("http://api.host.example/web.php?r=expand/forget",
				params, new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// When result is true, the code is read from data.code, a toast
							// confirms the send and the empty message starts the countdown.
							if (response.getBoolean("result")) {

								JSONObject mKeyJson = response
										.getJSONObject("data");
								mVerificationCode = mKeyJson.getString("code");
								// 已发送短信
								Toast.makeText(
										mmContext,
										mmContext
												.getString(R.string.toast_get_phone_code),
										Toast.LENGTH_SHORT).show();

								Message msg = new Message();
								mTimeHandler.sendMessage(msg);
							} else {
								try {
									// When result is false, data holds a server message, matched
									// against three fixed texts (the last by contains). Any other
									// message shows no toast.
									String rs = response.getString("data");

									if ("手机号未注册".equals(rs)) {
										Toast.makeText(
												mmContext,
												mmContext
														.getString(R.string.text_phone_no_register),
												Toast.LENGTH_SHORT).show();
									} else if ("密码不正确".equals(rs)) {
										Toast.makeText(
												mmContext,
												mmContext
														.getString(R.string.text_pass_word_error),
												Toast.LENGTH_SHORT).show();
									} else if (rs.contains("请间隔2分钟再发送短信")) {
										Toast.makeText(
												mmContext,
												mmContext
														.getString(R.string.text_get_code_pending),
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// A network or HTTP failure only calls super, with no toast, and
					// mVerificationCode stays null.
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {

						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	/** 验证输入的验证码是否准确 */
	private boolean checkVerification() {
		// Returns true only for an exact match. For example, stored "123456" with typed "123465"
		// gives the mismatch toast and false, and empty input gives the empty-code toast.
		String getverification = gpv_normal.getPassWord();

		if ("".equals(getverification)) {
			ToastUtil.showToastAndCancel(this,
					getString(R.string.lr_forgetpwd_code_null));
		} else if (!mVerificationCode.equals(getverification)) {

			ToastUtil.showToastAndCancel(this,
					getString(R.string.lr_forgetpwd_code_error));
		} else {
			return true;
		}
		return false;
	}

	/**
	 * 提交新密码
	 */
	private void registerBt() {

		// Both fields are trimmed, so " abc " and "abc" count as equal. An empty first field or
		// any difference stops with a toast.
		String set_psw_edit = register_psw_edit.getText().toString().trim();
		String rs_set_psw_edit = register_rs_psw_edit.getText().toString()
				.trim();
		if ("".equals(set_psw_edit)) {
			ToastUtil.showToastAndCancel(mContext, R.string.lr_forgetpwd_newpwd_null);
			return;
		}
		if (!set_psw_edit.equals(rs_set_psw_edit)) {
			ToastUtil.showToastAndCancel(mContext,
					mContext.getString(R.string.register_mobile_not_re));
			return;
		}
		// Read again at submit time and trimmed, then checked with checkMobile before sending.
		mMobile = register_mobile_edit.getText().toString().trim();
		if (!phoneUtil.checkMobile(mContext, mMobile)) {
			return;
		}

		// The confirmation value is sent; it equals the first field by the check above.
		ChagerUserPSW(mContext, mMobile, rs_set_psw_edit);

	}

	/**
	 * 修改密码
	 * */
	public static void ChagerUserPSW(final Context mmContext, String phone,
			final String mNewPassword) {
		// The request body is just the mobile number and the new password in plain form
		// parameters.
		RequestParams params = new RequestParams();
		params.put("mobile", phone);
		params.put("password", mNewPassword);

		HttpGetPostUtil.post("http://api.host.example/web.php?r=expand/PWD", params,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							if (response.getBoolean("result")) {

								// 密码修改成功
								ToastUtil.showToastAndCancel(
										mmContext,
										mmContext
												.getString(R.string.updatepwd_success));
								// thePage is null once this screen was destroyed, in which case
								// only the toast appears.
								if (thePage != null) {
									thePage.finish();
								}

							} else {
								// A false result and a malformed response both show the same
								// failure toast.
								ToastUtil.showToastAndCancel(mmContext, R.string.updatepwd_forget_failed);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showToastAndCancel(mmContext, R.string.updatepwd_forget_failed);
						}
					}

					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {

						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// Unlike getPhoneKey, a failed request here tells the user with a
						// network-error toast.
						ToastUtil.showToastAndCancel(mmContext, R.string.network_error);
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and session resume are paired with page end and session pause in onPause.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if this instance still owns the static reference, so a newer instance's
		// reference is kept.
		if (thePage == this) {
			thePage = null;
		}
	}
}
