/*
 * Lists topics from a copy cached in the "kone_config" preferences under "pre_main_topic_key", and
 * opens TopicDetailsActivity with the tapped topic. InitData deserializes that cache before
 * initView hands the list to TopicAdapter, so the page starts with the cached topics.
 * topicJsonHttpResponseHandler parses a server reply into TopicEntity objects, compares their ids
 * with the cached list and then overwrites the cache with the reply. The back bar closes the page,
 * and the other bar constructs a YidianMusicHodler.
 */
package com.drametro.android.kone.activity.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.music.TopicAdapter;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.holder.ToControlHolder;
import com.drametro.android.kone.holder.YidianMusicHodler;
import com.drametro.android.kone.model.music.TopicEntity;
import com.drametro.android.kone.util.SerializableUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>Description: 专题列表页面
 */
public class TopicActivity extends Activity {
	private TopicAdapter mTopicAdapter;
	private Context mContext;
	/**
	 * Name reported to analytics in onResume and onPause.
	 */
	private final String mPageName = "TopicFragment";
	private SharedPreferences spf;
	private ListView mListView;	
	
	private LinearLayout backLl;
	private TextView tv_music_yidian;
    private RelativeLayout layout_music_yidian;
	private List<TopicEntity> mTopicEntityList = new ArrayList<TopicEntity>();
	
	/**
	 * This activity itself; the views are looked up through it.
	 */
	private Activity mView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topiclist_and_subject);
		mContext = this;
		mView = this;
				// InitData must come first because it replaces mTopicEntityList, and initView
				// builds the adapter on whichever list the field holds at that moment.
				InitData();				
				initView();
		// 控制开关
		new ToControlHolder(mContext, this);
		SaveInfoHolder.getSaveInfo(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}

	private void initView() {
		mListView = (ListView) mView.findViewById(R.id.topic_content_list_lv);
		backLl = (LinearLayout) mView.findViewById(R.id.topic_title_back_ll);
		backLl.setOnClickListener(new myonclick());
		layout_music_yidian = (RelativeLayout) mView.findViewById(R.id.layout_music_yidian);
        tv_music_yidian = (TextView) mView.findViewById(R.id.tv_music_yidian);
        tv_music_yidian.setOnClickListener(new myonclick());
        layout_music_yidian.setOnClickListener(new myonclick());
		mListView.setOnScrollListener(new MyOnScrollListener());

		mTopicAdapter = new TopicAdapter(mContext,mTopicEntityList);
		mListView.setAdapter(mTopicAdapter);
		mListView.setOnItemClickListener(mOnItemClickListener);
	}


	private JsonHttpResponseHandler topicJsonHttpResponseHandler = new JsonHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			try {
					// Only a reply whose "result" is true is parsed and cached; otherwise nothing
					// changes.
					boolean result = response.getBoolean("result");
					if (result) {//set data
						JSONArray data = response.getJSONArray("data");
						String str = data.toString();
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<TopicEntity>>() {
								}.getType();
						// The "data" array is turned back into text so Gson can map it to a list
						// of TopicEntity through the TypeToken.
						List<TopicEntity> mtopicData = gson.fromJson(str, type);
						
						List<TopicEntity> morelist = null;
						List<TopicEntity> mless = null;
						
						// 抽取preferences中的数据，与服务器数据按【id】比较
						String preListJsonString = spf.getString("pre_main_topic_key", "");
						List< TopicEntity > preTopicEntity = SerializableUtil.deSrializableToList(preListJsonString);

						// SharedPreferences和服务器-请求回来的数据，区分数据较多和较少的一方
						if(preTopicEntity!=null){
							// A tie counts the cached list as the larger; e.g. 3 cached and 5
							// fetched topics make the fetched list morelist.
							if(preTopicEntity.size()>=mtopicData.size()){
								morelist= preTopicEntity;
								mless=mtopicData;
							}else{
								morelist= mtopicData ;
								mless=preTopicEntity;
							}
							// 找到第一个在较少一方中不存在的【id】时停止
							for (TopicEntity topicEntity1 : morelist) {
								String sid = topicEntity1.getId();
								boolean notInTheList = true;
								for (TopicEntity topicEntity : mless) {
									if (sid.equals(topicEntity.getId())) {
										notInTheList = false;
									}
								}
								if (notInTheList) {
									break;
								}
							}
						}
						
						// 【存入缓存】       
						String listjsonlist = SerializableUtil.srializableObject(mtopicData);
						
							// An empty serialization leaves the old cache in place.
							if (!TextUtils.isEmpty(listjsonlist)) {
								// 将系列化好的数据放入
								SharedPreferences.Editor editor = spf.edit();
								editor.putString("pre_main_topic_key", listjsonlist);
								editor.commit();
								
							}
						
					}

				
			} catch (Exception e) {
				
				// A JSON or parse error before the write is printed, and the cache stays as it
				// was.
				e.printStackTrace();
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
		}
	};
	/**
	 * 缓存中取数据并显示
	 */
	private void InitData() {
		//获得preferences
		spf = getSharedPreferences("kone_config", MODE_PRIVATE);
		// 取出缓存中的数据
		String listString = spf.getString("pre_main_topic_key", "");
		
		// list反系列化
		if (!TextUtils.isEmpty(listString)) {
			// With no cached string, the field keeps its empty list, so the adapter starts empty.
			mTopicEntityList = SerializableUtil.deSrializableToList(listString);
		}
		
		}
	// ================
	// ListView条目的点击事件
	// ===============
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes mTopicEntityList directly, the same list the adapter was built on.
			TopicEntity t = mTopicEntityList.get(position);
			Intent intent = new Intent(mContext, TopicDetailsActivity.class);
			// The whole topic entity travels to TopicDetailsActivity under
			// "key_Intent_topic_entity".
			intent.putExtra("key_Intent_topic_entity", t);
			startActivity(intent);
		}
	};

	private class MyOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}

	
	// 点击事件
	class myonclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.topic_title_back_ll:// 返回

				finish();
				break;
				
			case R.id.tv_music_yidian:
            case R.id.layout_music_yidian:
                YidianMusicHodler mYidianMusicHodler = new YidianMusicHodler(mContext);
          
                break;
			default:
				break;
			}
		}

	}

	
}
