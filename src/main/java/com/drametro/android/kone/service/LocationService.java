/*
 * Fetches KTV deals for the saved city when started with update 8212 and keeps them in the shared
 * list Constant.KTVListEntities. The request runs asynchronously. Its onSuccess handler fills the
 * list and then broadcasts com.drametro.kone.poi_update, so receivers should read the list only
 * after that broadcast.
 */
package com.drametro.android.kone.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drametro.android.kone.common.Constant;
import com.drametro.android.kone.model.kspace.KTVInfoEntity;
import com.drametro.android.kone.util.HttpGetPostUtil;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 附近 KTV：update 8212 时按所选城市向团购接口取 KTV 团购，放入 Constant.KTVListEntities，
 * 再发广播 com.drametro.kone.poi_update。
 */
public class LocationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or any other update value leaves the list unchanged; that includes the
		// default 0.
		if (intent != null && intent.getIntExtra("update", 0) == 8212) {
			loadKTVDeals(getSharedPreferences("kone_config", Context.MODE_PRIVATE)
					.getString("l_city", ""));
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void loadKTVDeals(String city) {
		RequestParams params = new RequestParams();
		params.put("city", city);
		params.put("category", "KTV");
		HttpGetPostUtil.get("http://dianping-api.example/v1/deal/find_deals", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						JSONArray deals = response.optJSONArray("deals");
						if ("OK".equals(response.optString("status")) && deals != null) {
							List<KTVInfoEntity> list = new Gson().fromJson(deals.toString(),
									new TypeToken<List<KTVInfoEntity>>() {
									}.getType());
							// Cleared and refilled in place, so holders of the list object see the
							// new contents. A reply without status OK keeps the old entries, yet
							// the broadcast below still goes out.
							Constant.KTVListEntities.clear();
							Constant.KTVListEntities.addAll(list);
						}
						sendBroadcast(new Intent("com.drametro.kone.poi_update"));
					}
				});
	}
}
