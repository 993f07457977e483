/*
 * Lists the user's often-sung songs: the server sends song ids page by page, and the matching
 * songs are read from the local database through SongMusicDao. getOftenList posts the page
 * request, and its callback passes the reply as a message to mHandle. mHandle turns the ids into a
 * quoted list for GetSongDate, which appends the local matches in server order, refreshes the
 * adapter and clears loadingFrag. MyListOnScrollListener calls getOftenList again once the last
 * row is visible, scrolling has stopped and no load is pending, so mPage and loadingFrag are
 * shared across the whole chain.
 */
package com.drametro.android.kone.activity.user;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.music.LoveListAdapter;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.dao.music.SongMusicDao;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.model.music.SongEntity;
import com.drametro.android.kone.util.HttpGetPostUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常唱列表页面
 * 
 */
public class OftenSungActivity extends Activity {
	private Context mContext;
	private LinearLayout layout_often_sung_title_back;
	private TextView tv_often_sung_title;

	/**
	 * Page number the next request will send; it is advanced when the request goes out and stepped
	 * back when the request fails.
	 */
	private int mPage = 0;
	private ListView lst_often_sung;
	private LoveListAdapter mMyLoveListviewAdapter;

	// 歌曲列表内容
	private List<SongEntity> mSongList = new ArrayList<SongEntity>();
	/**
	 * One past the index of the last visible row, kept up to date by onScroll and compared with
	 * the list size to detect the bottom.
	 */
	private int lastItem = 0;
	private boolean loadingFrag = false;
	
	private SongMusicDao mSongDao;
	/**
	 * The "notice" array of the latest reply; mHandle sets it and GetSongDate reads it to order
	 * the local songs.
	 */
	private JSONArray mInfoArry;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_often_sung);

		mContext = this;
		mSongDao = new SongMusicDao(mContext);

		layout_often_sung_title_back = (LinearLayout) findViewById(R.id.layout_often_sung_title_back);

		layout_often_sung_title_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OftenSungActivity.this.finish();
			}
		});

		tv_often_sung_title = (TextView) findViewById(R.id.tv_often_sung_title);
		tv_often_sung_title.setText(mContext.getString(R.string.app_name)
				+ mContext.getString(R.string.text_minik_singing));

		mMyLoveListviewAdapter = new LoveListAdapter(OftenSungActivity.this,
				mSongList, false);

		lst_often_sung = (ListView) findViewById(R.id.lst_often_sung);
		lst_often_sung.setAdapter(mMyLoveListviewAdapter);

		// Listview滑动监听事件
		lst_often_sung.setOnScrollListener(new MyListOnScrollListener());

		// 初始化常唱数据
		getOftenList();

		// 如果Activity被系统杀死时，保存杀死之前的状态信息
		SaveInfoHolder.getSaveInfo(savedInstanceState);
	}

	/**
	 * 如果Activity被系统杀死时，保存信息
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		SaveInfoHolder.putSaveInfo(outState);
	}

	/**
	 * 获取常唱数据
	 */
	private void getOftenList() {
		// 获取User ID
		String userId = AboutPreferences.getPreference("user_id");

		// With no stored user id no request is sent and loadingFrag stays false.
		if ("".equals(userId)) {
			return;
		}

		RequestParams params = new RequestParams();

		params.put("member_id", userId);

		params.put("page", mPage);

		// The first call sends page 0 and leaves mPage at 1.
		mPage++;

		// This is cleared at the end of GetSongDate, after local songs have been merged, or when the
		// request or its reply cannot be used.
		loadingFrag = true;

		HttpGetPostUtil.post("http://kone.example/web.php?r=expand/Oftenlist", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						Gson gson = new Gson();

						try {
							// 结果字段必须存在，否则不处理
							response.getBoolean("result");
							Message msg = new Message();
							msg.what = 2202;
							msg.obj = response;
							mHandle.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
							loadingFrag = false;
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// Undoes the advance made when the request was sent, so the next scroll to
						// the bottom asks for the same page again.
						mPage--;
						loadingFrag = false;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						mPage--;
						loadingFrag = false;
					}

				});
	}

	// 获取本地的歌曲
	private void GetSongDate(String songId) {
		// An empty id string means the page had no entries, so the database lookup is skipped but
		// loadingFrag is still cleared below.
		if(!"".equals(songId)){

			List<SongEntity> songName = mSongDao.getSongByIdsNoOrder(songId);

			if (songName != null) {

				// 按服务器返回的顺序加入本地歌曲
				for (int i = 0; i<mInfoArry.length(); i++) {
				try {
				   String songIda = mInfoArry.getJSONObject(i).getString("songid");
					for (SongEntity model : songName) {
					  if (songIda.equals(model.getSONGID())) {
						mSongList.add(model);
					  }
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			  }

			if (mMyLoveListviewAdapter != null) {
				mMyLoveListviewAdapter.updateListView(mSongList);
			}
		}
	}

		// Cleared whether or not any songs were found, so the next scroll to the bottom can start
		// another page.
		loadingFrag = false;
	}

	// Handler事件
	Handler mHandle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2202) {

				try {
					JSONObject jsonObj = (JSONObject) msg.obj;

					JSONObject obj = jsonObj.getJSONObject("data");
					mInfoArry = obj.getJSONArray("notice");
					// sqlEscapeString wraps each id in single quotes and doubles any quote inside
					// it; ids 12 and 7 become '12','7', with a comma only before ids after the
					// first.
					String songId = "";

					// 拼接成 'id1','id2' 形式供数据库查询
					for (int i = 0; i < mInfoArry.length(); i++) {

						JSONObject jsonObject = mInfoArry.getJSONObject(i);

						if (i == 0) {
							songId = DatabaseUtils.sqlEscapeString(
									mInfoArry.getJSONObject(0).getString(
											"songid"));
						} else {
							
							songId = songId+ ","
									+ DatabaseUtils.sqlEscapeString(jsonObject.getString("songid"));
									
						}
					}
					GetSongDate(songId);

				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed reply clears the flag so scrolling can retry, while mPage stays
					// advanced.
					loadingFrag = false;
				}

			} 
		}
	};

	/**
	 * Listview滑动监听事件
	 * 
	 */
	private class MyListOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// lastItem equals the list size only when the last row is on screen; for example, 20
			// songs with first visible 12 and 8 visible give 20, so the next page loads once
			// scrolling stops.
			if (lastItem == mSongList.size()
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& loadingFrag == false) {
				getOftenList();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			lastItem = firstVisibleItem + visibleItemCount;
		}
	}
}
