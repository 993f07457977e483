/*
 * Shows a grid of rankings and opens RankDetailsActivity for the one that is tapped. onCreate sets
 * up the grid with an empty adapter, and InitData then requests the ranking list. When the
 * response's result flag is true, the handler parses the data array with Gson and puts two local
 * entries, with ids -1 and -2, in front of it. AnalysisToplist then swaps that list into tops and
 * the adapter. The click listener looks up the tapped entity by its position in tops, so tops must
 * hold the same list, in the same order, that the adapter shows.
 */
package com.drametro.android.kone.activity.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.music.RankAdapter;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.holder.ToControlHolder;
import com.drametro.android.kone.holder.YidianMusicHodler;
import com.drametro.android.kone.log.Logger;
import com.drametro.android.kone.model.music.TopEntity;
import com.drametro.android.kone.util.HttpGetPostUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 此类是用于排行榜的实现界面;
 */

public class RankPageActivity extends Activity {

	private Context mContext;
	private Activity mView;
	private LinearLayout layout_rank_page_break;
	private RelativeLayout layout_music_yidian;
	private TextView tv_music_yidian;
	/** 控件初始化GrideView */
	private GridView gv_music_gridview;
	private List<TopEntity> tops = new ArrayList<TopEntity>();
	/** 在线简单BaseAdapter */
	private RankAdapter _ViewingAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化变量
		mContext = RankPageActivity.this;
		mView = RankPageActivity.this;
		setContentView(R.layout.fragment_rank_page);
		// InitView must run before InitData because the response handler updates _ViewingAdapter,
		// which InitView creates.
		InitView();
		InitData();
		
		new ToControlHolder(mContext, this);
		SaveInfoHolder.getSaveInfo(savedInstanceState);
	}

	/** 在activity销毁之前保存实例变量数据 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}
	
	private void InitView() {
		/** 排行榜标题 */
		layout_rank_page_break = (LinearLayout) mView
				.findViewById(R.id.layout_rank_page_break);
		layout_music_yidian = (RelativeLayout) mView
				.findViewById(R.id.layout_music_yidian);
		tv_music_yidian = (TextView) mView.findViewById(R.id.tv_music_yidian);

		/** 事件监听 */
		layout_rank_page_break.setOnClickListener(new Myonclick());
		tv_music_yidian.setOnClickListener(new Myonclick());
		layout_music_yidian.setOnClickListener(new Myonclick());
		/** 初始化GirdeView */
		gv_music_gridview = (GridView) mView
				.findViewById(R.id.gv_music_gridview);
        // 移除选中时的背景
		ColorDrawable myselectdrawable = new ColorDrawable(0);
		// ColorDrawable(0) is fully transparent, so tapping a cell draws no highlight.
		gv_music_gridview.setSelector(myselectdrawable);
		/** 列表的单击监听 */
		gv_music_gridview.setOnItemClickListener(new myOnitemclick());
		/** 初始化BaseAdapter */
		_ViewingAdapter = new RankAdapter(mContext, tops);
		/** 设置适配 */
		gv_music_gridview.setAdapter(_ViewingAdapter);
		/** 更新数据源 */
		_ViewingAdapter.updateListView(tops);
	}

	/** 列表的单击监听 */
	private class myOnitemclick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The entity is cast to Serializable for putExtra, so TopEntity has to implement it.
			// RankDetailsActivity reads both extras back under the same keys.
			Intent intent = new Intent(mContext, RankDetailsActivity.class);
			intent.putExtra("key_Intent_rank_entity",
					(Serializable) tops.get(position));
			intent.putExtra("key_Intent_rank_position", position);
			// 开始跳转
			startActivity(intent);

		}

	}

	/** 加载数据 */
	private void InitData() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("type", "5");
		/** 加载数据 */
		HttpGetPostUtil.get("http://kone.example/api/get_content_list",
				requestParams, topListJsonHttpResponseHandler);
	}

	/** 网络请求 */
	private JsonHttpResponseHandler topListJsonHttpResponseHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			try {
				// This endpoint flags success with result, not status. A false flag leaves the
				// grid unchanged and logs nothing.
				boolean status = response.getBoolean("result");
				if (status) {
					Logger.e("MusicFragment", "榜单数据：try  1");
					JSONArray mJsonArray = response.getJSONArray("data");
					Logger.e("MusicFragment", "榜单数据：try  2");
					Gson gson = new Gson();
					List<TopEntity> mTops = new ArrayList<TopEntity>();
					mTops = gson.fromJson(mJsonArray.toString(),
							new TypeToken<ArrayList<TopEntity>>() {
							}.getType());

					Logger.e("MusicFragment", "榜单数据：try  " + mTops.size());

					// After a successful load the two local rankings come first, so positions 0
					// and 1 open the -1 and -2 lists and the server rankings start at position 2.
					List<TopEntity> mNewTops = new ArrayList<TopEntity>();
					/** 添加新歌排行榜 */
					TopEntity entity = new TopEntity();
					entity.setTitle(mContext
							.getString(R.string.rank_voice_china_text));
					entity.setId("-1");
					mNewTops.add(entity);
					/** 添加热歌排行榜 */
					entity = new TopEntity();
					entity.setTitle(mContext
							.getString(R.string.rank_ktv_hot_text));
					entity.setId("-2");
					mNewTops.add(entity);

					mNewTops.addAll(mTops);

					AnalysisToplist(mNewTops);
				}

			} catch (Exception e) {
				// Any JSON or parsing error, such as a missing data array, is logged, and the grid
				// keeps its previous contents.
				e.printStackTrace();
				Logger.e("MusicFragment", "榜单数据  解析异常");
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Logger.e("MusicFragment", "榜单数据  接口异常");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
		}
	};

	/** 解析排行榜数据 */
	private void AnalysisToplist(List<TopEntity> toplist) {
		/** 初始化 */
		tops = new ArrayList<TopEntity>();
		// tops is replaced by a fresh list rather than cleared, and the adapter receives that same
		// reference, which keeps the click positions and the displayed cells in step.
		tops.addAll(toplist);
		/** 更新界面 */
		_ViewingAdapter.updateListView(tops);
	}

	/** 单击监听 */
	private class Myonclick implements View.OnClickListener {
		/**
		 * Shared by the back row and both views of the song-request bar. Any other id does
		 * nothing.
		 */
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.layout_rank_page_break:
				finish();
				break;
			case R.id.tv_music_yidian:
			case R.id.layout_music_yidian:
				new YidianMusicHodler(mContext);
				break;
			}
		}

	}

}
