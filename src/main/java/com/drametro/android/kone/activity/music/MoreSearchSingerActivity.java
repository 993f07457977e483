/*
 * Shows singers whose entry matches a keyword, 50 per page, in a list that fetches the next page
 * when the user stops scrolling at its footer. onCreate reads the keyword from the launching
 * intent, builds the list and fetches page 0 straight away. Each fetch queries SingerMusicDao,
 * advances pageIndex and posts the rows to mHander, which appends them to mSortList and refreshes
 * the adapter. The isLoading and isLastData flags are shared by the scroll listener and the
 * handler: they keep one fetch in flight at a time and stop paging after an empty page. Tapping a
 * row opens SingerPersonalActivity for that singer.
 */
package com.drametro.android.kone.activity.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ant.liao.GifView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.music.TopSortListViewAdapter;
import com.drametro.android.kone.dao.music.SingerMusicDao;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.model.music.SingerEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MoreSearchSingerActivity extends Activity {
	private Activity mView;
	private Context mContext;
	private SingerMusicDao mSingerDao;
	private TopSortListViewAdapter mTopSortListViewAdapter;
	// 搜索到的歌手列表
	private List<SingerEntity> mSortList = new ArrayList<SingerEntity>();
	private LinearLayout layout_more_search_singer_break;
	private ListView lv_more_search_singer;
	private String keywords;
	/**
	 * Zero-based number of the next page to query; it advances after every query, even one that
	 * returns nothing.
	 */
	private int pageIndex = 0;
	private boolean isLastData = false;// 是否是最后的数据
	private boolean isLoading = false;// 是否正在加载下一页
	private int lastItem;// 当前可见的最后一行索引值
	private View loadMoreView;
	private GifView itemFootGifView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_search_singer);
		mContext = this;
		mView = this;
		mSingerDao=new SingerMusicDao(mContext);
		keywords = getIntent().getStringExtra("singer_key_word");
		InitView();
		getSingerData();
	    SaveInfoHolder.getSaveInfo(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}
	
	private void InitView() {
		layout_more_search_singer_break = (LinearLayout) mView.findViewById(R.id.layout_more_search_singer_break);
		layout_more_search_singer_break.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					finish();
			}
		});
		lv_more_search_singer = (ListView) mView.findViewById(R.id.lv_more_search_singer);
		// The adapter is given mSortList, the same list the handler later appends to before
		// calling updateListView.
		mTopSortListViewAdapter = new TopSortListViewAdapter(mContext, mSortList);
		lv_more_search_singer.setAdapter(mTopSortListViewAdapter);
		lv_more_search_singer.setOnScrollListener(new MyListOnScrollListener());
		lv_more_search_singer.setOnItemClickListener(new singerOnItemClick());
		loadMoreView = getLayoutInflater().inflate(R.layout.listview_foot_load_more_layout, null);
		itemFootGifView = (GifView) loadMoreView.findViewById(R.id.listview_foot_load_gv);
		itemFootGifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
		itemFootGifView.setGifImage(R.drawable.list_foot_downloading);
		// Passing false makes the footer unselectable, so item clicks reach only singer rows and a
		// click position indexes mSortList directly. The footer still counts as a list item, and
		// the scroll check depends on that.
		lv_more_search_singer.addFooterView(loadMoreView,null,false); // 设置列表底部视图
		mTopSortListViewAdapter.updateListView(mSortList);
	}

	private void getSingerData() {
		// Reads page pageIndex with a page size of 50. An empty page marks the end, so the scroll
		// listener asks for no more.
		List<SingerEntity> list=mSingerDao.getSingerByLikeKeyWord(keywords, pageIndex, 50);
		if(list.size()<1){
			isLastData=true;
		}
		pageIndex++;
		Message msg=new Message();
		msg.obj=list;
		// This method also runs on the worker thread started by the scroll listener. The page is
		// appended and the adapter refreshed in mHander, which is created with the activity and so
		// handles messages on the main thread.
		mHander.sendMessage(msg);
	}

	Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The cast holds because getSingerData is the only sender and always puts a
			// List<SingerEntity> in obj. Clearing isLoading here, on the main thread, lets the
			// next stop at the bottom start another fetch.
			mSortList.addAll((List<SingerEntity>) msg.obj);
			isLoading = false;
			// 隐藏底部视图
			loadMoreView.setVisibility(View.GONE);
			mTopSortListViewAdapter.updateListView(mSortList);
		}
	};

	private JsonHttpResponseHandler SearchSingerJsonHttpResponseHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			try {
				// Rows are parsed with Gson and appended only when the status flag is true. The
				// footer is hidden in either case.
				if (response.getBoolean("status")) {
					JSONArray jarr = response.getJSONArray("data");
					Gson gson = new Gson();
					List<SingerEntity> mList = new ArrayList<SingerEntity>();
					mList = gson.fromJson(jarr.toString(), new TypeToken<ArrayList<SingerEntity>>() {
					}.getType());
					mSortList.addAll(mList);
				}
				// 隐藏底部视图
				loadMoreView.setVisibility(View.GONE);
				mTopSortListViewAdapter.updateListView(mSortList);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
		}
	};

	private class singerOnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			SingerEntity entity=mSortList.get(position);
			Intent intent = new Intent(mContext, SingerPersonalActivity.class);
			intent.putExtra("key_Intent_is_find_singer",false);
			intent.putExtra("dataEntity", entity);
			mContext.startActivity(intent);
		}
	}

	private class MyListOnScrollListener implements AbsListView.OnScrollListener {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 判断是否滚动到底部
			if (!isLoading && !isLastData && lastItem == mSortList.size() && scrollState == SCROLL_STATE_IDLE) {
				// 加载更多功能的代码
				isLoading = true;
				loadMoreView.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					public void run() {
						try {
							// The fetch runs after a 500 ms pause. An interrupt is only logged,
							// and the fetch still runs.
							Thread.sleep(500);
						} catch (Exception e) {
							e.printStackTrace();
						}
						getSingerData();
					}
				}).start();
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			lastItem = firstVisibleItem + visibleItemCount - 1;// 减一是因为上面加了个foot
		}
	}
}
