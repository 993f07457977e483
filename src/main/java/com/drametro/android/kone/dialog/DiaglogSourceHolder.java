/*
 * Shows a dialog of three source buttons and sends the source-switch command for the one pressed.
 * The flow matches the sound dialog: MyOnclick picks a command by view id. In push mode it calls
 * PushJsonUtil.postOrderJson with SOUND_CONTROL and a source value, and SendOk posts 31111 to
 * mGeTuiHandler. Otherwise sendMessages sends the SocketOperateHolder string on a new
 * UniversalSocketThread, and operateMusicControlHandler turns the reply into a toast.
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
 * 切换源的对话框
 * 
 */
public class DiaglogSourceHolder {
	private BaseAlertDialog mSourceAlertDialog;
	private LinearLayout layout_btn_vod;
	private LinearLayout layout_btn_dvd;
	private LinearLayout layout_btn_guangqian;
	private SocketOperateHolder socketOperateHolder;// 遥控器命令的管理类
	// 遥控服务器通信
    private UniversalSocketThread mSocketClient;
    private Context mContext;
    
	/**
	 * Bound to the constructing thread's Looper; it turns a push callback, which may arrive on
	 * another thread, into a success toast there.
	 */
	Handler mGeTuiHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what==31111) {
				ToastUtil.showToastAndCancel(mContext,
						mContext.getString(R.string.get_server_success));
			}
		};
	};
    
	/**
	 * The dialog is shown from inside the constructor, so creating the holder is all a caller
	 * does.
	 */
	public DiaglogSourceHolder(Context mContext) {
		super();
		socketOperateHolder = new SocketOperateHolder();
		this.mContext = mContext;
		this.showSourcediaglog();
	}

	private void showSourcediaglog() {
		if (mSourceAlertDialog == null) {
			mSourceAlertDialog = new BaseAlertDialog(mContext);
		}
		mSourceAlertDialog.show();
		// Views can only be found after this layout is set; the three lookups below depend on it.
		mSourceAlertDialog.setContentView(R.layout.diaglog_source);
		layout_btn_vod = (LinearLayout) mSourceAlertDialog
				.findViewById(R.id.layout_btn_vod);
		layout_btn_dvd = (LinearLayout) mSourceAlertDialog
				.findViewById(R.id.layout_btn_dvd);
		layout_btn_guangqian = (LinearLayout) mSourceAlertDialog
				.findViewById(R.id.layout_btn_guangqian);
		// 设置点击的监听事件
		layout_btn_vod.setOnClickListener(new MyOnclick());
		// Each button gets its own stateless MyOnclick; the switch on view id decides the command.
		layout_btn_dvd.setOnClickListener(new MyOnclick());
		layout_btn_guangqian.setOnClickListener(new MyOnclick());
	}
	/**
	 * socket 返回信息
	 */
	private Handler operateMusicControlHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			// A null obj becomes "null", which has no "OK" in it, so a missing reply shows the
			// failure toast.
			String result = String.valueOf(msg.obj);
			if (what == -20000) {// 返回数据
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
	 * 发送socket数据处理
	 */
	private void sendMessages(int startScreen, String content) {
		// A fresh thread per click; the earlier reference in mSocketClient is simply replaced.
		mSocketClient = new UniversalSocketThread(operateMusicControlHandler,
				startScreen, content, "", true, false);
		mSocketClient.start();
	}
	/**
	 * 切换源的监听事件
	 * */
	private class MyOnclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A view whose id matches none of the three cases sends nothing.
			switch (v.getId()) {
			case R.id.layout_btn_vod:
				if (AppConfig.IS_GETUI_4G_MODE) {
					// The push value here is SOUND_DVD, while the socket branch below uses
					// setControlDVD.
					PushJsonUtil.postOrderJson("https://push.example/TP/Frontend//Weixin/Push", "SOUND_CONTROL", "SOUND_DVD",new OnPushListener() {
						
						@Override
						public void SendOk() {
							Message msg=new Message();
							msg.what=31111;
							mGeTuiHandler.sendMessage(msg);
						}
					});
				} else {
					sendMessages(20000,
							socketOperateHolder.setControlDVD());// DVD控制命令
				}
				
				break;
			case R.id.layout_btn_dvd:
				if (AppConfig.IS_GETUI_4G_MODE) {
					// In this case the push value is SOUND_VOD and the socket branch uses
					// setControlVOD.
					PushJsonUtil.postOrderJson("https://push.example/TP/Frontend//Weixin/Push", "SOUND_CONTROL", "SOUND_VOD",new OnPushListener() {
						
						@Override
						public void SendOk() {
							Message msg=new Message();
							msg.what=31111;
							mGeTuiHandler.sendMessage(msg);
						}
					});
				} else {
					sendMessages(20000,
							socketOperateHolder.setControlVOD());// 点歌控制命令
				}
				
				break;
			case R.id.layout_btn_guangqian:
				if (AppConfig.IS_GETUI_4G_MODE) {
					// The last source case sends SOUND_GX in push mode and the setControlGuangqian
					// string over the socket.
					PushJsonUtil.postOrderJson("https://push.example/TP/Frontend//Weixin/Push", "SOUND_CONTROL", "SOUND_GX",new OnPushListener() {
						
						@Override
						public void SendOk() {
							Message msg=new Message();
							msg.what=31111;
							mGeTuiHandler.sendMessage(msg);
						}
					});
				} else {
					sendMessages(20000,
							socketOperateHolder.setControlGuangqian());// 光纤控制命令
				}
				
				break;
			}
		}
	}
}
