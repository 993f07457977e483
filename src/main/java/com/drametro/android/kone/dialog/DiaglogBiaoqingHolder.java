/*
 * Builds and shows a full-width dialog of eight tappable tiles as soon as the holder is
 * constructed, and turns each tap into a remote command. Every tile shares one click dispatcher
 * that switches on the view id. When AppConfig.IS_GETUI_4G_MODE is set, the command goes out as an
 * HTTP push post with a fixed short code, and success is reported through mGeTuiHandler. Otherwise
 * a new UniversalSocketThread carries the JSON built by SocketOperateHolder, and its reply comes
 * back through mHandler. Both handlers only show toasts, so the caller gets no result back.
 */
package com.drametro.android.kone.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.drametro.android.kone.Listener.OnPushListener;
import com.drametro.android.kone.R;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.holder.SocketOperateHolder;
import com.drametro.android.kone.httputil.PushJsonUtil;
import com.drametro.android.kone.socket.UniversalSocketThread;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.view.BaseAlertDialog;

public class DiaglogBiaoqingHolder {

	private Context mContext;
	private Activity mActivity;
	private BaseAlertDialog mBiaoqingAlertDialog;
	private LinearLayout layout_guzhang, layout_huanhu, layout_daocai,
			layout_koushao, layout_dianzan, layout_leiren, layout_shengri,
			layout_yue;
	private SocketOperateHolder socketOperateHolder;

	/**
	 * Constructing the holder displays the dialog at once, because showBiaoqingdiaglog runs here.
	 * The context must be an Activity, or the cast below throws ClassCastException.
	 */
	public DiaglogBiaoqingHolder(Context context) {
		this.mContext = context;
		mActivity = (Activity) mContext;
		socketOperateHolder = new SocketOperateHolder();
		showBiaoqingdiaglog();
	}

	private void showBiaoqingdiaglog() {
		// The null guard builds the dialog only once, but this method is only reached from the
		// constructor, so each holder creates exactly one dialog.
		if (mBiaoqingAlertDialog == null) {
			mBiaoqingAlertDialog = new BaseAlertDialog(mContext);
		}

		// The dialog is shown before its window attributes and content are changed. Its own
		// content is installed during show(), so the setContentView below replaces it, and the
		// findViewById lookups then find the tile views.
		mBiaoqingAlertDialog.show();

		Display display = mActivity.getWindowManager().getDefaultDisplay(); // 得到屏幕的宽度
		android.view.WindowManager.LayoutParams lp = mBiaoqingAlertDialog
				.getWindow().getAttributes(); // 得到这个dialog界面的参数对象
		// Setting the width to the display width stretches the dialog across the whole screen
		// width.
		lp.width = display.getWidth(); // 更改宽度
		mBiaoqingAlertDialog.getWindow().setAttributes(lp); // 设置生效

		mBiaoqingAlertDialog.getWindow().setContentView(
				R.layout.dialog_biaoqing_holder);
		layout_guzhang = (LinearLayout) mBiaoqingAlertDialog
				.findViewById(R.id.layout_guzhang);
		layout_huanhu = (LinearLayout) mBiaoqingAlertDialog
				.findViewById(R.id.layout_huanhu);
		layout_daocai = (LinearLayout) mBiaoqingAlertDialog
				.findViewById(R.id.layout_daocai);
		layout_koushao = (LinearLayout) mBiaoqingAlertDialog
				.findViewById(R.id.layout_koushao);
		layout_dianzan = (LinearLayout) mBiaoqingAlertDialog
				.findViewById(R.id.layout_dianzan);
		layout_leiren = (LinearLayout) mBiaoqingAlertDialog
				.findViewById(R.id.layout_leiren);
		layout_shengri = (LinearLayout) mBiaoqingAlertDialog
				.findViewById(R.id.layout_shengri);
		layout_yue = (LinearLayout) mBiaoqingAlertDialog
				.findViewById(R.id.layout_yue);

		// Every tile gets its own Myonclick instance, but they behave the same way because onClick
		// decides by view id.
		layout_guzhang.setOnClickListener(new Myonclick());
		layout_huanhu.setOnClickListener(new Myonclick());
		layout_daocai.setOnClickListener(new Myonclick());
		layout_koushao.setOnClickListener(new Myonclick());
		layout_dianzan.setOnClickListener(new Myonclick());
		layout_leiren.setOnClickListener(new Myonclick());
		layout_shengri.setOnClickListener(new Myonclick());
		layout_yue.setOnClickListener(new Myonclick());
	}

	private class Myonclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Each case follows the same pattern: a push post with a case-specific code when the
			// flag is set, else a socket send of type 20000 with the matching SocketOperateHolder
			// JSON.
			switch (v.getId()) {
			case R.id.layout_huanhu:
				if (AppConfig.IS_GETUI_4G_MODE) {
					// A successful post does not touch the UI directly. It queues message 31111 on
					// mGeTuiHandler, which shows the success toast on the thread that built this
					// holder. No failure path is reported here.
					PushJsonUtil.postOrderJson("http://push-server.example/TP/Frontend//Weixin/Push",
							"FACE_CONTROL", "HH", new OnPushListener() {
								@Override
								public void SendOk() {
									Message msg = new Message();
									msg.what = 31111;
									mGeTuiHandler.sendMessage(msg);
								}
							});
				} else {
					// The socket path uses type 20000 for every tile, so replies from all tiles
					// look the same to mHandler.
					sendMessages(20000, socketOperateHolder.Huanhu());
				}
				break;
			case R.id.layout_guzhang:
				if (AppConfig.IS_GETUI_4G_MODE) {
					PushJsonUtil.postOrderJson("http://push-server.example/TP/Frontend//Weixin/Push",
							"FACE_CONTROL", "GZ", new OnPushListener() {
								@Override
								public void SendOk() {
									Message msg = new Message();
									msg.what = 31111;
									mGeTuiHandler.sendMessage(msg);
								}
							});
				} else {
					sendMessages(20000, socketOperateHolder.Guzhang());
				}
				break;
			case R.id.layout_daocai:
				if (AppConfig.IS_GETUI_4G_MODE) {
					PushJsonUtil
							.postOrderJson("http://push-server.example/TP/Frontend//Weixin/Push",
									"FACE_CONTROL", "DC",
									new OnPushListener() {
										@Override
										public void SendOk() {
											Message msg = new Message();
											msg.what = 31111;
											mGeTuiHandler.sendMessage(msg);
										}
									});
				} else {
					sendMessages(20000, socketOperateHolder.Daocai());
				}
				break;
			case R.id.layout_koushao:
				if (AppConfig.IS_GETUI_4G_MODE) {
					PushJsonUtil
							.postOrderJson("http://push-server.example/TP/Frontend//Weixin/Push",
									"FACE_CONTROL", "KS",
									new OnPushListener() {
										@Override
										public void SendOk() {
											Message msg = new Message();
											msg.what = 31111;
											mGeTuiHandler.sendMessage(msg);
										}
									});
				} else {
					sendMessages(20000, socketOperateHolder.Koushao());
				}
				break;
			case R.id.layout_dianzan:
				if (AppConfig.IS_GETUI_4G_MODE) {
					PushJsonUtil
							.postOrderJson("http://push-server.example/TP/Frontend//Weixin/Push",
									"FACE_CONTROL", "DZ",
									new OnPushListener() {
										@Override
										public void SendOk() {
											Message msg = new Message();
											msg.what = 31111;
											mGeTuiHandler.sendMessage(msg);
										}
									});
				} else {
					sendMessages(20000, socketOperateHolder.Dianzan());
				}
				break;
			case R.id.layout_leiren:
				if (AppConfig.IS_GETUI_4G_MODE) {
					PushJsonUtil
							.postOrderJson("http://push-server.example/TP/Frontend//Weixin/Push",
									"FACE_CONTROL", "TLRL",
									new OnPushListener() {
										@Override
										public void SendOk() {
											Message msg = new Message();
											msg.what = 31111;
											mGeTuiHandler.sendMessage(msg);
										}
									});
				} else {
					sendMessages(20000, socketOperateHolder.Taileirenliao());
				}
				break;
			case R.id.layout_shengri:
				if (AppConfig.IS_GETUI_4G_MODE) {
					PushJsonUtil
							.postOrderJson("http://push-server.example/TP/Frontend//Weixin/Push",
									"FACE_CONTROL", "SRKL",
									new OnPushListener() {
										@Override
										public void SendOk() {
											Message msg = new Message();
											msg.what = 31111;
											mGeTuiHandler.sendMessage(msg);
										}
									});
				} else {
					sendMessages(20000, socketOperateHolder.Shengrikuaile());
				}
				break;
			case R.id.layout_yue:
				if (AppConfig.IS_GETUI_4G_MODE) {
					PushJsonUtil
							.postOrderJson("http://push-server.example/TP/Frontend//Weixin/Push",
									"FACE_CONTROL", "YYY",
									new OnPushListener() {
										@Override
										public void SendOk() {
											Message msg = new Message();
											msg.what = 31111;
											mGeTuiHandler.sendMessage(msg);
										}
									});
				} else {
					sendMessages(20000, socketOperateHolder.Yoyoyo());
				}
				break;
			// Taps on any view other than the eight tiles are ignored.
			default:
				break;
			}
		}

	}

	/**
	 * Holds only the most recently started socket thread; each send overwrites the reference
	 * without stopping the earlier thread.
	 */
	private UniversalSocketThread mSocketClient;

	/**
	 * This handler has no explicit Looper, so it binds to the Looper of the thread constructing
	 * the holder. Messages with a null obj are ignored entirely. For what -20000, a reply string
	 * containing "OK" (for example "STATUS OK") shows the success toast, and anything else shows
	 * the failure toast. Every other what value is dropped.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				String tempStatus = msg.obj.toString();
				switch (msg.what) {
				case -20000:
					if (tempStatus.contains("OK")) {
						ToastUtil.showToastAndCancel(
								mContext,
								mContext.getString(R.string.get_server_success));
					} else {
						ToastUtil.showToastAndCancel(
								mContext,
								mContext.getString(R.string.get_server_failed));
					}
					break;

				default:
					break;
				}
			}
		}
	};

	/**
	 * Each call starts a fresh thread, so rapid taps run several sends at the same time. All of
	 * them report to mHandler.
	 */
	private void sendMessages(int type, String json) {
		mSocketClient = new UniversalSocketThread(mHandler, type, json, "",
				true, false);
		mSocketClient.start();
	}

	/**
	 * Reacts only to what 31111, which the push callbacks post, and shows the success toast; other
	 * messages fall through after the superclass handling.
	 */
	Handler mGeTuiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 31111) {
				ToastUtil.showToastAndCancel(mContext,
						mContext.getString(R.string.get_server_success));
			}
		}
	};

}
