/*
 * Shows a dialog of ten buttons (reverberation up and down, key up and down, six sound modes) and
 * sends the matching command when one is pressed. Soundonclick routes each click by view id. When
 * AppConfig.IS_GETUI_4G_MODE is set, the command goes out through PushJsonUtil.postOrderJson, and
 * its SendOk callback posts code 31111 to mGeTuiHandler. Otherwise SocketOperateHolder builds the
 * command string, and sendMessages sends it on a new UniversalSocketThread whose reply reaches
 * operateMusicControlHandler. Both handlers only show toasts, and constructing the holder shows
 * the dialog at once.
 */
package com.drametro.android.kone.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.drametro.android.kone.Listener.OnPushListener;
import com.drametro.android.kone.R;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.holder.SocketOperateHolder;
import com.drametro.android.kone.httputil.PushJsonUtil;
import com.drametro.android.kone.socket.UniversalSocketThread;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.view.BaseAlertDialog;

/**
 * 混响音调控制的对话框
 * 
 */
public class DiaglogSoundHolder {
	// 遥控服务器通信
    private UniversalSocketThread mSocketClient;
	private Context mContext;
	private SocketOperateHolder socketOperateHolder;
	private LinearLayout layout_reverberation_add;// 混响增加
	private LinearLayout layout_reverberation_reduce;// 混响减小
	private LinearLayout layout_rising_tone;// 升调
	private LinearLayout layout_falling_tone;// 降调
	private LinearLayout layout_music_control_major;// 专业
	private LinearLayout layout_music_control_popular;// 流行
	private LinearLayout layout_music_control_lyric;// 抒情
	private LinearLayout layout_music_control_rock;// 摇滚
	private LinearLayout layout_music_control_sir;
	private LinearLayout layout_music_control_meeting;
	/**
	 * Built once by showSounddiaglog; all ten button layouts are looked up inside this dialog, not
	 * in an activity.
	 */
	private BaseAlertDialog soundAlertDialog;

	
	/**
	 * Created with the no-argument Handler constructor, so it runs on the thread that built the
	 * holder; that thread must have a Looper or construction fails. SendOk may be called off that
	 * thread, and posting here moves the toast to it.
	 */
	Handler mGeTuiHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Only code 31111 is handled; any other message is ignored. The same code is posted by
			// every SendOk callback in this class.
			if (msg.what==31111) {
				ToastUtil.showToastAndCancel(mContext,
						mContext.getString(R.string.get_server_success));
			}
		};
	};
	
	/**
	 * Has no separate show method: the dialog appears as soon as the object is created, so a
	 * caller creating two holders gets two dialogs.
	 */
	public DiaglogSoundHolder(Context mContext) {
		super();
		this.mContext = mContext;
		socketOperateHolder = new SocketOperateHolder();
		this.showSounddiaglog();
	}

	/**
	 * Only the constructor calls this, so the null check always finds no dialog and a new one is
	 * made per holder.
	 */
	private void showSounddiaglog() {
		if (soundAlertDialog == null) {
			soundAlertDialog = new BaseAlertDialog(mContext);
		}
		// 显示混音音调的对话框
		soundAlertDialog.show();
		// The layout is set after show() and before any findViewById, because every lookup below
		// reads views from this layout; a missing id would give null and fail at the
		// setOnClickListener calls.
		soundAlertDialog.setContentView(R.layout.music_sound_control);

		layout_reverberation_add = (LinearLayout) soundAlertDialog
				.findViewById(R.id.layout_reverberation_add);
		layout_reverberation_reduce = (LinearLayout) soundAlertDialog
				.findViewById(R.id.layout_reverberation_reduce);
		layout_rising_tone = (LinearLayout) soundAlertDialog
				.findViewById(R.id.layout_rising_tone);
		layout_falling_tone = (LinearLayout) soundAlertDialog
				.findViewById(R.id.layout_falling_tone);
		layout_music_control_major = (LinearLayout) soundAlertDialog
				.findViewById(R.id.layout_music_control_major);
		layout_music_control_popular = (LinearLayout) soundAlertDialog
				.findViewById(R.id.layout_music_control_popular);
		layout_music_control_lyric = (LinearLayout) soundAlertDialog
				.findViewById(R.id.layout_music_control_lyric);
		layout_music_control_rock = (LinearLayout) soundAlertDialog
				.findViewById(R.id.layout_music_control_rock);
		layout_music_control_sir = (LinearLayout) soundAlertDialog
				.findViewById(R.id.layout_music_control_sir);
		layout_music_control_meeting = (LinearLayout) soundAlertDialog
				.findViewById(R.id.layout_music_control_meeting);
		// Each button gets its own Soundonclick instance, but they are stateless, so one shared
		// instance would behave the same.
		layout_reverberation_add.setOnClickListener(new Soundonclick());
		layout_reverberation_reduce.setOnClickListener(new Soundonclick());
		layout_rising_tone.setOnClickListener(new Soundonclick());
		layout_falling_tone.setOnClickListener(new Soundonclick());
		layout_music_control_major.setOnClickListener(new Soundonclick());
		layout_music_control_popular.setOnClickListener(new Soundonclick());
		layout_music_control_lyric.setOnClickListener(new Soundonclick());
		layout_music_control_rock.setOnClickListener(new Soundonclick());
		layout_music_control_sir.setOnClickListener(new Soundonclick());
		layout_music_control_meeting.setOnClickListener(new Soundonclick());

	}

	/**
	 * 发送socket数据处理
	 */
	private void sendMessages(int startScreen, String content) {
		// Each send makes and starts a new thread and overwrites mSocketClient, so only the latest
		// thread stays referenced. Replies come back through operateMusicControlHandler.
		mSocketClient = new UniversalSocketThread(operateMusicControlHandler,
				startScreen, content, "", true, false);
		mSocketClient.start();
	}

	/**
	 * Like mGeTuiHandler, this handler is bound to the constructing thread's Looper, so the socket
	 * thread's result is shown on that thread.
	 */
	private Handler operateMusicControlHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			// String.valueOf turns a null obj into "null", which has no "OK" in it, so an empty
			// reply shows the failure toast.
			String result = String.valueOf(msg.obj);
			if (what == -20000) {// 返回数据
				// The check is a case-sensitive substring test: a reply of "OK" or "RESULT OK"
				// counts as success, while "ok" counts as failure. Messages with any what other
				// than -20000 show nothing.
				if (!result.contains("OK")) {
					ToastUtil.showToastAndCancel(mContext,
							mContext.getString(R.string.get_server_failed));
				} else {
					ToastUtil.showToastAndCancel(mContext,
							mContext.getString(R.string.get_server_success));
				}
			}
		};
	};
	/**
	 * 监听
	 */
	class Soundonclick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Every case follows the same pattern. Push mode sends a command name plus an optional
			// value and leaves the socket unused. Socket mode sends 20000 with the string from the
			// matching SocketOperateHolder setter.
			switch (v.getId()) {
			case R.id.layout_reverberation_add: // 混响音量增加
				// The flag is read on every click, so changing it takes effect on the next press
				// without rebuilding the dialog.
				if (AppConfig.IS_GETUI_4G_MODE) {
					// Reverberation and key commands send an empty second argument; only the
					// sound-mode cases below fill it.
					PushJsonUtil.postOrderJson("https://push.example/TP/Frontend//Weixin/Push",
							"ECHO_ADD", "",new OnPushListener() {
								@Override
								public void SendOk() {
									// Only what is set; obj stays null because mGeTuiHandler reads
									// nothing else.
									Message msg=new Message();
									msg.what=31111;
									mGeTuiHandler.sendMessage(msg);
								}
							});
				} else {
					// The command string is built at click time by the holder's setter and handed
					// to the socket thread as its content.
					sendMessages(20000,
							socketOperateHolder.setReverberationAdd());
				}
				break;	
			case R.id.layout_reverberation_reduce: // 混响音量减小
				if (AppConfig.IS_GETUI_4G_MODE) {
					PushJsonUtil.postOrderJson("https://push.example/TP/Frontend//Weixin/Push",
							"ECHO_SUB", "",new OnPushListener() {
								@Override
								public void SendOk() {
									Message msg=new Message();
									msg.what=31111;
									mGeTuiHandler.sendMessage(msg);
								}
							});
				} else {
					sendMessages(20000,
							socketOperateHolder.setReverberationReduce());
				}
				break;
			case R.id.layout_rising_tone: // 升调
				if (AppConfig.IS_GETUI_4G_MODE) {
					PushJsonUtil.postOrderJson("https://push.example/TP/Frontend//Weixin/Push",
							"KEY_ADD", "",new OnPushListener() {
								@Override
								public void SendOk() {
									Message msg=new Message();
									msg.what=31111;
									mGeTuiHandler.sendMessage(msg);
								}
							});
				} else {
					sendMessages(20000,
							socketOperateHolder.setRisingTone());
				}
				break;
			case R.id.layout_falling_tone: // 降调
				if (AppConfig.IS_GETUI_4G_MODE) {
					PushJsonUtil.postOrderJson("https://push.example/TP/Frontend//Weixin/Push",
							"KEY_SUB", "",new OnPushListener() {
								@Override
								public void SendOk() {
									Message msg=new Message();
									msg.what=31111;
									mGeTuiHandler.sendMessage(msg);
								}
							});
				} else {
					sendMessages(20000,
							socketOperateHolder.setFallingTone());
				}
				break;
			// From here on, all six sound modes share the command name YX_CONTROL and differ only
			// in the second argument: PRO, POP, SOFT, ROCK, JZ or MEET.
			case R.id.layout_music_control_major: // 专业模式
				if (AppConfig.IS_GETUI_4G_MODE) {
					PushJsonUtil.postOrderJson("https://push.example/TP/Frontend//Weixin/Push",
							"YX_CONTROL", "PRO",new OnPushListener() {
								@Override
								public void SendOk() {
									Message msg=new Message();
									msg.what=31111;
									mGeTuiHandler.sendMessage(msg);
								}
							});
				} else {
					sendMessages(20000,
							socketOperateHolder.setControlMajor());
				}
				
				break;
			case R.id.layout_music_control_popular: // 流行模式
				if (AppConfig.IS_GETUI_4G_MODE) {
					PushJsonUtil.postOrderJson("https://push.example/TP/Frontend//Weixin/Push",
							"YX_CONTROL", "POP",new OnPushListener() {
								@Override
								public void SendOk() {
									Message msg=new Message();
									msg.what=31111;
									mGeTuiHandler.sendMessage(msg);
								}
							});
				} else {
					sendMessages(20000,
							socketOperateHolder.setControlPopular());
				}
				
				break;
			case R.id.layout_music_control_lyric: // 抒情模式
				if (AppConfig.IS_GETUI_4G_MODE) {
					PushJsonUtil.postOrderJson("https://push.example/TP/Frontend//Weixin/Push",
							"YX_CONTROL", "SOFT",new OnPushListener() {
								@Override
								public void SendOk() {
									Message msg=new Message();
									msg.what=31111;
									mGeTuiHandler.sendMessage(msg);
								}
							});
				} else {
					sendMessages(20000,
							socketOperateHolder.setControlLyric());
				}
				
				break;
			case R.id.layout_music_control_rock: // 摇滚模式
				if (AppConfig.IS_GETUI_4G_MODE) {
					PushJsonUtil.postOrderJson("https://push.example/TP/Frontend//Weixin/Push",
							"YX_CONTROL", "ROCK",new OnPushListener() {
								@Override
								public void SendOk() {
									Message msg=new Message();
									msg.what=31111;
									mGeTuiHandler.sendMessage(msg);
								}
							});
				} else {
					sendMessages(20000,
							socketOperateHolder.setControlRock());
				}
				
				break;
			case R.id.layout_music_control_sir: // 绅士模式
				if (AppConfig.IS_GETUI_4G_MODE) {
					PushJsonUtil.postOrderJson("https://push.example/TP/Frontend//Weixin/Push",
							"YX_CONTROL", "JZ",new OnPushListener() {
								@Override
								public void SendOk() {
									Message msg=new Message();
									msg.what=31111;
									mGeTuiHandler.sendMessage(msg);
								}
							});
				} else {
					sendMessages(20000,
							socketOperateHolder.setControlSir());
				}
				
				break;
			// The last case. A click on a view whose id matches no case falls out of the switch
			// and sends nothing.
			case R.id.layout_music_control_meeting: // 会议模式
				if (AppConfig.IS_GETUI_4G_MODE) {
					PushJsonUtil.postOrderJson("https://push.example/TP/Frontend//Weixin/Push",
							"YX_CONTROL", "MEET",new OnPushListener() {
								@Override
								public void SendOk() {
									Message msg=new Message();
									msg.what=31111;
									mGeTuiHandler.sendMessage(msg);
								}
							});
				} else {
					// As in the other socket cases, a success or failure toast comes only later,
					// through operateMusicControlHandler.
					sendMessages(20000,
							socketOperateHolder.setControlMeeting());
				}
				
				break;
			}
		}
		
	}
}
