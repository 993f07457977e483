/*
 * Lets the user search accounts by keyword and open a result's profile. Tapping go trims the typed
 * text and calls searchFriend, which rejects empty input with a toast. Otherwise it sends a GET
 * with the keyword and, on success, swaps the parsed users into both mUserList and the adapter.
 * Item taps read mUserList by position, so the field and the adapter must hold the same list.
 */
package com.drametro.android.kone.nouse.activity.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.drametro.android.kone.R;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.model.kfriend.FansEntity;
import com.drametro.android.kone.nouse.adapter.dynamic.FansAdapter;
import com.drametro.android.kone.util.HttpGetPostUtil;
import com.drametro.android.kone.util.NetworkErrorHandler;
import com.drametro.android.kone.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找朋友：按昵称搜索用户，点击进入该用户的主页
 */
public class SearchFriendActivity extends Activity {

	private Context mContext;
	private LinearLayout layout_search_friend_break;
	private EditText et_search_friend;
	private ListView lv_search_friend;
	private FansAdapter mFansAdapter;
	/**
	 * Starts empty and is handed to the adapter, so the list shows nothing until a search
	 * succeeds.
	 */
	private List<FansEntity> mUserList = new ArrayList<FansEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_friend);
		mContext = this;
		SaveInfoHolder.getSaveInfo(savedInstanceState);
		layout_search_friend_break = (LinearLayout) findViewById(R.id.layout_search_friend_break);
		layout_search_friend_break.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		et_search_friend = (EditText) findViewById(R.id.et_search_friend);
		findViewById(R.id.tv_search_friend_go).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchFriend(et_search_friend.getText().toString().trim());
			}
		});
		lv_search_friend = (ListView) findViewById(R.id.lv_search_friend);
		mFansAdapter = new FansAdapter(mContext, mUserList);
		lv_search_friend.setAdapter(mFansAdapter);
		lv_search_friend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FansEntity ul = mUserList.get(position);
				Intent mIntent = new Intent(mContext, OtherUserActivity.class);
				mIntent.putExtra("key_Intent_avatar", ul.getAvatar());
				mIntent.putExtra("key_Intent_user_id", ul.getUser_id());
				mIntent.putExtra("key_Intent_nickname", ul.getNickname());
				// Passes an empty sign, so the profile page shows a blank sign line.
				mIntent.putExtra("key_Intent_sign", "");
				startActivity(mIntent);
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}

	private void searchFriend(String keyword) {
		// The text was already trimmed, so input of only spaces also lands here; '  Li ' would be
		// sent as 'Li'.
		if (TextUtils.isEmpty(keyword)) {
			ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.please_input_content_remind));
			return;
		}
		RequestParams params = new RequestParams();
		params.put("keyword", keyword);
		HttpGetPostUtil.get("http://media-app.example/web.php?r=new/Search_user", params, new NetworkErrorHandler(mContext) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// Starts empty, so a reply with result false clears the old hits instead of
					// keeping them.
					List<FansEntity> list = new ArrayList<FansEntity>();
					if (response.getBoolean("result")) {
						list = new Gson().fromJson(response.getJSONArray("data").toString(),
								new TypeToken<ArrayList<FansEntity>>() {
								}.getType());
					}
					// The field is replaced rather than filled, because item clicks index into
					// mUserList and must see the same rows the adapter draws.
					mUserList = list;
					mFansAdapter.updateListView(mUserList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
