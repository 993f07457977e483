/*
 * Base of the song-class and language screens. A subclass passes in its endpoints and Gson list
 * type, and supplies the grid adapter and the value for a chosen cell. onCreate builds the views,
 * which calls createTypeAdapter, and then requests all types; the reply refills mTypeList in
 * place. A grid tap asks the subclass for the value and requests up to 100 songs of that type, and
 * only the reply to the most recent tap is shown.
 */
package com.drametro.android.kone.activity.H3;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.H3.H3MusicAdapter;
import com.drametro.android.kone.common.value.H3Config;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.model.Song.SongEntity;
import com.drametro.android.kone.util.HttpGetPostUtil;
import com.drametro.android.kone.util.NetworkErrorHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/*
歌曲分类和语种共用：上方列出全部类型，选中一项后列出H3盒子上该类型的歌曲，可点歌

 */

public abstract class H3MusicTypeActivity<T> extends Activity {

    protected Context mContext;
    private LinearLayout layout_h3_list_break;
    private GridView grid_h3_list_type;
    private ListView lv_h3_list_music;
    private BaseAdapter mGridAdapter;
    /**
     * Shared by reference with the subclass adapter, so it is only cleared and refilled, never
     * replaced.
     */
    protected List<T> mTypeList = new ArrayList<>();
    private H3MusicAdapter mH3MusicAdapter;
    private List<SongEntity> mH3MusicEntityList = new ArrayList<>();
    /**
     * Counts song requests: each tap takes the next number, and a reply is used only if its number
     * is still the latest.
     */
    private int mMusicRequestId;
    private final int mTitle;
    private final String mTypeAction;
    /**
     * Passed in because T is erased at runtime, and Gson needs the full ArrayList<T> type to build
     * the right element objects.
     */
    private final Type mTypeListType;
    private final String mMusicParam;
    private final String mMusicAction;

    /**
     * @param title        标题
     * @param typeAction   请求全部类型的接口
     * @param typeListType 类型列表的 Gson 类型
     * @param musicParam   请求歌曲时类型的参数名
     * @param musicAction  请求该类型歌曲的接口
     */
    protected H3MusicTypeActivity(int title, String typeAction, Type typeListType, String musicParam, String musicAction) {
        mTitle = title;
        mTypeAction = typeAction;
        mTypeListType = typeListType;
        mMusicParam = musicParam;
        mMusicAction = musicAction;
    }

    /** 类型网格的适配器（显示 mTypeList） */
    protected abstract BaseAdapter createTypeAdapter();

    /** 选中一项：标出该项，返回请求歌曲用的值 */
    protected abstract String selectType(int position);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h3_music_type);
        // Must be set before InitView, because createTypeAdapter builds the adapter with mContext.
        mContext = this;
        InitView();
        GetTypeData();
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
        ((android.widget.TextView) findViewById(R.id.tv_h3_list_title)).setText(mTitle);
        grid_h3_list_type = (GridView) findViewById(R.id.grid_h3_list_type);
        // This subclass hook runs before any type data exists, so the adapter starts on the empty
        // list.
        mGridAdapter = createTypeAdapter();
        grid_h3_list_type.setAdapter(mGridAdapter);
        grid_h3_list_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GetMusicData(selectType(position));
            }
        });
        lv_h3_list_music = (ListView) findViewById(R.id.lv_h3_list_music);
        mH3MusicAdapter = new H3MusicAdapter(mContext, mH3MusicEntityList);
        lv_h3_list_music.setAdapter(mH3MusicAdapter);
    }

    /**
     * 去H3接口请求全部类型
     */
    private void GetTypeData() {
        HttpGetPostUtil.get(H3Config.H3_BASE_URL + mTypeAction, new RequestParams(), new NetworkErrorHandler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // A JSONException from a missing data array is logged, and the grid keeps its
                    // previous contents.
                    List<T> list = new Gson().fromJson(response.getJSONArray("data").toString(), mTypeListType);
                    mTypeList.clear();
                    mTypeList.addAll(list);
                    mGridAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 去H3接口请求选中类型的歌曲
     */
    private void GetMusicData(String value) {
        RequestParams mRequestParams = new RequestParams();
        // The parameter name comes from the subclass, classify or language, and the value comes
        // from selectType.
        mRequestParams.put(mMusicParam, value);
        mRequestParams.put("offset", 0);
        mRequestParams.put("limit", 100);
        // Example: taps on A and then B get ids 1 and 2. If A's reply arrives after B's, 1 != 2
        // and it is dropped, so the list never shows songs for a type that is no longer selected.
        final int requestId = ++mMusicRequestId;
        HttpGetPostUtil.get(H3Config.H3_BASE_URL + mMusicAction, mRequestParams,
                new H3SingerHomePageActivity.H3MusicListHandler(mContext, mH3MusicEntityList, mH3MusicAdapter) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        if (requestId == mMusicRequestId) {
                            super.onSuccess(statusCode, headers, response);
                        }
                    }
                });
    }
}
