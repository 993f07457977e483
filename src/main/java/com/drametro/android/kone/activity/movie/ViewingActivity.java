/*
 * Builds a movie home screen with two grids: a hot list fetched from a remote JSON endpoint and a
 * new-release list read from the local movie database. onCreate first runs InitData, which fires
 * the asynchronous hot request, loads the local list and registers a broadcast receiver. Only then
 * does initView run, which finds the views, wires the click listeners and builds both adapters
 * around the lists already loaded. When the database-update broadcast arrives, the receiver posts
 * message 100 to mHandle, which reloads the local list and hands it to the new-release adapter.
 * Tile and grid clicks open list, detail, search or special screens through Intents.
 */
package com.drametro.android.kone.activity.movie;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.viewing.HotViewingAdapter;
import com.drametro.android.kone.adapter.viewing.ViewingAdapter;
import com.drametro.android.kone.dao.localmovie.LocalMovieDao;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.holder.ToControlHolder;
import com.drametro.android.kone.holder.YidianMovieHolder;
import com.drametro.android.kone.model.music.NewSongEntity;
import com.drametro.android.kone.model.viewing.LocalMovieEntity;
import com.drametro.android.kone.util.HttpGetPostUtil;
import com.drametro.android.kone.view.MonitorScrollView;
import com.drametro.android.kone.view.NoScrollableGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 影视
 */
public class ViewingActivity extends Activity implements
		MonitorScrollView.OnScrollListener {

	public static final String KEY_TOPICS = "key_topics";

	public static final String TAG = "ViewingFragment";
	private final String mPageName = "ViewingFragment";
    
    /**
     * Set to this activity in onCreate; every view lookup in initView goes through it.
     */
    private Activity mView;
    private Context mContext;
    
	private MonitorScrollView sv_viewing_monitor;
	private LinearLayout layout_viewing_title_back;
	private RelativeLayout _layout_yingpian_shudi;
	private RelativeLayout _layout_douban_top;
	private RelativeLayout _layout_haoping;
	private RelativeLayout _layout_bendian_tuijian;
	
	private LinearLayout _layout_diqu_dianying;
	private LinearLayout _layout_fenlei_yingpian;
	private LinearLayout _layout_nianfen_dianying;
	
	private NoScrollableGridView gv_viewing_gridview;
	private LinearLayout viewing_search_rl;
	private RelativeLayout layout_music_yidian;
	private TextView tv_music_yidian;
	
	/** 热点影视 **/
	private LinearLayout layout_hot_movie;
	/** 热点影视适配器 */
	private HotViewingAdapter _HotViewingAdapter;
	/** 热点影视data */
	private ArrayList<NewSongEntity> newsongList = new ArrayList<NewSongEntity>();
	 
    /** 新片速递列表 */
	private NoScrollableGridView gv_xinpian_viewing_gridview;
	/** 新片速递适配器 */
	private ViewingAdapter _ViewingAdapter;
	
	/**
	 * Latest vertical offset reported by the scroll view through onScroll.
	 */
	private int mScrollY = 0;
	private LocalMovieDao _LocalMovieDao;
	
	/**
	 * Replaced rather than cleared by getXinpian, so item clicks index into whatever list is held
	 * here now, and the new-release adapter must be handed each new list to stay in step.
	 */
	private List<LocalMovieEntity> LocalMovieEntityLists = new ArrayList<LocalMovieEntity>();
	/**
	 * 数据库更新后重新获取新片速递
	 */
	Handler mHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The Handler is created with the activity on the main thread, so the view and adapter
			// changes below run there; 100 is the code the receiver sends.
			switch (msg.what) {
			case 100:
				// Queries the database again and replaces the list field, which is why the adapter
				// is given the new list below instead of keeping its old reference.
				getXinpian();
				// The hot section is hidden when the reloaded list is empty.
				if (LocalMovieEntityLists.size() == 0) {
					layout_hot_movie.setVisibility(View.GONE);
				} else {
					layout_hot_movie.setVisibility(View.VISIBLE);
				}
				_ViewingAdapter.updateListView(LocalMovieEntityLists);
				break;
			}
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewing_fragment_layout);
		mView = this;
		mContext = this;
		// activity初始化
		InitData();
		// Must follow InitData: the new-release adapter built here wraps the list getXinpian just
		// loaded, and the hot adapter wraps whatever hot list exists at that moment.
		initView();
		new ToControlHolder(mContext,this);
        // savedInstanceState is null on a first launch and is passed on as is.
        SaveInfoHolder.getSaveInfo(savedInstanceState);
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with getSaveInfo in onCreate so the same holder both writes and reads the bundle.
        SaveInfoHolder.putSaveInfo(outState);
    }
	
	private void initView() {

		sv_viewing_monitor = (MonitorScrollView) mView
				.findViewById(R.id.sv_viewing_monitor);
		sv_viewing_monitor.setOnScrollListener(this);

		layout_viewing_title_back = (LinearLayout) mView
				.findViewById(R.id.layout_viewing_title_back);

		_layout_yingpian_shudi = (RelativeLayout) mView
				.findViewById(R.id.layout_yingpian_shudi);
		_layout_douban_top = (RelativeLayout) mView
				.findViewById(R.id.layout_douban_top);
		_layout_haoping = (RelativeLayout) mView
				.findViewById(R.id.layout_haoping);
		_layout_bendian_tuijian = (RelativeLayout) mView
				.findViewById(R.id.layout_bendian_tuijian);

		_layout_diqu_dianying = (LinearLayout) mView
				.findViewById(R.id.layout_diqu_dianying);
		_layout_fenlei_yingpian = (LinearLayout) mView
				.findViewById(R.id.layout_fenlei_yingpian);
		_layout_nianfen_dianying = (LinearLayout) mView
				.findViewById(R.id.layout_nianfen_dianying);

		// 分类条目
		gv_viewing_gridview = (NoScrollableGridView) mView
				.findViewById(R.id.gv_viewing_gridview);
		gv_viewing_gridview.setFocusable(false);

		viewing_search_rl = (LinearLayout) mView
				.findViewById(R.id.viewing_search_rl);
		layout_music_yidian = (RelativeLayout) mView
				.findViewById(R.id.layout_music_yidian);
		tv_music_yidian = (TextView) mView.findViewById(R.id.tv_music_yidian);

		layout_music_yidian.setOnClickListener(new yidianonclick());
		tv_music_yidian.setOnClickListener(new yidianonclick());

		layout_hot_movie = (LinearLayout) mView
				.findViewById(R.id.layout_hot_movie);
		_HotViewingAdapter = new HotViewingAdapter(newsongList);
		// A ColorDrawable of color 0 is fully transparent, so pressed hot items show no selector
		// highlight.
		gv_viewing_gridview.setSelector(new ColorDrawable(0));
		gv_viewing_gridview.setAdapter(_HotViewingAdapter);
		gv_viewing_gridview.setOnItemClickListener(new myOnitemclick());

		_layout_yingpian_shudi.setOnClickListener(new tolistonclick());
		_layout_douban_top.setOnClickListener(new tolistonclick());
		_layout_bendian_tuijian.setOnClickListener(new tolistonclick());

		_layout_haoping.setOnClickListener(new MyOnclick());

		_layout_diqu_dianying.setOnClickListener(new MyOnclick());
		_layout_fenlei_yingpian.setOnClickListener(new MyOnclick());
		_layout_nianfen_dianying.setOnClickListener(new MyOnclick());

		viewing_search_rl.setOnClickListener(new toactivityonclick());

		// 新片速递
		gv_xinpian_viewing_gridview = (NoScrollableGridView) mView
				.findViewById(R.id.gv_xinpian_viewing_gridview);
		gv_xinpian_viewing_gridview.setFocusable(false);

		_ViewingAdapter = new ViewingAdapter(mContext, LocalMovieEntityLists);
		gv_xinpian_viewing_gridview.setAdapter(_ViewingAdapter);
		gv_xinpian_viewing_gridview
				.setOnItemClickListener(new myXinpianOnitemclick());
		
		layout_viewing_title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ViewingActivity.this.finish();
			}
		});
		
		// Pushes the current lists into the adapters; at first display the hot section is only
		// hidden, never explicitly shown, so an empty local list hides it until the handler
		// reloads.
		_HotViewingAdapter.updateListView(newsongList);
		_ViewingAdapter.updateListView(LocalMovieEntityLists);
		if (LocalMovieEntityLists.size() == 0) {
			layout_hot_movie.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Parses the hot-list response; on any failure the previous newsongList and adapter contents
	 * stay as they were.
	 */
	JsonHttpResponseHandler hotmovieJsonHttpResponseHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			try {
				// getBoolean throws when "result" is missing or not a boolean; that and any Gson
				// error fall into the catch below.
				Boolean hotresult = response.getBoolean("result");
				if (hotresult) {
					JSONArray arry = response.getJSONArray("data");
					int hotlength = arry.length();
					Gson mGson = new Gson();
					// The TypeToken keeps the element type so Gson builds NewSongEntity objects;
					// the field is replaced, so later hot-item clicks read from this new list.
					newsongList = (ArrayList<NewSongEntity>) mGson.fromJson(
							arry.toString(),
							new TypeToken<ArrayList<NewSongEntity>>() {
							}.getType());
					// Covers a response that arrives before initView creates the adapter; the new
					// list is then the one initView wraps.
					if(_HotViewingAdapter != null)
						_HotViewingAdapter.updateListView(newsongList);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		};

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			// Only the default handling runs, so a failed request leaves the hot grid as it was.
			super.onFailure(statusCode, headers, throwable, errorResponse);
		};
	};
	

	private void InitData() {
		
		RequestParams httpparams = new RequestParams();
		// Sent as given with the request; the call returns at once and the reply reaches
		// hotmovieJsonHttpResponseHandler later.
		httpparams.put("type", "19");
		httpparams.put("limit", 2);
		HttpGetPostUtil.get("http://api.example/api/get_content_list",
				httpparams, hotmovieJsonHttpResponseHandler);
		
		getXinpian();

		// Registration happens here in onCreate and is undone only in onDestroy.
		initRegisterBroadCast();
	}
	
	private void getXinpian(){
		// Asks the DAO for movies ordered by "CLICKNUM desc" with the bounds 0 and 15, and assigns
		// the returned list to the field.
		_LocalMovieDao = new LocalMovieDao(mContext);
		LocalMovieEntityLists = _LocalMovieDao.getMovie(
				"CLICKNUM desc", 0, 15);
	}

	private void initRegisterBroadCast() {
		IntentFilter mfilter = new IntentFilter();
		mfilter.addAction("com.drametro.kone.update_music_db_success_date");
		// Must stay matched by the single unregister in onDestroy, or the receiver outlives the
		// activity.
		mContext.registerReceiver(mLoadReceiver, mfilter);
	}

	private BroadcastReceiver mLoadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action.equals("com.drametro.kone.update_music_db_success_date")) {
				// Hands the reload to mHandle's queue instead of doing it inside onReceive; the
				// value 100 must match the handler's case.
				Message msg = new Message();
				msg.what = 100;
				mHandle.sendMessage(msg);
			}

		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so this relies on InitData having registered it in onCreate.
		mContext.unregisterReceiver(mLoadReceiver);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Page start and end calls use mPageName and are paired across onResume and onPause.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}
	
	@Override
	public void onScroll(int y) {
		mScrollY = y;
	}
	
	/** onclick事件监听到跳转界面 */
	class toactivityonclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.viewing_search_rl:
				intent = new Intent(mContext,SearchMovieActivity.class);
				break;
			default:
				break;
			}
			// Any view id other than the search bar leaves intent null, so nothing is started.
			if (intent != null) {
				startActivity(intent);
			}
		}
	}

	/** 影视榜单跳转 */
	class tolistonclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// Built before the switch, so an id not listed below still opens ViewingListActivity,
			// only without title or type extras.
			Intent intent = new Intent(mContext, ViewingListActivity.class);
			switch (v.getId()) {
			// 影视数第
			case R.id.layout_yingpian_shudi:
				intent.putExtra("titlename",
						mContext.getString(R.string.viewing_tv_yingpian_shudi));
				// Each list tile sends its own title string and its own movie_type code.
				intent.putExtra("movie_type", 11);
				break;
			// 豆瓣TOP
			case R.id.layout_douban_top:
				intent.putExtra("titlename",
						mContext.getString(R.string.viewing_tv_douban_top));
				intent.putExtra("movie_type", 12);
				break;
			// 本地推荐
			case R.id.layout_bendian_tuijian:
				intent.putExtra("titlename",
						mContext.getString(R.string.viewing_tv_bendian_tuijian));
				intent.putExtra("movie_type", 13);
				break;
			}
			startActivity(intent);
		}
	}

	/** 影视分类标签 */
	class MyOnclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// Only layout_haoping starts a screen; the other two listed ids do nothing, and
			// layout_nianfen_dianying, also wired to this listener, matches no case.
			switch (v.getId()) {
			// 专题
			case R.id.layout_haoping:
				startActivity(new Intent(mContext, ViewingSpecialActivity.class));
				break;

			case R.id.layout_diqu_dianying:

				break;
			case R.id.layout_fenlei_yingpian:

				break;

			}
		}
	}

	private class myXinpianOnitemclick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(mContext, MovieDetailActivity.class);
			// position indexes the current list field; the cast throws ClassCastException unless
			// LocalMovieEntity implements Serializable.
			intent.putExtra("moviedetail", (Serializable) LocalMovieEntityLists.get(position));
			startActivity(intent);

		}

	}

	private class myOnitemclick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(mContext, HotMovieListActivity.class);
			// Reads the current newsongList, which the hot response may have replaced since the
			// grid was first filled.
			intent.putExtra("hotmovie", (Serializable) newsongList.get(position));
			startActivity(intent);
		}

	}

	/** 易点按钮 */
	private class yidianonclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_music_yidian:
			case R.id.tv_music_yidian:
				// The layout and its text view share this listener, so a tap on either one
				// constructs a YidianMovieHolder with the context.
				new YidianMovieHolder(mContext);
				break;
			}
		}

	}
	
	private String[] arryID ;
	private String[] arryName ;

}
