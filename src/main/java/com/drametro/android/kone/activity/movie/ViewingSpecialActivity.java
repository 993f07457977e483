/*
 * Lists the hot movie topics (type 19) in a one-column grid and opens HotMovieListActivity for the
 * tapped topic under the hotmovie key. InitView runs before the request, so the adapter exists
 * when the asynchronous response arrives. Until then, or if the request fails, the grid is empty.
 */
package com.drametro.android.kone.activity.movie;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.viewing.HotViewingAdapter;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.holder.ToControlHolder;
import com.drametro.android.kone.model.music.NewSongEntity;
import com.drametro.android.kone.util.HttpGetPostUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 影视专题：全部热点影视专题（type 19），点开进入该专题的影片列表
 */
public class ViewingSpecialActivity extends Activity {

	private Context mContext;
	private ArrayList<NewSongEntity> newsongList = new ArrayList<NewSongEntity>();
	private HotViewingAdapter _HotViewingAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_movie_list);
		mContext = this;
		InitView();
		new ToControlHolder(mContext, this);
		SaveInfoHolder.getSaveInfo(savedInstanceState);

		RequestParams httpparams = new RequestParams();
		httpparams.put("type", "19");
		HttpGetPostUtil.get("http://api.example/api/get_content_list", httpparams,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						try {
							// Only a true result replaces the list; a false result or any parsing
							// exception keeps what is shown.
							if (response.getBoolean("result")) {
								// The TypeToken gives Gson the full generic type, which a plain
								// class literal would lose to erasure, so each element becomes a
								// NewSongEntity.
								newsongList = new Gson().fromJson(response.getJSONArray("data").toString(),
										new TypeToken<ArrayList<NewSongEntity>>() {
										}.getType());
								// The grid's click listener reads items through the adapter, so
								// taps after this open the new entries.
								_HotViewingAdapter.updateListView(newsongList);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}

	private void InitView() {
		_HotViewingAdapter = new HotViewingAdapter(newsongList);
		// Reuses the title bar and item-click wiring of ViewingListActivity.
		ViewingListActivity.InitListView(this, getText(R.string.movie_tv_topics), _HotViewingAdapter,
				HotMovieListActivity.class, "hotmovie").setNumColumns(1);
	}
}
