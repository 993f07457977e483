package com.drametro.android.kone.activity.movie;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.viewing.HotViewingAdapter;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.holder.ToControlHolder;
import com.drametro.android.kone.holder.YidianMovieHolder;
import com.drametro.android.kone.model.music.NewSongEntity;
import com.drametro.android.kone.util.HttpGetPostUtil;
import com.drametro.android.kone.view.GridViewWithHeaderAndFooter;

import java.io.Serializable;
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
							if (response.getBoolean("result")) {
								newsongList = new Gson().fromJson(response.getJSONArray("data").toString(),
										new TypeToken<ArrayList<NewSongEntity>>() {
										}.getType());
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
		((TextView) findViewById(R.id.tv_viewing_title)).setText(R.string.movie_tv_topics);
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.layout_viewing_title_back) {
					finish();
				} else {
					new YidianMovieHolder(mContext);
				}
			}
		};
		((LinearLayout) findViewById(R.id.layout_viewing_title_back)).setOnClickListener(click);
		((RelativeLayout) findViewById(R.id.layout_music_yidian)).setOnClickListener(click);
		((TextView) findViewById(R.id.tv_music_yidian)).setOnClickListener(click);

		GridViewWithHeaderAndFooter gridview = (GridViewWithHeaderAndFooter) findViewById(R.id.gv_viewing_gridview);
		gridview.setNumColumns(1);
		gridview.setSelector(new ColorDrawable(0));
		_HotViewingAdapter = new HotViewingAdapter(newsongList);
		gridview.setAdapter(_HotViewingAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, HotMovieListActivity.class);
				intent.putExtra("hotmovie", (Serializable) newsongList.get(position));
				startActivity(intent);
			}
		});
	}
}
