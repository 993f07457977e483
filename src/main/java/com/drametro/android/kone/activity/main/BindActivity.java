/*
 * Turns scanned QR text, or a typed room code or IP, into a binding with a box. It does this by
 * choosing a mode on KTVModeHolder and writing addresses and identifiers into static fields of
 * AppConfig, UDPClient and H3Config. Camera results enter through handleDecode and go to
 * ScanSwitchModel, which tests markers in a fixed order, so the first match wins; typed input goes
 * through getCode and ManualipORCode instead. Many paths end in setHomeModel or
 * startServiceTOUpdateDB, which set AppConfig.IS_BIND, broadcast the new status and finish.
 * Replies from the network come back on the main thread through handlerUdp (socket bind) and
 * miniKHandler (box bind and activation).
 */
package com.drametro.android.kone.activity.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.higgses.ktv.zxing.camera.CameraManager;
import com.higgses.ktv.zxing.decoding.CaptureActivityHandler;
import com.higgses.ktv.zxing.decoding.InactivityTimer;
import com.higgses.ktv.zxing.view.ViewfinderView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.DialogActivateActivity;
import com.drametro.android.kone.activity.user.CloudStorageActivity;
import com.drametro.android.kone.activity.user.LoginActivity;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.common.util.NetWorkConfig;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.common.value.H3Config;
import com.drametro.android.kone.holder.GetGeTuiInfoHolder;
import com.drametro.android.kone.holder.KTVModeHolder;
import com.drametro.android.kone.holder.SocketOperateHolder;
import com.drametro.android.kone.httputil.PushJsonUtil;
import com.drametro.android.kone.httputil.UserHttpUtil;
import com.drametro.android.kone.model.user.UserEntity;
import com.drametro.android.kone.service.UdpH3BroadcasterService;
import com.drametro.android.kone.service.UpdateService;
import com.drametro.android.kone.socket.BindSocketThread;
import com.drametro.android.kone.socket.UDPClient;
import com.drametro.android.kone.util.HttpGetPostUtil;
import com.drametro.android.kone.util.NetWorkUtil;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.util.ToolUtil;
import com.drametro.android.kone.util.UpInfoUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BindActivity extends BaseActivity implements SurfaceHolder.Callback {

	/**
	 * True once surfaceChanged has handed the preview surface to initCamera; onResume reads it to
	 * open the camera directly, and surfaceDestroyed clears it.
	 */
	private boolean hasSurface;
	private InactivityTimer inactivityTimer;
	/**
	 * Created once by initBeepSound and kept across resumes; it stays null when the ringer is not
	 * normal or preparing the sound failed, and playBeepSoundAndVibrate checks for that.
	 */
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private static final float BEEP_VOLUME = 0.10f;
	private boolean vibrate;
	private static final long VIBRATE_DURATION = 200L;
	private LinearLayout backButton_ll;
	private ViewfinderView viewfinderView;
	private RelativeLayout layout_input_code, layout_bind_flash_light,
			layout_bind_automatic;
	private ProgressDialog progressdialog;

	/**
	 * Page name passed to the analytics calls in onResume and onPause.
	 */
	private final String mPageName = "BindActivity";
	private TextView tv_show_light_status;
	private boolean isOpenLight = false;

	/**
	 * Set to the room code on the typed and newline-format bind paths; ManualBindResult uses its
	 * own parameter of the same name instead.
	 */
	private String result = "";// 扫描到的二维码

	private SocketOperateHolder udpService;// socket操作类

	/**
	 * Decode loop for the camera preview; initCamera creates it only while null, and onPause stops
	 * and nulls it, so at most one is alive.
	 */
	private CaptureActivityHandler handler;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private Context mContext;
	private BindSocketThread socketClient;
	/**
	 * MAC read from a MiNiK_Login scan.
	 */
	private String mMac;
	private Intent mH3intent;

	/**
	 * Closes the screen when either of the two registered broadcasts arrives; the h3 action also
	 * sets H3 mode and marks the app bound first. It is registered in onCreate and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver mLoadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.broadcast.h3_socket_get_ip")) {
				KTVModeHolder.setisH3();
				AppConfig.IS_BIND = true;
				finish();
			} else if (action.equals("com.broadcast.h61_socket_get_cid")) {
				finish();
			}
		}
	};

	/**
	 * Receives the reply of the BindSocketThread started by sendMessage. Only what -10202 is
	 * handled, and msg.obj must be non-null because toString is called on it.
	 */
	private Handler handlerUdp = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// socket mac操作
			if (msg.what == -10202) {

				ManualBindResult(msg.obj.toString());
			}
		}

	};

	/**
	 * Request fields for uploaduserinfo, rebuilt on each call.
	 */
	private Map<String, String> params;
	private SharedPreferences mPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bindactivity_layout);
		mContext = this;

		// Holds the saved IP, box MAC and third-party login values read or written below.
		mPrefs = getSharedPreferences("kone_config", Context.MODE_PRIVATE);

		// CameraManager must be initialised before the get() calls in initCamera, onPause and
		// openOrCloseLight.
		CameraManager.init(getApplicationContext());
		// A failure while wiring views is only logged, so the activity still opens.
		try {
			this.initializeComponet(savedInstanceState);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		initRegisterBroadCast();
		// The H3 broadcaster service runs for the life of this screen and is stopped in onDestroy.
		mH3intent = new Intent(mContext, UdpH3BroadcasterService.class);
		mContext.startService(mH3intent);
	}

	private void initRegisterBroadCast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.broadcast.h3_socket_get_ip");
		filter.addAction("com.broadcast.h61_socket_get_cid");
		mContext.registerReceiver(mLoadReceiver, filter);
	}

	/**
	 * Finds the views, routes all four clickable areas to one shared listener, and creates the
	 * progress dialog, socket helper and inactivity timer that the bind paths use later.
	 */
	public void initializeComponet(Bundle savedInstanceState) throws Exception {
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		backButton_ll = (LinearLayout) findViewById(R.id.bindroom_back_btn_ll);
		backButton_ll.setOnClickListener(onBindActivityButtonClickListener);

		layout_input_code = (RelativeLayout) findViewById(R.id.layout_input_code);
		layout_bind_flash_light = (RelativeLayout) findViewById(R.id.layout_bind_flash_light);
		tv_show_light_status = (TextView) findViewById(R.id.tv_show_light_status);
		layout_bind_automatic = (RelativeLayout) findViewById(R.id.layout_bind_automatic);

		layout_input_code.setOnClickListener(onBindActivityButtonClickListener);
		layout_bind_flash_light
				.setOnClickListener(onBindActivityButtonClickListener);

		layout_bind_automatic
				.setOnClickListener(onBindActivityButtonClickListener);

		progressdialog = new ProgressDialog(BindActivity.this);

		udpService = new SocketOperateHolder();
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);

	}

	/**
	 * An entry that is empty after trim only shows a toast; anything else goes to ManualipORCode.
	 */
	private void getCode() {
		final EditText ed = new EditText(mContext);
		new AlertDialog.Builder(mContext)
				.setTitle(mContext.getString(R.string.app_client_update_title))
				.setIcon(android.R.drawable.ic_dialog_info).setView(ed)
				.setPositiveButton(mContext.getString(R.string.power_off_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String inputCode = ed.getText().toString()
										.trim();
								if ("".equals(inputCode)) {
									ToastUtil
											.showToastAndCancel(
													mContext,
													mContext.getString(R.string.dialog_2code_input_null));
								} else {

									ManualipORCode(inputCode);
								}
							}
						})
				.setNegativeButton(mContext.getString(R.string.power_off_no),
						null).show();
	}

	private void ManualipORCode(String inputCode) {

		if (inputCode.contains(".")) {
			if (ToolUtil.isIPFormat(inputCode)) {
				KTVModeHolder.setisH5();

				setHomeModel(inputCode);
				new GetGeTuiInfoHolder();
			} else {
				ToastUtil
						.showToastAndCancel(mContext, mContext
								.getString(R.string.The_IP_format_is_incorrect));
			}

		} else if ("88888888".equals(inputCode)) {
			KTVModeHolder.setisA55();
			manualBind(inputCode);
		}else if (inputCode.contains("99999999")) {
			JianRongManZhu();
		} else {
			KTVModeHolder.setisV5();
			manualBind(inputCode);
		}

	}

	public void manualBind(String roomCode) {
		String gateWay = ToolUtil.getGateWay(this);
		if (!"".equals(gateWay)) {
			String[] gageway = gateWay.split("\\.");
			if ("192".equals(gageway[0]) && "169".equals(gageway[1])) {// 如果是初始状态时（192.169.x.x）,则直接用广播地址
				result = roomCode;// 设置处理结果
				// 房间码MD5后的前8位
				String roomCodeMD5Sub8 = ToolUtil.MD5(
						roomCode + "xgsnetwork-2012").trim().substring(0, 8);
				// AppConfig.MD5 is the first 8 characters of the MD5 of the code plus a fixed
				// suffix, followed by #. The same recipe is repeated in several bind paths and
				// must stay identical across them.
				AppConfig.MD5 = roomCodeMD5Sub8 + "#";

				// The reply comes back asynchronously on handlerUdp, so this branch leaves the
				// screen open until then.
				sendMessage(10202, udpService.getWifiCode(roomCode), false);
			} else {// 如果不是初始状态时,则将当前的IP修改为广播地址
				UDPClient.ADDRESS = "192.169." + gageway[1] + "."
						+ gageway[2];
				result = roomCode;// 设置处理结果

				// 房间码MD5后的前8位
				String roomCodeMD5Sub8 = ToolUtil.MD5(
						roomCode + "xgsnetwork-2012").trim().substring(0, 8);
				AppConfig.MD5 = roomCodeMD5Sub8 + "#";
				
				startServiceTOUpdateDB();
			}
		} else {
			showDialog();

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the scanning state on every resume, because onPause closes the camera and stops
		// the decode handler.
		initScanCode();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
	}

	private void initScanCode() {

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// The camera then waits for surfaceChanged, which sets hasSurface and calls
			// initCamera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		AudioManager audioService = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		// The beep is skipped in silent or vibrate ringer modes, but vibration stays on.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;

	}

	/**
	 * Loads the raw beep once. On an IO error the descriptor is closed and the player is released
	 * and nulled, so later scans skip the sound but still vibrate.
	 */
	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			// Play the beep on the music stream.
			this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				// BEEP_VOLUME of 0.10 scales both channels to a tenth of the music stream volume.
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				try {
					file.close();
				} catch (IOException ignored) {
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes the screen; auto-repeat events fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Called with each decoded result. It resets the inactivity timer, gives sound and vibration
	 * feedback, then routes the text; the bitmap is unused.
	 */
	public void handleDecode(Result obj, Bitmap barcode) {
		inactivityTimer.onActivity();

		playBeepSoundAndVibrate();
		ScanSwitchModel(obj.getText());
	}

	/* 解析二维码内容 */
	private void ScanSwitchModel(String code) {

		// Markers are tested with contains, in this order, and the first hit wins; text holding
		// both H5# and koneapp is handled as H5. Text matching no marker is tried as Base64 in the
		// H3 format.
		if (code.contains("H5#")) {
			String ipValue = "";
			// Fields are read from the minik_bind marker onward. For minik_bind#A#B, A becomes the
			// QR code and B both the box id and the MAC, and 4G mode is set. With fewer parts,
			// only the bind flag and the mode are set.
			if (code.contains("minik_bind")) {// MINIK独立模式
				String[] split = code.substring(code.indexOf("minik_bind"))
						.split("#");
				if (split.length > 2) {
					AppConfig.GE_TUI_QR_CODE = split[1];
					AppConfig.GE_TUI_BOX_ID = split[2];
					AppConfig.BOX_MAC_VALUE = split[2];
					AppConfig.IS_GETUI_4G_MODE = true;
				}
				AppConfig.IS_BIND = true;
				KTVModeHolder.setMiNiK();
			
				finish();

			} else {
				if (stringNumbers(code, "#") == 1) {
					ipValue = code.substring(code.indexOf("#") + 1);
				} else if (stringNumbers(code, "#") == 3) {// h5独立模式 第二段是盒子ip
					String[] split = code.split("#");
					String macValue = split[0];
					if (macValue.lastIndexOf("H5") > 0) {
						AppConfig.BOX_MAC_VALUE = macValue.substring(0,
								macValue.lastIndexOf("H5"));
					} else {
						AppConfig.BOX_MAC_VALUE = macValue;
					}
					ipValue = split[1];
					AppConfig.GE_TUI_QR_CODE = split[2];
					AppConfig.GE_TUI_BOX_ID = split[3];
					NetWorkConfig.setNetWorkStatus(mContext);// 手动绑定 设置4g环境
				}
				KTVModeHolder.setisH5();
				setHomeModel(ipValue);
			}
		} else if (code.contains("koneapp")) {
			// {koneapp://konekg/bind/?code=环信ID&ip=h6IP&mac=MAC&cid=trId&stb=h5&type=bind}
			
			Uri uri = Uri.parse(code);
			String paramValue_code = uri.getQueryParameter("code");
			String paramValue_ip = uri.getQueryParameter("ip");
			String paramValue_mac = uri.getQueryParameter("mac");
			String paramValue_cid = uri.getQueryParameter("cid"); // 个推clientId
			String paramValue_stb = uri.getQueryParameter("stb");
			String paramValue_type = uri.getQueryParameter("type");

			AppConfig.GE_TUI_QR_CODE = paramValue_code;
			AppConfig.GE_TUI_BOX_ID = paramValue_cid;
			AppConfig.BOX_MAC_VALUE = paramValue_mac;
			// An stb value other than h5, q10 or a70 sets the three AppConfig fields but binds
			// nothing and leaves the screen open.
			if ("bind".equals(paramValue_type) || paramValue_type == null
					|| "q10".equals(paramValue_type)) {// 二维码绑定

				// 版本切换

				if ("h5".equals(paramValue_stb) || paramValue_stb == null) {// 手動切換到Ｈ５版本
					NetWorkConfig.setNetWorkStatus(mContext);// 手动绑定 设置4g环境
					KTVModeHolder.setisH5();

					setHomeModel(paramValue_ip);
					
				} else if ("q10".equals(paramValue_stb)) {
					// 手動切換到Ｑ10版本
					AppConfig.IS_GETUI_4G_MODE = true;
					KTVModeHolder.setQ10();

					setHomeModel(paramValue_ip);

				} else if ("a70".equals(paramValue_stb)) {
				
					// An a70 box binds like a typed room code: its IP goes straight into
					// UDPClient.ADDRESS, and the code parameter feeds the MD5 value.
					KTVModeHolder.setisV5();
					NetWorkConfig.setNetWorkStatus(mContext);// 手动绑定 设置4g环境
					UDPClient.ADDRESS = paramValue_ip;

					String roomCodeMD5Sub8 = ToolUtil.MD5(
							paramValue_code + "xgsnetwork-2012").trim()
							.substring(0, 8);
					AppConfig.MD5 = roomCodeMD5Sub8 + "#";
					AppConfig.IS_BIND = true;
					startServiceTOUpdateDB();
				}

			} else if ("login".equals(paramValue_type)
					|| "loginQ10".equals(paramValue_type)) {
				// 执行highlight 扫码登录,当前用户不能为null 机器码为IP
				if ("".equals(AboutPreferences.getPreference("user_access_token"))) {// 当前没有登录认证的用户
					Intent intent = new Intent(mContext, LoginActivity.class);
					intent.putExtra("loginType", 8211);
					startActivity(intent);
				} else {
					if ("q10".equals(paramValue_stb)) {
						AppConfig.IS_GETUI_4G_MODE = true;
						KTVModeHolder.setQ10();
					} else {
						NetWorkConfig.setNetWorkStatus(mContext);// 手动绑定 设置4g环境
						KTVModeHolder.setisH5();
					}
					ScanLoginH6(paramValue_ip);
				}
			}
		} else if (code.contains("userUplodeFile")) {
			// Expects marker#MAC#token; with fewer parts nothing happens. The token goes to
			// CloudStorageActivity with storage type 2, and the screen closes.
			String[] split = code.split("#");
			if (split.length > 2) {
				String tokenValue = null;

				AppConfig.BOX_MAC_VALUE = split[1];
				tokenValue = split[2];

				Intent intent = new Intent(mContext, CloudStorageActivity.class);
				intent.putExtra("key_storage_type", 2);
				intent.putExtra("key_storage_token", tokenValue);
				startActivity(intent);
				finish();
			}

		} else if (code.contains("changba")) {// 扫描变吧二维码
			// Needs a logged-in user, like the login path. cb_status 1 opens ChangbaLoginActivity,
			// 2 posts the login push directly, and any other value only finishes.
			Uri uri = Uri.parse(code);
			String cid = uri.getQueryParameter("cid");
			String qr_code = uri.getQueryParameter("code");

			AppConfig.GE_TUI_BOX_ID = cid;
			AppConfig.GE_TUI_QR_CODE = qr_code;

			if ("".equals(AboutPreferences.getPreference("user_access_token"))) {// 当前没有登录认证的用户
				Intent intent = new Intent(mContext, LoginActivity.class);

				intent.putExtra("loginType", 8211);
				startActivity(intent);
				return;
			}
			String preference = AboutPreferences.getPreference("cb_status");// 1
																			// 未登录变吧
																			// 2
																			// 已登录变吧

			// 扫描二维码展示用户登录界面 其中包含配置KTV模式
			if ("1".equals(preference)) {
				startActivity(new Intent(mContext, ChangbaLoginActivity.class));

			}
			// 扫描二维码登录变吧ID 直接扫描用户登录
			else if ("2".equals(preference)) {
				PushJsonUtil.postLoginJsonString(
						"https://push.example/TP/Frontend//Weixin/Push", "USER_LOGIN", null);
			}

			finish();
		}

		else if (code.contains("H6LoginRequest")) {
			// 扫描KTV 机器码################KTVIP
			String ip = "";
			// Four parts are read as marker#IP#QRcode#boxId, with the box id reused as the MAC.
			// Five parts are read as marker#MAC#QRcode#boxId#IP. For any other length the IP stays
			// empty and nothing binds, though the login check has already run.
			String[] split = code.split("#");
			if ("".equals(AboutPreferences.getPreference("user_access_token"))) {// 当前没有登录认证的用户
				Intent intent = new Intent(mContext, LoginActivity.class);

				intent.putExtra("loginType", 8211);
				startActivity(intent);
				return;
			}
			if (split.length == 4) {
				ip = split[1];
				AppConfig.GE_TUI_QR_CODE = split[2];
				AppConfig.GE_TUI_BOX_ID = split[3];
				AppConfig.BOX_MAC_VALUE = split[3];// 获取关联KTV唯一标识码

			} else if (split.length == 5) {// 新的登录二维码，包含mac
				AppConfig.BOX_MAC_VALUE = split[1];
				AppConfig.GE_TUI_QR_CODE = split[2];
				AppConfig.GE_TUI_BOX_ID = split[3];
				ip = split[4];
			}
			if (!"".equals(ip)) {
				KTVModeHolder.setisH5();
				NetWorkConfig.setNetWorkStatus(mContext);// 手动绑定 设置4g环境
				ScanLoginH6(ip);
			}
		}

		else if (code.contains("88888888")) { // A60绑定
			// Both this branch and the three-newline branch below pass the raw text to
			// AnalysisToBindRoom; they differ only in the mode set first.
			KTVModeHolder.setisA55();
			AnalysisToBindRoom(code);
		} else if (code.contains("99999999")) {
			JianRongManZhu();
		} else if (code.contains("MiNiK_Login")) {// MINIK绑定

			KTVModeHolder.setMiNiK();

			// Everything after the first # is the MAC. miniKHandler is passed so the outcome can
			// be posted back; its 1601 case shows the result.
			mMac = code.substring(code.indexOf("#") + 1);
			Log.e("PPPPPPP", mMac);
			UserHttpUtil.BindMiniK(miniKHandler, mContext, mMac);
		} else if (code.contains("MiNiK_Pay")) {

			// The whole split array goes to PaymentActivity under to_minik_bill_payment, and this
			// screen stays open.
			String[] split = code.split("#");
			Intent intent = new Intent(mContext, PaymentActivity.class);
			intent.putExtra("to_minik_bill_payment", split);
			startActivity(intent);

		} else if (code.contains("KONE_Activate_STB")) {
			// Read as marker#user#QRcode#boxId, with the box id also used as the MAC. The user
			// part is sent to the activation request, whose outcome arrives on miniKHandler as
			// what 2701.
			String[] split = code.split("#");
			String username = split[1];
			AppConfig.GE_TUI_QR_CODE = split[2];
			AppConfig.GE_TUI_BOX_ID = split[3];
			AppConfig.BOX_MAC_VALUE = split[3];
			toActivate(miniKHandler, username);
		}

		else if (stringNumbers(code, "\n") == 3) {// 外接盒子绑定
			KTVModeHolder.setisV5();
			AnalysisToBindRoom(code);
		} else {
			String string = "";

			try {
				// A failed decode returns null, so nothing further happens for unrecognised text.
				string = getFromBASE64(code);
			} catch (Exception e) {
				// keep the empty default
			}
			if (string != null) {
				string = string.trim();
				if (string.contains("H3")) {// H3绑定
					String newCode[] = string.split("#");
					if (newCode.length == 4) {
						AppConfig.GE_TUI_QR_CODE = newCode[1];
						AppConfig.GE_TUI_BOX_ID = newCode[2];
						NetWorkConfig.setNetWorkStatus(mContext);// 手动绑定 设置4g环境
						H3Config.H3_BASE_URL = "http://" + newCode[3] + "/";
						H3Config.H3_BOX_IP = newCode[3].split(":")[0];
						KTVModeHolder.setisH3();

						AppConfig.IS_BIND = true;
						finish();
					}
				}
			}
		}

	}

	/**
	 * Binds to the IP through setHomeModel, which may already finish when Wi-Fi or 4G mode allows,
	 * then posts the USER_LOGIN push and finishes in any case.
	 */
	private void ScanLoginH6(String ip) {
		setHomeModel(ip);

		PushJsonUtil.postLoginJsonString("https://push.example/TP/Frontend//Weixin/Push",
				"USER_LOGIN", null);
		finish();

	}

	/**
	 * Counts non-overlapping occurrences by comparing the length before and after removing them
	 * all. For a#b#c and #, the length drops from 5 to 3, which gives 2.
	 */
	public static int stringNumbers(String sb, String at) {
		int count = 0;
		String s = sb;
		if (sb.length() != s.replace(at, "").length()) {
			count = (s.length() - s.replace(at, "").length()) / at.length();
		} else {
			count = 0;
		}

		return count;
	}

	/**
	 * Flag 0 is the default Base64 mode, and the bytes are turned into text with the platform
	 * charset; null input or any decoding error gives null.
	 */
	public static String getFromBASE64(String s) {
		if (s == null)
			return null;
		try {
			byte[] b = Base64.decode(s.getBytes(), 0);
			return new String(b);

		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Plays the prepared beep and vibrates for VIBRATE_DURATION, 200 ms; beepListener rewinds the
	 * player so the next start replays it.
	 */
	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * Points every address field at the given IP and marks the app standalone. The MD5 value is
	 * always built from the fixed 88888888 code, not from the argument. The IP and current box MAC
	 * go to kone_config, the mode flag goes to AboutPreferences, and binding completes in
	 * startServiceTOUpdateDB.
	 */
	private void setHomeModel(String roomcode) {

		AppConfig.IS_SINGLE = true;

		UDPClient.ADDRESS = roomcode;
		UDPClient.OTHERADDRESS = roomcode;
		AppConfig.FTP_URL = roomcode;
		// 房间码MD5后的前8位
		String roomCodeMD5Sub8 = ToolUtil.MD5("88888888xgsnetwork-2012")
				.trim().substring(0, 8);
		AppConfig.MD5 = roomCodeMD5Sub8 + "#";
		ToastUtil.showToastAndCancel(
				this,
				this.getResources().getString(
						R.string.setting_bind_dialog_2code_bindRoomSuccess));
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString("kone_offlinemodel_nowip", roomcode);
		editor.putString("box_mac_key", AppConfig.BOX_MAC_VALUE);
		// commit writes synchronously, so the values are stored before the bind completes.
		editor.commit();
		AboutPreferences.saveBooleanPreference("mode_alone_or_net",
				AppConfig.IS_SINGLE);
		startServiceTOUpdateDB();
	}

	private void JianRongManZhu() {
		AppConfig.IS_SINGLE = true;

		UDPClient.ADDRESS = "192.168.1.10";
		UDPClient.OTHERADDRESS = "192.168.1.10";
		AppConfig.FTP_URL = "192.168.1.10";
		// 房间码MD5后的前8位
		String roomCodeMD5Sub8 = ToolUtil.MD5("88888888xgsnetwork-2012")
				.trim().substring(0, 8);
		AppConfig.MD5 = roomCodeMD5Sub8 + "#";
		ToastUtil.showToastAndCancel(
				this,
				this.getResources().getString(
						R.string.setting_bind_dialog_2code_bindRoomSuccess));
		startServiceTOUpdateDB();
	}

	/**
	 * Expects three lines: room code, box IP, and a marker#QRcode#boxId line whose fields are
	 * applied only when it has three parts, with the box id doubling as the MAC. Any other line
	 * count shows the rescan dialog.
	 */
	public void AnalysisToBindRoom(String code) {
		String[] split2 = code.split("\n");
		if (split2.length == 3) {
			result = split2[0];

			UDPClient.ADDRESS = split2[1];
			String roomCodeMD5Sub8 = ToolUtil.MD5(
					split2[0] + "xgsnetwork-2012").trim().substring(0, 8);
			AppConfig.MD5 = roomCodeMD5Sub8 + "#";
			String[] split3 = split2[2].split("#");

			if (split3.length == 3) {
				AppConfig.GE_TUI_QR_CODE = split3[1];
				AppConfig.GE_TUI_BOX_ID = split3[2];
				AppConfig.BOX_MAC_VALUE = split3[2];
				NetWorkConfig.setNetWorkStatus(mContext);// 手动绑定 设置4g环境

			}

			startServiceTOUpdateDB();

		} else {

			showDialog();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The decode handler is stopped before the camera driver closes, then nulled so initCamera
		// builds a fresh one after resume.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();

		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}

	@Override
	public void onDestroy() {
		// Releases what onCreate and initBeepSound acquired; unregisterReceiver must pair with the
		// registration in initRegisterBroadCast.
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		mContext.unregisterReceiver(mLoadReceiver);
		mContext.stopService(mH3intent);
		super.onDestroy();
	}

	/**
	 * Left empty because surfaceChanged, which follows creation with the first size, opens the
	 * camera.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * If the driver fails to open, no decode handler is created, so nothing is scanned until the
	 * next resume; typed input still works.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	/**
	 * Yes restarts preview decoding through the decode handler, if one is running; no dismisses
	 * the dialog and closes the screen.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getString(R.string.setting_bind_dialog_2code))
				.setMessage(
						this.getString(R.string.setting_bind_dialog_2code_notroom))
				.setPositiveButton(
						this.getString(R.string.setting_bind_dialog_yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (handler != null) {
									handler.sendEmptyMessage(R.id.restart_preview);
								}
							}
						})
				.setNegativeButton(
						this.getString(R.string.setting_bind_dialog_no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								BindActivity.this.finish();
							}
						}).create().show();
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Repaints the mask in the viewfinder_new_mask colour and then redraws the frame.
	 */
	public void drawViewfinder() {
		viewfinderView.drawBackgroundColor(R.color.viewfinder_new_mask);
		viewfinderView.drawViewfinder();
	}

	public void ManualBindResult(String result) {
		if (progressdialog != null && progressdialog.isShowing()) {
			progressdialog.dismiss();
		}
		if (result != null && !"".equals(result)) {
			if (result.trim().contains("#")) {
				String[] split = result.split("#");
				UDPClient.ADDRESS = split[0];
				// 房间码MD5后的前8位
				String roomCodeMD5Sub8 = ToolUtil
						.MD5(split[2] + "xgsnetwork-2012").trim()
						.substring(0, 8);
				AppConfig.MD5 = roomCodeMD5Sub8 + "#";
				ToastUtil
						.showToastAndCancel(
								mContext,
								mContext.getString(R.string.setting_bind_dialog_2code_bindRoomSuccess));
				new GetGeTuiInfoHolder();
				startServiceTOUpdateDB();

			} else {
				showDialog();
			}
		} else {
			showDialog();
		}
	}

	/**
	 * Each call starts a new BindSocketThread, and the field keeps only the latest one.
	 */
	private void sendMessage(int what, String data, boolean isUdp) {
		socketClient = new BindSocketThread(handlerUdp, what, data, "", isUdp,
				true);
		socketClient.start();
	}

	/**
	 * Flips the torch and its label together; the label uses setting_bind_light_close while the
	 * light is on.
	 */
	public void openOrCloseLight() {
		if (isOpenLight) {
			isOpenLight = false;
			tv_show_light_status
					.setText(getString(R.string.setting_bind_light_open));
			CameraManager.get().closeLight();
		} else {
			isOpenLight = true;
			tv_show_light_status
					.setText(getString(R.string.setting_bind_light_close));
			CameraManager.get().openLight();
		}
	}

	/**
	 * Binding completes only with 4G mode set or on Wi-Fi; otherwise a toast asks for Wi-Fi and
	 * the screen stays open. On success it sets IS_BIND, uploads the user when an access token
	 * exists, broadcasts about_bind_status, starts UpdateService with update 4103 unless in 4G
	 * mode, and finishes.
	 */
	private void startServiceTOUpdateDB() {
		if (AppConfig.IS_GETUI_4G_MODE || NetWorkUtil.isWifi(mContext)) {
			AppConfig.IS_BIND = true;
			if (!"".equals(AboutPreferences.getPreference("user_access_token"))) {// 当前用户有登录认证

				uploaduserinfo();
			}
			Intent mIntent = new Intent("com.broadcast.about_bind_status");
			mContext.sendBroadcast(mIntent);
			if (!AppConfig.IS_GETUI_4G_MODE) {
				Intent serviceIntent = new Intent(BindActivity.this,
						UpdateService.class);
				serviceIntent.putExtra("update", 4103);
				BindActivity.this.startService(serviceIntent);
			}

			finish();

		} else {
			ToastUtil
					.showToastAndCancel(
							mContext,
							mContext.getResources().getString(
									R.string.toast_need_bind_wifi));

		}

	}

	private View.OnClickListener onBindActivityButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int viewId = v.getId();
			// Rapid repeat clicks are dropped before the view id is dispatched.
			if (ToolUtil.isFastDoubleClick()) {
				return;
			}
			switch (viewId) {
			case R.id.bindroom_back_btn_ll:
				BindActivity.this.finish();
				break;
			case R.id.layout_input_code:
				getCode();
				break;
			case R.id.layout_bind_flash_light:
				openOrCloseLight();
				break;
			case R.id.layout_bind_automatic:
				startActivity(new Intent(mContext, AutoScanActivity.class));

				break;

			default:
				break;
			}

		}
	};

	/**
	 * Handles 1601, whose arg1 of 1 or 2 means bind success or failure, and 2701, whose Boolean
	 * obj comes from toActivate. Both activation outcomes finish the screen, but a bind failure
	 * keeps it open.
	 */
	private Handler miniKHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {
			// MINIK 绑定

			case 1601:
				int message = msg.arg1;
				if (message == 1) {// 绑定成功
					ToastUtil.showToastAndCancel(mContext, mContext
							.getResources().getString(
									R.string.setting_bind_dialog_2code_bindRoomSuccess));
					finish();
				} else if (message == 2) {// 绑定失败
					ToastUtil.showToastAndCancel(mContext, mContext
							.getResources().getString(
									R.string.setting_bind_dialog_2code_bindRoomFailed));
				}
				break;
			// MINIK 激活

			case 2701:
				// The cast needs obj to be a Boolean; every message toActivate sends sets one.
				boolean message2 = (Boolean) msg.obj;

				if (message2) {// 激活成功
					ToastUtil.showToastAndCancel(mContext, mContext
							.getResources().getString(
									R.string.text_activate_ok));
					PushJsonUtil.postOrderJson(
							"https://push.example/TP/Frontend//Weixin/Push", "ACTIVATE_STB",
							"1", null);
					startActivity(new Intent(mContext,
							DialogActivateActivity.class));
					finish();
				} else {
					ToastUtil.showToastAndCancel(mContext, mContext
							.getResources().getString(R.string.text_activate_error));
					finish();
				}
				break;

			}

		}
	};

	/**
	 * Every outcome posts what 2701 with a Boolean, except a success reply that has no boolean
	 * result field, which is only logged.
	 */
	public static void toActivate(final Handler miniKHandler, String macAdress) {

		RequestParams params = new RequestParams();
		params.put("username", macAdress);
		HttpGetPostUtil.post("https://activate.example/Api/open", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							boolean result = response.getBoolean("result");
							Message message = new Message();
							if (result) {
								message.obj = true;
							} else {
								message.obj = false;
							}
							message.what = 2701;
							miniKHandler.sendMessage(message);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Message message = new Message();
						message.obj = false;
						message.what = 2701;
						miniKHandler.sendMessage(message);

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Message message = new Message();
						message.obj = false;
						message.what = 2701;
						miniKHandler.sendMessage(message);
					}

				});
	}

	/**
	 * Runs only with a stored user. Name and avatar come from AboutPreferences for a normal login
	 * or from kone_config after a third-party login, and the request goes to port 8080 of the
	 * bound address.
	 */
	private void uploaduserinfo() {

		UserEntity user = AboutPreferences.getUser(mContext);

		params = new HashMap<String, String>();
		if (user != null) {
			params.put("yc_http_cmd", "httpCmd_kSongLogin");
			if (!mPrefs.getBoolean("kone_is_thrid_login", false)) {
				String preference = AboutPreferences.getPreference("user_name");
				params.put("user_name", preference);
				String preference2 = AboutPreferences
						.getPreference("user_avatar");
				params.put("user_avatar", preference2);

			} else if (mPrefs.getBoolean("kone_is_thrid_login", false)) {
				params.put("user_name",
						mPrefs.getString("kone_thrid_login_name", ""));
				params.put("user_avatar",
						mPrefs.getString("kone_thrid_login_imgurl", ""));
			}
			params.put("user_id", user.getUserId());
			params.put("user_sex", "");

			UpInfoUtil.getInstance().uploadInfoStart(
					"http://" + UDPClient.ADDRESS + ":8080", params);

		}

	}

	/**
	 * Only the first change after creation opens the camera; later size changes are ignored until
	 * surfaceDestroyed resets hasSurface.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

}
