/*
 * Builds the settings screen of the main activity. initView finds the rows and the avatar and
 * sends their clicks to one listener, and onStart refreshes the user block and the bind and
 * power-off rows on each start, from the global AppConfig flags and the "kone_config" preferences.
 * Confirmations for unbinding and power-off go to DialogUtil together with dialogHandler and a
 * request code, and the handler acts on that code when the answer comes back. One power-off model
 * uses its own dialog with a message field instead. Page statistics are opened in onResume and
 * closed in onPause under the same page name.
 */
package com.drametro.android.kone.activity.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.user.LoginActivity;
import com.drametro.android.kone.activity.user.UserInfoActivity;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.common.AppConfig;
import com.drametro.android.kone.holder.FontManager;
import com.drametro.android.kone.holder.ImageLoaderHolder;
import com.drametro.android.kone.holder.KTVControlHolder;
import com.drametro.android.kone.model.user.UserEntity;
import com.drametro.android.kone.util.DialogUtil;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.view.BaseAlertDialog;
import com.drametro.android.kone.view.CircleImageView;

public class SettingFragment extends Fragment
{
	public final static String	TAG							= "set";
	private final String mPageName = "SettingFragment";
	private Context mContext;
	private ImageLoaderHolder imageLoaderHolder;
	private SharedPreferences mPrefs;
	private View mView;
	
	private TextView showUserNameTV;			//用户名文本框
	private TextView bindAndIPTV;			//绑定包间/输入IP控件文本框
	private CircleImageView avatarIV;			//头像
	private TextView showPositonTV;			//显示用户位置文本框
	private TextView switchRemindTV;
	private RelativeLayout setSkinRL;
	private RelativeLayout bindRoomRL;
	private RelativeLayout feedbackRL;
	private RelativeLayout aboutOurRL;
	private RelativeLayout switchModelRL;
	private RelativeLayout powerOffRL;
	private LinearLayout	switchPositionLL;	//切换位置
	private int delayTime = 500;           //延迟加载时间 

	private AlertDialog alertDialog;

    private KTVControlHolder mKtvControlHolder;
	/**
	 * The unbind request code serves two paths: the confirmation dialog and startActivityForResult
	 * for BindActivity. So the same number names the unbind flow in dialogHandler and in the
	 * result MainActivity receives.
	 */
	private final static int requestCodeUnBindRoom = 1;//解绑包间
	private final static int requestCodePowerOff   = 2;//关机
	
	/**
	 * Preference key read for the city shown when nobody is logged in.
	 */
	private String CITY = "l_city";
	/**
	 * Holds the last city shown and keeps it between settingUserInfo calls, so it can still carry
	 * a value from an earlier call.
	 */
	private String mCity = "";
	private Button btn_commit_powerno;
	private Button btn_commit_powerok;
	private BaseAlertDialog baseAlertDialog;
	private EditText etSendTextToTv;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.main_left_setting_layout, container, false);
		mView = view;
		initView();
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		new Handler().postDelayed(new Runnable()
		{
			public void run()
			{
			}
		}, delayTime);
		// mContext is already set here, because onCreateView runs initView before
		// onActivityCreated. Fonts are applied to the whole inflated tree.
		FontManager.changeFonts((ViewGroup) getView(), mContext);
		
	}
	
	private void initView()
	{
		// The host activity becomes the context for every later call, including the MainActivity
		// cast in the bind-room click.
		mContext = getActivity();
		mKtvControlHolder = new KTVControlHolder(mContext);
		imageLoaderHolder = ImageLoaderHolder.create();
		mPrefs = mContext.getSharedPreferences("kone_config", 0);
		showPositonTV = (TextView)mView.findViewById(R.id.setting_mypositon_tv);
		switchPositionLL = (LinearLayout)mView.findViewById(R.id.setting_positon_ll);
		showUserNameTV = (TextView)mView.findViewById(R.id.setting_user_name_tv);
		avatarIV = (CircleImageView)mView.findViewById(R.id.setting_user_avatar);
		avatarIV.setOnClickListener(onButtonClickListener);
		switchPositionLL.setOnClickListener(onButtonClickListener);
		bindRoomRL = (RelativeLayout)mView.findViewById(R.id.setting_bingroom_rl);
		bindRoomRL.setOnClickListener(onButtonClickListener);
		feedbackRL = (RelativeLayout)mView.findViewById(R.id.setting_feedback_rl);
		feedbackRL.setOnClickListener(onButtonClickListener);
		aboutOurRL = (RelativeLayout)mView.findViewById(R.id.setting_aboutour_rl);
		aboutOurRL.setOnClickListener(onButtonClickListener);
		setSkinRL = (RelativeLayout)mView.findViewById(R.id.setting_setskin_rl);
		setSkinRL.setOnClickListener(onButtonClickListener);
		powerOffRL = (RelativeLayout)mView.findViewById(R.id.setting_power_off_rl);
		powerOffRL.setOnClickListener(onButtonClickListener);
		bindAndIPTV = (TextView)mView.findViewById(R.id.setting_bingroom_tv);
		judgeModel();
	}

	/**
	 * In single mode the row always reads as "bind" and power-off is shown. Otherwise power-off is
	 * hidden and the label follows IS_BIND, where a bound room shows the unbind text.
	 */
	private void judgeModel()
	{
		if(AppConfig.IS_SINGLE)
		{
			bindAndIPTV.setText(mContext.getResources().getString(R.string.setting_bingroom));
			powerOffRL.setVisibility(View.VISIBLE);
		}else
		{
			powerOffRL.setVisibility(View.GONE);
			if(AppConfig.IS_BIND)
			{
				bindAndIPTV.setText(mContext.getResources().getString(R.string.setting_unbingroom));
			}else
			{
				bindAndIPTV.setText(mContext.getResources().getString(R.string.setting_bingroom));
			}
		}
	}
	
	
	private View.OnClickListener onButtonClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			int buttonId = v.getId();
			switch (buttonId)
			{
			case R.id.setting_user_avatar:
				onclickUserAvatarButton();
				break;
			case R.id.setting_positon_ll:
				Intent intent = new Intent();
				intent.setClass(mContext, SelectCityActivity.class);
				startActivity(intent);
				break;
			case R.id.setting_bingroom_rl:
				// Only a bound, non-single setup asks to unbind. Single mode and the unbound state
				// both open BindActivity.
				if(!AppConfig.IS_SINGLE && AppConfig.IS_BIND)
				{	

		        	DialogUtil.showDefaultThemeDialog(mContext,R.drawable.setting_bind_room,mContext.getString(R.string.setting_unbingroom),
		        			mContext.getString(R.string.setting_unbindroom_content_remind), mContext.getString(R.string.setting_bind_dialog_yes),
		        			mContext.getString(R.string.setting_bind_dialog_no),dialogHandler,requestCodeUnBindRoom);   	
				}else
				{
					// The result is requested through MainActivity, so it arrives in that
					// activity's onActivityResult and not in this fragment's. The host must be a
					// MainActivity or the cast throws.
					Intent bindRoomIntent = new Intent(mContext, BindActivity.class);
					((MainActivity)mContext).startActivityForResult(bindRoomIntent,requestCodeUnBindRoom);
				}
				break;
			case R.id.setting_feedback_rl:
				Intent suggeshisback = new Intent(mContext,FeedbackActivity.class);
				mContext.startActivity(suggeshisback);
				break;
			case R.id.setting_setskin_rl:
				// The skin row only shows a toast; it opens no screen.
				ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.building_expect_remind));
				break;
			case R.id.setting_aboutour_rl:
				Intent aboutinten = new Intent(mContext, AboutUsActivity.class);
				startActivity(aboutinten);
				break;
			case R.id.setting_power_off_rl:
				// The model comes from the default prefs the bind writes, with "" when unset. "H5" gets
				// the message dialog, "A55" a plain confirmation, and any other value does nothing.
				String model = AboutPreferences.getPreference("kone_drametro_model");
				if("H5".equals(model))
				{
					showPoweroffDialog();
				}else if("A55".equals(model))
				{
					DialogUtil.showDefaultThemeDialog(mContext,R.drawable.setting_power_off,mContext.getString(R.string.setting_poweroff),
		        			mContext.getString(R.string.setting_poweroff_remind), mContext.getString(R.string.setting_bind_dialog_yes),
		        			mContext.getString(R.string.setting_bind_dialog_no),dialogHandler,requestCodePowerOff);   	
				}
				break;
				
			}
		}
	};
	
	/**
	 * msg.what carries the request code that was handed to DialogUtil, and arg1 carries the
	 * pressed button. Only arg1 == 1 acts; any other value leaves state as it was.
	 */
	private Handler dialogHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			int code = msg.what;
			int whatDialogButton = msg.arg1;
			if(code == requestCodeUnBindRoom)
			{	//解绑包间
				if(whatDialogButton == 1)
				{
					// Unbinding here only clears the global flag and relabels the row; no other
					// call is made.
					AppConfig.IS_BIND = false;
					judgeModel();					
				}

			}
			if(code == requestCodePowerOff)
			{	
				if(whatDialogButton == 1)
				{
					mKtvControlHolder.powerOff2();
				}
				
			}
		}
	};
	
	/**
	 * The dialog object is reused across openings, but its content, view lookups and listeners are
	 * rebuilt each time.
	 */
	private void showPoweroffDialog() {
		if(baseAlertDialog == null){
			baseAlertDialog = new BaseAlertDialog(mContext);
		}
		baseAlertDialog.setView(new EditText(mContext));
		baseAlertDialog.show();
		// setContentView follows show(), so the poweroff layout replaces the dialog's content. The
		// lookups below must come after it, because the views exist only once this layout is set.
		baseAlertDialog.setContentView(R.layout.poweroff_tv);

		etSendTextToTv = (EditText) baseAlertDialog.findViewById(R.id.et_message_to_tv);
		btn_commit_powerok = (Button) baseAlertDialog.findViewById(R.id.btn_commit_powerok);
		btn_commit_powerok.setOnClickListener(new myOnClickListener());
		btn_commit_powerno = (Button) baseAlertDialog.findViewById(R.id.btn_commit_powerno);
		btn_commit_powerno.setOnClickListener(new myOnClickListener());
		baseAlertDialog.setCanceledOnTouchOutside(true);
		etSendTextToTv.setFocusable(true);
		etSendTextToTv.setFocusableInTouchMode(true);
		// Focus is forced onto the message field and the soft keyboard is requested, so typing can
		// start at once.
		etSendTextToTv.requestFocus();
		etSendTextToTv.requestFocusFromTouch();
		InputMethodManager inputMethodManager=(InputMethodManager) etSendTextToTv.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
		inputMethodManager.showSoftInput(etSendTextToTv, 0);
	}
	
	private class myOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_commit_powerok:
				// The trimmed text is sent even when it is empty, and the dialog closes after the
				// call.
				String message = etSendTextToTv.getText().toString().trim();
				mKtvControlHolder.powerOff(message);
				if(baseAlertDialog!=null && baseAlertDialog.isShowing()){
					baseAlertDialog.dismiss();
				}
				break;
			case R.id.btn_commit_powerno:
				if(baseAlertDialog!=null && baseAlertDialog.isShowing()){
					baseAlertDialog.dismiss();
				}
				break;
			default:
				break;
			}
			}
		
	}
	
	private void onclickUserAvatarButton()
	{
		if(AppConfig.IS_LOGIN)
		{	
			Intent userInfoIntent = new Intent(mContext, UserInfoActivity.class);
			mContext.startActivity(userInfoIntent);
		}else
		{	
			Intent loginIntent = new Intent(mContext, LoginActivity.class);
			mContext.startActivity(loginIntent);
		}
	} 
	
	/**
	 * Returns early if the views are missing. For a logged-in user the data comes from
	 * AppConfig.getUser, and the located city wins over the profile address: address "A" with
	 * location "B" shows "B". An empty nickname shows the prompt string instead.
	 */
	private void settingUserInfo()
	{
		if (avatarIV == null || showUserNameTV == null)
		{
			return;
		}
		if (AppConfig.IS_LOGIN)
		{   
			UserEntity user = AppConfig.getUser(mContext);
			String nickName = "";
			if(user != null){
				mCity = user.getAddress();
				nickName = user.getNickname();
			}
			// If both the located city and the profile address are empty, the label keeps whatever it showed before.
			if (!TextUtils.isEmpty(AppConfig.LOCATION_CITY))
			{
				mCity = AppConfig.LOCATION_CITY;//优先使用定位得到的城市
			}
			if (!TextUtils.isEmpty(mCity))
			{
				showPositonTV.setText(mCity);
			}
			if (TextUtils.isEmpty(nickName))
			{	
				nickName = mContext.getString(R.string.setting_now_set_nickname_remind);
			}
			showUserNameTV.setText(nickName);
			// Users with their own account get an avatar URL built from a fixed prefix plus the
			// profile photo path. With no user the URL is empty and no image is loaded.
			if (!mPrefs.getBoolean("kone_is_thrid_login", false))
			{	
				String photo = user == null ? "" : "http://avatar.example" + user.getPhoto();
				if(  !"".equals(photo) )
				{	
					imageLoaderHolder.displayImageForUserAvatar(photo,avatarIV);
				}
			}else
			{
				// Third-party logins take the avatar and the name from preferences, overwriting
				// the nickname set above.
				if(mPrefs.getBoolean("kone_is_thrid_login", false))
				{
					String imageUrl = mPrefs.getString("kone_thrid_login_imgurl", "");
					imageLoaderHolder.displayImageForUserAvatar(imageUrl,avatarIV);
					showUserNameTV.setText(mPrefs.getString("kone_thrid_login_name", ""));
				}
				
			}
			
			
		} else
		{
			// Logged-out users get the prompt, the default avatar and the city saved under CITY.
			// An empty saved city leaves the label as it was.
			String nickName = mContext.getString(R.string.setting_now_set_nickname_remind);
			showUserNameTV.setText(nickName);
			avatarIV.setImageResource(R.drawable.setting_no_login);
			mCity = mPrefs.getString(CITY, "");
			if (!TextUtils.isEmpty(mCity))
			{
				showPositonTV.setText(mCity);
			}
		}
		
	}
	

	

	@Override
	public void onStart()
	{
		// Refreshed on every start, so login, profile or bind changes made in other activities
		// show up on return.
		settingUserInfo();
		judgeModel();
		super.onStart();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// onPageStart here pairs with onPageEnd in onPause, both keyed by mPageName.
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(mContext);
	} 
	
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}
}
