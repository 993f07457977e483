/*
 * Shows the current user's blacklist and lets entries be removed. On create, the adapter is set
 * with an empty list, then getLaHei fetches entries for the stored user id and replaces the
 * adapter's data. A delete from a row calls deleteLahei with the entry id. When the server answers
 * result true, the whole list is fetched again rather than the row being removed locally. Nothing
 * is requested if no user is stored.
 */
package com.drametro.android.kone.nouse.activity.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drametro.android.kone.R;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.model.user.BlackEntity;
import com.drametro.android.kone.model.user.UserEntity;
import com.drametro.android.kone.nouse.adapter.user.UserBlackdapter;
import com.drametro.android.kone.util.HttpGetPostUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlacklistActivity extends Activity {

	private LinearLayout layout_lahei_mingdan;//返回箭头按钮

	private ListView lst_black_list;//黑名单listview

	private Context mContext;//上下文

	/**
	 * Starts empty so the adapter has data before the first reply; getLaHei replaces it with a new
	 * list on each load.
	 */
	private List<BlackEntity> mBlackList = new ArrayList<>();//黑名单obj

	private UserBlackdapter mUserBlackdapter;//黑名单adapter


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_black_list);
		mContext = this;
		SaveInfoHolder.getSaveInfo(savedInstanceState);
		InitView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}

	private void InitView() {
		layout_lahei_mingdan = (LinearLayout) findViewById(R.id.layout_lahei_mingdan);
		layout_lahei_mingdan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lst_black_list = (ListView) findViewById(R.id.lst_black_list);
		mUserBlackdapter = new UserBlackdapter(mContext,mBlackList);
		// The adapter reports the id of the entry to remove through this listener.
		mUserBlackdapter.setLaHeiDeleteListener(new UserBlackdapter.LaHeiDeleteListener() {
			@Override
			public void deleteaction(String id) {
				deleteLahei(id);
			}
		});
		lst_black_list.setAdapter(mUserBlackdapter);
		UserEntity user = AboutPreferences.getUser(mContext);
		// Without a stored user no request is made, and the list stays empty.
		if (user != null){
			getLaHei(user.getUserId());
		}

	}

	//移除操作
	public void deleteLahei(String id){
		RequestParams param = new RequestParams();
		param.put("id", id);
		// Sent as a GET with the entry id; the shared handler below processes the reply.
		HttpGetPostUtil.get("http://api.example/web.php?r=new/Delete_black", param, deleteJsonHttpResponseHandler);
	}


	/**
	 * One instance serves every delete request, since it keeps no per-request state.
	 */
	private JsonHttpResponseHandler deleteJsonHttpResponseHandler = new JsonHttpResponseHandler(){

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			try {
				// Only a true result triggers a reload; false, a failure callback or a missing
				// field leaves the list as it was.
				boolean result = response.getBoolean("result");
				if(result){
					UserEntity user = AboutPreferences.getUser(mContext);
					if (user != null){
						getLaHei(user.getUserId());
					}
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
	};


	private void getLaHei(String user_id){
		RequestParams param = new RequestParams();
		param.put("user_id", user_id);
		HttpGetPostUtil.get("http://api.example/web.php?r=new/Index_black", param, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Gson gs = new Gson();
				try {
					boolean result = response.getBoolean("result");
					// data is read before result is checked, so a reply without a data array
					// throws and the list is not updated at all.
					JSONArray data = response.getJSONArray("data");
					// A fresh empty list is the fallback: when result is false the adapter is
					// handed this, and the view is emptied.
					mBlackList = new ArrayList<BlackEntity>();
					if (result){
						// Gson maps each array element to a BlackEntity by its field names.
						mBlackList = (List<BlackEntity>) gs.fromJson(data.toString(), new TypeToken<ArrayList<BlackEntity>>() {
						}.getType());
					}
					mUserBlackdapter.updateListView(mBlackList);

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
