/*
 * Binds a phone number to the user in two phases. To get a code, the resend button checks the
 * number with phoneUtil and opens DiaglogGetCodeHolder. Its listener stores the returned code in
 * mVerificationCode and starts a background thread that posts one tick per second to
 * CodeTimeHandler, which updates the button label. On submit, bindPhoneSubmit needs a stored code,
 * rechecks the number, compares the typed code locally, then calls UserHttpUtil; a 1501 reply sets
 * isBind and finishes. Until isBind is true, the back key is swallowed with a reminder toast.
 */
package com.drametro.android.kone.nouse.activity.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.dialog.DiaglogGetCodeHolder;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.httputil.UserHttpUtil;
import com.drametro.android.kone.model.user.UserEntity;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.util.phoneUtil;

public class BindPhoneActivity extends Activity {

	private LinearLayout layout_bind_phone_back;//返回箭头

	private EditText et_bind_phone;//手机号码

	private EditText et_input_phone_code; //验证码

	private Button btn_get_phone_code_again; //重新获取
 
	private TextView tv_bind_phone_submit;//提交验证码

	private Context mContext;//上下文

	private String mVerificationCode;//验证码

	private DiaglogGetCodeHolder mDiaglogGetCodeHolder;//获取验证码

	private String mMobile;//手机号码

	/**
	 * Created with the activity on the main thread, so ticks posted from the countdown thread are
	 * applied to the button on the UI thread.
	 */
	private Handler codeTimeHandler = new Handler(new CodeTimeHandler());

	/**
	 * Set to true only when the server reports a successful bind; onKeyDown reads it to decide
	 * whether back may leave.
	 */
	private Boolean isBind = false;


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone);
		mContext = this;
		SaveInfoHolder.getSaveInfo(savedInstanceState);
		InitView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}

	private void InitView() {

		layout_bind_phone_back = (LinearLayout) findViewById(R.id.layout_bind_phone_back);
		et_bind_phone = (EditText) findViewById(R.id.et_bind_phone);

		et_input_phone_code = (EditText) findViewById(R.id.et_input_phone_code);
		btn_get_phone_code_again = (Button) findViewById(R.id.btn_get_phone_code_again);

		tv_bind_phone_submit = (TextView) findViewById(R.id.tv_bind_phone_submit);

		layout_bind_phone_back.setOnClickListener(new MyOnclick());
		et_input_phone_code.setOnClickListener(new MyOnclick());
		tv_bind_phone_submit.setOnClickListener(new MyOnclick());
		btn_get_phone_code_again.setOnClickListener(new MyOnclick());

	}

	private class MyOnclick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.layout_bind_phone_back:
					finish();
					break;
				case R.id.tv_bind_phone_submit:
					bindPhoneSubmit();
					break;
				case R.id.btn_get_phone_code_again:
					// Kept in mMobile so the dialog receives the exact text that passed the check.
					mMobile = et_bind_phone.getText().toString();
					boolean rightMobile = phoneUtil.checkMobile(mContext, mMobile);
					if(rightMobile){
						// A new dialog holder is made on each press, and the listener is attached
						// right after construction.
						mDiaglogGetCodeHolder = new DiaglogGetCodeHolder(mContext, mMobile);
						mDiaglogGetCodeHolder.setGetCodeListener(new MysetGetCodeListener());
					}
					break;
			}
		}
	}



	// 获取验证码回调
	private class MysetGetCodeListener implements DiaglogGetCodeHolder.GetCodeListener {
		@Override
		public void onOK(String code) {
			startNewThread();
			// This is the value checkVerification compares against; it stays null until a request
			// succeeds, so bindPhoneSubmit asks the user to request a code first.
			mVerificationCode = code;
			ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.text_get_code_success));
		}
		@Override
		public void onError(String error) {
			// Errors are matched against exact server texts; any other message shows no toast.
			if ("短信发送失败".equals(error)) {
				ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.text_get_code_fail));
			} else if ("图片验证码错误".equals(error)) {
				ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.text_get_code_error));
			}else if ("请间隔2分钟再发送短信".equals(error)) {
				ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.text_get_code_pending));
			}
		}
	}


	private void startNewThread() {
		new Thread("sendVerificationCode") {
			// A field of each new thread, so every start counts down from 120 on its own counter.
			int times = 120;

			@Override
			public void run() {
				// Runs at least once; the check after each send stops it when times falls below
				// zero or the activity has been destroyed.
				do {
					Message obtain = Message.obtain();
					// The value is captured before the sleep and decrement, so the first tick, one
					// second in, shows 120 and the last shows 0: 121 messages over about 121
					// seconds.
					obtain.obj = times;
					obtain.what = 1;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					times--;
					codeTimeHandler.sendMessage(obtain);
				} while (times >= 0 && !BindPhoneActivity.this.isDestroyed());
			}
		}.start();

	}

	/**
	 * 处理倒计时程序
	 */
	private class CodeTimeHandler implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			// obj always holds the boxed count posted by the countdown thread.
			int times = (Integer) msg.obj;
			// Positive counts show the remaining seconds; 0 restores the resend label and enables
			// the button.
			if (times > 0) {
				if (msg.what == 1) {
					btn_get_phone_code_again.setText(times + getResources().getString(R.string.sent_code_second));
					btn_get_phone_code_again.setTextColor(getResources().getColor(R.color.white));
				}
			} else {
				btn_get_phone_code_again.setTextColor(getResources().getColor(R.color.white));
				btn_get_phone_code_again.setEnabled(true);
				btn_get_phone_code_again.setText(getResources().getString(R.string.forget_send_code_again));
			}
			return true;
		}
	}


	private void bindPhoneSubmit(){
		// mVerificationCode is null until a code request succeeds, so submitting earlier only
		// shows a reminder.
		if (mVerificationCode != null) {
			String phone = et_bind_phone.getText().toString().trim();
			boolean rightMobile = phoneUtil.checkMobile(mContext, phone);
			if(!rightMobile){
				return;
			}
			boolean verification = checkVerification();
			if(!verification){
				return;
			}
			UserEntity user = AboutPreferences.getUser(mContext);
			// Sends the trimmed field value with the stored user id; the reply arrives on
			// mBindphoneHandle.
			UserHttpUtil.setBindPhone(mBindphoneHandle,user.getUserId(),"1",phone);
		} else {
			ToastUtil.showToastAndCancel(this, getString(R.string.register_remind_send_code));
		}
	}


	/**
	 * Called only after the null check in bindPhoneSubmit, so mVerificationCode is set here. An
	 * empty input and a mismatch each get their own toast and return false.
	 */
	private  boolean checkVerification(){
		String input = et_input_phone_code.getText().toString().trim();
		if ("".equals(input)) {
			ToastUtil.showToastAndCancel(this, getString(R.string.lr_forgetpwd_code_null));
			return false;
		}else if(!mVerificationCode.equals(input)){
			ToastUtil.showToastAndCancel(this, getString(R.string.lr_forgetpwd_code_error));
			return false;
		}
		return true;
	}


	private Handler mBindphoneHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 1501: 绑定成功
			if (msg.what == 1501) {
				layout_bind_phone_back.setVisibility(View.VISIBLE);
				isBind = true;
				finish();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			// After binding, back finishes and returns false. Before binding, it is consumed with
			// a reminder toast, so the screen cannot be left by this key.
			if(isBind){
				finish();
				return false;
			}else{
				ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.toast_bind_phone));
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
