/*
 * Lists the user's devices. onCreate binds the adapter to mEquipmentList and calls the static
 * Getdevice. Getdevice posts the stored access token and, on result true, sends the whole JSON
 * response to mHandle as code 2101. The handler rebuilds mEquipmentList in place from the nested
 * data array and refreshes the adapter, while code 2102 repeats the request. The adapter is given
 * the same handler.
 */
package com.drametro.android.kone.nouse.activity.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.music.CloudDownloadAdapter;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.model.user.EquipmentEntity;
import com.drametro.android.kone.util.HttpGetPostUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudDownloadActivity extends Activity {

	private LinearLayout layout_cloud_download_title_back;//返回箭头按钮

	private ListView lst_cloud_download;//设备列表界面

	private Context mContext;//上下文

	private CloudDownloadAdapter mCloudDownloadAdapter;//云下载adapter

	private List<EquipmentEntity> mEquipmentList = new ArrayList<>();//设备


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_download);
		mContext = this;
		SaveInfoHolder.getSaveInfo(savedInstanceState);

		layout_cloud_download_title_back = (LinearLayout) findViewById(R.id.layout_cloud_download_title_back);
		layout_cloud_download_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lst_cloud_download = (ListView) findViewById(R.id.lst_cloud_download);
		// The adapter receives the handler, the context and the activity, along with the same list
		// instance that mHandle later refills.
		mCloudDownloadAdapter = new CloudDownloadAdapter(mHandle,mContext, CloudDownloadActivity.this, mEquipmentList);
		lst_cloud_download.setAdapter(mCloudDownloadAdapter);

		Getdevice(mHandle);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}
	
	/**
	 * The list and adapter are changed only in this handler, not in the HTTP callback.
	 */
	Handler mHandle = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case 2101:
					JSONObject jsonobj = (JSONObject)msg.obj;
					try {
						// The device array sits under data.data in the response; if either level
						// is missing, the exception leaves the list as it was.
						JSONArray array = jsonobj.getJSONObject("data").getJSONArray("data");
						// Cleared in place rather than replaced, keeping the instance the adapter
						// was built with; an empty array leaves the list empty.
						mEquipmentList.clear();
						// Each entry needs all four string fields. If one is missing, the
						// exception stops the loop, and the entries already added are not pushed
						// to the adapter.
						for(int i = 0;i<array.length();i++){
							String id = array.getJSONObject(i).getString("id");
							String mac = array.getJSONObject(i).getString("mac");
							String username = array.getJSONObject(i).getString("username");
							String expire_time = array.getJSONObject(i).getString("expire_time");
							EquipmentEntity equipment = new EquipmentEntity(id,mac, username, expire_time);
							mEquipmentList.add(equipment);
						}
						mCloudDownloadAdapter.updateListView(mEquipmentList);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 2102:
					// 2102 only fetches again; the reply then arrives as 2101.
					Getdevice(mHandle);
					break;
			}
		}
	};


	//获取设备列表接口
	public static void Getdevice(final Handler handler){
		// Static, so any holder of a handler can request the list; it uses only the stored token
		// and the handler passed in.
		String user_acess_token = AboutPreferences.getPreference("user_access_token");

		RequestParams param = new RequestParams();
		param.put("token", user_acess_token);
		HttpGetPostUtil.post("https://api.example/web.php?r=expand/device", param,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// A false result or a failed request sends no message, so the current list
					// stays shown.
					boolean result = response.getBoolean("result");
					if(result){
						Message message = new Message();
						message.obj = response;
						message.what = 2101;
						// The full response is sent, and the handler extracts the nested array
						// itself.
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

}
