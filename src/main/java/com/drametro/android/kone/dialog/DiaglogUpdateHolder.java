/*
 * Shows an update prompt as soon as it is built, with the version name and the change text. Both
 * buttons share one listener: the confirm button starts UpdateVersionService with the APK URL, and
 * both buttons then close the dialog.
 */
package com.drametro.android.kone.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.service.UpdateVersionService;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.view.BaseAlertDialog;

/**
 * 新版本提示框：构造即显示新版本号和更新内容，确定后下载新版本
 */
public class DiaglogUpdateHolder {

	private Context mContext;
	private BaseAlertDialog updateDialog;
	private String mApkUrl;

	public DiaglogUpdateHolder(Context mContext, String versionName, String content, String apkUrl) {
		this.mContext = mContext;
		this.mApkUrl = apkUrl;
		showupdatediaglog(versionName, content);
	}

	private void showupdatediaglog(String versionName, String content) {
		// Kept from an earlier call if one exists, so a second show reuses the same dialog.
		if (updateDialog == null) {
			updateDialog = new BaseAlertDialog(mContext);
		}
		updateDialog.show();
		updateDialog.setContentView(R.layout.diaglog_update);

		TextView tv_update_version = (TextView) updateDialog.findViewById(R.id.tv_update_version);
		// The version name fills the placeholder in the user_update_title string.
		tv_update_version.setText(mContext.getString(R.string.user_update_title, versionName));
		TextView tv_update_content = (TextView) updateDialog.findViewById(R.id.tv_update_content);
		tv_update_content.setText(content);

		// Cancel falls to the default case, so it only closes the dialog.
		updateDialog.findViewById(R.id.tvbtn_update_cancel).setOnClickListener(new Myonclick());
		updateDialog.findViewById(R.id.tvbtn_update_determine).setOnClickListener(new Myonclick());
	}

	private class Myonclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvbtn_update_determine:
				// 下载新版本
				Intent intentUp = new Intent(mContext, UpdateVersionService.class);
				// The download URL is passed under the extra key "apkUrl".
				intentUp.putExtra("apkUrl", mApkUrl);
				mContext.startService(intentUp);
				ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.app_client_downloading));
				break;
			default:
				break;
			}
			// Closing here covers both buttons; the check skips a dialog that is no longer
			// showing.
			if (updateDialog != null && updateDialog.isShowing()) {
				updateDialog.dismiss();
			}
		}
	}
}
