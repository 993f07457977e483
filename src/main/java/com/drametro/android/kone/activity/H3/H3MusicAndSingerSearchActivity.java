/*
 * Search screen for the H3 box's catalogue. A tap on the search button trims the typed keyword
 * and, if it is not empty, sends two separate requests with it: one for at most three matching
 * singers and one for up to 100 matching songs. Each reply is parsed by the shared handlers of
 * H3SingerActivity and H3SingerHomePageActivity, which refill this screen's lists in place and
 * refresh the adapters. Tapping a singer opens that singer's page, and the more-singers link hands
 * the last searched keyword to H3MoreSearchSingerActivity.
 */
package com.drametro.android.kone.activity.H3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.H3.H3HotSingerAdapter;
import com.drametro.android.kone.adapter.H3.H3MusicAdapter;
import com.drametro.android.kone.common.value.H3Config;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.model.Song.SingerEntity;
import com.drametro.android.kone.model.Song.SongEntity;
import com.drametro.android.kone.util.HttpGetPostUtil;
import com.drametro.android.kone.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
H3搜索：按歌名或首字母搜歌曲，按歌手名搜歌手（更多歌手进入 H3MoreSearchSingerActivity）

 */

public class H3MusicAndSingerSearchActivity extends Activity implements View.OnClickListener {

    private Context mContext;
    private LinearLayout layout_h3_search_break;
    private EditText et_h3_search_keyword;
    private TextView tv_h3_search_go, tv_h3_search_more_singer;
    private ListView lv_h3_search_singer, lv_h3_search_music;
    private H3HotSingerAdapter mH3HotSingerAdapter;
    /**
     * This list is shared with mH3HotSingerAdapter and refilled in place by H3SingerHandler, so a
     * click position indexes the same entry the row shows.
     */
    private List<SingerEntity> mH3SingerList = new ArrayList<>();
    private H3MusicAdapter mH3MusicAdapter;
    private List<SongEntity> mH3MusicEntityList = new ArrayList<>();
    /**
     * Holds the last keyword actually searched, not the live text box. It stays empty until a
     * search passes the empty check, and that value is what the more-singers link sends.
     */
    private String mKeyword = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h3_search);
        mContext = this;
        InitView();
        // Restores what SaveInfoHolder wrote in onSaveInstanceState; on a first start the bundle
        // passed in here is null.
        SaveInfoHolder.getSaveInfo(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SaveInfoHolder.putSaveInfo(outState);
    }

    private void InitView() {
        layout_h3_search_break = (LinearLayout) findViewById(R.id.layout_h3_search_break);
        et_h3_search_keyword = (EditText) findViewById(R.id.et_h3_search_keyword);
        tv_h3_search_go = (TextView) findViewById(R.id.tv_h3_search_go);
        tv_h3_search_more_singer = (TextView) findViewById(R.id.tv_h3_search_more_singer);
        layout_h3_search_break.setOnClickListener(this);
        tv_h3_search_go.setOnClickListener(this);
        tv_h3_search_more_singer.setOnClickListener(this);

        lv_h3_search_singer = (ListView) findViewById(R.id.lv_h3_search_singer);
        mH3HotSingerAdapter = new H3HotSingerAdapter(mContext, mH3SingerList);
        lv_h3_search_singer.setAdapter(mH3HotSingerAdapter);
        lv_h3_search_singer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(mContext, H3SingerHomePageActivity.class);
                // The singer goes as a Serializable extra under the key that
                // H3SingerHomePageActivity reads.
                i.putExtra("key_Intent_h3_singer", (Serializable) mH3SingerList.get(position));
                startActivity(i);
            }
        });
        lv_h3_search_music = (ListView) findViewById(R.id.lv_h3_search_music);
        mH3MusicAdapter = new H3MusicAdapter(mContext, mH3MusicEntityList);
        lv_h3_search_music.setAdapter(mH3MusicAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_h3_search_break:
                finish();
                break;
            case R.id.tv_h3_search_go:
                // Input that is only whitespace trims to empty, so typing two spaces gets the
                // toast and sends no request.
                mKeyword = et_h3_search_keyword.getText().toString().trim();
                if (TextUtils.isEmpty(mKeyword)) {
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.please_input_content_remind));
                    return;
                }
                SearchData();
                break;
            case R.id.tv_h3_search_more_singer:
                Intent i = new Intent(mContext, H3MoreSearchSingerActivity.class);
                i.putExtra("key_Intent_h3_keyword_search", mKeyword);
                startActivity(i);
                break;
        }
    }

    /**
     * 去H3接口搜索歌手（前3个）和歌曲
     */
    private void SearchData() {
        // Offset 0 with limit 3 asks only for the first three matching singers.
        RequestParams mSingerParams = new RequestParams();
        mSingerParams.put("offset", 0);
        mSingerParams.put("limit", 3);
        mSingerParams.put("keyword", mKeyword);
        HttpGetPostUtil.get(H3Config.H3_BASE_URL + "api/singer?action=SearchSingersNameOrShortName", mSingerParams,
                new H3SingerActivity.H3SingerHandler(mContext, mH3SingerList, mH3HotSingerAdapter));

        // Songs ask for the first 100 matches. The two requests do not depend on each other, so
        // either list may update first.
        RequestParams mMusicParams = new RequestParams();
        mMusicParams.put("offset", 0);
        mMusicParams.put("limit", 100);
        mMusicParams.put("keyword", mKeyword);
        HttpGetPostUtil.get(H3Config.H3_BASE_URL + "api/mv?action=SearchMvsNameOrShortName", mMusicParams,
                new H3SingerHomePageActivity.H3MusicListHandler(mContext, mH3MusicEntityList, mH3MusicAdapter));
    }
}
