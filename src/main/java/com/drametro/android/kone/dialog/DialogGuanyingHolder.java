/*
 * Offers two controls, switch subtitle and switch audio track, and sends each command over one of
 * two transports. When AppConfig.IS_GETUI_4G_MODE is set, the command goes to a push service and a
 * successful send is reported through mHandler. Otherwise SocketOperateHolder builds the command
 * text and a new UniversalSocketThread sends it, with the reply handled by
 * operateMusicControlHandler and shown as a toast. Both handlers are created during construction,
 * so the holder must be built on a thread with a Looper. The dialog stays open after either button
 * is pressed.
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
 *   发送视频切换音轨/切换字幕
 */
public class DialogGuanyingHolder {
	private Context mContext;
	
	private BaseAlertDialog guanyingAlertDialog;
	private LinearLayout layout_change_subtitle;
	private LinearLayout layout_change_track;
	
	private UniversalSocketThread mSocketClient;//socket发送
	
	private SocketOperateHolder socketOperateHolder;
	
	public DialogGuanyingHolder(Context mContext) {
		super();
		this.mContext = mContext;
		socketOperateHolder = new SocketOperateHolder();
		showguanyingdiaglog();
	}
	
	private void showguanyingdiaglog() {
		if (guanyingAlertDialog == null) {
			guanyingAlertDialog = new BaseAlertDialog(mContext);
		}
		guanyingAlertDialog.show();
		guanyingAlertDialog
				.setContentView(R.layout.music_control_for_guanying);
		layout_change_subtitle = (LinearLayout) guanyingAlertDialog
				.findViewById(R.id.layout_change_subtitle);
		layout_change_subtitle.setOnClickListener(new guanyingonclick());
		
		layout_change_track = (LinearLayout) guanyingAlertDialog
				.findViewById(R.id.layout_change_track);
		layout_change_track.setOnClickListener(new guanyingonclick());
	}
	
	/**
	 * socket发送消息
	 * @param what
	 * @param message
	 */
	private void sendMessages(int what,String message) {
		// Each call creates and starts a new thread; mSocketClient only references the most recent
		// one.
		mSocketClient = new UniversalSocketThread(operateMusicControlHandler, what, message, "", true, false);
		mSocketClient.start();
	}

	/** 操作的handler */
	private Handler operateMusicControlHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			// String.valueOf turns a null obj into the text "null", which has no marker and so
			// takes the failure branch.
			String obj = String.valueOf(msg.obj);
			switch (what) {

			case - 200005:// 切换字幕消息返回
				// A reply counts as success only when it contains the marker. It is split on '#',
				// and a toast appears only for exactly two parts: "EXC_SUBTITLES#English" formats
				// toast_switch_to with "English", while a reply with more '#' segments shows
				// nothing at all.
				if (obj.contains("EXC_SUBTITLES#")) {
					String[] split = obj.split("#");
					if (split.length == 2) {
						String toastToText = String.format(mContext.getResources()
								.getString(R.string.toast_switch_to), split[1]);
						ToastUtil.showToastAndCancel(mContext, toastToText);
					}
				} else {
					ToastUtil.showToastAndCancel(mContext,
							mContext.getString(R.string.toast_subtitle_switch_failed));
				}

				break;

			case - 200006:// 切换音轨消息返回
				// This is parsed the same way as the subtitle reply, keyed on the EXC_SOUNDTRACKS#
				// marker.
				if (obj.contains("EXC_SOUNDTRACKS#")) {
					String[] split = obj.split("#");
					if (split.length == 2) {
						String toastToText = String.format(mContext.getResources()
								.getString(R.string.toast_switch_to), split[1]);
						ToastUtil.showToastAndCancel(mContext, toastToText);
					}
				} else {
					ToastUtil.showToastAndCancel(mContext,
							mContext.getString(R.string.toast_subtitle_switch_failed));
				}

				break;
			}
		}
	};

	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 31111 is the what value set by both push callbacks below; posting it here makes the
			// toast run on this handler's thread instead of the push callback's.
			if (msg.what == 31111){
				ToastUtil.showToastAndCancel(mContext,mContext.
						getString(R.string.get_server_success));
			}
		}
	};

	private class guanyingonclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.layout_change_subtitle:
					// In push mode the socket is never used; the command is sent as SUBTITLES
					// under MOVIE_CONTROL, and nothing is shown if the send does not succeed.
					if (AppConfig.IS_GETUI_4G_MODE){//选择使用4g模式传输，走推送
						PushJsonUtil.postOrderJson("https://push.example/TP/Frontend//Weixin/Push",
								"MOVIE_CONTROL",
								"SUBTITLES", new OnPushListener() {
									@Override
									public void SendOk() {
										Message msg = new Message();
										msg.what = 31111;
										mHandler.sendMessage(msg);
									}
								});
					}else {
						String message = socketOperateHolder.changeSubtitle();
						sendMessages(200005,message);
					}
					break;
				case R.id.layout_change_track:
					if (AppConfig.IS_GETUI_4G_MODE){//选择使用4g模式传输，走推送
						PushJsonUtil.postOrderJson("https://push.example/TP/Frontend//Weixin/Push",
								"MOVIE_CONTROL", "SOUNDTRACKS", new OnPushListener() {
									@Override
									public void SendOk() {
										Message msg = new Message();
										msg.what = 31111;
										mHandler.sendMessage(msg);
									}
								});
					}else{
						// The socket path tags track commands with 200006 so the reply reaches the
						// track case of operateMusicControlHandler.
						String message = socketOperateHolder.changeTrack();
						sendMessages(200006,message);
					}
					break;
			}
		}
	}
}
