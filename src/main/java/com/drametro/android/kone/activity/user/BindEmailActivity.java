/*
 * Binds an e-mail address to the logged-in user in two stages, switched by layout visibility. In
 * the first stage the address row and send-code button are visible; once the server confirms a
 * code was sent, they are hidden and the code row and submit button appear. sendCode validates the
 * address and asks ServerUtil for a code, and the reply on getVerificationCodeHandler stores that
 * code and starts a 60-second countdown thread. The countdown drives the resend button through
 * codeTimeHandler. bindEmail compares the typed code with the stored one and sends the updated
 * user, and the server's reply lands on handler.
 */
package com.drametro.android.kone.activity.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.main.BaseActivity;
import com.drametro.android.kone.common.AppConfig;
import com.drametro.android.kone.holder.FontManager;
import com.drametro.android.kone.model.user.UserEntity;
import com.drametro.android.kone.util.ServerUtil;
import com.drametro.android.kone.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 绑定邮箱
 */
public class BindEmailActivity extends BaseActivity implements View.OnClickListener {
	
	private final String mPageName ="BindEmailActivity";
	private EditText etBindEmail;
	private EditText etBindEmailCode;
	private LinearLayout llTitleBack;
	private TextView tvBindEmailRemind;
	private Button btnBindEmailSendCode;
	private Button btnBindEmailSendCodeAgain;
	private Button btnBindEmailSubmit;
	private LinearLayout llSendCode;
	private LinearLayout llSubmit;
	private LinearLayout llInputEmail;
	private LinearLayout llInputCode;
	private Context mContext;
	private AlertDialog.Builder alertDialog;
	private Dialog progressDialog;
	/**
	 * Loaded once in init from AppConfig; bindEmail writes the new address into this object before
	 * sending it.
	 */
	private UserEntity userEntity;

	/**
	 * Countdown worker created by startNewThread; onDestroy interrupts it so it stops posting.
	 */
	private Thread codeTimeThread;
	/**
	 * Stays null until a code request succeeds, and bindEmail refuses to submit while it is null.
	 */
	private String verificationCode; // 验证码
	/**
	 * Address taken from the input field by sendCode and bindEmail, and reused in the masked "code
	 * sent" message.
	 */
	private String email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_email_activity_layout);
		mContext = this;
		init();
		FontManager.changeFonts((ViewGroup) getWindow().getDecorView(), this);
	}

	/**
	 *初始化组件、参数 
	 */
	private void init() {
		userEntity = AppConfig.getUser(BindEmailActivity.this);
		llTitleBack = (LinearLayout) findViewById(R.id.bind_email_title_back_ll);
		llTitleBack.setOnClickListener(this);
		etBindEmail = (EditText) findViewById(R.id.et_bind_email_input_email);
		etBindEmailCode = (EditText) findViewById(R.id.et_bind_email_input_code);
		tvBindEmailRemind = (TextView) findViewById(R.id.tv_bind_email_remind);
		tvBindEmailRemind.setOnClickListener(this);
		btnBindEmailSendCode = (Button) findViewById(R.id.btn_get_bind_email_code);
		btnBindEmailSendCode.setOnClickListener(this);
		btnBindEmailSubmit = (Button) findViewById(R.id.btn_bind_email_submit);
		btnBindEmailSubmit.setOnClickListener(this);
		btnBindEmailSendCodeAgain = (Button) findViewById(R.id.btn_get_bind_email_code_again);
		btnBindEmailSendCodeAgain.setOnClickListener(this);
		// Resend stays disabled until the countdown reaches zero.
		btnBindEmailSendCodeAgain.setEnabled(false);
		llSendCode = (LinearLayout) findViewById(R.id.ll_bind_email_submit_send_code);
		llSubmit = (LinearLayout) findViewById(R.id.ll_bind_email_submit);
		llInputEmail = (LinearLayout) findViewById(R.id.ll_bind_email_input_email);
		llInputCode = (LinearLayout) findViewById(R.id.ll_bind_email_input_code);
		// Starts in the first stage with address entry and send-code visible, and code entry and
		// submit hidden. sendCode later uses llSubmit's visibility to tell which stage is active.
		llSendCode.setVisibility(View.VISIBLE);
		llInputEmail.setVisibility(View.VISIBLE);
		llSubmit.setVisibility(View.GONE);
		llInputCode.setVisibility(View.GONE);
		String emailStr = userEntity.getEmail();
		if (emailStr != null && !"".equals(emailStr)) {
			tvBindEmailRemind.setText(getString(R.string.bind_email_remind_head) + "***"+ emailStr.substring(3) + getString(R.string.bind_email_remind_end));
		} else {
			tvBindEmailRemind.setText(getString(R.string.bind_email_send_code_remind));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bind_email_title_back_ll:
			finish();
			break;
		case R.id.btn_get_bind_email_code:
			sendCode();
			break;
		case R.id.btn_bind_email_submit:
			bindEmail();
			break;
		case R.id.btn_get_bind_email_code_again:
			sendCode();
			break;
		}
	}
	
	/**
	 * 获取验证码
	 */
	private void sendCode() {
		// The currently bound address decides between a first-time bind and a change of address.
		final String emailStr = userEntity.getEmail();
		final ServerUtil su = new ServerUtil(BindEmailActivity.this, getVerificationCodeHandler);
		email = etBindEmail.getText().toString();
		if (checkEmail(email)) {
			// No address is bound yet, so the code is requested directly.
			if (emailStr == null || "".equals(emailStr)) {
				su.getCode(email, "email");
				// 进度框
				progressDialog = getNewProgressDialog(getString(R.string.code_is_sending));
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				btnBindEmailSendCode.setEnabled(false);
			} else if (emailStr.equals(email) && llSubmit.getVisibility() == View.GONE) {
				ToastUtil.showToastAndCancel(mContext, getString(R.string.bind_email_existed), true);
			} else if (llSubmit.getVisibility() != View.GONE) {
				su.getCode(email, "email");
				// 进度框
				progressDialog = getNewProgressDialog(getString(R.string.code_is_sending));
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				btnBindEmailSendCodeAgain.setEnabled(false);
			} else if (!emailStr.equals(email) && llSubmit.getVisibility() == View.GONE) {
				alertDialog = new AlertDialog.Builder(mContext);
				alertDialog.setTitle(getString(R.string.alert_dialog_title));
				alertDialog.setMessage(getString(R.string.alert_dialog_message) + etBindEmail.getText().toString().trim());
				alertDialog.setPositiveButton(getString(R.string.alert_dialog_positive_button),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							su.getCode(email, "email");
							// 进度框
							progressDialog = getNewProgressDialog(getString(R.string.code_is_sending));
							progressDialog.setCanceledOnTouchOutside(false);
							progressDialog.show();
							btnBindEmailSendCodeAgain.setEnabled(false);
						}
					});
				alertDialog.setNegativeButton(getString(R.string.alert_dialog_negative_button),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
				alertDialog.create();
				alertDialog.show();
			}
		}
	}
	
	/**
	 * 提交修改信息
	 */
	private void bindEmail() {
		// A non-null code means a code send succeeded earlier in this activity.
		if (verificationCode != null) {
			email = etBindEmail.getText().toString().trim();
			// The entity is updated before the code check, so after a failed check it still
			// carries the typed address.
			userEntity.setEmail(email);
			if (checkVerification()) {
				ServerUtil su = new ServerUtil(BindEmailActivity.this, handler);
				progressDialog = getNewProgressDialog(getString(R.string.code_is_sending));
				progressDialog.show();
				progressDialog.setCanceledOnTouchOutside(false);
				try {
					// The result arrives asynchronously on handler, whose callback dismisses the
					// dialog.
					su.bindEmail(userEntity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			ToastUtil.showToastAndCancel(BindEmailActivity.this, getString(R.string.bind_email_remind_send_code));
		}
	}

	/**
	 * 检查验证码
	 * 
	 * @return boolean 
	 */
	private boolean checkVerification() {
		String editCode = etBindEmailCode.getText().toString().trim();
		// Empty input and a wrong code each show their own toast; only an exact, case-sensitive
		// match with the trimmed input returns true.
		if ("".equals(editCode)) {
			ToastUtil.showToastAndCancel(BindEmailActivity.this,getString(R.string.bind_email_input_code_null));
		} else if (!verificationCode.equals(editCode)) {
			ToastUtil.showToastAndCancel(BindEmailActivity.this,getString(R.string.bind_email_input_code_error));
		} else {
			return true;
		}
		return false;
	}
	
	/**
	 * 检测邮箱
	 * @param email
	 * @return true-检测通过，可以绑定
	 */
	private boolean checkEmail(String email) {
		boolean flag = false;
		try {
			String check = "^[a-z0-9A-Z]+([\\_|\\.][a-z0-9A-Z]+)*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(email);
			flag = matcher.matches();
		} catch (Exception e) {
			flag = false;
		}
			
		// Empty input also fails the pattern, but it gets its own toast instead of the
		// format-error one.
		if ("".equals(email)) {
			ToastUtil.showToastAndCancel(BindEmailActivity.this,getString(R.string.bind_email_null));
		} else if (!flag) {
			ToastUtil.showToastAndCancel(BindEmailActivity.this,getString(R.string.bind_email_error));
		}
		return flag;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity directly and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 开启新线程进行重发验证码倒计时
	 */
	private void startNewThread() {
		// Each message carries the count from before the decrement and is posted after a
		// one-second sleep, so the button receives 60, 59, ..., 0, one per second. The loop stops
		// after posting 0, when times becomes -1. An interrupt during sleep ends the thread
		// without posting.
		codeTimeThread = new Thread("sendVerificationCode") {
			int times = 60;
			@Override
			public void run() {
				while (true) {
					Message msg = Message.obtain();
					msg.obj = times;
					msg.what = 1;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
					times--;
					codeTimeHandler.sendMessage(msg);
					if (times < 0) {
						break;
					}
				}
			}
		};
		codeTimeThread.start();
	}

	@Override
	protected void onDestroy() {
		if (codeTimeThread != null) {
			codeTimeThread.interrupt();
		}
		// Removes countdown messages that are already queued, so none reach the views after
		// destruction.
		codeTimeHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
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
	
	/**
	 * 绑定邮箱结果回调处理
	 */
	private class BindEmailHandlerCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			int resultCode = msg.what;
			// Every reply first dismisses the sending dialog.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// 1000 means the request failed, 1 means success (the screen closes), and 2 means the
			// server refused; any other code only dismisses the dialog.
			if (resultCode == 1000) {
				//请求失败
				ToastUtil.showToastAndCancel(BindEmailActivity.this, getString(R.string.public_system_error));
			} else if (resultCode == 1) {
				ToastUtil.showToastAndCancel(BindEmailActivity.this, getString(R.string.bind_email_success));
				finish();
			} else if (resultCode == 2) {
				ToastUtil.showToastAndCancel(BindEmailActivity.this, getString(R.string.bind_email_failed));
			}
			return true;
		}
	}

	/**
	 * 绑定邮箱操作处理
	 */
	private Handler handler = new Handler(new BindEmailHandlerCallback());
	
	/**
	 * 获取绑定邮箱验证码结果回调处理
	 */
	private class GetBindEmailCodeHandlerCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			int resultCode = msg.what;
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (resultCode == 1000) {
				ToastUtil.showToastAndCancel(BindEmailActivity.this, getString(R.string.public_system_error));
			} else if (resultCode == 0) {
				ToastUtil.showToastAndCancel(BindEmailActivity.this, getString(R.string.forget_send_code_failed));
			} else if (resultCode == 1) {
				// Switches to the second stage; from now on sendCode treats the visible llSubmit
				// as the resend case.
				llSendCode.setVisibility(View.GONE);
				llInputEmail.setVisibility(View.GONE);
				llSubmit.setVisibility(View.VISIBLE);
				llInputCode.setVisibility(View.VISIBLE);
				tvBindEmailRemind.setText(getString(R.string.register_already_send_code) + "***" + email.substring(3));
				// A new countdown starts on each successful send, including resends.
				startNewThread();
				// Only the part before the first _kone_ separator is kept as the code, e.g.
				// 123456_kone_x gives 123456.
				String[] params = msg.obj.toString().split("_kone_");
				verificationCode = params[0];
			}
			return true;
		}
	}
	
	/**
	 * 获取绑定邮箱验证码操作处理
	 */
	private Handler getVerificationCodeHandler = new Handler(
			new GetBindEmailCodeHandlerCallback());
	
	/**
	 * 倒计时回调处理
	 */
	private class CodeTimeHandler implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			// These handlers were created during activity construction on the main thread, so
			// messages posted by the countdown thread are handled there and can update the button.
			int time = (Integer) msg.obj;
			// Positive counts show the remaining seconds on the resend button; 0, the last
			// message, restores its label and colour and re-enables it.
			if (time > 0) {
				if (msg.what == 1) {
					btnBindEmailSendCodeAgain.setText(time + getString(R.string.sent_code_second));
				}
			} else {
				btnBindEmailSendCodeAgain.setTextColor(getResources().getColor(R.color.black));
				btnBindEmailSendCodeAgain.setEnabled(true);
				btnBindEmailSendCodeAgain.setText(getResources().getString(R.string.bind_email_send_code_again));
			}
			return true;
		}
	}
	
	/**
	 * 倒计时处理
	 */
	private Handler codeTimeHandler = new Handler(new CodeTimeHandler());
}
