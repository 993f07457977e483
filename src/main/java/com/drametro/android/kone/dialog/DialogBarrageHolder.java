/*
 * Opens a barrage dialog as soon as it is built. Each send writes the box command prefix, "0113#"
 * and the typed text through UniversalSocketThread. The dialog stays open, and the input is
 * cleared after a reply containing OK.
 */
package com.drametro.android.kone.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.drametro.android.kone.R;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.socket.UniversalSocketThread;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.view.BaseAlertDialog;

/**
 * 播控界面的发弹幕窗口：输入的文字以 "0113#文字" 指令发到电视屏幕上，窗口保持打开。
 */
public class DialogBarrageHolder {
	private Context mContext;
	private BaseAlertDialog mBarrageAlertDialog;
	private EditText barrage_edit_text;

	public DialogBarrageHolder(Context context) {
		mContext = context;
		showBarrageDialog();
	}

	private void showBarrageDialog() {
		mBarrageAlertDialog = new BaseAlertDialog(mContext);
		// 设置 EditText 后才能弹出软键盘
		mBarrageAlertDialog.setView(new EditText(mContext));
		mBarrageAlertDialog.show();
		mBarrageAlertDialog.setContentView(R.layout.dialog_barrage_holder);
		barrage_edit_text = (EditText) mBarrageAlertDialog.findViewById(R.id.barrage_edit_text);
		mBarrageAlertDialog.findViewById(R.id.tv_send_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = barrage_edit_text.getText().toString();
				// Only a fully empty field is refused; text made only of spaces is sent.
				if ("".equals(text)) {
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.barrage_edit_text));
				} else {
					// For a prefix P and the text hi, the command sent is "P0113#hi". Request code
					// 10405 is answered on mHandler as -10405.
					new UniversalSocketThread(mHandler, 10405, AppConfig.MD5 + "0113#" + text, "", true, false).start();
				}
			}
		});
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages with any other code are ignored.
			if (msg.what == -10405) {
				// String.valueOf turns a null reply into "null", which fails the OK test and shows
				// the failure toast.
				if (String.valueOf(msg.obj).contains("OK")) {
					// Clearing the field after a successful send readies the open dialog for the
					// next message.
					barrage_edit_text.setText("");
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_success));
				} else {
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_failed));
				}
			}
		}
	};
}
