package com.drametro.android.kone.activity.H3;

import android.app.Activity;
import android.content.Context;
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
import com.drametro.android.kone.adapter.H3.H3MusicLanguageAdapter;
import com.drametro.android.kone.adapter.H3.H3MusicAdapter;
import com.drametro.android.kone.common.value.H3Config;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.model.H3.H3MusicLanguageEntity;
import com.drametro.android.kone.model.Song.SongEntity;
import com.drametro.android.kone.util.HttpGetPostUtil;
import com.drametro.android.kone.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/*
语种：选中一项后列出H3盒子上的歌曲，可点歌

 */

public class H3MusicLanguageActivity extends Activity {

    private Context mContext;
    private LinearLayout layout_h3_list_break;
    private GridView grid_h3_list_type;
    private ListView lv_h3_list_music;
    private H3MusicLanguageAdapter mTypeAdapter;
    private List<H3MusicLanguageEntity> mTypeList = new ArrayList<>();
    private H3MusicAdapter mH3MusicAdapter;
    private List<SongEntity> mH3MusicEntityList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h3_music_type);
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
        ((android.widget.TextView) findViewById(R.id.tv_h3_list_title)).setText(R.string.h3_music_language);
        grid_h3_list_type = (GridView) findViewById(R.id.grid_h3_list_type);
        mTypeAdapter = new H3MusicLanguageAdapter(mContext, mTypeList);
        grid_h3_list_type.setAdapter(mTypeAdapter);
        grid_h3_list_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mTypeAdapter.SetPassed(position);
                GetMusicData(mTypeList.get(position).getName());
            }
        });
        lv_h3_list_music = (ListView) findViewById(R.id.lv_h3_list_music);
        mH3MusicAdapter = new H3MusicAdapter(mContext, mH3MusicEntityList);
        lv_h3_list_music.setAdapter(mH3MusicAdapter);
    }

    /**
     * 去H3接口请求全部语种
     */
    private void GetTypeData() {
        HttpGetPostUtil.get(H3Config.H3_BASE_URL + "api/language?action=AllLanguages", new RequestParams(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    mTypeList = new Gson().fromJson(response.getJSONArray("data").toString(), new TypeToken<ArrayList<H3MusicLanguageEntity>>() {
                    }.getType());
                    mTypeAdapter.updateListView(mTypeList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
            }
        });
    }

    /**
     * 去H3接口请求选中语种的歌曲
     */
    private void GetMusicData(String value) {
        RequestParams mRequestParams = new RequestParams();
        mRequestParams.put("language", value);
        mRequestParams.put("offset", 0);
        mRequestParams.put("limit", 100);
        HttpGetPostUtil.get(H3Config.H3_BASE_URL + "api/mv?action=LanguageMvs", mRequestParams,
                new H3SingerHomePageActivity.H3MusicListHandler(mContext, mH3MusicEntityList, mH3MusicAdapter));
    }
}
