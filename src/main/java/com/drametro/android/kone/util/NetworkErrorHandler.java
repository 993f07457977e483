/*
 * Provides a reusable JSON handler whose two failure callbacks both show the same network-error
 * toast. Subclasses add onSuccess. The stored Context is used to look up the string and to show
 * the toast.
 */
package com.drametro.android.kone.util;

import android.content.Context;

import com.drametro.android.kone.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * JSON 接口的回调：请求失败时提示网络错误（各页面共用，成功时的处理由页面写）
 */
public class NetworkErrorHandler extends JsonHttpResponseHandler {
	private Context mContext;

	public NetworkErrorHandler(Context context) {
		mContext = context;
	}

	/**
	 * This overload runs when the failure response parsed as JSON. The next one runs when the body
	 * was a raw string, so both paths give the same toast.
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
	}
}
