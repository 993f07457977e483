/*
 * Shows a grid of audio records for the user's saved city, ranked by score, and opens the player
 * when one is tapped. onCreate wires the views and click handlers. It then calls getAreaDate,
 * which reads the city name from the kone_config preferences, maps it to a city code and sends a
 * GET request. DiquJsonResponseHandler parses the reply into Constant.DiquRecords and copies each
 * entry into TempRecords, which backs both the grid adapter and the player intent. A
 * location_change broadcast, registered in onCreate and unregistered in onDestroy, re-runs the
 * same fetch.
 */
package com.drametro.android.kone.activity.kfriend;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.main.SelectCityActivity;
import com.drametro.android.kone.adapter.kfriend.RenqiAdapter;
import com.drametro.android.kone.common.Constant;
import com.drametro.android.kone.model.kfriend.RecordEntity;
import com.drametro.android.kone.util.CityUtil;
import com.drametro.android.kone.util.HttpGetPostUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地区评分最高的音频页面
 * 
 */
public class DiquActivity extends Activity {
	private ImageView _img_qiehuan_chengshi;
	private LinearLayout _title_back_ll;
	private GridView _renqi_gridview;
	private RenqiAdapter _RenqiAdapter;
	/**
	 * Rows shown in the grid and sent to the player; getAreaDate replaces it with a new list
	 * before each request, so results are never appended to old ones.
	 */
	private List<RecordEntity> TempRecords = new ArrayList<RecordEntity>();
	private Context mContext;
	private TextView _activity_title;
	/**
	 * -1 means no code matched the stored city name; getAreaDate then skips the request and shows
	 * a toast.
	 */
	private int citycode = -1;
	private CityUtil _CityUtil;
	private SharedPreferences mPrefs;
	/**
	 * Page label reported to MobclickAgent in onResume and onPause.
	 */
	private final String mPageName = "DiquActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diqu);
		mContext = this;
		_title_back_ll = (LinearLayout) findViewById(R.id.activity_renqi_title_back_ll);
		_renqi_gridview = (GridView) findViewById(R.id.gv_renqi_gridview);
		// 去除gridview选择默认背景
		_renqi_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		_img_qiehuan_chengshi = (ImageView) findViewById(R.id.img_qiehuan_chengshi);
		_activity_title = (TextView) findViewById(R.id.tv_activity_title);

		_RenqiAdapter = new RenqiAdapter();
		_renqi_gridview.setAdapter(_RenqiAdapter);
		_title_back_ll.setOnClickListener(new myOnclick());
		_img_qiehuan_chengshi.setOnClickListener(new myOnclick());
		_renqi_gridview.setOnItemClickListener(new myOnitemclick());

		_CityUtil = CityUtil.getInstance();
		// The first fetch runs here, before the receiver is registered; later fetches come only
		// from location_change broadcasts.
		getAreaDate();
		// 注册定位广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.drametro.kone.location_change");
		registerReceiver(_diquReceiver, filter);
	}

	// 获取地区基本数据
	private void getAreaDate() {
		// 获取地址信息
		mPrefs = getSharedPreferences("kone_config", Context.MODE_PRIVATE);
		// 通过城市名称获取citycode
		citycode = _CityUtil.Getcitycode(mPrefs.getString("l_city", ""));
		// The title is set even when no code is found, and is empty text if no city was ever
		// saved.
		_activity_title.setText(mPrefs.getString("l_city", ""));

		if (citycode != -1) {
			// A new list is made instead of clearing the old one, so the adapter keeps showing its
			// current rows until a successful reply points it at this list.
			TempRecords = new ArrayList<RecordEntity>();
			RequestParams params = new RequestParams();
			// Asks for up to 99 records of this area, ordered by score.
			params.put("limit", 99);
			params.put("type", "score");
			params.put("area_id", citycode);
			HttpGetPostUtil.get("http://api.example/api/get_audio_list2", params,
					new DiquJsonResponseHandler());
		} else {
			Toast.makeText(this, "没找到相应城市ID", Toast.LENGTH_SHORT).show();
		}
	}

	private BroadcastReceiver _diquReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.drametro.kone.location_change")) {
				getAreaDate();
			}
		}
	};

	/**
	 * A reply whose result flag is false leaves the grid unchanged; a missing key raises
	 * JSONException, which is only printed.
	 */
	private class DiquJsonResponseHandler extends JsonHttpResponseHandler {
		@SuppressWarnings("deprecation")
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			Gson mGson = new Gson();
			try {
				if (response.getBoolean("result")) {
					JSONArray jsonArray = response.getJSONArray("data");
					Constant.DiquRecords.clear();
					// Gson builds a new list that replaces the shared one, so the clear above only
					// empties the previous list object.
					Constant.DiquRecords = mGson.fromJson(
							jsonArray.toString(),
							new TypeToken<ArrayList<RecordEntity>>() {
							}.getType());
					// i is 1-based so it can be stored directly as the rank: the third record gets
					// recordSort 3.
					for (int i = 1; i <= Constant.DiquRecords.size(); i++) {
						RecordEntity recordEntity = Constant.DiquRecords
								.get(i - 1);
						// 存储文件名称
						recordEntity.setLocal_name(recordEntity.getAttach()
								.substring(
										recordEntity.getAttach().lastIndexOf(
												"/") + 1));
						// 没有昵称时使用默认昵称
						if (recordEntity.getNickname().equals("")) {
							recordEntity
									.setNickname(getString(R.string.kfriend_no_nickname));
						}
						// A separate copy gets the rank, leaving the entry in Constant.DiquRecords
						// without one; it carries the local name and default nickname set above.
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
					}
					// The adapter and the item click handler share this list object, so the
					// positions they see match.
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
			Toast.makeText(DiquActivity.this, "亲，您的网络似乎断了",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			Toast.makeText(DiquActivity.this, "亲，您的网络似乎断了",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * One listener serves both the city switch icon and the back area, dispatching on view id.
	 */
	private class myOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_qiehuan_chengshi:
				// Opening the picker does not refresh this page; only a location_change broadcast
				// does.
				Intent intentDw = new Intent(DiquActivity.this,
						SelectCityActivity.class);
				startActivity(intentDw);
				break;
			case R.id.activity_renqi_title_back_ll:
				DiquActivity.this.finish();
				break;
			}
		}
	}

	/**
	 * Sends every row as its own Serializable extra keyed by its index as text ("0", "1", …), with
	 * the count under "length" and the tapped index under "position".
	 */
	private class myOnitemclick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent(DiquActivity.this,
					RecordPlayerActivity.class);
			intent.putExtra("isFromKone", true);
			intent.putExtra("length", TempRecords.size());
			intent.putExtra("isLocal", false);
			for (int i = 0; i < TempRecords.size(); i++) {
				intent.putExtra(i + "", (Serializable) TempRecords.get(i));
			}
			intent.putExtra("position", position);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; the receiver must not outlive the activity.
		unregisterReceiver(_diquReceiver);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}
}
