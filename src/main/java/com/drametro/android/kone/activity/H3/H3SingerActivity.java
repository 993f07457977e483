/*
 * Singer browser built on the shared type layout: the grid holds singer classes and the list holds
 * singers. onCreate requests the classes and the hot singers at the same time. Tapping a class
 * loads that class's singers into the same list, and tapping a singer opens
 * H3SingerHomePageActivity for that singer. Singer replies go through H3SingerHandler, which this
 * screen guards so that only the latest singer request is applied; the search screen also uses
 * that handler.
 */
package com.drametro.android.kone.activity.H3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.H3.H3HotSingerAdapter;
import com.drametro.android.kone.adapter.H3.H3SingerClassAdapter;
import com.drametro.android.kone.common.value.H3Config;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.model.H3.H3SingerClassEntity;
import com.drametro.android.kone.model.Song.SingerEntity;
import com.drametro.android.kone.util.HttpGetPostUtil;
import com.drametro.android.kone.util.NetworkErrorHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
H3歌手：歌手分类和热门歌手，选分类列出该类歌手，点歌手进入歌手主页

 */

public class H3SingerActivity extends Activity {

    private Context mContext;
    private LinearLayout layout_h3_list_break;
    private GridView grid_h3_list_type;
    private ListView lv_h3_list_music;
    private H3SingerClassAdapter mH3SingerClassAdapter;
    /**
     * Replaced rather than refilled when the classes arrive. The grid click reads this field, so
     * it always indexes the list last given to the adapter.
     */
    private List<H3SingerClassEntity> mClassList = new ArrayList<>();
    private H3HotSingerAdapter mH3HotSingerAdapter;
    /**
     * Shared by reference with mH3HotSingerAdapter and the handlers, which clear and refill it.
     */
    private List<SingerEntity> mH3SingerList = new ArrayList<>();
    /**
     * Numbers singer requests: the hot-singer load at start is 1, and each class tap takes the
     * next number.
     */
    private int mSingerRequestId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h3_music_type);
        mContext = this;
        InitView();
        GetSingerClass();
        // The hot list shows until a class is chosen. If a class is tapped before this reply
        // arrives, the id check discards the reply.
        GetSingerData("api/singer?action=HotSingers", new RequestParams());
        SaveInfoHolder.getSaveInfo(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SaveInfoHolder.putSaveInfo(outState);
    }

    private void InitView() {
        layout_h3_list_break = (LinearLayout) findViewById(R.id.layout_h3_list_break);
        layout_h3_list_break.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((android.widget.TextView) findViewById(R.id.tv_h3_list_title)).setText(R.string.h3_singer);
        grid_h3_list_type = (GridView) findViewById(R.id.grid_h3_list_type);
        mH3SingerClassAdapter = new H3SingerClassAdapter(mContext, mClassList);
        grid_h3_list_type.setAdapter(mH3SingerClassAdapter);
        grid_h3_list_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RequestParams mRequestParams = new RequestParams();
                // Classes are sent by name as the classify parameter.
                mRequestParams.put("classify", mClassList.get(position).getName());
                GetSingerData("api/singer?action=ClassifySingers", mRequestParams);
            }
        });
        lv_h3_list_music = (ListView) findViewById(R.id.lv_h3_list_music);
        mH3HotSingerAdapter = new H3HotSingerAdapter(mContext, mH3SingerList);
        lv_h3_list_music.setAdapter(mH3HotSingerAdapter);
        lv_h3_list_music.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(mContext, H3SingerHomePageActivity.class);
                i.putExtra("key_Intent_h3_singer", (Serializable) mH3SingerList.get(position));
                startActivity(i);
            }
        });
    }

    /**
     * 去H3接口请求歌手分类
     */
    private void GetSingerClass() {
        // Uses a plain JsonHttpResponseHandler, unlike the singer requests, which use
        // NetworkErrorHandler subclasses; no request-id check applies here.
        HttpGetPostUtil.get(H3Config.H3_BASE_URL + "api/singer?action=SingerClassifies", new RequestParams(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Gson needs the TypeToken to build H3SingerClassEntity elements rather than
                    // generic maps.
                    mClassList = new Gson().fromJson(response.getJSONArray("data").toString(), new TypeToken<ArrayList<H3SingerClassEntity>>() {
                    }.getType());
                    mH3SingerClassAdapter.updateListView(mClassList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 去H3接口请求歌手（热门或某一分类）
     */
    private void GetSingerData(String action, RequestParams mRequestParams) {
        // Adds paging to the caller's params, so both the hot and the class requests ask for
        // offset 0 and limit 100.
        mRequestParams.put("offset", 0);
        mRequestParams.put("limit", 100);
        // Captured for each request and compared in onSuccess against the field, which later calls
        // may have increased.
        final int requestId = ++mSingerRequestId;
        HttpGetPostUtil.get(H3Config.H3_BASE_URL + action, mRequestParams, new H3SingerHandler(mContext, mH3SingerList, mH3HotSingerAdapter) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (requestId == mSingerRequestId) {
                    super.onSuccess(statusCode, headers, response);
                }
            }
        });
    }

    /**
     * H3 歌手列表的回调：data[] {singerNumber,name} 转成歌手对象放进列表并刷新
     */
    static class H3SingerHandler extends NetworkErrorHandler {
        private List<SingerEntity> mList;
        private H3HotSingerAdapter mAdapter;

        /**
         * Package-private so the search screen can reuse it with its own list and adapter.
         */
        H3SingerHandler(Context context, List<SingerEntity> list, H3HotSingerAdapter adapter) {
            super(context);
            mList = list;
            mAdapter = adapter;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                JSONArray jsonArray = response.getJSONArray("data");
                // The list is cleared before parsing, so an empty data array empties the list on
                // screen.
                mList.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject songInfo = jsonArray.getJSONObject(i);
                    SingerEntity mSingerEntity = new SingerEntity();
                    // singerNumber becomes the singer id. getString throws if a field is missing;
                    // the loop then stops with the entries added so far, and the adapter refresh
                    // is skipped.
                    mSingerEntity.setSinger_id(songInfo.getString("singerNumber"));
                    mSingerEntity.setName(songInfo.getString("name"));
                    mList.add(mSingerEntity);
                }
                mAdapter.updateListView(mList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
