/*
 * Runs the second half of a forgotten-password flow: it reads the expected verification code, the
 * account name and the delivery channel from the launching intent, checks the typed code against
 * that in-memory value, then swaps the screen to new-password fields and submits them through
 * ServerUtil. A background countdown thread posts one message per second to handlerButton, which
 * keeps the resend button disabled until the count reaches zero. Resending goes through
 * getVerificationCodeHandler, which replaces the stored code and restarts the countdown. All three
 * handlers are built in the constructor, so they deliver on the thread that constructs the
 * activity.
 */
package com.drametro.android.kone.activity.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.main.BaseActivity;
import com.drametro.android.kone.common.AppConfig;
import com.drametro.android.kone.holder.FontManager;
import com.drametro.android.kone.util.ServerUtil;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.util.ToolUtil;

import java.util.HashMap;
import java.util.Map;

public class ValidateAndResetPwActivity extends BaseActivity implements
		View.OnClickListener {

	private static final int CHECK_VALIDATE_CODE = 1;
	private static final int CHECK_PASSWORD_CODE = 2;

	private TextView titleNameTV;
	private LinearLayout backLL;
	private LinearLayout llValidateInputCodeSubmit;
	private LinearLayout llValidateSubmit;
	private TextView remindTV;
	private EditText codeET;
	private EditText newPwET;
	private EditText comfirmPwET;
	private Button nextStepBT;
	private Button resendValicationBT;
	private Button ValidateSubmitBT;

	private RelativeLayout resetAreaLL;
	private LinearLayout validateAreaLL;

	/**
	 * Both values come from the intent extras; addTime is overwritten when a resend succeeds.
	 */
	private int timeout;
	private int addTime;

	/**
	 * Expected verification code, compared locally in clickValidateBt and replaced by a successful
	 * resend.
	 */
	private String code;
	/**
	 * The value "email" makes userName the email; any other value treats userName as the mobile
	 * number.
	 */
	private String sendedTo;
	private String userName;
	private String mobile;
	private String email;
	private String newPassword;
	private String reNewPassword;
	private Context mContext;

	/**
	 * Preferences file "remind_verification", holding per-account send counters that
	 * ToolUtil.checkVerificationSentTimes reads before a resend.
	 */
	private SharedPreferences spf;

	private int operateType;

	private Dialog progressDialog;

	// 当前Activity页面名称
	private final String mPageName = "ValidateAndResetPwActivity";
	private Handler handlerButton;
	private Handler handler;
	private Handler getVerificationCodeHandler;

	public ValidateAndResetPwActivity() {
		handlerButton = new Handler(new MyHandlerCallback());
		handler = new Handler(new ModifyPasswordHandlerCallback());
		getVerificationCodeHandler = new Handler(
				new GetVerificationCodeHandlerCallback());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.validate_pw_activity_layout);

		mContext = this;

		initView();

		FontManager.changeFonts((ViewGroup) this.getWindow().getDecorView(),
				this);

		// The countdown starts at once, and the resend button starts disabled in initView, so a
		// new code can be requested only after the countdown finishes.
		startNewThread();
	}

	private void initView() {

		spf = this.getSharedPreferences("remind_verification",
				Context.MODE_PRIVATE);

		Intent dataIntent = getIntent();
		Bundle mBundle = dataIntent.getExtras();

		code = mBundle.getString("code");
		userName = mBundle.getString("username");
		sendedTo = mBundle.getString("sendedTo");

		// Exactly one of email and mobile holds userName; the other is set to "" rather than left
		// null.
		if (sendedTo.equals("email")) {
			email = userName;
			mobile = "";
		} else {
			mobile = userName;
			email = "";
		}
		addTime = mBundle.getInt("addTime");
		timeout = mBundle.getInt("timeout");

		backLL = (LinearLayout) this.findViewById(R.id.validate_pw_title_back_ll);
		backLL.setOnClickListener(this);

		llValidateInputCodeSubmit = (LinearLayout) this
				.findViewById(R.id.ll_validate_input_code_submit);
		llValidateSubmit = (LinearLayout) findViewById(R.id.ll_validate_submit);

		llValidateInputCodeSubmit.setVisibility(View.VISIBLE);
		llValidateSubmit.setVisibility(View.GONE);

		titleNameTV = (TextView) this
				.findViewById(R.id.validate_pw_title_name_tv);
		remindTV = (TextView) this.findViewById(R.id.validate_pw_remind_tv);

		codeET = (EditText) this.findViewById(R.id.validate_pw_et);
		newPwET = (EditText) this.findViewById(R.id.reset_pw_et);
		comfirmPwET = (EditText) this.findViewById(R.id.reset_pw_comfirm_et);

		nextStepBT = (Button) this.findViewById(R.id.validate_pw_next_step_bt);
		nextStepBT.setOnClickListener(this);

		resendValicationBT = (Button) this.findViewById(R.id.get_reset_code);
		resendValicationBT.setOnClickListener(this);

		resendValicationBT.setTextColor(getResources()
				.getColor(android.R.color.black));
		resendValicationBT.setEnabled(false);

		ValidateSubmitBT = (Button) this.findViewById(R.id.validate_pw_submit_bt);
		ValidateSubmitBT.setOnClickListener(this);

		validateAreaLL = (LinearLayout) this.findViewById(R.id.validate_pw_edit_ll);
		resetAreaLL = (RelativeLayout) this.findViewById(R.id.reset_pw_edit_ll);// 重置密码

		if (sendedTo.equals("mobile")) {
			remindTV.setText(getString(R.string.register_already_send_code)
					+ mobile.substring(0, 3) + "****" + mobile.substring(7));
		} else {
			remindTV.setText(getString(R.string.register_already_send_code)
					+ "***" + email.substring(3));
		}

	}

	public void onClick(View v) {

		// ToolUtil.isFastDoubleClick makes the handler ignore a click that comes too soon after
		// the previous one.
		if (!ToolUtil.isFastDoubleClick()) {
			int viewId = v.getId();
			if (!ToolUtil.isFastDoubleClick()) {
				switch (viewId) {
				case R.id.validate_pw_title_back_ll:
					finish();
					break;
				case R.id.validate_pw_next_step_bt:
					clickValidateBt();
					break;
				case R.id.get_reset_code:

					// When the send limit allows, the request result arrives in
					// GetVerificationCodeHandlerCallback, which dismisses this progress dialog;
					// otherwise only a toast is shown and nothing is sent.
					if (ToolUtil.checkVerificationSentTimes(spf, email, mobile)) {
						ServerUtil su = new ServerUtil(this,
								getVerificationCodeHandler);
						su.getResetPasswordCode(userName, sendedTo);
						progressDialog = getNewProgressDialog(getString(R.string.forget_send_code_loading));
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.show();
					} else {
						ToastUtil.showToastAndCancel(
								this,
								this.getResources().getString(
										R.string.forgetpassword_word_remind_leave),
								true);
					}
					break;
				case R.id.validate_pw_submit_bt:
					clickResetBt();
					break;
				}
			}
		}
	}

	/**
	 * Checks the code without a server call: empty input and a mismatch each show a toast, and a
	 * match hides the code area and its button and shows the reset area and submit button.
	 */
	private void clickValidateBt() {
		String editCode = codeET.getText().toString().trim();
		if ("".equals(editCode)) {
			ToastUtil.showToastAndCancel(this,
					getString(R.string.lr_forgetpwd_code_null));
		}

		else {
			if (!code.equals(editCode)) {
				ToastUtil.showToastAndCancel(this,
						getString(R.string.lr_forgetpwd_code_error));
			}

			else {
				titleNameTV.setText(getString(R.string.forgetpassword_reset_pw_title));// 更改抬头为重置密码

				validateAreaLL.setVisibility(View.GONE);// 点击next的时候隐藏验证码页面

				resetAreaLL.setVisibility(View.VISIBLE);// 出现重置密码界面

				llValidateInputCodeSubmit.setVisibility(View.GONE);

				llValidateSubmit.setVisibility(View.VISIBLE);

				remindTV.setText(getString(R.string.updatepassword_remind_text));

				// Clears the accepted code so it is not left in the hidden field.
				codeET.setText("");

				ToastUtil.showToastAndCancel(this,
						getString(R.string.forgetpsssword_code_correct_toast));
			}
		}
	}

	/**
	 * Trims both password fields, validates them, and only then shows the progress dialog and
	 * sends device id, device type, account name and new password; ModifyPasswordHandlerCallback
	 * receives the result.
	 */
	private void clickResetBt() {
		newPassword = newPwET.getText().toString().trim();
		reNewPassword = comfirmPwET.getText().toString().trim();
		if (checkPassword()) {
			progressDialog = getNewProgressDialog(getString(R.string.updatepwd_forget_loading));
			progressDialog.show();
			ServerUtil su = new ServerUtil(this, handler);
			Map<String, String> map = new HashMap<String, String>();
			map.put("device_id", AppConfig.getDeviceId(this));
			map.put("device_type", "Android");
			map.put("name", userName);
			map.put("password", newPassword);

			su.resetPassword(map);
		}
	}

	/**
	 * Checks run in order: empty new password, empty confirmation, mismatch, then length under 6.
	 * Each failure shows its own toast and stops the checks. For example, "abc12" typed twice
	 * passes the first three checks and fails on length 5.
	 */
	private boolean checkPassword() {
		if ("".equals(newPassword)) {
			ToastUtil.showToastAndCancel(this,
					getString(R.string.lr_forgetpwd_newpwd_null));
			return false;
		}
		if ("".equals(reNewPassword)) {
			ToastUtil.showToastAndCancel(this,
					getString(R.string.lr_forgetpwd_rnewpwd_null));
			return false;
		}
		if (!newPassword.equals(reNewPassword)) {
			ToastUtil.showToastAndCancel(this,
					getString(R.string.lr_forgetpwd_twice_password));
			return false;
		}
		if (newPassword.length() < 6 || reNewPassword.length() < 6) {
			ToastUtil.showToastAndCancel(this,
					getString(R.string.lr_forgetpwd_password_length));
			return false;
		}
		return true;
	}

	// 点击返回键退出当前页面
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

	// 开启一个线程，每休息一秒钟就给handler发送一个消息，来改变按钮上显示的时间
	private void startNewThread() {
		new Thread("sendVerificationCode") {
			int times = 60;

			public void run() {
				do {
					Message msg = Message.obtain(); // 获取一个Message实例
					msg.obj = times; // 把剩余秒数放入Message的obj对象
					msg.what = 1;
					try {
						Thread.sleep(1000); // 让当前线程停止1秒钟执行
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					times--;
					handlerButton.sendMessage(msg); // 通过Handler发送Message
				} while (times >= 0 && !ValidateAndResetPwActivity.this.isDestroyed());
			};
		}.start();
	}

	/**
	 * 根据计时线程发来的剩余秒数更新重新发送按钮的文字，倒计时结束后允许重新发送验证码
	 */
	private class MyHandlerCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			// obj holds the autoboxed count from the countdown thread. A positive count becomes
			// the button text "N" followed by the seconds suffix. At 0 the button is enabled and
			// shows the resend label.
			int time = (Integer) msg.obj; // 获取收到的消息中的 obj 值，并转换为 Integer类型
			if (time > 0) {
				if (msg.what == 1) { // 设置剩余秒数
					resendValicationBT.setText(String.valueOf(time)
							+ getResources().getString(
									R.string.sent_code_second));
					resendValicationBT.setTextColor(getResources().getColor(
							R.color.black));
				}
			}

			else {
				resendValicationBT.setTextColor(getResources().getColor(
						R.color.black));
				resendValicationBT.setEnabled(true);
				resendValicationBT.setText(getResources().getString(
						R.string.forget_send_code_again));
			}

			return true;
		}
	}

	/**
	 * Always dismisses the progress dialog first, then maps msg.what to a toast. Only code 1
	 * counts as success: it opens LoginActivity and finishes this screen. Code 0 and any unlisted
	 * code show the generic failure message.
	 */
	private class ModifyPasswordHandlerCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			int resultCode = msg.what;
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (resultCode == 1000) {
				ToastUtil.showToastAndCancel(ValidateAndResetPwActivity.this,
						getString(R.string.public_system_error));
			} else if (resultCode == 1009) {
				ToastUtil.showToastAndCancel(ValidateAndResetPwActivity.this,
						getString(R.string.updatepwd_forget_mobile_freezed));
			} else if (resultCode == 1022) {
				ToastUtil.showToastAndCancel(ValidateAndResetPwActivity.this,
						getString(R.string.updatepwd_forget_mobile_not_exists));
			} else if (resultCode == 1023) {
				ToastUtil.showToastAndCancel(ValidateAndResetPwActivity.this,
						getString(R.string.lr_forgetpwd_code_invalid));
			} else if (resultCode == 0) {
				ToastUtil.showToastAndCancel(ValidateAndResetPwActivity.this,
						getString(R.string.updatepwd_forget_failed));
			} else if (resultCode == 1) {
				Intent intent = new Intent(ValidateAndResetPwActivity.this,
						LoginActivity.class);
				startActivity(intent);
				ToastUtil.showToastAndCancel(ValidateAndResetPwActivity.this,
						getString(R.string.updatepwd_forget_success));
				finish();
			} else {
				ToastUtil.showToastAndCancel(ValidateAndResetPwActivity.this,
						getString(R.string.updatepwd_forget_failed));
			}
			return true;
		}

	}

	/**
	 * Codes 1000 and 0 show an error and bump the send counter. Code 1 disables the button,
	 * restarts the countdown and takes the new values from msg.obj. Other codes only dismiss the
	 * dialog.
	 */
	private class GetVerificationCodeHandlerCallback implements
			Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			int resultCode = msg.what;
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (resultCode == 1000) {
				ToastUtil.showToastAndCancel(ValidateAndResetPwActivity.this,
						getString(R.string.public_system_error));

				addTimesToSendCode();

			} else if (resultCode == 0) {
				ToastUtil.showToastAndCancel(ValidateAndResetPwActivity.this,
						getString(R.string.forget_send_code_failed));

				addTimesToSendCode();

			} else if (resultCode == 1) {
				resendValicationBT.setEnabled(false);
				startNewThread();

				// msg.obj is split on "_kone_"; index 0 becomes the new code and index 3 becomes
				// addTime, so at least four parts are needed or an ArrayIndexOutOfBoundsException
				// is thrown.
				String[] params = msg.obj.toString().split("_kone_");
				code = params[0];
				addTime = Integer.valueOf(params[3]);

			}
			return true;
		}

		/**
		 * Increments the counter stored under the mobile value plus ":send_code_times", starting
		 * from 0 when the key is absent. commit writes synchronously, and spf is then fetched
		 * again.
		 */
		private void addTimesToSendCode() {
			int times = spf.getInt(mobile + ":send_code_times", 0);
			SharedPreferences.Editor editor = spf.edit();
			editor.putInt(mobile + ":send_code_times", times + 1);
			editor.commit();
			spf = ValidateAndResetPwActivity.this.getSharedPreferences(
					"remind_verification", Context.MODE_PRIVATE);
		}

	}

	/**
	 * Starts this page's analytics tracking; onPause ends it with the same page name and context.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// 友盟页面统计
		MobclickAgent.onPageStart(mPageName);
		// 友盟 session时长统计
		MobclickAgent.onResume(mContext);
	}

	public void onPause() {
		super.onPause();
		// 友盟页面统计
		MobclickAgent.onPageEnd(mPageName);
		// 友盟session时长统计
		MobclickAgent.onPause(mContext);
	}

}
