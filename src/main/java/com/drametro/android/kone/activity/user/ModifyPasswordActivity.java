/*
 * Lets a user set a new password in two stages, on the registration layout retitled for this
 * purpose. Requesting a code first fetches a key from the member-session endpoint, then posts that
 * key to the SMS endpoint. The code in that reply is kept in the static mVerificationCode, and an
 * empty message to mTimeHandler starts the resend countdown. "Next" compares the entered grid code
 * with the stored value locally and, on a match, swaps the code layout for the password layout.
 * "Submit" checks the two password fields and the mobile, then posts the stored user_id and new
 * password, finishing the activity on success.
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
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.holder.CodeTimeHolder;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.util.HttpGetPostUtil;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.util.phoneUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ModifyPasswordActivity extends BaseActivity {
	@SuppressWarnings("unused")
	private final String mPageName = "ModifyPasswordActivity";
	private Context mContext;
	private String mMobile;
	/**
	 * Static so the static response handlers can write it; onCreate clears it so a code from an
	 * earlier instance cannot satisfy this one's check.
	 */
	private static String mVerificationCode;
	private LinearLayout layout_send_code,layout_post_password;
	private EditText register_mobile_edit;
	private GridPasswordView gpv_normal;
	private Button register_get_mobile_code_again;
	private TextView tv_register_next;
	private TextView tv_register_submit;
	private EditText register_psw_edit;
	private EditText register_rs_psw_edit;
	private LinearLayout register_title_back_ll;
	private TextView register_title_tv;
	
	/**
	 * Static reference to the current instance; onDestroy clears it only when it still points at
	 * the destroyed one, so a newer instance's value survives.
	 */
	private static Activity thePage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		mContext = this;
		thePage = this;
		mVerificationCode = null;
		init();
		
		SaveInfoHolder.getSaveInfo(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (thePage == this) {
			thePage = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}

	/**
	 * 初始化
	 */
	private void init() {
		register_title_back_ll = (LinearLayout) findViewById(R.id.register_title_back_ll);
		register_title_back_ll.setOnClickListener(new myonclick());
		register_title_tv=(TextView) findViewById(R.id.register_title_tv);
		register_title_tv.setText(mContext.getString(R.string.usermessage_user_update_password));
		
		layout_send_code=(LinearLayout) findViewById(R.id.layout_send_code);
		layout_post_password=(LinearLayout) findViewById(R.id.layout_post_password);
		register_mobile_edit = (EditText) findViewById(R.id.register_mobile_edit);
		
		gpv_normal=(GridPasswordView) findViewById(R.id.gpv_normal);
		gpv_normal.setPasswordVisibility(true);
		register_psw_edit = (EditText) findViewById(R.id.register_psw_edit);
		register_rs_psw_edit = (EditText) findViewById(R.id.register_rs_psw_edit);
		register_get_mobile_code_again = (Button) findViewById(R.id.register_get_mobile_code_again);
		register_get_mobile_code_again.setOnClickListener(new myonclick());
		tv_register_next=(TextView) findViewById(R.id.tv_register_next);
		tv_register_next.setOnClickListener(new myonclick());
		tv_register_submit=(TextView) findViewById(R.id.tv_register_submit);
		tv_register_submit.setOnClickListener(new myonclick());
	}

	/**
	 * 修改密码
	 *
	 */
	private void registerBt() {
		// Both fields are trimmed before comparison, so "abc " and "abc" count as equal.
		String password = register_psw_edit.getText().toString().trim();
		String rspassword = register_rs_psw_edit.getText().toString().trim();
		// Only the first field is tested for empty; an empty confirmation then fails the equality
		// check below instead.
		if ("".equals(password)) {
			ToastUtil.showToastAndCancel(mContext, R.string.lr_forgetpwd_newpwd_null);
			return;
		}
		if (!password.equals(rspassword)) {
			//密码不一样
			ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.register_mobile_not_re));
			return;
		}
		// The mobile is validated again but not sent; ChagerUserPSW identifies the user by the
		// stored user_id.
		mMobile = register_mobile_edit.getText().toString().trim();
		// 手机号码
		if (!phoneUtil.checkMobile(mContext, mMobile)) {
			return;
		}
		// rspassword equals password at this point, so either value gives the same request.
		ChagerUserPSW(mContext,rspassword);
	}

	/**
	 * 校验验证码
	 */
	private boolean checkVerification() {
		// Empty input gives a toast and false; otherwise the result is true only on an exact
		// string match, e.g. "4821" entered against a stored "4821".
		String code=gpv_normal.getPassWord();
		if ("".equals(code)) {
			ToastUtil.showToastAndCancel(this, getString(R.string.lr_forgetpwd_code_null));
		}else {
			if (code.equals(mVerificationCode)) {
				return true;
			}else {
				ToastUtil.showToastAndCancel(this, getString(R.string.lr_forgetpwd_code_error));
			}
		}
		return false;
	}
	
	/**
	 * 获取手机验证码新
	 */
	public static void getPhoneKey(final Context mmContext, final Handler mTimeHandler, String mobile) {
		// First of two requests: the mobile goes to the session endpoint, and only a true result
		// carrying data.notice leads on to getPhoneCode with that notice as the key.
		RequestParams params = new RequestParams();
		//获取验证码1
		params.put("mobile", mobile);
		HttpGetPostUtil.get("http://kone.api.example/web.php?r=expand/Member_session", params, new JsonHttpResponseHandler() {
			
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					boolean isResult=response.getBoolean("result");
					if(isResult){
						JSONObject data=response.getJSONObject("data");
						String notice=data.getString("notice");
						getPhoneCode(mmContext, mTimeHandler, notice);
					}
				} catch (JSONException e) {
					// A malformed reply is only printed; the user sees nothing and no countdown
					// starts.
					e.printStackTrace();
				}				
			}
			
			// Delegates to the superclass only, so a network failure at this stage shows no
			// message.
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
	
	/**
	 * 获取手机验证码新2
	 */
	public static void getPhoneCode(final Context mmContext, final Handler mTimeHandler, String getKey) {
		// Second step: posts the key from getPhoneKey; a true result stores data.code and signals
		// the countdown, a false one shows the pending toast.
		RequestParams params = new RequestParams();
		//发送验证码2
		params.put("key", getKey);
		HttpGetPostUtil.post("http://kone.api.example/web.php?r=expand/sendsms", params, new JsonHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					boolean get_result=response.getBoolean("result");
					if(get_result){
						JSONObject data=response.getJSONObject("data");
						// Written into the static field so the instance's checkVerification can
						// compare against it.
						mVerificationCode=data.getString("code");
						Toast.makeText(mmContext, mmContext.getString(R.string.toast_get_phone_code), Toast.LENGTH_SHORT).show();
						// The message carries no data; its arrival alone makes mTimeHandler start
						// a countdown.
						Message forgetmsg = new Message();
						mTimeHandler.sendMessage(forgetmsg);
					}else{
						Toast.makeText(mmContext, mmContext.getString(R.string.text_get_code_pending), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
	
	/**
	 * 重置密码
	 */
	public static void ChagerUserPSW(final Context mmContext,String password) {
		// An empty stored user_id stops here with no request and no message.
		String userId = AboutPreferences.getPreference("user_id");
		if ("".equals(userId)) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("id", userId);
		params.put("password", password);
		
		HttpGetPostUtil.post("http://kone.api.example/web.php?r=expand/uppwd", params, new JsonHttpResponseHandler() {
			
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					boolean get_result=response.getBoolean("result");
					if(get_result){
						ToastUtil.showToastAndCancel(mmContext, mmContext.getString(R.string.updatepwd_success));
						// Finishing needs an Activity; with another Context type only the toast
						// appears.
						if (mmContext instanceof Activity) {
							((Activity) mmContext).finish();
						}
						
					}else{
						ToastUtil.showToastAndCancel(mmContext, R.string.updatepwd_forget_failed);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply without a boolean result counts as failure, the same as a false
					// result.
					ToastUtil.showToastAndCancel(mmContext, R.string.updatepwd_forget_failed);
				}
				
			}
			
			// The two onFailure overrides cover JSON and plain-text error bodies; both show the
			// same failure toast.
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ToastUtil.showToastAndCancel(mmContext, R.string.updatepwd_forget_failed);
			}
			
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				ToastUtil.showToastAndCancel(mmContext, R.string.updatepwd_forget_failed);
			}
		});
	}
	
	/**
	 * 倒计时
	 */
 	Handler mTimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message builds a new CodeTimeHolder with MyCodeTime as its listener, and the
			// holder's callbacks then drive the resend button.
			new CodeTimeHolder(mContext).setCodeTimeListener(new MyCodeTime());
		}
	};

	/**
	 * onStartTime shows the remaining seconds and disables the button so no second request starts
	 * during the count; onEndTime re-enables it with the resend label.
	 */
	private class MyCodeTime implements CodeTimeHolder.CodeTimeListener {
		@Override
		public void onStartTime(int seconds) {
			register_get_mobile_code_again.setText(seconds + getResources().getString(R.string.sent_code_second));
			register_get_mobile_code_again.setEnabled(false);
			register_get_mobile_code_again.setTextColor(getResources().getColor(R.color.white));
		}

		@Override
		public void onEndTime() {
			register_get_mobile_code_again.setTextColor(getResources().getColor(R.color.white));
			register_get_mobile_code_again.setEnabled(true);
			register_get_mobile_code_again.setText(getResources().getString(R.string.forget_send_code_again));
		}
	}

	/**
	 * One listener class serves the four clickable views; each setOnClickListener call in init
	 * creates its own instance.
	 */
	private class myonclick implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.register_get_mobile_code_again:
					// 重新获取验证码
					mMobile = register_mobile_edit.getText().toString();
					if (phoneUtil.checkMobile(mContext, mMobile)) {
						getPhoneKey(mContext, mTimeHandler, mMobile);
					}
					break;
				case R.id.register_title_back_ll:
					// 头部返回
					finish();
					break;
				case R.id.tv_register_next:
					//下一步
					if(mVerificationCode!=null){
						if(checkVerification()){
							// Only after a match does the password layout become visible.
							layout_send_code.setVisibility(View.GONE);
							layout_post_password.setVisibility(View.VISIBLE);
						}
					}else{
						ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.register_remind_send_code));
					}
					break;
				case R.id.tv_register_submit:
					//重置密码
					registerBt();
					break;
			}
		}
	}
	
	@Override
	public void onResume() {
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

}
