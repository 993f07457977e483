/*
 * Fetches the follow list or the fan list of a user with a GET request. The shared getList parses
 * the "data" array into FansEntity objects with Gson. It sends them to the caller's handler under
 * the what value the public method passes in.
 */
package com.drametro.android.kone.httputil;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drametro.android.kone.common.value.HandleWhatConfig;
import com.drametro.android.kone.model.kfriend.FansEntity;
import com.drametro.android.kone.util.HttpGetPostUtil;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人中心：关注列表（what 151）与粉丝列表（what 152），obj 为 List&lt;FansEntity&gt;
 */
public class UserCenterHttpUtil {

	public static void geFollowList(Handler handler, String userId) {
		getList("http://media-app.example/web.php?r=new/Follow", handler, userId, HandleWhatConfig.GET_THIS_USRE_FOLLOW_WHO_LIST);
	}

	public static void geFansList(Handler handler, String userId) {
		getList("http://media-app.example/web.php?r=new/Fans", handler, userId, HandleWhatConfig.GET_THIS_USRE_WHO_FANS_LIST);
	}

	/**
	 * The handler must not be null, because it is used in the response callback.
	 */
	private static void getList(String url, final Handler handler, String userId, final int what) {
		RequestParams params = new RequestParams();
		params.put("user_id", userId);
		HttpGetPostUtil.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				JSONArray data = response.optJSONArray("data");
				// When result is false or data is missing, nothing is sent, so the caller waits
				// with no reply. An empty array still sends an empty list.
				if (response.optBoolean("result") && data != null) {
					// The anonymous TypeToken keeps the generic element type, so Gson builds
					// FansEntity objects rather than maps.
					List<FansEntity> list = new Gson().fromJson(data.toString(),
							new TypeToken<List<FansEntity>>() {
							}.getType());
					Message msg = Message.obtain();
					msg.what = what;
					msg.obj = list;
					handler.sendMessage(msg);
				}
			}
		});
	}
}
