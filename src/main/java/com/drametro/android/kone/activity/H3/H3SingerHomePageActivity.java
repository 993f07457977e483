/*
 * Song list for one singer. The singer arrives as a Serializable extra from the singer and search
 * screens, and its name fills the header and is the query for up to 100 of that singer's songs.
 * H3MusicListHandler, shared with the search and type screens, turns each reply into SongEntity
 * objects through toSong and refreshes the list in place.
 */
package com.drametro.android.kone.activity.H3;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.H3.H3MusicAdapter;
import com.drametro.android.kone.common.value.H3Config;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.model.Song.SingerEntity;
import com.drametro.android.kone.model.Song.SongEntity;
import com.drametro.android.kone.util.HttpGetPostUtil;
import com.drametro.android.kone.util.NetworkErrorHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
歌手主页：H3盒子上该歌手的歌曲，可点歌

 */

public class H3SingerHomePageActivity extends Activity {

    private Context mContext;
    private LinearLayout layout_h3_singer_home_break;
    private TextView tv_h3_singer_home_name;
    private ListView lv_h3_singer_home_music;
    private H3MusicAdapter mH3MusicAdapter;
    private List<SongEntity> mH3MusicEntityList = new ArrayList<>();
    /**
     * Must be present in the intent, because InitView and GetSingerMusic call methods on it.
     */
    private SingerEntity mSingerEntity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h3_singer_home_page);
        mContext = this;

        // Read before InitView, which needs the name for the header.
        mSingerEntity = (SingerEntity) getIntent().getSerializableExtra("key_Intent_h3_singer");
        InitView();
        GetSingerMusic();
        SaveInfoHolder.getSaveInfo(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SaveInfoHolder.putSaveInfo(outState);
    }

    private void InitView() {
        layout_h3_singer_home_break = (LinearLayout) findViewById(R.id.layout_h3_singer_home_break);
        layout_h3_singer_home_break.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_h3_singer_home_name = (TextView) findViewById(R.id.tv_h3_singer_home_name);
        tv_h3_singer_home_name.setText(mSingerEntity.getName());
        lv_h3_singer_home_music = (ListView) findViewById(R.id.lv_h3_singer_home_music);
        mH3MusicAdapter = new H3MusicAdapter(mContext, mH3MusicEntityList);
        lv_h3_singer_home_music.setAdapter(mH3MusicAdapter);
    }

    /**
     * 去H3接口请求该歌手的歌曲
     */
    private void GetSingerMusic() {
        RequestParams mRequestParams = new RequestParams();
        // Songs are looked up by singer name, not by the singer id carried in the entity.
        mRequestParams.put("singer", mSingerEntity.getName());
        mRequestParams.put("offset", 0);
        mRequestParams.put("limit", 100);
        HttpGetPostUtil.get(H3Config.H3_BASE_URL + "api/mv?action=SingerMvs", mRequestParams, new H3MusicListHandler(mContext, mH3MusicEntityList, mH3MusicAdapter));
    }

    /**
     * H3 歌曲列表的回调：data[] 转成歌曲对象放进列表并刷新（H3 其他点歌页面共用）
     */
    static class H3MusicListHandler extends NetworkErrorHandler {
        /**
         * The calling screen's own list object, also held by its adapter; the handler changes it
         * in place.
         */
        private List<SongEntity> mList;
        private H3MusicAdapter mAdapter;

        /**
         * Package-private so other H3 screens can pass their own list and adapter;
         * H3MusicTypeActivity subclasses it to drop stale replies.
         */
        H3MusicListHandler(Context context, List<SongEntity> list, H3MusicAdapter adapter) {
            super(context);
            mList = list;
            mAdapter = adapter;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                JSONArray jsonArray = response.getJSONArray("data");
                // Cleared first, so a reply with an empty data array leaves an empty list. If any
                // entry fails in toSong, the loop stops with the songs read so far and the adapter
                // is not refreshed.
                mList.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    mList.add(toSong(jsonArray.getJSONObject(i)));
                }
                mAdapter.updateListView(mList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /** H3 接口的歌曲字段转成歌曲对象（同 OrderMusicFragment） */
    static SongEntity toSong(JSONObject singerObj) throws JSONException {
        // Maps the H3 fields: id, name, shortName, wordCount, classify, style and hit become song
        // id, title, spell, number, category, type and click. Every field is read with getString,
        // which throws JSONException when one is missing.
        SongEntity songEntity = new SongEntity();
        songEntity.setSong_id(singerObj.getString("id"));
        songEntity.setSinger(singerObj.getString("singer"));
        songEntity.setTitle(singerObj.getString("name"));
        songEntity.setSpell(singerObj.getString("shortName"));
        songEntity.setNumber(singerObj.getString("wordCount"));
        songEntity.setCategory(singerObj.getString("classify"));
        songEntity.setType(singerObj.getString("style"));
        songEntity.setClick(singerObj.getString("hit"));
        songEntity.setVolume(singerObj.getString("volume"));
        songEntity.setTrack(singerObj.getString("track"));
        // The url field is stored as the hd value.
        songEntity.setHd(singerObj.getString("url"));
        songEntity.setLanguage(singerObj.getString("language"));
        return songEntity;
    }
}
