/*
 * Settings screen that sends each settings row and both toggle images to one shared click handler,
 * which branches on the view id. The branches cover cache clearing, profile and password editing
 * (login required), feedback, about, an authorization flow chosen by a stored status, and two
 * on/off switches. Switch images are painted in onCreate from stored booleans and repainted
 * whenever a switch is flipped. The 4G switch goes through a static confirm dialog that writes the
 * flag, clears AppConfig.IS_BIND and sends a bind-status broadcast. A LoginHolder listener drives
 * a progress dialog and, on login, clears image caches, starts UpdateService and closes the
 * screen.
 */
package com.drametro.android.kone.activity.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.main.BaseActivity;
import com.drametro.android.kone.activity.main.FeedbackActivity;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.dialog.DialogChangbaHolder;
import com.drametro.android.kone.holder.BindHodler;
import com.drametro.android.kone.holder.ImageLoaderHolder;
import com.drametro.android.kone.holder.LoginHolder;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.httputil.UserHttpUtil;
import com.drametro.android.kone.model.user.UserEntity;
import com.drametro.android.kone.service.UpdateService;
import com.drametro.android.kone.util.DataCleanManager;
import com.drametro.android.kone.util.ToastUtil;

public class AppSetActivity extends BaseActivity {

	private Context mContext;
	private LoginHolder mLoginHolder;
	/**
	 * Created anew by showProgressDialog each time and dismissed by dismissProgressDialog only
	 * while it is still showing.
	 */
	private Dialog progressDialog;
	private LinearLayout layout_app_set_title_back_ll;
	private RelativeLayout layout_qingli_huancun;
	private RelativeLayout layout_xiugaiziliao;
	private RelativeLayout layout_xiugai_psw;
	private RelativeLayout layout_authorize_changba;
	private RelativeLayout layout_yijian_fankui;
	private RelativeLayout layout_about_kone;
	private int mType;
	/**
	 * Opened in onCreate; here it is only read, for the third-party-login flag that blocks profile
	 * and password edits.
	 */
	private SharedPreferences mPrefs;
	/**
	 * Static so that the static Change4G dialog callback can repaint it; it is assigned in
	 * onCreate.
	 */
	private static ImageView imgbtn_swithc_4g;
	private ImageView imgbtn_pinyin_switch;
	private SharedPreferences mLoginPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_set);
		mContext = this;

		// Paired with putSaveInfo in onSaveInstanceState, so state saved before the activity was
		// recreated is handed back to SaveInfoHolder.
		SaveInfoHolder.getSaveInfo(savedInstanceState);
		// Mode 0 is Context.MODE_PRIVATE.
		mPrefs = mContext.getSharedPreferences("kone_config",0);
		mLoginPref = mContext.getSharedPreferences("com_share_access_data", 0);
		// 登录管理类实例化
		mLoginHolder = new LoginHolder(mContext);
		// The listener is attached before any login can run, so progress and success callbacks are
		// never lost.
		mLoginHolder.setLoginListener(new MyLoginListener());

		layout_app_set_title_back_ll = (LinearLayout) findViewById(R.id.layout_app_set_title_back_ll);
		layout_qingli_huancun = (RelativeLayout) findViewById(R.id.layout_qingli_huancun);
		layout_xiugaiziliao = (RelativeLayout) findViewById(R.id.layout_xiugaiziliao);
		layout_xiugai_psw = (RelativeLayout) findViewById(R.id.layout_xiugai_psw);
		layout_authorize_changba = (RelativeLayout) findViewById(R.id.layout_authorize_changba);
		layout_yijian_fankui = (RelativeLayout) findViewById(R.id.layout_yijian_fankui);
		layout_about_kone = (RelativeLayout) findViewById(R.id.layout_about_kone);
		imgbtn_swithc_4g = (ImageView) findViewById(R.id.imgbtn_swithc_4g);
		imgbtn_pinyin_switch = (ImageView) findViewById(R.id.imgbtn_pinyin_switch);

		// Each view gets its own Myonclick instance; they share no state and all dispatch on the
		// clicked view's id.
		layout_app_set_title_back_ll.setOnClickListener(new Myonclick());
		layout_qingli_huancun.setOnClickListener(new Myonclick());
		layout_xiugaiziliao.setOnClickListener(new Myonclick());
		layout_xiugai_psw.setOnClickListener(new Myonclick());
		layout_authorize_changba.setOnClickListener(new Myonclick());
		layout_yijian_fankui.setOnClickListener(new Myonclick());
		layout_about_kone.setOnClickListener(new Myonclick());

		imgbtn_swithc_4g.setOnClickListener(new Myonclick());
		imgbtn_pinyin_switch.setOnClickListener(new Myonclick());

		// The initial switch image mirrors the stored flag, so the screen opens showing the
		// current setting.
		if(!AboutPreferences.getBoolean4GOpenPreference("is_set_4g")){
			imgbtn_swithc_4g.setBackgroundResource(R.drawable.ios7_switch_off);
		}else{
			imgbtn_swithc_4g.setBackgroundResource(R.drawable.ios7_switch_on);
		}

		if (!AboutPreferences.getBooleanPreference("language_is_pinyin")) {
			imgbtn_pinyin_switch.setBackgroundResource(R.drawable.ios7_switch_off);
		}else{
			imgbtn_pinyin_switch.setBackgroundResource(R.drawable.ios7_switch_on);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}

	private class Myonclick implements View.OnClickListener {

		@Override
		public void onClick(View paramView) {
			Intent intent;
			switch (paramView.getId()) {
			case R.id.layout_app_set_title_back_ll:
				finish();
				break;
			case R.id.layout_qingli_huancun:
				DataCleanManager.cleanInternalCache(mContext);
				ToastUtil.showToastAndCancel(mContext,
						mContext.getString(R.string.user_info_qingli_success));
				break;
			case R.id.layout_xiugaiziliao:
				// An empty access token means nobody is logged in; return exits the handler, so no
				// edit screen opens.
				if ("".equals(AboutPreferences.getPreference("user_access_token"))) {
					ToastUtil.showToastAndCancel(mContext,
							mContext.getString(R.string.user_must_login));
					return;
				}
				// A missing key counts as false, i.e. a normal account. The else-if only ever sees
				// true, so third-party accounts get a toast instead of the editor.
				if(!mPrefs.getBoolean("kone_is_thrid_login", false)){
					intent = new Intent(mContext, ModifyUserInfoActivity.class);
					// Opens the profile editor with the edit flag set to false.
					intent.putExtra("isneededit", false);
					startActivity(intent);
				}else if(mPrefs.getBoolean("kone_is_thrid_login", false)){
					ToastUtil.showToastAndCancel(mContext,
							mContext.getString(R.string.third_logon_not_modification));
				}
				break;
			case R.id.layout_xiugai_psw:
				if ("".equals(AboutPreferences.getPreference("user_access_token"))) {
					ToastUtil.showToastAndCancel(mContext,
							mContext.getString(R.string.user_must_login));
					return;
				}
				if(!mPrefs.getBoolean("kone_is_thrid_login", false)){
					 intent = new Intent(mContext, ModifyPasswordActivity.class);
					startActivity(intent);
				}else if(mPrefs.getBoolean("kone_is_thrid_login", false)){
					ToastUtil.showToastAndCancel(mContext,
							mContext.getString(R.string.third_logon_not_modification));
				}
				break;
			case R.id.layout_authorize_changba:

				String cb_status = AboutPreferences
						.getPreference("cb_status");
				// A status of "1" requests camera permission through BindHodler and "2" shows the
				// DialogChangbaHolder dialog. Any other value, including a missing one
				// ("1".equals(null) is false), does nothing.
				if ("1".equals(cb_status)) {
					new BindHodler(mContext).requestCameraPermission();
				} else if ("2".equals(cb_status)) {
					new DialogChangbaHolder(mContext);
				}

				break;
			case R.id.layout_yijian_fankui:
				intent = new Intent(mContext, FeedbackActivity.class);
				mContext.startActivity(intent);
				break;
			case R.id.layout_about_kone:
				mContext.startActivity(new Intent(mContext, AboutKoneActivity.class));
				break;
			case R.id.imgbtn_swithc_4g:
				// Only opens the confirm dialog; the flag and image change in the dialog's
				// positive button.
				Change4G(mContext);
				break;
			case R.id.imgbtn_pinyin_switch:
				// Reads the flag, paints the opposite image and saves the opposite value. For
				// example, stored false becomes an "on" image and true.
				if(!AboutPreferences.getBooleanPreference("language_is_pinyin")){
					imgbtn_pinyin_switch.setBackgroundResource(R.drawable.ios7_switch_on);
					AboutPreferences.saveBooleanPreference("language_is_pinyin", true);
				}else{
					imgbtn_pinyin_switch.setBackgroundResource(R.drawable.ios7_switch_off);
					AboutPreferences.saveBooleanPreference("language_is_pinyin", false);
				}
				break;
			}
		}
	}

	/**
	 * Static, so it uses the passed context for the dialog and broadcast and the static switch
	 * image for repainting.
	 */
	public static void Change4G(final Context mContext) {
		AlertDialog.Builder show = new AlertDialog.Builder(mContext);

		show.setTitle(R.string.text_close_h3_title);
		show.setMessage(R.string.text_switch_4g_info);
		show.setNegativeButton(R.string.text_switch_4g_no,
				new DialogInterface.OnClickListener() {
					// 取消
					@Override
					public void onClick(DialogInterface paramDialogInterface,
							int paramInt) {
						// Cancelling changes neither the flag nor the image.
						paramDialogInterface.dismiss();
					}
				});
		show.setPositiveButton(R.string.power_off_ok,
				new DialogInterface.OnClickListener() {
					// 确定
					@Override
					public void onClick(DialogInterface paramDialogInterface,
							int paramInt) {
						// The flag is inverted here, at confirm time, not when the switch was
						// tapped.
						if(!AboutPreferences.getBoolean4GOpenPreference("is_set_4g")){
							imgbtn_swithc_4g.setBackgroundResource(R.drawable.ios7_switch_on);
							AboutPreferences.saveBooleanPreference("is_set_4g", true);
						}else{
							imgbtn_swithc_4g.setBackgroundResource(R.drawable.ios7_switch_off);
							AboutPreferences.saveBooleanPreference("is_set_4g", false);
						}
						//跟新界面，提示组网
						AppConfig.IS_BIND = false;
						// After the flag changes, IS_BIND is reset just above and this action is
						// broadcast so that other parts of the app can react to the new bind
						// status.
						Intent intent = new Intent(
								"com.broadcast.about_bind_status");
						mContext.sendBroadcast(intent);
						paramDialogInterface.dismiss();
					}
				});
		show.create().show();
	}


	private class MyLoginListener implements LoginHolder.LoginListener {

		@Override
		public void showProgressDialog() {
			// Each call replaces the previous dialog reference. It cannot be dismissed by touching
			// outside, only through dismissProgressDialog.
			progressDialog = getNewProgressDialog(mContext
					.getString(R.string.login_loading));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		public void dismissProgressDialog() {
			// The null and isShowing checks make a dismiss without an earlier show, or a second
			// dismiss, do nothing.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		@Override
		public void isLoginSuccess(Boolean result) {
			// The result argument is not read; afterLoginSuccess runs for any value.
			afterLoginSuccess();
		}

		@Override
		public void WxUnionid(String Unionid) {
			// Binds the WeChat-style union id to the stored user's id with type "2". The server
			// reply arrives in mBindphoneHandle.
			UserEntity mUserEntity = AboutPreferences.getUser(mContext);
			UserHttpUtil.setBindPhone(mBindphoneHandle,mUserEntity.getUserId(),"2",Unionid);
		}
	}

	/**
	 * Clears image caches first so old user images are not shown, then asks UpdateService to sync
	 * with these extras, then closes the screen.
	 */
	private void afterLoginSuccess() {
		ImageLoaderHolder.create().clearAllCache();
		Intent updateIntent = new Intent(mContext, UpdateService.class);
		updateIntent.putExtra("update", 4100);
		updateIntent.putExtra("syncType", 3);
		startService(updateIntent);
		finish();
	}

	/**
	 * Every reply is ignored: what == 1 breaks without action, and other codes match no case.
	 */
	private Handler mBindphoneHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				break;
			}
		}
	};
}
