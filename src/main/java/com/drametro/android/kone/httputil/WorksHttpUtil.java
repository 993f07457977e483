/*
 * Posts like, unlike and share-count requests for a work, using the same id and user_id body built
 * by params. Like and unlike report to the caller's Handler. The share request passes an empty
 * response handler, so its result is never looked at.
 */
package com.drametro.android.kone.httputil;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drametro.android.kone.common.value.HandleWhatConfig;
import com.drametro.android.kone.util.HttpGetPostUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 作品动态：点赞、取消点赞、分享计数
 */
public class WorksHttpUtil {

	/** 点赞：what 101，arg1 1 已赞上，2 已赞过（调用方随后取消） */
	public static void addDianzan(final Handler handler, String id, String userId) {
		HttpGetPostUtil.post("http://media-app.example/web.php?r=new/Dianzan",
				params(id, userId), new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						Message msg = Message.obtain();
						msg.what = HandleWhatConfig.ADD_WORK_DIANZAN;
						// A false or missing result becomes 2. A failed request sends no message
						// at all.
						msg.arg1 = response.optBoolean("result") ? 1 : 2;
						handler.sendMessage(msg);
					}
				});
	}

	/** 取消点赞：成功时 what 102 */
	public static void CanselDianzan(final Handler handler, String id, String userId) {
		HttpGetPostUtil.post("http://media-app.example/web.php?r=new/Dianzan_del",
				params(id, userId), new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						// Only a true result is reported; the caller never hears of a failure.
						if (response.optBoolean("result")) {
							handler.sendEmptyMessage(HandleWhatConfig.CANSEL_WORK_DIANZAN);
						}
					}
				});
	}

	/** 分享次数加一，不关心结果 */
	public static void addShareNum(String id) {
		// No user is attached, so the body carries an empty user_id.
		HttpGetPostUtil.post("http://media-app.example/web.php?r=new/Share",
				params(id, ""), new JsonHttpResponseHandler());
	}

	/**
	 * Both values are put as given; nothing is checked for null or empty.
	 */
	private static RequestParams params(String id, String userId) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("user_id", userId);
		return params;
	}
}
