/*
 * Runs the sign-in screen. It has a phone-and-password form and buttons that call LoginHolder's
 * QQ, Weibo, WeiXin, FaceBook and Line methods. Phone sign-in validates the number, shows a
 * progress dialog and calls ServerUtil.signIn with _PhoneloginHandler, whose callback dismisses
 * the dialog and turns the reply's message code into a toast or into success. LoginHolder reports
 * back through MyLoginListener, which shares the same progressDialog field. Both success paths,
 * and any return for request code 1003, end in afterLoginSuccess, which clears the image cache,
 * starts UpdateService, broadcasts a refresh action and finishes the activity.
 */
package com.drametro.android.kone.activity.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.main.BaseActivity;
import com.drametro.android.kone.holder.ImageLoaderHolder;
import com.drametro.android.kone.holder.LoginHolder;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.httputil.ServerUtil;
import com.drametro.android.kone.service.UpdateService;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.util.phoneUtil;

/**
 * 登陆
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "login";
	/**
	 * Name passed to MobclickAgent.onPageStart and onPageEnd so the analytics calls in onResume
	 * and onPause pair up for this screen.
	 */
	@SuppressWarnings("unused")
	private final String mPageName = "LoginActivity";
	private Context mContext;
	private Button register_bt, login_bt, login_forget_bt;
	private LinearLayout brackLL, login_qq, login_weibo, login_third_weixin_ll, login_third_facebook_ll,
			login_third_Line_ll;
	private EditText login_user_edit, login_psw_edit;
	private ImageView imgbtn_switch_password_is_show;//切换按钮
	private LoginHolder mLoginHolder;
	/**
	 * Shared by the phone path and MyLoginListener; each show creates a new dialog and overwrites
	 * this reference, so dismissal only reaches the latest one.
	 */
	private Dialog progressDialog;
	/**
	 * False while the password is masked; onClick flips it after swapping the input type, so it
	 * records the state now on screen.
	 */
	boolean mFlag = false;
	/**
	 * Filled from the trimmed form fields on each login click, just before loginBt reads them.
	 */
	private String mobile = null;
	private String password = null;
	/**
	 * Set from the launching intent in initView, 8211 when the extra is absent.
	 */
	private int loginType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mContext = this;
		mLoginHolder = new LoginHolder(mContext);
		mLoginHolder.setLoginListener(new MyLoginListener());
		initView();
		// Pairs with putSaveInfo in onSaveInstanceState so SaveInfoHolder gets back what it stored
		// before the activity was recreated.
		SaveInfoHolder.getSaveInfo(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}

	private void initView() {
		loginType = getIntent().getIntExtra("loginType", 8211);
		brackLL = (LinearLayout) findViewById(R.id.login_title_back_ll);
		brackLL.setOnClickListener(this);
		login_qq = (LinearLayout) findViewById(R.id.login_third_qq_ll);
		login_qq.setOnClickListener(this);
		login_weibo = (LinearLayout) findViewById(R.id.login_third_weibo_ll);
		login_weibo.setOnClickListener(this);
		login_third_weixin_ll = (LinearLayout) findViewById(R.id.login_third_weixin_ll);
		login_third_weixin_ll.setOnClickListener(this);
		login_third_facebook_ll = (LinearLayout) findViewById(R.id.login_third_facebook_ll);
		login_third_facebook_ll.setOnClickListener(this);
		login_third_Line_ll = (LinearLayout) findViewById(R.id.login_third_Line_ll);
		login_third_Line_ll.setOnClickListener(this);
		register_bt = (Button) findViewById(R.id.login_register_bt);
		register_bt.setOnClickListener(this);
		login_bt = (Button) findViewById(R.id.login_login_bt);
		login_bt.setOnClickListener(this);
		login_forget_bt = (Button) findViewById(R.id.login_forget_bt);
		login_forget_bt.setOnClickListener(this);
		login_user_edit = (EditText) findViewById(R.id.login_user_edit);
		login_psw_edit = (EditText) findViewById(R.id.login_psw_edit);
		imgbtn_switch_password_is_show = (ImageView) findViewById(R.id.imgbtn_switch_password_is_show);
		imgbtn_switch_password_is_show.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_title_back_ll:
				setBackpage();
				break;
			case R.id.login_third_qq_ll:
				mLoginHolder.QQLogin();
				break;
			case R.id.login_third_weibo_ll:
				mLoginHolder.WEIBOLogin();
				break;
			case R.id.login_third_weixin_ll:
				mLoginHolder.WeiXinLogin();
				break;
			case R.id.login_third_facebook_ll:
				mLoginHolder.FaceBookLogin();
				break;
			case R.id.login_third_Line_ll:
				mLoginHolder.LineLogin();
				break;
			case R.id.login_register_bt:
				// 注册
				loginRegister();
				break;
			case R.id.login_login_bt:
				// 常规登录
				mobile = login_user_edit.getText().toString().trim();
				password = login_psw_edit.getText().toString().trim();
				loginBt();
				break;
			case R.id.login_forget_bt:
				// 忘记密码
				loginForget();
				break;
			case R.id.imgbtn_switch_password_is_show:
				//密码显示屏蔽
				if (!mFlag) {
					// mFlag false means the field is masked now, so this branch applies the other
					// input type and icon; the else branch restores the masked pair.
					login_psw_edit.setInputType(144);
					imgbtn_switch_password_is_show.setBackgroundResource(R.drawable.img_password_passed_bg);
				} else {
					login_psw_edit.setInputType(129);
					imgbtn_switch_password_is_show.setBackgroundResource(R.drawable.img_password_default_bg);
				}
				mFlag = !mFlag;// 换个状态
				// Puts the cursor after the last character once the input type has changed, so
				// further typing appends to the end.
				CharSequence text = login_psw_edit.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
				break;
		}
	}

	// 注册
	private void loginRegister() {
		// Registration replaces this screen: finish() drops login from the back stack once
		// RegisterActivity is started.
		Intent intent_register = new Intent(mContext, RegisterActivity.class);
		startActivity(intent_register);
		finish();
	}

	// 常规登录
	// 登录逻辑

	private void loginBt() {
		// Nothing happens unless phoneUtil.checkMobile accepts the number; only then is the dialog
		// shown and the request sent.
		if (phoneUtil.checkMobile(mContext, mobile)) {
			progressDialog = getNewProgressDialog(mContext.getString(R.string.login_loading));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			// The reply arrives as a Message on _PhoneloginHandler, and its what field selects the
			// branch in mPhoneLoginHandlerCallback.
			new ServerUtil(this, _PhoneloginHandler).signIn(mobile, password);
		}
	}

	// 忘记密码
	private void loginForget() {
		// Unlike registration, the login screen stays underneath, so going back returns here.
		Intent intent_forget = new Intent(mContext, ForgetPasswordActivity.class);
		startActivity(intent_forget);
	}

	/**
	 * Receives LoginHolder's callbacks for the third-party buttons, reusing the same dialog field
	 * as phone login.
	 */
	private class MyLoginListener implements LoginHolder.LoginListener {

		@Override
		public void showProgressDialog() {
			progressDialog = getNewProgressDialog(mContext.getString(R.string.login_loading));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		public void dismissProgressDialog() {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		@Override
		public void isLoginSuccess(Boolean isSuccess) {
			// The Boolean argument is not read; every call runs the full success sequence.
			afterLoginSuccess();
		}

		@Override
		public void WxUnionid(String Unionid) {

		}
	}

	/**
	 * Maps the what code of a sign-in reply to user feedback; codes with no branch only close the
	 * dialog.
	 */
	private class mPhoneLoginHandlerCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			int onCode = msg.what;
			// Dismissing before the code checks means the dialog closes for every reply, including
			// unknown codes.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (onCode == 1008) {
				//登录信息错误
				ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.login_up_error));
			} else if (onCode == 1000) {
				//系统错误
				ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.public_system_error));
			} else if (onCode == 1022) {
				//手机未注册
				ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.login_no_account));
			} else if (onCode == 2) {
				ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.login_error));
			} else if (onCode == 1) {// 登录成功
				// finish only schedules teardown, so the preference write below still runs after
				// afterLoginSuccess and records phone as the bind type.
				afterLoginSuccess();
				SharedPreferences loginPreferences = mContext.getSharedPreferences(
						"com_share_access_data", Context.MODE_APPEND);
				SharedPreferences.Editor editor = loginPreferences.edit();
				editor.putString("bind_type", "phone");
				// commit writes synchronously before returning.
				editor.commit();
			} else if (onCode == 999) {
				ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.auth_cancel));
			} else if (onCode == 20001) {
				// For code 20001 the server text arrives in msg.obj and is compared with two
				// literal messages; any other text produces no toast.
				String msg_verify = (String) msg.obj;
				if ("手机号未注册".equals(msg_verify)) {
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.text_phone_no_register));
				} else if ("密码不正确".equals(msg_verify)) {
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.text_pass_word_error));
				}
			}
			return true;
		}
	}

	/**
	 * Built without an explicit Looper, so it binds to the thread that constructs the activity,
	 * the main thread, and the callback can touch the dialog and toasts there.
	 */
	public Handler _PhoneloginHandler = new Handler(new mPhoneLoginHandlerCallback());

	/**
	 * Common end point of phone login, LoginHolder login and request code 1003.
	 */
	private void afterLoginSuccess() {
		//清除图片缓存
		ImageLoaderHolder.create().clearAllCache();
		//启动同步服务
		Intent updateIntent = new Intent(mContext, UpdateService.class);
		updateIntent.putExtra("update", 4100);
		updateIntent.putExtra("syncType", 3);
		startService(updateIntent);
		//登录成功，刷新我的页面
		Intent intent = new Intent();
		// Any receiver registered for this action can refresh its user display after login.
		intent.setAction("login_success_ok_show_my_info");
		mContext.sendBroadcast(intent);

		// Every branch calls finish, so the activity closes whatever loginType holds.
		if (loginType == 8211) {
			finish();
		} else if (loginType == 8212) {
			finish();
		} else if (loginType == 8215) {
			finish();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hardware back is consumed and routed through setBackpage, the same path as the title
		// back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setBackpage();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setBackpage() {
		if (loginType == 8211) {
			finish();
		}
		finish();
	}

	@Override
	public void onResume() {
		// Page start and resume here pair with the end and pause calls in onPause.
		super.onResume();
		//友盟
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		//友盟
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code is checked; resultCode and data are ignored, so any return from
		// request 1003 counts as a successful login.
		if (requestCode == 1003) {
			afterLoginSuccess();
		}
	}

}
