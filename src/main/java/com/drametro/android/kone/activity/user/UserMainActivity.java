/*
 * Shows the signed-in user's profile page and sends its menu rows to other screens. On create it
 * reads the stored access token. A non-empty token starts a server lookup whose result reaches
 * mHandle as either the show-info or the token-error message; an empty token shows the login
 * prompt. mHandle fills in the name, ID and avatar, hides three rows for a bound Q10 box, and
 * uploads the user to the bound box. Logout runs through a confirm dialog, a progress dialog and
 * _handler. A receiver registered in onCreate and unregistered in onDestroy reacts to login and
 * bind-status broadcasts.
 */
package com.drametro.android.kone.activity.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.main.SetBoxWifiActivity;
import com.drametro.android.kone.activity.music.MyLoveActivity;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.common.value.HandleWhatConfig;
import com.drametro.android.kone.holder.BindHodler;
import com.drametro.android.kone.holder.ImageLoaderHolder;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.httputil.ServerUtil;
import com.drametro.android.kone.log.Logger;
import com.drametro.android.kone.model.user.UserEntity;
import com.drametro.android.kone.socket.UDPClient;
import com.drametro.android.kone.util.HttpGetPostUtil;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.util.ToolUtil;
import com.drametro.android.kone.util.UpInfoUtil;
import com.drametro.android.kone.view.BaseProgressDialog;
import com.drametro.android.kone.view.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserMainActivity extends Activity  {
	private RelativeLayout user_info_my_favorite,user_info_my_works,user_info_my_often_sung,user_info_saoyisao;
	private RelativeLayout layout_user_info_set,layout_room_manage,user_personal_exit,layout_cloud_download,layout_cloud_storage;
	private TextView user_info_name;
	private LinearLayout dw_city,layout_user_info_break,user_person_boom;
	private CircleImageView usermessage_userpicture;
	private TextView tv_into_login,user_persongage_city;
	/**
	 * mView, mContext and thePage are all set to this activity in onCreate, so views, preferences
	 * and broadcasts all go through the same object.
	 */
	private Activity mView;
	private Context mContext;
	private Activity thePage;
	private ImageLoaderHolder imageLoaderHolder;
	private TextView tv_user_info_id;
	/**
	 * Rebuilt as a fresh map on every uploaduserinfo call, so keys from an earlier upload never
	 * carry over.
	 */
	private Map<String, String> params;
	/**
	 * Created and shown by clickExitButton, and dismissed by UserInfoHandlerCallback whatever
	 * message code arrives.
	 */
	private Dialog progressDialog;
	private final String mPageName = "UserInfoActivity"; // 友盟统计页面
	private SharedPreferences mPrefs;
	public String getPicName() {
		return picName;
	}
	public void setPicName(String picName) {
		this.picName = picName;
	}
	private String picName="";
	/**
	 * Handles the logout result codes, 1 for success and 0 for failure. It is bound to the looper
	 * of the thread that constructs the activity, which is the main thread, so its callback may
	 * touch views.
	 */
	private Handler _handler = new Handler(new UserInfoHandlerCallback());
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    thePage = this;
	    mView = this;
	    setContentView(R.layout.fragment_user_layout);
	    mContext = this;
	    // The same "kone_config" file holds the third-party login flag, name and avatar that
	    // mHandle and uploaduserinfo read.
	    mPrefs = mContext.getSharedPreferences("kone_config", Context.MODE_PRIVATE);
	    // findView may already start the token lookup. The receiver is registered right after, so
	    // a login broadcast arriving later still reaches mHandle.
	    findView();
	    registerBroadcast();
	    SaveInfoHolder.getSaveInfo(savedInstanceState);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Pairs with SaveInfoHolder.getSaveInfo in onCreate, which receives the bundle written
	    // here when the activity is recreated.
	    SaveInfoHolder.putSaveInfo(outState);
	}

	/**
	 * 注册广播
	 */
	private void registerBroadcast() {
		// 注册广播
		IntentFilter filter = new IntentFilter();
		// These two actions are the only ones _receiver checks; any other action falls through
		// both branches.
		filter.addAction("login_success_ok_show_my_info");
		filter.addAction("com.broadcast.about_bind_status");
		// Registered on the activity context. onDestroy must unregister it, or the receiver would
		// outlive the activity.
		mContext.registerReceiver(_receiver, filter);
	}
	
	/**
	 * 初始化布局
	 */
	private void findView() {
		imageLoaderHolder = ImageLoaderHolder.create();
		usermessage_userpicture = (CircleImageView) mView.findViewById(R.id.usermessage_userpicture);
		// An alpha of 00 makes the avatar border fully transparent.
		usermessage_userpicture.setBorderColor(Color.parseColor("#00FFFFFF"));
		dw_city = (LinearLayout) mView.findViewById(R.id.dw_city);
		tv_user_info_id = (TextView) mView.findViewById(R.id.tv_user_info_id);
		user_persongage_city = (TextView) mView.findViewById(R.id.user_persongage_city);
		user_info_name = (TextView) mView.findViewById(R.id.user_info_name);
		tv_into_login = (TextView) mView.findViewById(R.id.tv_into_login);
		// Rows given myonclick ignore fast double taps. The rows given inactivityonclick below
		// have no such guard.
		tv_into_login.setOnClickListener(new myonclick());
		layout_user_info_break = (LinearLayout) mView.findViewById(R.id.layout_user_info_break);
		layout_user_info_break.setOnClickListener(new myonclick());
		user_info_my_favorite = (RelativeLayout) mView.findViewById(R.id.user_info_my_favorite);
		user_info_my_favorite.setOnClickListener(new inactivityonclick());
		user_info_my_works = (RelativeLayout) mView.findViewById(R.id.user_info_my_works);
		user_info_my_works.setOnClickListener(new inactivityonclick());
		user_info_my_often_sung = (RelativeLayout) mView.findViewById(R.id.user_info_my_often_sung);
		user_info_my_often_sung.setOnClickListener(new inactivityonclick());
		user_info_saoyisao = (RelativeLayout) mView.findViewById(R.id.user_info_saoyisao);
		user_info_saoyisao.setOnClickListener(new inactivityonclick());
		layout_user_info_set = (RelativeLayout) mView.findViewById(R.id.layout_user_info_set);
		layout_user_info_set.setOnClickListener(new inactivityonclick());
		layout_room_manage = (RelativeLayout) mView.findViewById(R.id.layout_room_manage);
		layout_room_manage.setOnClickListener(new inactivityonclick());
		user_personal_exit = (RelativeLayout) mView.findViewById(R.id.user_personal_exit);
		user_personal_exit.setOnClickListener(new myonclick());
		layout_cloud_download = (RelativeLayout) mView.findViewById(R.id.layout_cloud_download);
		layout_cloud_download.setOnClickListener(new myonclick());
		layout_cloud_storage = (RelativeLayout) mView.findViewById(R.id.layout_cloud_storage);
		layout_cloud_storage.setOnClickListener(new myonclick());
		user_person_boom = (LinearLayout) mView.findViewById(R.id.user_person_boom);

		// An empty token means logged out; both logout paths write "" back to this key.
		String token = AboutPreferences.getPreference("user_access_token");
		if (!("".equals(token))) {
			getUserAllInfo(token);
		}
		else{
		user_info_name.setVisibility(View.GONE);
		tv_into_login.setVisibility(View.VISIBLE);
		user_person_boom.setVisibility(View.GONE);
		}
	}


	
	/**
	 * 加载弹出框
	 * **/
	public Dialog getNewProgressDialog(String notice) {
		// Returns a new, unshown dialog on each call; the caller must show it and keep the
		// reference so it can be dismissed.
		return new BaseProgressDialog(mContext, notice);
	}




	/**
	 * Single entry point for profile display. The HTTP callbacks and the login broadcast both post
	 * here, so the view updates always run on the main thread.
	 */
	Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandleWhatConfig.SHOW_USER_INFO:
				mPrefs = thePage.getSharedPreferences("kone_config", Context.MODE_PRIVATE);
				user_info_name.setVisibility(View.VISIBLE);
				tv_into_login.setVisibility(View.GONE);
				// The third-party flag picks where the profile comes from. Normal accounts read
				// the name, ID and avatar through AboutPreferences, and third-party accounts read
				// them from the kone_config keys. An empty normal nickname shows a reminder string
				// in its place.
				if (!mPrefs.getBoolean("kone_is_thrid_login", false)) {// 所有普通账号登陆
					String nickname = AboutPreferences.getPreference("user_name");
					if (nickname.equals("")) {// 判断昵称是否为空
						user_info_name.setText(getResources().getString(R.string.setting_now_set_nickname_remind));// 提醒用户设置昵称，用国际化文件
						
					} else {
						user_info_name.setText(nickname);
					}
					String koneid = AboutPreferences.getPreference("user_id");
					tv_user_info_id.setText("ID:" + koneid);
					String uri = AboutPreferences.getPreference("user_avatar");// 头像地址
					Logger.e("UserFragment", "修改后的头像路径" + uri);
					imageLoaderHolder.displayImageForUserAvatar(uri, usermessage_userpicture);
				} else if (mPrefs.getBoolean("kone_is_thrid_login", false)) {// 第三方登陆
					user_info_name.setText(mPrefs.getString("kone_thrid_login_name", ""));
					String uri = mPrefs.getString("kone_thrid_login_imgurl", "");
					tv_user_info_id.setText("ID:" + mPrefs.getString("user_id", ""));
					imageLoaderHolder.displayImageForUserAvatar(uri, usermessage_userpicture);
					
				}
				user_person_boom.setVisibility(View.VISIBLE);
				// Rows are hidden only when the box is bound and the model is exactly "Q10". For
				// example, a bound "Q10" box calls isQ10KtvBox, while a bound box of another
				// model, or no bound box, calls isNotQ10KtvBox and shows all rows.
				if (AppConfig.IS_BIND) {
				
					String model = AboutPreferences.getPreference("kone_drametro_model");
					if(model.equals("Q10")){
						isQ10KtvBox();
					}else{
						isNotQ10KtvBox();
					}
				}else{
					isNotQ10KtvBox();
				}
				
				
				// The upload goes to the box's address, so it only runs while a box is bound.
				if (AppConfig.IS_BIND) {//绑定成功上传用户信息
					
					uploaduserinfo();
				}
				
				break;

			// Reached when the server rejects the token or the request fails. It resets the page
			// to the logged-out look, clears the stored token so the next launch skips the lookup,
			// and tells other screens through the exit broadcast.
			case HandleWhatConfig.SHOW_USER_TOKEN_ERROR:
				user_person_boom.setVisibility(View.GONE);

				usermessage_userpicture.setImageResource(R.drawable.iv_head_to);

				user_info_name.setVisibility(View.GONE);
				tv_into_login.setVisibility(View.VISIBLE);
				tv_user_info_id.setText("");
				AboutPreferences.savePreference("user_access_token", "");
				Intent intent = new Intent();
				intent.setAction("exit_login_ok_show_my_info");
				mContext.sendBroadcast(intent);

				break;
			}

		};
	};

	private BroadcastReceiver _receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			
			
			// A login made elsewhere reuses the same SHOW_USER_INFO path as a successful token
			// lookup.
			if (action.equals("login_success_ok_show_my_info")) {
				Message msg = new Message();
				msg.what = HandleWhatConfig.SHOW_USER_INFO;
				mHandle.sendMessage(msg);
			}else if (action.equals("com.broadcast.about_bind_status")) {
				// Applies the same visibility rule as mHandle, but without reloading the profile
				// or uploading.
				String model = AboutPreferences.getPreference("kone_drametro_model");
				if(AppConfig.IS_BIND && model.equals("Q10")){
					isQ10KtvBox();
				}else{
					isNotQ10KtvBox();
				}
				
			}
			
		}
	};
	private class UserInfoHandlerCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {

			// The dialog is dismissed before the switch, so both the success and the failure code
			// clear it.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			switch (msg.what) {
			case 1:
				ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.updateprofile_logouting_success));
				SharedPreferences.Editor editor = mPrefs.edit();
				// The cached favorite count is dropped together with the token.
				editor.remove("pre_main_favorite_count");
				editor.commit();
				// The login screen opens first, and this page is then reset, so it shows the
				// logged-out state if the user comes back to it.
				StartLoginActivity();
				user_person_boom.setVisibility(View.GONE);

				usermessage_userpicture.setImageResource(R.drawable.iv_head_to);

				user_info_name.setVisibility(View.GONE);
				tv_into_login.setVisibility(View.VISIBLE);
				tv_user_info_id.setText("");
				AboutPreferences.savePreference("user_access_token", "");
				// Only the Q10 model drops the bind state on logout. The bind-status broadcast
				// also reaches this activity's receiver, which shows all rows again because the
				// box is no longer bound.
				String model = AboutPreferences.getPreference("kone_drametro_model");
				if(model.equals("Q10")){
				
					AppConfig.IS_BIND = false;
					Intent  intent1=new Intent("com.broadcast.about_bind_status");
					mContext.sendBroadcast(intent1);
				}
				// The logout broadcast is sent for every model, after the Q10-only bind reset.
				Intent intent = new Intent();
				intent.setAction("exit_login_ok_show_my_info");
				mContext.sendBroadcast(intent);
				break;
			case 0:
				ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.updateprofile_logouting_failed));
				break;
			}

			// Returning false lets the Handler also run its own handleMessage, which does nothing
			// here because _handler is not subclassed.
			return false;
		}

	}

	/**
	 * Logout never contacts a server. Code 1 is posted straight to _handler, so its success branch
	 * runs each time this is called.
	 */
	private void clickExitButton() {
		progressDialog = getNewProgressDialog(mContext.getString(R.string.updateprofile_logouting));
		progressDialog.show();

		Message msg = new Message();
		msg.what = 1;
		_handler.sendMessage(msg);
	}
	
	private void StartLoginActivity() {
		Intent intent = new Intent(mContext, LoginActivity.class);
		intent.putExtra("loginType", 8211);

		this.startActivity(intent);
	}

	@Override
	public void onDestroy() {
		mContext.unregisterReceiver(_receiver);
		super.onDestroy();
	}

	/**
	 * Opens the feature screens by clicked view id. The scan row asks BindHodler for camera
	 * permission instead of starting an activity.
	 */
	class inactivityonclick implements View.OnClickListener {

		
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.user_info_my_favorite://我的最爱

				Intent intent21 = new Intent(mContext, MyLoveActivity.class);
				startActivity(intent21);
				break;
			case R.id.user_info_my_works://我的作品
				Intent intent1 = new Intent(mContext, MyKoneWorksActivity.class);
				startActivity(intent1);
				break;
			case R.id.user_info_my_often_sung://我常唱的
				Intent intent7 = new Intent(mContext, OftenSungActivity.class);
				startActivity(intent7);
				break;
			case R.id.user_info_saoyisao://扫一扫
				BindHodler bindHodler = new BindHodler(mContext);
			
				bindHodler.requestCameraPermission();

				break;
			case R.id.layout_user_info_set:// 设置
				intent = new Intent(mContext, AppSetActivity.class);
				startActivity(intent);
				break;
			case R.id.layout_room_manage://房间管理
				intent = new Intent(mContext, RoomManageActivity.class);
				// Started through mContext, which is this same activity, so it behaves like the
				// other rows.
				mContext.startActivity(intent);
				break;
			}

		}

	}

	class myonclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Drops a tap that follows the previous one too quickly, so a double tap cannot open
			// two screens or two confirm dialogs.
			if(ToolUtil.isFastDoubleClick()){
				return;
			}
			
			switch (v.getId()) {
			case R.id.layout_user_info_break:// 返回
				UserMainActivity.this.finish();
				break;
			case R.id.tv_into_login:// 登陆
				StartLoginActivity();
				break;
			// Logout only happens after confirmation. The positive button runs clickExitButton,
			// and the negative button just closes the dialog.
			case R.id.user_personal_exit:// 退出登陆

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

				builder.setMessage(R.string.user_areyousure_exit);// 提示框内容

				builder.setPositiveButton(R.string.setting_bind_dialog_yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						clickExitButton();
						dialog.dismiss();
					}
				});

				builder.setNegativeButton(R.string.setting_bind_dialog_no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				builder.create().show();

				break;
			case R.id.layout_cloud_download://云端下载

				// Without a bound box the bind dialog appears. With one, the box Wi-Fi setup
				// screen opens.
				if (!AppConfig.IS_BIND) {
					
					BindHodler bindHodler = new BindHodler(mContext);
				
					bindHodler.showDialog();

				} else {// 设置回库wifi信息
					Intent intent = new Intent(mContext, SetBoxWifiActivity.class);

					UserMainActivity.this.startActivity(intent);
				}
				break;
			case R.id.layout_cloud_storage://云端存储

				// Storage requires AppConfig.IS_LOGIN and otherwise only shows a toast. Storage
				// type 1 is passed to the storage screen.
				if (!AppConfig.IS_LOGIN) {

					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.user_must_login));
				} else {
					Intent intent = new Intent(mContext, CloudStorageActivity.class);
					intent.putExtra("key_storage_type", 1);
					startActivity(intent);
				}
				break;
			}

		}
	}

	 /**
     * 获取个人所有信息。
     * @param token
     *            登录令牌
     */
    public void getUserAllInfo(final String token) {

        // Posts the token to the server. A true "result" hands the response to
        // ServerUtil.getUserInfo before SHOW_USER_INFO is posted; a false "result" posts the token
        // error.
        RequestParams params = new RequestParams();
        params.put("token", token);
        HttpGetPostUtil.post("https://api.example/web.php?r=expand/login_self", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getBoolean("result")) {

                        ServerUtil.getUserInfo(response);

                        Message msg = new Message();
                        msg.what = HandleWhatConfig.SHOW_USER_INFO;
                        mHandle.sendMessage(msg);

                    } else {
                        Message msg = new Message();
                        msg.what = HandleWhatConfig.SHOW_USER_TOKEN_ERROR;
                        mHandle.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Both failure overloads treat network or parse errors like a rejected token, so a
            // failed request also clears the stored token.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, e, errorResponse);

                Message msg = new Message();
                msg.what = HandleWhatConfig.SHOW_USER_TOKEN_ERROR;
                mHandle.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                Message msg = new Message();
                msg.what = HandleWhatConfig.SHOW_USER_TOKEN_ERROR;
                mHandle.sendMessage(msg);
            }

        });

    }
    
    private void uploaduserinfo() {
		// If no user entity is stored, the map stays empty and nothing is uploaded.
		UserEntity user = AboutPreferences.getUser(mContext);
		params = new HashMap<String, String>();
		
		if(user !=null){
			
			params.put("yc_http_cmd",
					"httpCmd_kSongLogin");


			// Name and avatar come from the same source mHandle used to display them, so the box
			// receives what the page shows.
			if (!mPrefs.getBoolean("kone_is_thrid_login", false)) {// 所有普通账号登陆
				String nickname = AboutPreferences.getPreference("user_name");

				params.put("user_name", nickname);

				String uri = AboutPreferences.getPreference("user_avatar");// 头像地址

				params.put("user_avatar", uri);
			} else if (mPrefs.getBoolean("kone_is_thrid_login", false)) {// 第三方登陆

				params.put("user_name", mPrefs.getString("kone_thrid_login_name", ""));

				String uri = mPrefs.getString("kone_thrid_login_imgurl", "");

				params.put("user_avatar", uri);
			}
			
			params.put("user_id", user.getUserId());
			// The user's sex is always sent as an empty value.
			params.put("user_sex", "");

			UpInfoUtil.getInstance().uploadInfoStart("http://"+UDPClient.ADDRESS+":8080", params);
		}
		
    
    }
    
    /**
     * isQ10KtvBox and isNotQ10KtvBox toggle the same three rows, favorites, works and room
     * management, so calling either one fully sets their visibility.
     */
    private void isQ10KtvBox(){
    	user_info_my_favorite.setVisibility(View.GONE);
		user_info_my_works.setVisibility(View.GONE);
		layout_room_manage.setVisibility(View.GONE);;
    	
    }
    
    private void isNotQ10KtvBox(){
    	user_info_my_favorite.setVisibility(View.VISIBLE);
		user_info_my_works.setVisibility(View.VISIBLE);
		layout_room_manage.setVisibility(View.VISIBLE);;
    	
    }
	@Override
    public void onResume() {
        super.onResume();
        // The analytics page start and resume here are paired with the page end and pause in
        // onPause, under the same page name.
        MobclickAgent.onPageStart(mPageName); // 统计页面
        MobclickAgent.onResume(mContext); // 统计时长
    }
	@Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(mContext);
    }

}
