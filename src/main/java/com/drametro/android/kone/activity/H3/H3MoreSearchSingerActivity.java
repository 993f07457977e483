/*
 * Lists the singers that match a keyword passed in the "key_Intent_h3_keyword_search" intent
 * extra, loading them ten at a time and adding a page whenever the user stops scrolling at the end
 * of the list. Tapping a row opens H3SingerHomePageActivity with that row's SingerEntity. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, reads comma-separated
 * singer ids from a broadcast, quotes them and requests those singers from a second endpoint, and
 * both response paths append to the same list. The loadingFrag flag is set when a page load starts
 * and cleared by the page handler or the receiver, which keeps the scroll listener from starting a
 * second load.
 */
package com.drametro.android.kone.activity.H3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.H3.H3SingerListAdapter;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.common.value.H3Config;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.model.Song.SingerEntity;
import com.drametro.android.kone.util.HttpGetPostUtil;
import com.drametro.android.kone.util.ToastUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
显示全部搜索的歌手

 */

public class H3MoreSearchSingerActivity extends Activity {

    private Context mContext;
    private LinearLayout layout_more_search_singer_break;
    private ListView lv_more_search_singer;
    private H3SingerListAdapter mH3SingerListAdapter;

    /**
     * This one list backs the adapter, the end-of-list check and the row clicks; responses only
     * append to it and nothing clears it.
     */
    private List<SingerEntity> mH3SingerList = new ArrayList<>();
    private String mKeyword;

    /**
     * Holds one past the last visible row position, as set by onScroll.
     */
    private int lastItem = 0;
    private boolean loadingFrag = false;//是否加载更多处于进行状态

    /**
     * mOffset and mLimit are used only in the 4G-mode branch of GetSingerInfoData; the normal
     * request uses mIndex and mPageSize.
     */
    private int mOffset = 0;
    private int mLimit = 10;

    /**
     * mIndex moves forward only after a page parses, so a failed page is asked for again with the
     * same offset on the next scroll to the end.
     */
    private int mIndex = 0;
    private int mPageSize = 10;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_search_singer);
        mContext = this;

        mKeyword = getIntent().getStringExtra("key_Intent_h3_keyword_search");
        InitView();
        // The first page is requested before the receiver is registered, while the list is still
        // empty.
        GetSingerInfoData();
        initRegisterBroadCast();
        SaveInfoHolder.getSaveInfo(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SaveInfoHolder.putSaveInfo(outState);
    }

    private void InitView() {
        layout_more_search_singer_break = (LinearLayout) findViewById(R.id.layout_more_search_singer_break);
        layout_more_search_singer_break.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv_more_search_singer = (ListView) findViewById(R.id.lv_more_search_singer);
        mH3SingerListAdapter = new H3SingerListAdapter(mContext, mH3SingerList);
        lv_more_search_singer.setAdapter(mH3SingerListAdapter);
        lv_more_search_singer.setOnScrollListener(new MyScrollListener());
        lv_more_search_singer.setOnItemClickListener(new MyH3SingerOnItem());

    }

    private class MyH3SingerOnItem implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // position indexes mH3SingerList directly; this holds because the adapter was built on
            // that same list. The Serializable cast fails at runtime unless SingerEntity
            // implements it.
            Intent i = new Intent(mContext, H3SingerHomePageActivity.class);
            i.putExtra("key_Intent_h3_singer", (Serializable) mH3SingerList.get(position));
            startActivity(i);
        }
    }

    /**
     * 去H3接口请求数据
     */
    private void GetSingerInfoData() {
        // Set before either branch so the scroll listener cannot start an overlapping load.
        loadingFrag = true;
        // This branch only builds a URL and advances mOffset by mLimit (0 to 10 on the first call)
        // and sends nothing, so here only the broadcast receiver clears loadingFrag.
        if (AppConfig.IS_GETUI_4G_MODE) {
            try {
                String weixinUrl = H3Config.H3_BASE_URL + "api/singer?action=SearchSingersNameOrShortName&offset=" + mOffset + "&limit=" + mLimit + "&keyword=" + URLEncoder.encode(mKeyword, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            mOffset += mLimit;
        } else {
            // Sends offset=mIndex and limit=mPageSize; after one parsed page the next request is
            // offset=10, limit=10.
            RequestParams mRequestParams = new RequestParams();
            mRequestParams.put("offset", mIndex);
            mRequestParams.put("limit", mPageSize);
            mRequestParams.put("keyword", mKeyword);

            HttpGetPostUtil.get(H3Config.H3_BASE_URL + "api/singer?action=SearchSingersNameOrShortName", mRequestParams, new GetH3SingerHandler());
        }
    }

    private class MyScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // For example, with first visible position 3 and 7 rows visible, lastItem is 10.
            lastItem = firstVisibleItem + visibleItemCount;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loads more only when the last visible row is the list's last item, scrolling has
            // stopped and no load is running; with 10 singers loaded and lastItem 10, the next
            // page is requested.
            if (lastItem == mH3SingerList.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loadingFrag) {
                GetSingerInfoData();
            }
        }
    }

    private class GetH3SingerHandler extends JsonHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            Gson gson = new Gson();
            try {
                // Cleared before parsing, so a JSONException below still leaves paging able to
                // retry.
                loadingFrag = false;

                // Each element of "data" must have "singerNumber" and "name"; a missing key
                // throws, and because entries go into a local page first, a bad page adds nothing
                // to the list.
                JSONArray jsonArray = response.getJSONArray("data");
                List<SingerEntity> page = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject songInfo = jsonArray.getJSONObject(i);

                    SingerEntity mSingerEntity = new SingerEntity();
                    mSingerEntity.setSinger_id(songInfo.getString("singerNumber"));
                    mSingerEntity.setName(songInfo.getString("name"));

                    page.add(mSingerEntity);
                }
                mH3SingerList.addAll(page);
                // Advances by the page size, not by how many singers came back.
                mIndex = mIndex + mPageSize;

                if (mH3SingerListAdapter != null) {
                    mH3SingerListAdapter.updateListView(mH3SingerList);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // Both failure overloads clear the flag and show the same toast; which one runs
            // depends on whether the error body parsed as JSON.
            loadingFrag = false;
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            loadingFrag = false;
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
        }
    }

    private class GetWXSingerHandler extends JsonHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {

                // The "data" array is turned into SingerEntity objects by Gson, which matches JSON
                // keys to field names; this handler does not touch loadingFrag or mIndex.
                JSONArray jsonArray = response.getJSONArray("data");

                List<SingerEntity> mRestullOurH3DataList = new ArrayList<>();

                Gson gson = new Gson();
                mRestullOurH3DataList = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<SingerEntity>>() {
                }.getType());

                mH3SingerList.addAll(mRestullOurH3DataList);

                if (mH3SingerListAdapter != null) {
                    mH3SingerListAdapter.updateListView(mH3SingerList);
                }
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
    }

    /**
     * 按歌手编号获取歌手数据
     */
    private void GetSingerData(String singer) {

        // An empty id string sends no request.
        if (!"".equals(singer)) {
            RequestParams mRequestParams = new RequestParams();
            mRequestParams.put("singer_id", singer);

            // All ids go in one singer_id parameter, in the quoted, comma-joined form the receiver
            // builds.
            HttpGetPostUtil.get("http://singer.example/TP/Frontend/Kone/Singer", mRequestParams, new GetWXSingerHandler());
        }
    }

    /**
     * 广播接收者，用于接收数据
     */
    private BroadcastReceiver mLoadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the action registered in initRegisterBroadCast is handled.
            if (action.equals("broadcast.getui_h3_singer_search")) {
                // Cleared as soon as the broadcast arrives, before its payload is parsed, so
                // scroll paging can resume even if parsing fails.
                loadingFrag = false;
                String mH3Singer = intent.getStringExtra("broadcast_h3_singer_search_value");
                JSONObject mJsonObject;
                try {
                    mJsonObject = new JSONObject(mH3Singer);
                    // For example, an "info" value of 12,34 becomes '12','34' before the request.
                    String tempMoreH3DataList = mJsonObject.getString("info");
                    // 把逗号分隔的编号转成 'a','b' 形式
                    String quotedSingerIds = "'" + tempMoreH3DataList.replaceAll(",", "','") + "'";

                    //再去请求歌手数据
                    GetSingerData(quotedSingerIds);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 注册接收者
     */
    private void initRegisterBroadCast() {
        // The receiver is registered on this activity and must be unregistered in onDestroy;
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("broadcast.getui_h3_singer_search");
        mContext.registerReceiver(mLoadReceiver, mIntentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(mLoadReceiver);
    }
}
