/*
 * Asks an update server whether a newer build exists, passing the current version name as a query
 * parameter. If one exists, it opens DiaglogUpdateHolder with the notes, version and download
 * link. isAuto, set on each checkNewVersion call, keeps automatic checks silent unless an update
 * exists, while manual checks get progress, no-update and error toasts. One response handler is
 * reused and reads isAuto when the reply arrives, so a later call changes how a pending reply is
 * reported.
 */
package com.drametro.android.kone.holder;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.drametro.android.kone.R;
import com.drametro.android.kone.dialog.DiaglogUpdateHolder;
import com.drametro.android.kone.util.HttpGetPostUtil;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.util.ToolUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class UpdateAppHolder {
	private Context mContext;
	private CheckVersionJsonBackHandler mCheckVersionJsonBackHandler;
	private boolean isAuto = true;
	private String updateContent;
	private String newVersionName;
	private String apkUrl = "";

	public UpdateAppHolder(Context context) {
		this.mContext = context;
		mCheckVersionJsonBackHandler = new CheckVersionJsonBackHandler();
	}

	/**
	 * 核对是否有新版本
	 * 
	 */
	public void checkNewVersion(boolean isauto) {
		isAuto = isauto;
		if (!isAuto) {
			ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.app_client_update_checking));
		}
		String url = "http://update.example/web.php?r=new/Edition&application=Android&version="
				+ ToolUtil.GetVersionName(mContext);
		HttpGetPostUtil.get(url, mCheckVersionJsonBackHandler);
	}

	private class CheckVersionJsonBackHandler extends JsonHttpResponseHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			try {
				// A true result means an update exists; data must then hold content, version and
				// attach, or getString throws and control goes to the catch.
				if (response.getBoolean("result")) {// 有新版本
					JSONObject data = response.getJSONObject("data");
					updateContent = data.getString("content");
					newVersionName = data.getString("version");
					apkUrl = data.getString("attach");
					new DiaglogUpdateHolder(mContext, newVersionName, updateContent, apkUrl);
				} else {
					if (!isAuto)
						ToastUtil.showToastAndCancel(mContext, mContext
								.getString(R.string.app_client_update_noversion_message));
				}
			} catch (Exception e) {
				// Parse failures, including missing keys, are shown to manual checks as no new
				// version rather than as an error.
				e.printStackTrace();
				if (!isAuto)
					ToastUtil.showToastAndCancel(mContext, mContext
							.getString(R.string.app_client_update_noversion_message));
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
			// Network or HTTP failures give an error toast only on manual checks.
			if (!isAuto)
				ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.app_client_update_newversion_error));
		}
	}
}
