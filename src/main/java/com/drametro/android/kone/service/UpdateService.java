/*
 * Background service that refreshes three home-page content lists from the server, caches them in
 * a private preferences file, uploads a liked song, and can start a music database update task.
 * onStartCommand reads the integer "update" extra and dispatches the request. Each list request is
 * guarded by its own loading flag. The matching response handler clears that flag on success or on
 * failure, so repeated starts do not stack requests for the same list. The topic and news handlers
 * compare fresh ids with the cached list and broadcast an intent when the ids differ or nothing
 * was cached.
 */
package com.drametro.android.kone.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drametro.android.kone.async.UpdateDataTask;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.common.KoneApplication;
import com.drametro.android.kone.common.util.ThreadPoolFactory;
import com.drametro.android.kone.httputil.ServerUtil;
import com.drametro.android.kone.model.main.NewsEntity;
import com.drametro.android.kone.model.music.TopEntity;
import com.drametro.android.kone.model.music.TopicEntity;
import com.drametro.android.kone.util.HttpGetPostUtil;
import com.drametro.android.kone.util.NetWorkUtil;
import com.drametro.android.kone.util.SerializableUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 用于更新数据或反馈数据到服务器 */
public class UpdateService extends Service {
    /** 用于类型化同步的常量 -- 更新单个数据 */
    public static final int SYCN_TYPE_UPLOADONE = 2;
    /** 用于类型化同步的常量 -- 更新所有数据 */
    public static final int SYCN_TYPE_GETALL = 3;
    /** 用于类型化同步的常量 -- 检查更新 */
    public static final int SYCN_TYPE_COMPARE = 4;
    /**
     * Kept across start commands so that a running database update is reused rather than started a
     * second time.
     */
    private UpdateDataTask musicDBUpdateTask;

    /**
     * Set to this instance in onCreate; the anonymous response handlers use it to send their
     * broadcasts.
     */
    private UpdateService service;
    private SharedPreferences spf;

    public UpdateService getService() {
	return service;
    }

    @Override
    public void onCreate() {
	super.onCreate();
	service = this;

	// Every cached list that the handlers read and write lives in this private preferences file.
	spf = getSharedPreferences("kone_config",
		Context.MODE_PRIVATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
	// A null intent dispatches nothing and falls through to the base class's return value.
	if (intent != null) {
	    // Codes 4098 and 4099 run the same three list refreshes. A missing extra is read as -1 and
	    // matches no branch, as does any other value not listed.
	    if (4098 == intent.getIntExtra("update", -1)) {
		updateTop();
		updateNews();
		updateTopic();
	    } else if (4099 == intent.getIntExtra("update",
		    -1)) {
		updateTop();
		updateNews();
		updateTopic();
	    } else if (4100 == intent.getIntExtra(
		    "update", -1)) {
		String songNumber = intent.getStringExtra("songNumber");
		uploadOneOrMoreLoveSongsToService(songNumber);
	    } else if (4103 == intent.getIntExtra(
		    "update", -1)) {
		// 判断更新音乐数据库
		whetherUpdateMusicDB();
	    }
	}
	return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 更新首页数据 --- 排行榜歌单内容
     */
    private boolean isLoadingTop = false;

    /**
     * Requests content type "5". The flag stays true until topJsonHttpResponseHandler finishes, so
     * any calls made in the meantime are ignored.
     */
    private void updateTop() {
	if (!isLoadingTop) {
	    isLoadingTop = true;
	    RequestParams params = new RequestParams();
	    params.put("type", "5");
	    HttpGetPostUtil.get("http://kone.example/api/get_content_list", params,
		    topJsonHttpResponseHandler);
	}
    }

    /**
     * 更新首页数据 --- 特色歌单内容
     */
    private boolean isLoadingTopic = false;

    /**
     * Requests content type "4" and is guarded by isLoadingTopic, which
     * topicJsonHttpResponseHandler clears.
     */
    private void updateTopic() {
	if (!isLoadingTopic) {
	    isLoadingTopic = true;
	    RequestParams params = new RequestParams();
	    params.put("type", "4");
	    HttpGetPostUtil.get("http://kone.example/api/get_content_list", params,
		    topicJsonHttpResponseHandler);
	}
    }

    /**
     * 更新首页数据 --- 新碟上架的内容
     */
    private boolean isLoadingNews = false;

    /**
     * Requests content type "6" and is guarded by isLoadingNews, which newsJsonHttpResponseHandler
     * clears.
     */
    private void updateNews() {
	if (!isLoadingNews) {
	    isLoadingNews = true;
	    RequestParams params = new RequestParams();
	    params.put("type", "6");
	    HttpGetPostUtil.get("http://kone.example/api/get_content_list", params,
		    newsJsonHttpResponseHandler);
	}
    }

    /**
     * 检查是否需要更新乐库文件
     * 
     * 判断网络是否是wifi，只有在wifi下才能更新乐库，否则不予更新
     */
    private void whetherUpdateMusicDB() {
	// A finished task is dropped because an AsyncTask instance can execute only once. A fresh task
	// is built when none is held, and execution is skipped while one is RUNNING, so this service
	// runs at most one database update at a time.
	if (1 == NetWorkUtil.getCurrentNetType(this)) { // 手机处于wifi状态下开启更新音乐数据库的线程(曲风数据库)
	    if (musicDBUpdateTask != null) {
		if (AsyncTask.Status.FINISHED.name().equals(
			musicDBUpdateTask.getStatus().name())) {
		    musicDBUpdateTask.cancel(true);
		    musicDBUpdateTask = null;
		}
	    }
	    if (musicDBUpdateTask == null) {
		musicDBUpdateTask = new UpdateDataTask(this, true);
	    }
	    if (!AsyncTask.Status.RUNNING.name().equals(
		    musicDBUpdateTask.getStatus().name())) {
		musicDBUpdateTask.executeOnExecutor(
			ThreadPoolFactory.getPriorInstance(), new String[] {});
	    }
	}
    }

    @Override
    public void onDestroy() {
	super.onDestroy();
	((KoneApplication) getApplication()).exitAPP();
    }

    /**
     * 用户喜好单曲上传服务器
     * 
     * @param songNumber
     *            vid
     */
    private void uploadOneOrMoreLoveSongsToService(String songNumber) {
	// Passes the stored user id and the song number to ServerUtil.addCollect; no result is checked
	// here.
	String user_id = AboutPreferences.getPreference("user_id");
	ServerUtil sUtil = new ServerUtil();
	sUtil.addCollect(user_id, songNumber);
    }

    @Override
    public IBinder onBind(Intent intent) {
	return null;
    }

    /**
     * Parses the "data" array into TopEntity objects and overwrites the cached value only when
     * serialization yields a non-empty string. Unlike the other two handlers, it sends no
     * broadcast. Any exception is printed and swallowed, and isLoadingTop is cleared afterwards in
     * every case.
     */
    private JsonHttpResponseHandler topJsonHttpResponseHandler = new JsonHttpResponseHandler() {
	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
	    try {
		// A false "result" leaves the cache untouched but still clears the loading flag below.
		if (res.getBoolean("result")) {
		    JSONArray datajs = res.getJSONArray("data"); // 数据主题内容
		    Gson gson = new Gson();
		    ArrayList<TopEntity> dataList = gson.fromJson(
			    datajs.toString(),
			    new TypeToken<ArrayList<TopEntity>>() {
			    }.getType());
		    String base = SerializableUtil.srializableObject(dataList);
		    if (!TextUtils.isEmpty(base)) {
			SharedPreferences.Editor editor = spf.edit();
			editor.putString("pre_main_top_key", base);
			editor.commit();// 更新本地缓存
		    }
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    isLoadingTop = false;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
		Throwable throwable, JSONObject errorResponse) {
	    super.onFailure(statusCode, headers, throwable, errorResponse);
	    isLoadingTop = false;
	}
    };

    private JsonHttpResponseHandler topicJsonHttpResponseHandler = new JsonHttpResponseHandler() {
	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
	    try {
		if (res.getBoolean("result")) {
		    JSONArray datajs = res.getJSONArray("data"); // 数据主题内容
		    Gson gson = new Gson();
		    ArrayList<TopicEntity> dataList = gson.fromJson(
			    datajs.toString(),
			    new TypeToken<ArrayList<TopicEntity>>() {
			    }.getType());
		    // When no cache exists, an empty string is passed to deSrializableToList. A null
		    // result counts as no cache and leaves isHasNew true.
		    String hasNewsData = spf.getString(
			    "pre_main_topic_key", ""); // 默认为空
		    List<TopicEntity> hasNews = SerializableUtil
			    .deSrializableToList(hasNewsData);
		    // 没有本地缓存时视为有新数据
		    boolean isHasNew = true;
		    if (hasNews != null) {
			isHasNew = false;
			// The outer loop walks the longer list, setting isHasNew true for each id and back to
			// false if that id appears in the shorter list; it stops at the first unmatched id.
			// For example, cached [a, b] and fetched [a, b, c] break at c with true, while fetched
			// [b, a] matches both and ends false. Equal sizes iterate the cached list, and two
			// empty lists leave false.
			List<TopicEntity> longList = hasNews.size() >= dataList
				.size() ? hasNews : dataList;
			List<TopicEntity> shortList = hasNews.size() >= dataList
				.size() ? dataList : hasNews;

			for (TopicEntity e1 : longList) {
			    String id = e1.getId();
			    isHasNew = true;
			    for (TopicEntity e2 : shortList) {
				if (id.equals(e2.getId())) {
				    isHasNew = false;
				}
			    }
			    if (isHasNew == true) {
				break;
			    }
			}
		    }
		    // The cache is overwritten whether or not anything changed, so the next comparison is
		    // made against this response.
		    String base = SerializableUtil.srializableObject(dataList);
		    if (!TextUtils.isEmpty(base)) {
			SharedPreferences.Editor editor = spf.edit();
			editor.putString("pre_main_topic_key", base);
			editor.commit();// 更新本地缓存
		    }
		    // Requiring a non-empty serialization means the broadcast goes out only when the cache
		    // was actually rewritten.
		    if (isHasNew && !TextUtils.isEmpty(base)) {
			Intent sendIntent = new Intent(
				"com.drametro.kone.home.topic");
			service.sendBroadcast(sendIntent); // 更新界面
		    }
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    // Cleared after the try block so that even a thrown exception frees the next updateTopic
	    // call.
	    isLoadingTopic = false;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
		Throwable throwable, JSONObject errorResponse) {
	    // Network or non-JSON failures also clear the flag and leave the cache as it was.
	    super.onFailure(statusCode, headers, throwable, errorResponse);
	    isLoadingTopic = false;
	}
    };

    /**
     * Follows the same flow as the topic handler, but with NewsEntity, the "pre_main_news_key"
     * cache and its own broadcast action. The id comparison and its examples there apply
     * unchanged.
     */
    private JsonHttpResponseHandler newsJsonHttpResponseHandler = new JsonHttpResponseHandler() {
	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
	    // 初始化新闻列表数据
	    try {
		if (res.getBoolean("result")) {
		    JSONArray datajs = res.getJSONArray("data"); // 数据主题内容
		    Gson gson = new Gson();
		    ArrayList<NewsEntity> dataList = gson.fromJson(
			    datajs.toString(),
			    new TypeToken<ArrayList<NewsEntity>>() {
			    }.getType());
		    String hasNewsData = spf
			    .getString("pre_main_news_key", ""); // 默认为空
		    List<NewsEntity> hasNews = SerializableUtil
			    .deSrializableToList(hasNewsData);

		    // 没有本地缓存时视为有新数据
		    boolean isHasNew = true;
		    if (hasNews != null) {
			isHasNew = false;
			List<NewsEntity> longList = hasNews.size() >= dataList
				.size() ? hasNews : dataList;
			List<NewsEntity> shortList = hasNews.size() >= dataList
				.size() ? dataList : hasNews;

			for (NewsEntity e1 : longList) {
			    String id = e1.getId();
			    isHasNew = true;
			    for (NewsEntity e2 : shortList) {
				if (id.equals(e2.getId())) {
				    isHasNew = false;
				}
			    }
			    if (isHasNew == true) {
				break;
			    }
			}
		    }
		    String base = SerializableUtil.srializableObject(dataList);
		    if (!TextUtils.isEmpty(base)) {
			SharedPreferences.Editor editor = spf.edit();
			editor.putString("pre_main_news_key", base);
			editor.commit();// 更新本地缓存
		    }
		    if (isHasNew && !TextUtils.isEmpty(base)) {
			Intent sendIntent = new Intent(
				"com.drametro.kone.home.news");
			service.sendBroadcast(sendIntent); // 更新界面
		    }
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    // Cleared in every outcome of onSuccess so that updateNews can run again.
	    isLoadingNews = false;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
		Throwable throwable, JSONObject errorResponse) {
	    super.onFailure(statusCode, headers, throwable, errorResponse);
	    isLoadingNews = false;
	}
    };

}
