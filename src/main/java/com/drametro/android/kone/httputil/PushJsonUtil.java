/*
 * Builds push commands as JSON bodies and posts them to the push server, which routes them by the
 * MAC inside each body. Every public method starts from newParams, which adds the MAC and the
 * command type, then adds its own fields and goes through post. A send is reported to the listener
 * only when the server answers with status true. Failures are logged and nothing else.
 */
package com.drametro.android.kone.httputil;

import android.os.Looper;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drametro.android.kone.Listener.OnPushListener;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.log.Logger;
import com.drametro.android.kone.model.music.SongEntity;
import com.drametro.android.kone.util.HttpGetPostUtil;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 4G 模式下的推送指令：以 JSON 发给推送服务器，由它转给与本机绑定的机顶盒（按 MAC 区分）。
 * 机顶盒的回应经由推送通道回到 KoneApplication.PushMessageHandler。
 */
public class PushJsonUtil {

	/** 当前绑定的机顶盒 MAC，推送通道以它登录 */
	public static String getMac() {
		return AppConfig.BOX_MAC_VALUE;
	}

	/** 点歌、控制等指令：type 为指令名，info 为其参数 */
	public static void postOrderJson(String url, String type, String info,
			OnPushListener listener) {
		// A null info is sent as an empty string, so the key is always in the body.
		RequestParams params = newParams(type);
		params.put("info", info == null ? "" : info);
		post(url, params, listener);
	}

	/** 扫码登录：把当前登录用户推给机顶盒 */
	public static void postLoginJsonString(String url, String type,
			OnPushListener listener) {
		RequestParams params = newParams(type);
		// The user fields are read from preferences at call time, so they follow whoever is logged
		// in at that moment.
		params.put("user_id", AboutPreferences.getPreference("user_id"));
		params.put("user_name", AboutPreferences.getPreference("user_name"));
		params.put("user_avatar", AboutPreferences.getPreference("user_avatar"));
		params.put("access_token",
				AboutPreferences.getPreference("user_access_token"));
		post(url, params, listener);
	}

	/** 点对点请求（已点列表、录音列表），结果由 socket 的 new_msg 返回 */
	public static void postYiDianJson(String url, String type,
			OnPushListener listener) {
		post(url, newParams(type), listener);
	}

	/** 上传一首录音 */
	public static void postLuyinJson(String url, String type,
			SongEntity entity, OnPushListener listener) {
		RequestParams params = newParams(type);
		// The entity must not be null; its song id, name and record id become top-level keys.
		params.put("song_id", entity.getSONGID());
		params.put("song_name", entity.getSONG());
		params.put("record_id", entity.getRecord_id());
		post(url, params, listener);
	}

	/** 照片 MV：描述、歌曲和已上传的图片地址 */
	public static void postMVJsonString(String url, String description,
			String songId, List<String> urls, OnPushListener listener) {
		RequestParams params = newParams("SEND_MV");
		params.put("description", description);
		params.put("song_id", songId);
		// Wrapping the list in a JSONArray makes it a nested array in the JSON body.
		params.put("photos", new JSONArray(urls));
		post(url, params, listener);
	}

	/**
	 * The JSON streamer sends the parameters as a JSON object, not as a form. The MAC is read on
	 * every call, so a new binding applies straight away.
	 */
	private static RequestParams newParams(String type) {
		RequestParams params = new RequestParams();
		params.setUseJsonStreamer(true);
		params.put("mac", getMac());
		params.put("type", type);
		return params;
	}

	/** 服务器返回 status 为 true 时视为已送达 */
	private static void post(String url, RequestParams params,
			final OnPushListener listener) {
		// The call returns at once, and the handler runs when the response arrives.
		HttpGetPostUtil.post(url, params, new JsonHttpResponseHandler() {
			{
				// 无 Looper 的线程（如 socket.io 回调）上，回调在请求线程中执行
				setUsePoolThread(Looper.myLooper() == null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// A missing or non-boolean status counts as false, so the listener is not called;
				// a null listener is allowed.
				if (response.optBoolean("status") && listener != null) {
					listener.SendOk();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// Neither failure path calls the listener, so callers get no failure signal.
				Logger.e("PushJsonUtil", "推送失败 " + statusCode);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Logger.e("PushJsonUtil", "推送失败 " + statusCode);
			}
		});
	}
}
