/*
 * Shows a grid of audio records fetched from the server and opens a player for the tapped one.
 * onCreate builds the grid with an empty adapter and sends a GET with limit 99 and type "dianzan".
 * RenqinJsonResponseHandler parses the reply into the shared Constant.RenqiRecords, copies each
 * entry into TempRecords with a 1-based sort index, and hands that list to the adapter.
 * myOnitemclick then passes every entry of TempRecords to RecordPlayerActivity, so taps only open
 * records once a reply has arrived.
 */
package com.drametro.android.kone.activity.kfriend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.kfriend.RenqiAdapter;
import com.drametro.android.kone.common.Constant;
import com.drametro.android.kone.model.kfriend.RecordEntity;
import com.drametro.android.kone.util.HttpGetPostUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RenqiActivity extends Activity {

	private final String mPageName = "RenqiActivity";
	private Context mContext;
	private LinearLayout _title_back_ll;
	private GridView _renqi_gridview;
	private RenqiAdapter _RenqiAdapter;
	/**
	 * Holds the copies shown in the grid; the adapter and the player intent both read this same
	 * list, and each successful reply appends to it.
	 */
	private List<RecordEntity> TempRecords = new ArrayList<RecordEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renqi);
		mContext = this;
		_title_back_ll = (LinearLayout) findViewById(R.id.activity_renqi_title_back_ll);
		_renqi_gridview = (GridView) findViewById(R.id.gv_renqi_gridview);
		// A color of 0 is fully transparent, so tapping a cell shows no highlight.
		_renqi_gridview.setSelector(new ColorDrawable(0));
		_RenqiAdapter = new RenqiAdapter();
		_renqi_gridview.setAdapter(_RenqiAdapter);
		RequestParams requestParams = new RequestParams();
		requestParams.put("limit", 99);
		requestParams.put("type", "dianzan");
		_title_back_ll.setOnClickListener(new myOnclick());
		_renqi_gridview.setOnItemClickListener(new myOnitemclick());
		HttpGetPostUtil.get("http://audio.example/api/get_audio_list2",
				requestParams, new RenqinJsonResponseHandler());
	}

	private class myOnitemclick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The player rebuilds the list from "length" plus one extra per record keyed by its
			// index as a string, e.g. three records become keys "0", "1" and "2", and "position"
			// picks the one to start with.
			Intent recordIntent = new Intent(RenqiActivity.this,
					RecordPlayerActivity.class);
			recordIntent.putExtra("isFromKone", true);
			recordIntent.putExtra("length", TempRecords.size());
			recordIntent.putExtra("isLocal", false);
			for (int _length_record_array = 0; _length_record_array < TempRecords
					.size(); _length_record_array++) {
				recordIntent.putExtra("" + _length_record_array,
						(Serializable) TempRecords.get(_length_record_array));
			}
			recordIntent.putExtra("position", position);
			RenqiActivity.this.startActivity(recordIntent);

		}

	}

	/**
	 * Nothing is shown when "result" is false, and a JSONException from a missing key is only
	 * logged.
	 */
	private class RenqinJsonResponseHandler extends JsonHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			Gson mGson = new Gson();
			try {
				if (response.getBoolean("result")) {
					JSONArray jsonArray = response.getJSONArray("data");
					// Clearing empties the old list object before the field is pointed at the
					// freshly parsed one.
					Constant.RenqiRecords.clear();
					Constant.RenqiRecords = mGson.fromJson(
							jsonArray.toString(),
							new TypeToken<ArrayList<RecordEntity>>() {
							}.getType());

					// Sort numbers start at 1, so the first record from the server gets 1 and the
					// tenth gets 10.
					int i = 1;
					for (RecordEntity recordEntity : Constant.RenqiRecords) {
						// The local name is the part of the attach path after the last slash, e.g.
						// "a/b/c.mp3" gives "c.mp3"; with no slash, lastIndexOf returns -1 and the
						// whole string is kept.
						recordEntity.setLocal_name(recordEntity.getAttach()
								.substring(
										recordEntity.getAttach().lastIndexOf(
												"/") + 1));
						// An empty nickname is replaced with the localized placeholder so the grid
						// never shows a blank name.
						if (recordEntity.getNickname().equals("")) {
							recordEntity
									.setNickname(getString(R.string.kfriend_no_nickname));
						}
						RecordEntity tempEecordEntity = new RecordEntity(
								recordEntity.getDb_id(), recordEntity.getId(),
								recordEntity.getUser_id(),
								recordEntity.getTitle(),
								recordEntity.getAvatar(),
								recordEntity.getAttach(),
								recordEntity.getShare(),
								recordEntity.getComment(),
								recordEntity.getLike(),
								recordEntity.getAdd_time(),
								recordEntity.getStatus(),
								recordEntity.getNickname(),
								recordEntity.getUser_signature(),
								recordEntity
										.getLocal_name()
										.equals(getString(R.string.kfriend_no_nickname)) ? ""
										: recordEntity.getLocal_name(),
								recordEntity.getScore(),
								recordEntity.isSelect(),
								recordEntity.getUploadStatus(),
								recordEntity.getDownloadStatus(),
								recordEntity.getArea_id(),
								recordEntity.getRecord_description(),
								recordEntity.getDianzan());
						tempEecordEntity.setRecordSort(i);
						tempEecordEntity.setNickname(tempEecordEntity
								.getNickname());
						TempRecords.add(tempEecordEntity);
						i++;
					}
					// The adapter gets the same list object, not a copy, so later changes to
					// TempRecords reach it on the next refresh.
					_RenqiAdapter._gridview_data = TempRecords;
					_RenqiAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			// A duration of 0 is Toast.LENGTH_SHORT; both failure overloads show the same message.
			Toast.makeText(RenqiActivity.this, "亲，您的网络似乎断了", 0).show();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			Toast.makeText(RenqiActivity.this, "亲，您的网络似乎断了", 0).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng page tracking needs onPageStart and onResume here paired with onPageEnd and
		// onPause in onPause for the time on the page to be counted.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}

	private class myOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.activity_renqi_title_back_ll:
				RenqiActivity.this.finish();
				break;
			default:
				break;
			}
		}

	}

}
