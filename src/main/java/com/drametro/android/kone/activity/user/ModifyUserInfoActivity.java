/*
 * Lets the user edit a profile's name, city and sex and replace its avatar, using two separate
 * upload paths that each report back through their own Handler. For basic info, onCreate fills the
 * fields from stored preferences, onClick checks them, and updateProfile posts them through
 * ServerUtil with `handler`, whose callback saves the values on message 2. For the avatar,
 * tv_updata_avatar opens a popup, a camera or album result goes through the system crop, and
 * setPicToView saves the bitmap before setPicfun uploads it with modifyHandler, which handles
 * messages 4 and 5. The flags isModifyAvatar and isModifyInfo, together with the isneededit extra,
 * decide whether a success finishes the activity, and both success paths send the
 * "login_success_ok_show_my_info" broadcast.
 */
package com.drametro.android.kone.activity.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.main.BaseActivity;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.holder.ImageLoaderHolder;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.httputil.ServerUtil;
import com.drametro.android.kone.util.HideSoftUtil;
import com.drametro.android.kone.util.ImageUtil;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.view.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * 修改用户基本信息
 */
public class ModifyUserInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Passed to MobclickAgent page start and end in onResume and onPause.
	 */
	private final String mPageName = "ModifyUserInfoActivity";
	private Context mContext;
	/**
	 * The "kone_config" preferences; they give the third-party login flag and the third-party
	 * image url.
	 */
	private SharedPreferences mPrefs;

	private EditText activity_updata_area_name;
	private EditText activity_updata_area_signature;// 签名
	private EditText activity_updata_area_city;
	private LinearLayout activity_updata_area_title_back_ll;
	private Button activity_updata_area_submit_bt;
	private CircleImageView usermessage_userpicture;
	private TextView tv_updata_avatar;

	private RelativeLayout layout_user_sex_nan;
	private RelativeLayout layout_user_sex_nv;

	private PopupWindow avatarWindow;
	private ProgressDialog infoDialog;

	private ImageLoaderHolder imageLoaderHolder;

	private Dialog avatarprogressDialog;

	private LinearLayout layout_modifyuserinfo;
	private ScrollView slview_modifyuserinfo;

	private Bitmap mBitmap;
	/**
	 * Holds "avatar.png" between onTakePhoto and the camera result, then user_id + ".png" after
	 * cropping; when it is empty, setPicfun sends no request.
	 */
	private String picName = "";

	/**
	 * These three request codes tell the camera, album and crop results apart in onActivityResult.
	 */
	private final int IMAGE_ALBUM_CODE = 111;
	private final int IMAGE_CAPTURE_CODE = 2222;
	private final int IMAGE_CROP_CODE = 3333;

	private boolean isModifyAvatar = false;// 用户是否修改头像
	private boolean isModifyInfo = false;// 用户是否修改其他信息
	/**
	 * When true, each success handler finishes the activity only after the other flag is also set,
	 * so the user must update both avatar and info before leaving.
	 */
	private boolean isneededit = false;// 是否要求头像和其他信息都修改完才退出

	/**
	 * Snapshot of the loaded profile that updateProfile compares against; message 2 in
	 * ModifyUserInfoHandlerCallback replaces it with the submitted values.
	 */
	private String oldname = "";
	private String oldcity = "";
	private String oldsign = "";
	private String oldsex = "";
	/**
	 * Current sex selection marker; SexOnclick changes it, and it stays "" if the stored sex is
	 * neither 1 nor 2.
	 */
	private String mSex = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modified_data);
		mContext = this;
		mPrefs = mContext.getSharedPreferences("kone_config", Context.MODE_PRIVATE);
		imageLoaderHolder = ImageLoaderHolder.create();
		// If the extra is absent this is false, so a successful info update finishes the activity
		// directly.
		isneededit = getIntent().getBooleanExtra("isneededit", false);
		initView();
		initPopupWindow();
		getRawMaterials();
		// Touching the form or the scroll view dismisses the avatar popup and hides the keyboard.
		layout_modifyuserinfo.setOnTouchListener(new myontouch());
		slview_modifyuserinfo.setOnTouchListener(new myontouch());
		// Paired with putSaveInfo in onSaveInstanceState.
		SaveInfoHolder.getSaveInfo(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}

	private void initView() {
		layout_modifyuserinfo = (LinearLayout) findViewById(R.id.layout_modifyuserinfo);
		slview_modifyuserinfo = (ScrollView) findViewById(R.id.slview_modifyuserinfo);

		activity_updata_area_title_back_ll = (LinearLayout) findViewById(R.id.activity_updata_area_title_back_ll);
		activity_updata_area_title_back_ll.setOnClickListener(this);// 点击返回

		activity_updata_area_name = (EditText) findViewById(R.id.activity_updata_area_name); // 名字
		activity_updata_area_signature = (EditText) findViewById(R.id.activity_updata_area_signature); // 签名
		activity_updata_area_city = (EditText) findViewById(R.id.activity_updata_area_city); // 地区
		activity_updata_area_submit_bt = (Button) findViewById(R.id.activity_updata_area_submit_bt);
		activity_updata_area_submit_bt.setOnClickListener(this);

		layout_user_sex_nan = (RelativeLayout) findViewById(R.id.layout_user_sex_nan);
		layout_user_sex_nv = (RelativeLayout) findViewById(R.id.layout_user_sex_nv);
		layout_user_sex_nan.setOnClickListener(new SexOnclick());
		layout_user_sex_nv.setOnClickListener(new SexOnclick());

		tv_updata_avatar = (TextView) findViewById(R.id.tv_updata_avatar);
		tv_updata_avatar.setOnClickListener(new myonclick());

		usermessage_userpicture = (CircleImageView) findViewById(R.id.usermessage_userpicture);

		infoDialog = new ProgressDialog(mContext);
		infoDialog.setMessage(mContext.getString(R.string.updateprofile_loading));

	}

	private void getRawMaterials() {
		mContext.getSharedPreferences("kone_config", Context.MODE_APPEND);
		String name = AboutPreferences.getPreference("user_name");
		// The avatar source depends on kone_is_thrid_login: when it is false the stored
		// user_avatar value is used, and when it is true kone_thrid_login_imgurl from mPrefs is
		// used, defaulting to an empty string.
		if(!mPrefs.getBoolean("kone_is_thrid_login",false)){
			String avatarUrl = AboutPreferences.getPreference("user_avatar");
			imageLoaderHolder.displayImageForUserAvatar(avatarUrl, usermessage_userpicture);
		}else{
			if (mPrefs.getBoolean("kone_is_thrid_login", false)) {
				// 第三方登录
				String imgurl = mPrefs.getString("kone_thrid_login_imgurl", "");
				imageLoaderHolder.displayImageForUserAvatar(imgurl, usermessage_userpicture);
			}
		}

	
		
		String address = AboutPreferences.getPreference("user_address");
		// Sex code 1 or 2 picks the highlighted layout and the marker in oldsex; any other value
		// highlights neither.
		int sex = AboutPreferences.getIntPreference("user_sex");

		activity_updata_area_name.setText(name.toString());
		activity_updata_area_city.setText(address.toString());
		oldname = name;
		oldcity = address;

		if (sex == 1) {
			oldsex = "\u7537";
			layout_user_sex_nan.setBackgroundResource(R.drawable.background_user_sex_selected_bg);
		} else if (sex == 2) {
			oldsex = "\u5973";
			layout_user_sex_nv.setBackgroundResource(R.drawable.background_user_sex_selected_bg);
		}

		// mSex starts equal to oldsex, so leaving the selection alone does not count as a change.
		mSex = oldsex;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_updata_area_title_back_ll: // 返回
			finish();
			break;
		case R.id.activity_updata_area_submit_bt: // 提交更新信息
			// The name is checked before the city, so one click shows at most one error;
			// updateProfile runs only when both are non-empty.
			if (activity_updata_area_name.getText().toString().length() == 0) {
				activity_updata_area_name.setError(mContext.getText(R.string.title_activity_updata_area_city_input));
			} else if (activity_updata_area_city.getText().toString().length() == 0) {
				activity_updata_area_city.setError(mContext.getText(R.string.title_activity_updata_area_city_input));
			} else {
				updateProfile();
			}
			break;
		}
	}

	/**
	 * 上传用户信息
	 */
	private void updateProfile() {
		String newname = activity_updata_area_name.getText().toString();
		String newcity = activity_updata_area_city.getText().toString();
		// The old values take the new ones once the server accepts them. A request is sent only
		// when the name, city or sex differs from them.
		if (oldname.equals(newname) && oldcity.equals(newcity) && oldsex.equals(mSex)) {
			ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.contents_not_modified));
			return;
		}
		// The stored user_id is sent as the "id" parameter.
		String user_id = AboutPreferences.getPreference("user_id");
      Map<String,String> params = new HashMap<String, String>();
      params.put("id", user_id);
      params.put("name", newname);
      params.put("address", newcity);
      // The nan marker maps to "1" and the nv marker to "2"; with no selection, "0" is sent. For
      // example, a user with stored sex 2 who edits only the name sends sex "2".
      if("\u7537".equals(mSex)){
    	  params.put("sex", "1");
      }else if("\u5973".equals(mSex)){
    	  params.put("sex", "2");
      }else{
    	  params.put("sex", "0");
      }
		
      // The callback dismisses this dialog after whatever message it receives.
      infoDialog.show();
      // The reply goes to `handler`, not to modifyHandler.
      new ServerUtil(this,handler).updateBaseProfile(params);
	}

	@SuppressLint("HandlerLeak")
	Handler modifyHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			if (avatarprogressDialog != null && avatarprogressDialog.isShowing()) {
				avatarprogressDialog.dismiss();
			}
			switch (what) {
			case 4:// 头像上传成功
				String imgurl = AboutPreferences.getPreference("user_avatar");
				// Clears the image loader's cache entry keyed by the prefix plus the stored
				// user_avatar value.
				imageLoaderHolder.clearCacheFromeKey("http://avatars.example/" + imgurl);
				ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.modified_dateactivity_update_succeed));
				Intent intent = new Intent("login_success_ok_show_my_info");
				sendBroadcast(intent);
				isModifyAvatar = true;
				// Without isneededit the activity stays open after an avatar upload; with it, the
				// activity finishes only if the info update has already succeeded.
				if (isneededit) {
					if (isModifyInfo) {
						finish();
					} else {
                      ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.upload_other_info));
					}
				}
				break;
			case 5:// 头像上传失败
				ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.updateprofile_img));
				// On failure the flag is cleared and ShowDialog lets the user leave or stay.
				isModifyAvatar = false;
				ShowDialog();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Name and city are saved trimmed; sex is written only for the two known markers, so with no
	 * selection the earlier stored value is kept.
	 */
	private void savedata() {
		AboutPreferences.savePreference("user_name", activity_updata_area_name.getText().toString().trim());
		AboutPreferences.savePreference("user_address", activity_updata_area_city.getText().toString()
				.trim());
		if ("\u7537".equals(mSex)) {
			AboutPreferences.saveIntPreference("user_sex", 1);
		} else if ("\u5973".equals(mSex)) {
			AboutPreferences.saveIntPreference("user_sex", 2);
		}
	}

	/**
	 * After either click, exactly one sex layout has the selected background and mSex matches it.
	 */
	private class SexOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.layout_user_sex_nan:
				mSex = "\u7537";
				layout_user_sex_nan.setBackgroundResource(R.drawable.background_user_sex_selected_bg);
				layout_user_sex_nv.setBackgroundResource(R.drawable.background_user_sex_default_bg);
				break;
			case R.id.layout_user_sex_nv:
				mSex = "\u5973";
				layout_user_sex_nan.setBackgroundResource(R.drawable.background_user_sex_default_bg);
				layout_user_sex_nv.setBackgroundResource(R.drawable.background_user_sex_selected_bg);
				break;
			default:
				break;
			}
		}
	};

	// ---------------------------------------------------------头像上传------------------------------------------------------//
	/**
	 * 初始化修改头像的pop window
	 */
	@SuppressLint("InflateParams")
	public void initPopupWindow() {

		// The popup is built once in onCreate and only shown and dismissed after that.
		LayoutInflater inflater = getLayoutInflater();
		final View layout = inflater.inflate(R.layout.popup_avatar_layout, null);
		avatarWindow = new PopupWindow();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(layoutParams);

		Button take_btn = (Button) layout.findViewById(R.id.take_btn);
		take_btn.setOnClickListener(new myonclick());
		Button pick_btn = (Button) layout.findViewById(R.id.photo_btn);
		pick_btn.setOnClickListener(new myonclick());
		Button cancel_btn = (Button) layout.findViewById(R.id.avatarCancle_btn);
		cancel_btn.setOnClickListener(new myonclick());

		DisplayMetrics d = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(d);

		avatarWindow.setAnimationStyle(R.style.AnimBottom);// 设置动画
		// The popup is as wide as the screen, taken from the default display's metrics.
		avatarWindow.setWidth(d.widthPixels);
		avatarWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		avatarWindow.setContentView(layout);
		avatarWindow.setBackgroundDrawable(new BitmapDrawable());
		avatarWindow.setOutsideTouchable(true);// 设置点击popwindow外屏幕其它地方消失

	}

	public void onTakePhoto(View v) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes to a fixed file at the external storage root, and picName keeps its
		// name so onActivityResult can find it.
		picName = "avatar.png";
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/"
				+ picName)));
		startActivityForResult(intent, IMAGE_CAPTURE_CODE);
		if (avatarWindow != null) {
			avatarWindow.dismiss();
		}
	}

	public void onGoAlbum(View v) {
		// Picks from external images; the returned data URI goes straight to the crop step.
		Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
		// 设置文件类型
		intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intentFromGallery, IMAGE_ALBUM_CODE);
		if (avatarWindow != null) {
			avatarWindow.dismiss();
		}
	}

	public void onCancel(View v) {
		if (avatarWindow != null) {
			avatarWindow.dismiss();
		}
	}

	/**
	 * 接收返回信息
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The popup is dismissed for every result, whichever request it belongs to.
		if (avatarWindow != null) {
			avatarWindow.dismiss();
		}
		switch (requestCode) {
		case IMAGE_CAPTURE_CODE:
			// Camera success is judged by resultCode and by whether the file given as EXTRA_OUTPUT
			// in onTakePhoto exists.
			File picture = new File(Environment.getExternalStorageDirectory() + "/" + picName);
			if (resultCode == RESULT_OK && picture.exists()) {
				startPhotoZoom(Uri.fromFile(picture));
			}
			break;
		case IMAGE_ALBUM_CODE:
			// A cancelled pick returns null data, and nothing happens.
			if (data != null) {
				startPhotoZoom(data.getData());
			}
			break;
		case IMAGE_CROP_CODE:
			if (data != null) {
				// Any exception from saving or uploading the avatar is reported here, and the
				// activity stays open.
				try {
					setPicToView(data);
				} catch (Exception e) {
					e.printStackTrace();
					if (avatarprogressDialog != null && avatarprogressDialog.isShowing()) {
						avatarprogressDialog.dismiss();
					}
					ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.updateprofile_img));
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 启动系统裁剪功能
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks for a 1:1 crop at 300x300; return-data true makes the cropped bitmap come back in
		// the extras under "data", which setPicToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP"); // 该方法等于打开系统裁剪功能
		intent.setDataAndType(uri, "image/*");

		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outY是剪切的宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, IMAGE_CROP_CODE);
	}

	/**
	 * Shows a rounded copy right away, saves the unrounded mBitmap to a file, shows a progress
	 * dialog and starts the upload; null extras clear picName instead.
	 */
	private void setPicToView(Intent picture) throws Exception {
		Bundle extras = picture.getExtras();
		if (extras != null) {
			mBitmap = extras.getParcelable("data");
			Bitmap roundbitmap = ImageUtil.toRoundCorner(mBitmap, 360);// 圆角
			usermessage_userpicture.setImageBitmap(roundbitmap);// 显示图片
			// 设置图片名
			picName = AboutPreferences.getPreference("user_id") + ".png";
			ImageUtil.saveBitmap2file(mBitmap, AppConfig.AVATAR_PATH, picName);
			avatarprogressDialog = getNewProgressDialog(mContext.getString(R.string.updateprofile_loading));
			// Closed by modifyHandler or by the catch in onActivityResult.
			avatarprogressDialog.setCanceledOnTouchOutside(false);
			avatarprogressDialog.show();
			setPicfun();
		} else {
			picName = "";
		}
	}

	public void showAvatarPopWindow() {

		if (avatarWindow != null) {
			avatarWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}

	}

	/**
	 * The positive button closes the dialog and finishes the activity; the negative button only
	 * closes the dialog.
	 */
	private void ShowDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(R.string.modify_failed_whether_the_next_modification);
		builder.setPositiveButton(R.string.modify_exit_confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				finish();
			}
		});
		builder.setNegativeButton(R.string.setting_bind_dialog_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Returns without a request when user_id is the empty string, and sends nothing when picName
	 * is empty.
	 */
	private void setPicfun() {
		ServerUtil mServerUtil = new ServerUtil(this, modifyHandler);
		RequestParams params = new RequestParams();
		final String user_id = AboutPreferences.getPreference("user_id");
		if ("".equals(user_id)) {
			return;
		}
		if (!picName.isEmpty()) {
			try {
				String filepath = AppConfig.AVATAR_PATH + picName;
				params.put("id", user_id);
				// If the file is missing the exception is only printed, and updateImageProfile
				// still runs with whatever parameters were added before it.
				params.put("avatar",new File(filepath));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			mServerUtil.updateImageProfile(params);
		}
	}

	
	class myontouch implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false lets the touch go on to the view, so scrolling still works.
			if(avatarWindow!=null&&avatarWindow.isShowing()){
				avatarWindow.dismiss();
			}
			HideSoftUtil.hideSoftInputView(mContext);
				return false;
		}
		
	}
	
	/**
	 * 修改头像的内部点击
	 */
	private class myonclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int i = v.getId();
			// One listener serves the three popup buttons and the avatar text.
			if (i == R.id.avatarCancle_btn) {
				onCancel(v);

			} else if (i == R.id.photo_btn) {
				onGoAlbum(v);

			} else if (i == R.id.take_btn) {
				onTakePhoto(v);

			} else if (i == R.id.tv_updata_avatar) {
				HideSoftUtil.hideSoftInputView(ModifyUserInfoActivity.this);
				// 判断是第三方登录还是系统登录
				if (!mPrefs.getBoolean("kone_is_thrid_login", false)) {// 系统登录
					showAvatarPopWindow();
				} else {
					if (mPrefs.getBoolean("kone_is_thrid_login", false)) {
						ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.third_logon_not_modification));
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports this activity as a page to MobclickAgent while it is resumed.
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
	 * 信息上传返回信息的接收
	 */
	private class ModifyUserInfoHandlerCallback implements Handler.Callback {

		/**
		 * Message 2 makes the submitted values the new snapshot, saves them, broadcasts and
		 * finishes unless isneededit is set and the avatar is not yet done; message 3 only shows a
		 * toast and keeps the edits.
		 */
		@Override
		public boolean handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case 2:// 基本信息修改成功
				oldname = activity_updata_area_name.getText().toString();
				oldcity = activity_updata_area_city.getText().toString();
				oldsex = mSex;
				savedata();
				ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.updateprofile_success));// 更新成功
				isModifyInfo = true;
				Intent intent = new Intent("login_success_ok_show_my_info");
				sendBroadcast(intent);
				if (isneededit) {
					if (isModifyAvatar) {
						finish();
					} else {
						ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.upload_avatar));
					}
				} else {
					finish();
				}
				break;
			case 3:// 基本信息修改失败
				ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.updateprofile_failed));
				break;
			}
			// Runs for every message, including codes other than 2 and 3.
			infoDialog.dismiss();
			// Returning true means the Handler's own handleMessage is not called.
			return true;
		}
	}

	/**
	 * Passed to ServerUtil in updateProfile; it is separate from modifyHandler, which serves
	 * avatar uploads.
	 */
	private Handler handler = new Handler(new ModifyUserInfoHandlerCallback());
}
