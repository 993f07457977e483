/*
 * Posts the two account calls, binding a MiniK box by MAC and binding a phone or WeChat account.
 * Both report to the caller's Handler through send. The MiniK call reports both success and
 * failure. The phone call reports only success.
 */
package com.drametro.android.kone.httputil;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.util.HttpGetPostUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 用户相关接口：MiniK 绑定、绑定手机/微信
 */
public class UserHttpUtil {

	/**
	 * 把当前用户绑定到扫到的 MiniK（按 MAC）。结果 what 1601，arg1 1 成功、2 失败。
	 */
	public static void BindMiniK(final Handler handler, Context context, String mac) {
		// The user id is read from preferences when the call is made.
		RequestParams params = new RequestParams();
		params.put("mac", mac);
		params.put("user_id", AboutPreferences.getPreference("user_id"));
		HttpGetPostUtil.post("http://api.example/web.php?r=expand/minik_bind", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						// Any response that is not result true counts as a failure, including one
						// where result is missing.
						send(handler, 1601, response.optBoolean("result") ? 1 : 2);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						// Both failure overloads send the same failure code. One gets a JSON error
						// body and the other a plain text body.
						send(handler, 1601, 2);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						send(handler, 1601, 2);
					}
				});
	}

	/**
	 * 绑定手机（type "1"，value 为手机号）或微信（type "2"，value 为 unionid）。成功时 what 1501。
	 */
	public static void setBindPhone(final Handler handler, String userId, String type, String value) {
		RequestParams params = new RequestParams();
		params.put("user_id", userId);
		params.put("type", type);
		params.put("value", value);
		HttpGetPostUtil.post("http://api.example/web.php?r=expand/bind_phone", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						// A false result and any failure send nothing, so callers must not wait
						// for a failure message.
						if (response.optBoolean("result")) {
							send(handler, 1501, 1);
						}
					}
				});
	}

	/**
	 * Message.obtain reuses a pooled message. The handler must not be null.
	 */
	private static void send(Handler handler, int what, int arg1) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.arg1 = arg1;
		handler.sendMessage(msg);
	}
}
