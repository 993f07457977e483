/*
 * Shows the signed-in user's profile screen and lets the user change the avatar, open related
 * screens or log out. On creation it reads name, ID, avatar and city from the "kone_config"
 * preferences, with a separate branch for third-party logins, and starts two worker threads that
 * count favourite and recorded songs; their results come back through likehandler and
 * recordhandler, which set the count labels. An avatar change runs as a chain: the popup starts
 * the camera or gallery, onActivityResult sends the image to a crop activity, and setPicToView
 * saves the cropped bitmap and calls setPic to upload it, with modifyHandler reporting the
 * outcome. Logout goes through ServerUtil with _handler, whose callback clears the stored user and
 * opens the login screen. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, refreshes the name and avatar or the city on two actions and, when AppConfig.IS_BIND
 * is set, pushes the user's info to a server at UDPClient.ADDRESS on port 8080.
 */
package com.drametro.android.kone.activity.user;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.main.BaseActivity;
import com.drametro.android.kone.activity.main.SelectCityActivity;
import com.drametro.android.kone.activity.music.MyLoveActivity;
import com.drametro.android.kone.activity.music.MyRecordActivity;
import com.drametro.android.kone.common.AppConfig;
import com.drametro.android.kone.dao.kfriend.FavoriteMusicDao;
import com.drametro.android.kone.dao.kfriend.RecordMusicDao;
import com.drametro.android.kone.holder.FontManager;
import com.drametro.android.kone.holder.ImageLoaderHolder;
import com.drametro.android.kone.model.kfriend.RecordEntity;
import com.drametro.android.kone.model.music.SongEntity;
import com.drametro.android.kone.model.user.UserEntity;
import com.drametro.android.kone.socket.UDPClient;
import com.drametro.android.kone.util.ImageUtil;
import com.drametro.android.kone.util.ServerUtil;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.util.ToolUtil;
import com.drametro.android.kone.util.UpInfoUtil;
import com.drametro.android.kone.view.BaseProgressDialog;
import com.drametro.android.kone.view.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity implements Handler.Callback, but _handler is built with the inner
 * UserInfoHandlerCallback instead. Within this file no Handler receives the activity itself as its
 * callback.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener,
		Handler.Callback
{

	private ImageLoaderHolder imageLoaderHolder;
	private LinearLayout title_back;
	private CircleImageView usermessage_userpicture;
	private RelativeLayout user_info_dynamicstate, user_info_fans,
			user_info_attention, user_info_my_record, user_info_my_favorite,
			user_personal_modify_info, user_personal_modify_password,
			user_personal_bind_email, user_personal_exit,user_info_login;
	private Bitmap bitmap;
	private TextView user_personal_te,
			user_personal_fs, user_personal_gz, user_personal_record,
			user_personal_like_song, user_info_name, user_info_signature,
			user_persongage_city;
	private LinearLayout user_personal_boom;
	private PopupWindow avatarWindow;
	private final String mPageName = "UserInfoActivity";
	private UserEntity userEntity;
	/**
	 * These codes let onActivityResult tell apart the gallery pick, the camera capture and the
	 * crop step. Their values only need to differ from one another.
	 */
	private final int IMAGE_ALBUM_CODE = 111, IMAGE_CAPTURE_CODE = 2222,
			IMAGE_CROP_CODE = 3333;
	private Dialog progressDialog;
	private SharedPreferences mPrefs;
	private LinearLayout dw_city,ll_user_info;//定位城市
	private Context mContext;
	//我的最爱的集合
	private List<SongEntity> dataList = new ArrayList<SongEntity>();
	//我的最爱数据库
	private FavoriteMusicDao mFavoriteDao;
	private List<RecordEntity>recordDataList = new ArrayList<RecordEntity>();
	private RecordMusicDao mRecordDao;


	
	/**
	 * The name of the camera's output file in external storage, and later the avatar file name
	 * under AppConfig.AVATAR_PATH. setPic reads it through getPicName and uploads only when it is
	 * not empty.
	 */
	private String picName = "";

	public String getPicName()
	{
		return picName;
	}

	public void setPicName(String picName)
	{
		this.picName = picName;
	}

	/**
	 * Parsed as an image URI when the activity's own handleMessage gets what 2.
	 */
	private String picturePath = "";
	private Map<String, String> params;
	/**
	 * Passed to ServerUtil for sign-out. Its callback dismisses the progress dialog and then acts
	 * on result 1 or 0.
	 */
	private Handler _handler = new Handler(new UserInfoHandlerCallback());
	/**
	 * registerReceiver with no handler delivers on the main thread, so onReceive can update views
	 * directly.
	 */
	private BroadcastReceiver _receiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(final Context context, Intent intent)
		{
			String action = intent.getAction();
			//修改资料后发送广播动作进行刷新数据（昵称、头像）
			if(action.equals("show_my_info"))
			{
				
				
				// The preferences are reloaded because another screen wrote them before sending
				// the broadcast.
				mPrefs = getSharedPreferences("kone_config", MODE_PRIVATE);
				String nickname = mPrefs.getString("nickname", "");
				mPrefs.getString("sign", "");
				// A normal login shows the nickname, or a reminder string if it is empty, and
				// builds the avatar URL from the server base plus the stored "photo" path. A
				// third-party login shows the stored name and a complete image URL as they are.
				if (!mPrefs.getBoolean("kone_is_thrid_login", false))
				{
					if (nickname.equals(""))
					{
						user_info_name.setText(getResources().getString(
								R.string.setting_now_set_nickname_remind));
					} else
					{
						user_info_name.setText(nickname);
					}
					user_info_signature.setText("ID:"
							+ mPrefs.getString("user_id", ""));
					imageLoaderHolder.displayImageForUserAvatar("http://userweb.example" + mPrefs.getString("photo", ""),
							usermessage_userpicture);
				} else if (mPrefs.getBoolean("kone_is_thrid_login", false))
				{
					user_info_name.setText(mPrefs.getString(
							"kone_thrid_login_name", ""));
					String imageUrl = mPrefs
							.getString("kone_thrid_login_imgurl", "");
					user_info_signature.setText("ID:"
							+ mPrefs.getString("user_id", ""));
					imageLoaderHolder.displayImageForUserAvatar(imageUrl,
							usermessage_userpicture);
				}
			}
			//点击定位
			if (action.equals("com.drametro.kone.location_change"))
			{
				// The city label changes only if the user has picked a location. Otherwise it
				// keeps its current text.
				mPrefs = getSharedPreferences("kone_config", MODE_PRIVATE);
				boolean selectedLocation = mPrefs.getBoolean("kone_whether_selected_location", false);
				if(selectedLocation){
					user_persongage_city.setText(mPrefs.getString("l_city", ""));
				}	
			}


			// The filter admits only the two actions above, so every profile or city change also
			// pushes the user info when binding is on.
			if (AppConfig.IS_BIND)
			{
				uploaduserinfo();
			}




		}
	};



	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registering the receiver before the views exist works because broadcasts arrive on the
		// main thread, which is busy with onCreate until findView has assigned every view.
		setContentView(R.layout.activity_personage);
		mContext = this;
		mPrefs = getSharedPreferences("kone_config", MODE_PRIVATE);
		//注册广播
		registerBroadcast();
		// Must run before findView. jugdeLoging, called from findView, uses imageLoaderHolder and
		// usermessage_userpicture.
		init();
		//初始化弹出窗体
		initPopupWindow();
		//初始化控件
		findView();

		// Applied last so the font change reaches every view that has been inflated and set up.
		FontManager.changeFonts((ViewGroup) getWindow().getDecorView(), this);

	}
	//注册广播初始化方法
	private void registerBroadcast()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("show_my_info");
		filter.addAction("com.drametro.kone.location_change");
		registerReceiver(_receiver, filter);
	}

	//控件初始化
	private void init()
	{
		imageLoaderHolder = ImageLoaderHolder.create();
		title_back = (LinearLayout) findViewById(R.id.activity_updata_area_title_back_ll);
		title_back.setOnClickListener(this);
		usermessage_userpicture = (CircleImageView) findViewById(R.id.usermessage_userpicture);
		usermessage_userpicture.setOnClickListener(this);
	}

	// 创建Popupwindow
	@SuppressLint("InflateParams")
	public void initPopupWindow()
	{
		// The layout is inflated with no parent, so its layout params are set by hand. The window
		// is made as wide as the screen, taken from DisplayMetrics, so it spans the bottom edge.
		View contentView = this.getLayoutInflater().inflate(
				R.layout.popup_avatar_layout, null);
		avatarWindow = new PopupWindow(this);
		contentView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// 拍照
		Button takeBtn = (Button) contentView.findViewById(R.id.take_btn);
		takeBtn.setOnClickListener(this);
		// 相册选择图片
		Button photoBtn = (Button) contentView.findViewById(R.id.photo_btn);
		photoBtn.setOnClickListener(this);
		// 取消按键
		Button cancleBtn = (Button) contentView
				.findViewById(R.id.avatarCancle_btn);
		cancleBtn.setOnClickListener(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		avatarWindow.setAnimationStyle(R.style.AnimBottom);
		avatarWindow.setWidth(dm.widthPixels);
		avatarWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		avatarWindow.setContentView(contentView);
		avatarWindow.setOutsideTouchable(true);
		avatarWindow.setFocusable(true);
	}

	/**
	 * The record DAO, userEntity and the favourites DAO are all set before jugdeLoging, because
	 * the two runnables started there read all three.
	 */
	private void findView()
	{
		dw_city = (LinearLayout)findViewById(R.id.dw_city);
		dw_city.setOnClickListener(this);
		mRecordDao = new RecordMusicDao(this);
		user_persongage_city = (TextView) findViewById(R.id.user_persongage_city);
		ll_user_info = (LinearLayout) findViewById(R.id.ll_user_info);
		user_info_name = (TextView) findViewById(R.id.user_info_name);
		user_info_signature = (TextView) findViewById(R.id.user_info_signature);
		user_info_login = (RelativeLayout) findViewById(R.id.user_info_login);
		user_info_dynamicstate = (RelativeLayout) findViewById(R.id.user_info_dynamicstate);
		user_info_dynamicstate.setOnClickListener(this);
		user_info_fans = (RelativeLayout) findViewById(R.id.user_info_fans);
		user_info_fans.setOnClickListener(this);
		user_info_attention = (RelativeLayout) findViewById(R.id.user_info_attention);
		user_info_attention.setOnClickListener(this);
		user_personal_te = (TextView) findViewById(R.id.user_persongage_te);
		user_personal_fs = (TextView) findViewById(R.id.user_persongage_fs);
		user_personal_gz = (TextView) findViewById(R.id.user_persongage_gz);
		user_info_my_record = (RelativeLayout) findViewById(R.id.user_info_my_record);
		user_info_my_record.setOnClickListener(this);
		user_info_my_favorite = (RelativeLayout) findViewById(R.id.user_info_my_favorite);
		user_info_my_favorite.setOnClickListener(this);
		user_personal_modify_info = (RelativeLayout) findViewById(R.id.user_personal_modify_info);
		user_personal_modify_info.setOnClickListener(this);
		user_personal_modify_password = (RelativeLayout) findViewById(R.id.user_personal_modify_password);
		user_personal_modify_password.setOnClickListener(this);
		user_personal_bind_email = (RelativeLayout) findViewById(R.id.user_personal_bind_email);
		user_personal_bind_email.setOnClickListener(this);
		user_personal_exit = (RelativeLayout) findViewById(R.id.user_personal_exit);
		user_personal_exit.setOnClickListener(this);
		user_personal_record = (TextView) findViewById(R.id.user_persongage_record);
		user_personal_like_song = (TextView) findViewById(R.id.user_persongage_like_song);
		user_personal_boom = (LinearLayout) findViewById(R.id.user_person_boom);
		
		userEntity = AppConfig.getUser(this);
		mFavoriteDao = new FavoriteMusicDao(this);

		jugdeLoging();
	}
	//获取昵称和定位城市
	private void getNameAndCity(){
		String name = mPrefs.getString("nickname", " ");
		String city = mPrefs.getString("l_city", " ");
		if("".equals(name)){
			user_info_name.setText(getResources().getString(
					R.string.setting_now_set_nickname_remind));
			user_persongage_city.setText(getString(R.string.userinfo_position_chengdu_remind));
		}else{
			user_persongage_city.setText(city);
		}

	}

	/**
	 * A logged-in user gets the profile, the count area and a clickable info row. A logged-out
	 * user gets dashes, a hidden count area and a clickable login row.
	 */
	private void jugdeLoging()
	{
		if (AppConfig.IS_LOGIN)
		{
			if (!mPrefs.getBoolean("kone_is_thrid_login", false))
			{
				imageLoaderHolder.displayImageForUserAvatar("http://userweb.example" + mPrefs.getString("photo", ""),
						usermessage_userpicture);
					user_info_name.setText(!mPrefs.getString("nickname", "")
							.equals("") ? mPrefs.getString("nickname", "")
							: getString(R.string.setting_now_set_nickname_remind));				
				user_info_signature.setText("ID:"
						+ mPrefs.getString("user_id", ""));
			} else if (mPrefs.getBoolean("kone_is_thrid_login", false))
			{

				user_info_name.setText(mPrefs.getString(
						"kone_thrid_login_name", ""));
				String imageUrl = mPrefs
						.getString("kone_thrid_login_imgurl", "");

				imageLoaderHolder.displayImageForUserAvatar(imageUrl,
						usermessage_userpicture);
				user_info_signature.setText("ID:"
						+ mPrefs.getString("user_id", ""));
			}

			user_personal_boom.setVisibility(View.VISIBLE);
			// The counts start at "0" and are overwritten when the worker threads report back.
			user_personal_record.setText("0");
			user_personal_like_song.setText("0");
			ll_user_info.setOnClickListener(this);
			// The handlers that receive these results are created while the activity is
			// constructed on the main thread, so their setText calls run on the UI thread.
			new Thread(likerunnable).start();
			new Thread(recordrunnable).start();
			getNameAndCity();
		} else
		{
			user_info_name.setText(getString(R.string.userinfo_user_not_login_remind));
			user_info_signature.setText(getString(R.string.userinfo_click_this_login));
			user_personal_te.setText("-");
			user_personal_fs.setText("-");
			user_personal_gz.setText("-");
			user_personal_boom.setVisibility(View.GONE);
			user_info_login.setOnClickListener(this);

		}
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		// Only what 2 is handled. Returning false tells the Handler that the message was not
		// consumed.
		switch (msg.what)
		{
		case 2:

			usermessage_userpicture.setImageURI(Uri.parse(picturePath));
			break;

		}

		
		return false;
	}

	/**
	 * Shows the progress dialog and sends the sign-out request with the session key. The reply
	 * reaches UserInfoHandlerCallback through _handler.
	 */
	private void clickExitButton()
	{
		UserEntity user = AppConfig.getUser(this);
		String key = user.getSessionKey();
		progressDialog = getNewProgressDialog(getString(R.string.updateprofile_logouting));
		progressDialog.show();
		ServerUtil su = new ServerUtil(this, _handler);
		su.signOut(key);
	}

	@Override
	public Dialog getNewProgressDialog(String message)
	{
		// Each call creates a new dialog. Callers keep it in the progressDialog field so the
		// handlers can dismiss it.
		BaseProgressDialog progressDialog = new BaseProgressDialog(this,
				message);
		return progressDialog;
	}

	/**
	 * 显示头像选择PopupWindow
	 */
	public void showAvatarPopWindow()
	{
		// The popup is anchored to the bottom of the window's decor view with no offset.
		if (avatarWindow != null)
		{
			// 显示窗口
			avatarWindow.showAtLocation(this.getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
		}
	}

	/**
	 * 拍照
	 *
	 * @param v
	 */
	public void onTakePhoto(View v)
	{
		// The camera writes the full-size photo to avatar.png in the external storage root.
		// onActivityResult then checks that this file exists.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 拍照后保存的图片格式为png格式名称
		picName = "avatar.png";
		// 指定调用相机拍照后照片的储存目录
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Environment.getExternalStorageDirectory()
						+ "/" + picName)));
		startActivityForResult(intent, IMAGE_CAPTURE_CODE);
		if (avatarWindow != null)
		{
			avatarWindow.dismiss();
		}
	}

	/**
	 * 相册选择图片
	 *
	 * @param v
	 */
	public void onGoAlbum(View v)
	{
		// The gallery returns the chosen image's content URI in the result Intent's data.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, IMAGE_ALBUM_CODE);
		if (avatarWindow != null)
		{
			avatarWindow.dismiss();
		}
	}

	/**
	 * 取消窗口
	 *
	 * @param v
	 */
	public void onCancel(View v)
	{
		if (avatarWindow != null)
		{
			avatarWindow.dismiss();
		}
	}

	/**
	 * Only the camera branch checks resultCode. The other branches decide only from a non-null
	 * data Intent.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		//更新地址
		getNameAndCity();
		// 隐藏弹出窗口
		if (avatarWindow != null)
		{
			avatarWindow.dismiss();
		}
		// For example, a gallery pick comes back with code 111 and starts the crop with 3333. The
		// next result, with code 3333, reaches setPicToView.
		switch (requestCode)
		{
		case IMAGE_ALBUM_CODE:

			if (data != null)
			{
				startPhotoZoom(data.getData());
			}

			break;
		case IMAGE_CAPTURE_CODE:
			File file = new File(Environment.getExternalStorageDirectory() + "/"
					+ picName);
			// The check on the file skips the crop when the capture was cancelled or wrote
			// nothing. picName was set in onTakePhoto.
			if (resultCode == RESULT_OK && file.exists())
			{
				startPhotoZoom(Uri.fromFile(file));
			}
			break;
		case IMAGE_CROP_CODE:
			if (data != null)
			{
				// Any failure while reading, saving or uploading the cropped image shows the
				// image-failure toast instead of ending the activity.
				try
				{
					setPicToView(data);
				} catch (Exception e)
				{
					e.printStackTrace();
					ToastUtil.showToastAndCancel(this,
							getString(R.string.updateprofile_img));
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startPhotoZoom(Uri uri)
	{
		// Asks for a square 1:1 crop scaled to 300 by 300. Because "return-data" is true, the
		// cropped bitmap comes back in the "data" extra that setPicToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, IMAGE_CROP_CODE);
	}

	/**
	 * The rounded copy, radius 360, is only displayed. The unrounded crop is what gets saved and
	 * uploaded. The file is named after the user ID, so "42" gives "42.png", and the name is also
	 * stored as "photoName". With no extras, picName is cleared and nothing is uploaded.
	 */
	private void setPicToView(Intent picdata) throws Exception
	{
		Bundle extras = picdata.getExtras();
		if (extras != null)
		{
			// 取得裁剪后的图片做显示
			bitmap = (Bitmap) extras.getParcelable("data");
			// 这里可以自己写是否使用圆角，和压缩问题
			Bitmap shwoBitmap = ImageUtil.toRoundCorner(bitmap, 360);
			usermessage_userpicture.setImageBitmap(shwoBitmap);
			// 生成本地图片
			picName = mPrefs.getString("user_id", "") + ".png";
			ImageUtil.saveBitmap2file(bitmap, AppConfig.AVATAR_PATH, picName);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString("photoName", picName);
			editor.commit();
			progressDialog = getNewProgressDialog(getString(R.string.updateprofile_loading));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			// 上传图片
			setPic();
		} else
		{
			picName = "";
		}
	}

	@Override
	public void onClick(View v)
	{
		// A fast second tap is ignored for every view, including the popup buttons, since they
		// share this listener.
		if (!ToolUtil.isFastDoubleClick())
		{
			switch (v.getId())
			{
			case R.id.activity_updata_area_title_back_ll:
				finish();
				break;
				// 定位
			case R.id.dw_city:
				
				Intent intentDw = new Intent(this, SelectCityActivity.class);
				startActivity(intentDw);
				break;
				//点击跳转登陆界面
				case R.id.user_info_login:
					StartLoginActivity();
					break;
			// A third-party login cannot change the avatar. A logged-out user is sent to the login
			// screen.
			case R.id.usermessage_userpicture:
				if (AppConfig.IS_LOGIN)
				{
					if(!mPrefs.getBoolean("kone_is_thrid_login", false)){
					// 上传头像
					showAvatarPopWindow();
					}
					else if (mPrefs.getBoolean("kone_is_thrid_login", false))
					{
						Toast.makeText(this, "第三方登录不支持修改", Toast.LENGTH_SHORT)
								.show();
					}
				} else{
					//点击跳转登陆界面
					StartLoginActivity();
				}
				break;
				// This listener is set only in the logged-in branch of jugdeLoging.
				case R.id.ll_user_info:
					if (AppConfig.IS_LOGIN)
					{
						if(!mPrefs.getBoolean("kone_is_thrid_login", false)){
							Intent updateUserInfo = new Intent(
									this,ModifyUserInfoActivity.class
									);
							startActivity(updateUserInfo);
						}
						else if (mPrefs.getBoolean("kone_is_thrid_login", false))
						{
							Toast.makeText(this, "第三方登录不支持修改", Toast.LENGTH_SHORT)
									.show();
						}
					}
					break;
			case R.id.user_info_dynamicstate:
				if (AppConfig.IS_LOGIN)
				{
					ToastUtil
							.showToastAndCancel(
									this,
									getString(R.string.userinfo_not_open_now));
				} else
				{
					//点击跳转登陆界面
					StartLoginActivity();
				}
				break;
			case R.id.user_info_fans:
				if (AppConfig.IS_LOGIN)
				{
					ToastUtil
							.showToastAndCancel(
									this,
									getString(R.string.userinfo_not_open_now));
				} else
				{
					//点击跳转登陆界面
					StartLoginActivity();
				}
				break;
			case R.id.user_info_attention:
				if (AppConfig.IS_LOGIN)
				{
					ToastUtil
							.showToastAndCancel(
									this,
									getString(R.string.userinfo_not_open_now));
				} else
				{
					//点击跳转登陆界面
					StartLoginActivity();
				}
				break;
			case R.id.user_info_my_record:
				if (AppConfig.IS_LOGIN)
				{
					Intent intentMyRecord = new Intent(this,
							MyRecordActivity.class);
					intentMyRecord.putExtra("recordtype", 8211);
					startActivity(intentMyRecord);
				} else
				{
					//点击跳转登陆界面
					StartLoginActivity();
				}
				break;
			case R.id.user_info_my_favorite:
				if (AppConfig.IS_LOGIN)
				{
					Intent intentFavorite = new Intent(this,
							MyLoveActivity.class);
					startActivity(intentFavorite);
				} else
				{
					//点击跳转登陆界面
					StartLoginActivity();
				}
				break;
			// This case and the password and email cases check only the third-party flag, not
			// IS_LOGIN.
			case R.id.user_personal_modify_info:
				if (!mPrefs.getBoolean("kone_is_thrid_login", false))
				{
					Intent intentModifyInfo = new Intent(this,
							ModifyUserInfoActivity.class);

					startActivity(intentModifyInfo);

				} else if (mPrefs.getBoolean("kone_is_thrid_login", false))
				{
					Toast.makeText(this, "第三方登录不支持修改", Toast.LENGTH_SHORT)
							.show();
				}
				break;

			case R.id.user_personal_modify_password:
				// 用户修改密码
				
				if (!mPrefs.getBoolean("kone_is_thrid_login", false))
				{
					Intent update = new Intent(this,
							ModifyPasswordActivity.class);
					startActivity(update);
				} else if (mPrefs.getBoolean("kone_is_thrid_login", false))
				{
					Toast.makeText(this, "第三方登录不支持修改", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case R.id.user_personal_bind_email:
				if (!mPrefs.getBoolean("kone_is_thrid_login", false))
				{
					Intent intentBindEmail = new Intent(this,
							BindEmailActivity.class);
					startActivity(intentBindEmail);
				} else if (mPrefs.getBoolean("kone_is_thrid_login", false))
				{
					Toast.makeText(this, "第三方登录不支持修改", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case R.id.user_personal_exit:
				// 注销
				clickExitButton();
				break;
			case R.id.take_btn:
				onTakePhoto(v);
				break;
			case R.id.photo_btn:
				onGoAlbum(v);
				break;
			case R.id.avatarCancle_btn:
				onCancel(v);
				break;
			}
		}
	}

	/**
	 * Dismisses any open progress dialog first. What 1 removes the saved favourite count and the
	 * stored user, clears IS_LOGIN and opens the login screen, which also finishes this activity.
	 * What 0 only shows the failure toast, and the user stays logged in.
	 */
	private class UserInfoHandlerCallback implements Handler.Callback
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			switch (msg.what)
			{
			case 1:
				ToastUtil
						.showToastAndCancel(
								UserInfoActivity.this,
								getString(R.string.updateprofile_logouting_success));
				SharedPreferences.Editor editor = mPrefs.edit();
				editor.remove("pre_main_favorite_count");
				editor.commit();
				AppConfig.deleteUser(UserInfoActivity.this);
				AppConfig.IS_LOGIN = false;
				StartLoginActivity();
				break;
			case 0:
				ToastUtil
						.showToastAndCancel(
								UserInfoActivity.this,
								getString(R.string.updateprofile_logouting_failed));
				break;
			}
			return false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes the activity itself and returns true, so the default handling does not run
		// as well.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}

	/**
	 * The local picName holds the same value as the field, read through the getter. The multipart
	 * request carries the session key and the avatar file, and the server's reply goes to
	 * modifyHandler.
	 */
	private void setPic()
	{

		UserEntity user = AppConfig.getUser(this);
		String picName = getPicName();

		ServerUtil su = new ServerUtil(this, modifyHandler);
		RequestParams picParam = new RequestParams();
		if (!picName.isEmpty())
		{

			try
			{
				String picPath = AppConfig.AVATAR_PATH + picName;
				picParam.put("key", user.getSessionKey());
				picParam.put("avatar", new File(picPath));

			} catch (FileNotFoundException e)
			{

				e.printStackTrace();
			}
			su.updateImageProfile(picParam);
		}

	}
	
	@SuppressLint("HandlerLeak")
	Handler modifyHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			int resultCode = msg.what;
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}

			if (resultCode == 4)
			{
				imageLoaderHolder.clearCacheFromeKey("http://userweb.example" + mPrefs.getString(
						"photo", ""));
				ToastUtil
						.showToastAndCancel(
								UserInfoActivity.this,
								getString(R.string.modified_dateactivity_update_succeed));
			} else if (resultCode == 3)
			{
				ToastUtil.showToastAndCancel(UserInfoActivity.this,
						getString(R.string.updateprofile_img));
			} else if (resultCode == 5)
			{
				ToastUtil.showToastAndCancel(UserInfoActivity.this,
						getString(R.string.updateprofile_img));
			} else if (resultCode == 4)
			{
				ToastUtil
						.showToastAndCancel(
								UserInfoActivity.this,
								getString(R.string.modified_dateactivity_update_succeed));
			}
		}

	};

	/**
	 * Decodes the image file at the given path. It returns null when the file is missing or
	 * BitmapFactory cannot decode it, and the finally block closes the stream on either path.
	 */
	public static Bitmap getLoacalBitmap(String url)
	{
		Bitmap bitmap = null;
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis);
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} finally
		{
			if (fis != null)
			{
				try
				{
					fis.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
	//点击跳转登陆
		private void StartLoginActivity(){
			Intent intentLogin = new Intent(this, LoginActivity.class);
			intentLogin.putExtra("loginType",8211);
			startActivity(intentLogin);
			finish();
		}
		@Override
		protected void onDestroy()
		{
			// Balances the registerReceiver call made in onCreate.
			unregisterReceiver(_receiver);
			super.onDestroy();
		}

		/**
		 * 查询最爱的歌
		 */
		Runnable likerunnable = new Runnable()
		{

			@Override
			public void run()
			{
				Message msg = new Message();	
				if (userEntity == null)
				{
					msg.what = 3;
					likehandler.sendMessage(msg);
				} else
				{
					dataList = mFavoriteDao.getSongListByWhere(userEntity
							.getUserId());
					if (dataList.size() > 0)
					{
						msg.what = 2;
						likehandler.sendMessage(msg);
					} else
					{
						msg.what = 3;
						likehandler.sendMessage(msg);
					}

				}

			}
		};
		@SuppressLint("HandlerLeak")
		Handler likehandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// For example, 5 favourites give the "total" unit string, then 5, then the "shou"
				// unit string.
				if (msg.what == 2)
				{
					user_personal_like_song.setText(getString(R.string.remind_unit_total)
							+ dataList.size() + getString(R.string.remind_unit_shou));
				} else if (msg.what == 3)
				{
					user_personal_like_song.setText("0");
				}
			}
		};
		
		/**
		 *  查询唱过的歌
		 */
		Runnable recordrunnable = new Runnable(){

			@Override
			public void run() {
				Message msg = new Message();
				if(userEntity==null){
					msg.what = 3;
					recordhandler.sendMessage(msg);
				}else{
					recordDataList = mRecordDao.getRecordFromWhere("user_id =?", new String[]{userEntity.getUserId()});
					if(recordDataList.size()>0){
						msg.what = 2;
						recordhandler.sendMessage(msg);
					}else {
						msg.what = 3;
						recordhandler.sendMessage(msg);
					}
				}
				
			}
		};
		@SuppressLint("HandlerLeak")
		Handler recordhandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				if (msg.what == 2)
				{
					user_personal_record.setText(getString(R.string.remind_unit_total)
							+ recordDataList.size() + getString(R.string.remind_unit_shou));
				} else if (msg.what == 3)
				{
					user_personal_record.setText("0");
				}
			}
		};
		

		//友盟统计
		@Override
		public void onResume()
		{
			super.onResume();
			MobclickAgent.onPageStart(mPageName);
			MobclickAgent.onResume(mContext);
		}

		@Override
		public void onPause()
		{
			super.onPause();
			MobclickAgent.onPageEnd(mPageName);
			MobclickAgent.onPause(mContext);
		}
		
		private void uploaduserinfo()
		{
			UserEntity user = AppConfig.getUser(this);
			params = new HashMap<String, String>();
			if (user != null)
			{
				params.put("yc_http_cmd", "httpCmd_kSongLogin");
				if (!mPrefs.getBoolean("kone_is_thrid_login", false))
				{
					params.put("user_name", mPrefs.getString("nickname", ""));
					params.put("user_avatar", "http://userweb.example"
							+ mPrefs.getString("photo", ""));
				} else if (mPrefs.getBoolean("kone_is_thrid_login", false))
				{
					params.put("user_name", mPrefs.getString(
							"kone_thrid_login_name", ""));
					params.put("user_avatar",
							mPrefs.getString("kone_thrid_login_imgurl", ""));
				}
				params.put("user_id", user.getUserId());
				params.put("user_sex", "");
				UpInfoUtil uploadUtil = UpInfoUtil.getInstance();
				String address = UDPClient.ADDRESS;
				uploadUtil.uploadInfoStart("http://"
						+ address + ":8080", params);
			}
		}
}
