/*
 * Shows a dialog with four control buttons and sends the chosen command either as an HTTP push
 * request or over a socket thread, chosen on each tap by AppConfig.IS_GETUI_4G_MODE. Constructing
 * the holder opens the dialog at once, and all four buttons share one listener that branches on
 * the view id. Push results come back through mGeTuiHandler as code 31111, and socket replies come
 * through operateMusicControlHandler; both handlers only show a toast.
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

public class DialogServiceHolder {
	private UniversalSocketThread mSocketClient;
	private SocketOperateHolder socketOperateHolder;
	private BaseAlertDialog serverAlertDialog;
	private LinearLayout layout_music_control_clean, layout_music_control_checkout, layout_music_control_tuner,
			layout_music_control_other;
	private Context mContext;

	public DialogServiceHolder(Context context) {
		this.mContext = context;
		socketOperateHolder = new SocketOperateHolder();
		showserverdiaglog();
	}

	/**
	 * The view lookups must come after setContentView. Before it the dialog holds no
	 * music_server_control views, so findViewById returns null and setOnClickListener would throw.
	 */
	private void showserverdiaglog() {
		if (serverAlertDialog == null) {
			serverAlertDialog = new BaseAlertDialog(mContext);
		}
		serverAlertDialog.show();
		serverAlertDialog.setContentView(R.layout.music_server_control);

		layout_music_control_clean = (LinearLayout) serverAlertDialog.findViewById(R.id.layout_music_control_clean);
		layout_music_control_checkout = (LinearLayout) serverAlertDialog.findViewById(R.id.layout_music_control_checkout);
		layout_music_control_tuner = (LinearLayout) serverAlertDialog.findViewById(R.id.layout_music_control_tuner);
		layout_music_control_other = (LinearLayout) serverAlertDialog.findViewById(R.id.layout_music_control_other);

		layout_music_control_clean.setOnClickListener(new serverhonclick());
		layout_music_control_checkout.setOnClickListener(new serverhonclick());
		layout_music_control_tuner.setOnClickListener(new serverhonclick());
		layout_music_control_other.setOnClickListener(new serverhonclick());

	}

	/**
	 * The cases differ only in the push action string and the SocketOperateHolder command. The
	 * mode flag is read on every tap, so a change to it takes effect on the next click.
	 */
	private class serverhonclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_music_control_clean:

				if (AppConfig.IS_GETUI_4G_MODE) {

					// SendOk does not touch the UI itself. It posts 31111 to mGeTuiHandler, so the
					// toast runs on that handler's looper, which is the thread that built this
					// holder, whatever thread the callback arrives on.
					PushJsonUtil.postOrderJson("https://api.example/TP/Frontend//Weixin/Push", "SERVER_CONTROL",
							"CLEAN", new OnPushListener() {

								@Override
								public void SendOk() {
									Message mMessage = new Message();
									mMessage.what = 31111;
									mGeTuiHandler.sendMessage(mMessage);
								}
							});


				} else {

					sendMessages(20000, socketOperateHolder.setControlClean());
				}



				break;
			case R.id.layout_music_control_checkout:


				if (AppConfig.IS_GETUI_4G_MODE) {


					PushJsonUtil.postOrderJson("https://api.example/TP/Frontend//Weixin/Push", "SERVER_CONTROL",
							"PAY", new OnPushListener() {

								@Override
								public void SendOk() {
									Message mMessage = new Message();
									mMessage.what = 31111;
									mGeTuiHandler.sendMessage(mMessage);
								}
							});

				} else {
					sendMessages(20000, socketOperateHolder.setControlCheckout());
				}

				break;
			case R.id.layout_music_control_tuner:


				if (AppConfig.IS_GETUI_4G_MODE) {


					PushJsonUtil.postOrderJson("https://api.example/TP/Frontend//Weixin/Push", "SERVER_CONTROL",
							"TY", new OnPushListener() {

								@Override
								public void SendOk() {
									Message mMessage = new Message();
									mMessage.what = 31111;
									mGeTuiHandler.sendMessage(mMessage);
								}
							});

				} else {
					sendMessages(20000, socketOperateHolder.setControlTuner());
				}
				break;
			case R.id.layout_music_control_other:


				if (AppConfig.IS_GETUI_4G_MODE) {


					PushJsonUtil.postOrderJson("https://api.example/TP/Frontend//Weixin/Push", "SERVER_CONTROL",
							"OTHER", new OnPushListener() {

								@Override
								public void SendOk() {
									Message mMessage = new Message();
									mMessage.what = 31111;
									mGeTuiHandler.sendMessage(mMessage);
								}
							});


				} else {
					sendMessages(20000, socketOperateHolder.setControlOther());
				}
				break;

			}
		}

	}

	/**
	 * Reacts only to code 31111 and ignores any other code.
	 */
	Handler mGeTuiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case 31111:

				ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_success));

				break;

			}
		}

	};


	/**
	 * 点歌控制的Handler
	 */
	private Handler operateMusicControlHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Only what == -20000 is handled. Success means the reply text contains OK anywhere:
			// obj "OK" or "STATUS_OK" gives the success toast, while a null obj becomes the string
			// "null" and gives the failure toast.
			int returnCode = msg.what;
			String result = String.valueOf(msg.obj);
			switch (returnCode) {
			case -20000:

				if (result.contains("OK")) {

					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_success));

				} else {

					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_failed));

				}
				break;

			}
		}
	};



	/**
	 * Each call starts a fresh thread and overwrites mSocketClient. Quick repeated taps therefore
	 * run several sends at once, and each one reports to operateMusicControlHandler.
	 */
	private void sendMessages(int resultCode, String socketMessages) {
		mSocketClient = new UniversalSocketThread(operateMusicControlHandler, resultCode, socketMessages, "", true,
				false);
		mSocketClient.start();
	}

}
