/*
 * Shows the songs queued on the H3 box and lets the user pin one to the top or delete it. onCreate
 * builds the list with an empty adapter, then GetYidianData fetches the queue over HTTP and swaps
 * the parsed songs into the adapter. The adapter receives mH3Handler, and the handler's 20003 and
 * 20002 cases carry a SongEntity in obj. For each, the handler sends the command to the box on an
 * H3SocketThread. When the box's 21001 answer contains OK, it fetches the queue again, so the list
 * is refreshed from the box rather than edited locally.
 */
package com.drametro.android.kone.activity.H3;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.H3.H3YidianAdapter;
import com.drametro.android.kone.common.value.H3Config;
import com.drametro.android.kone.holder.H3.H3OperateHolder;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.model.Song.SongEntity;
import com.drametro.android.kone.socket.H3.H3SocketThread;
import com.drametro.android.kone.util.HttpGetPostUtil;
import com.drametro.android.kone.util.NetworkErrorHandler;
import com.drametro.android.kone.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
H3已点：H3盒子上的已点歌曲，可置顶（H3_INSERT）和删除（H3_DELETE）

 */

public class H3YidianActivity extends Activity {

    private Context mContext;
    private LinearLayout layout_h3_yidian_break;
    private ListView lv_h3_yidian;
    private H3YidianAdapter mH3YidianAdapter;
    /**
     * Starts empty so the adapter built in InitView has a list before any data arrives;
     * GetYidianData later replaces this reference with a fresh list.
     */
    private List<SongEntity> mH3MusicEntityList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h3_yidian);
        // Set before InitView because the adapter is constructed with mContext.
        mContext = this;
        // InitView must run before GetYidianData, because the success callback calls
        // updateListView on mH3YidianAdapter, which InitView creates.
        InitView();
        GetYidianData();
        SaveInfoHolder.getSaveInfo(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SaveInfoHolder.putSaveInfo(outState);
    }

    private void InitView() {
        layout_h3_yidian_break = (LinearLayout) findViewById(R.id.layout_h3_yidian_break);
        layout_h3_yidian_break.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv_h3_yidian = (ListView) findViewById(R.id.lv_h3_yidian);
        mH3YidianAdapter = new H3YidianAdapter(mContext, mH3Handler, mH3MusicEntityList);
        lv_h3_yidian.setAdapter(mH3YidianAdapter);
    }

    /**
     * 去H3接口请求已点歌曲
     */
    private void GetYidianData() {
        // Runs asynchronously. onSuccess turns each element of the response's data array into one
        // SongEntity, in order, and hands the new list to the adapter. A JSONException, such as a
        // missing data key, is only printed, and the adapter keeps its previous list.
        HttpGetPostUtil.get(H3Config.H3_BASE_URL + "api/mv?action=OrderedMvs", new RequestParams(), new NetworkErrorHandler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONArray("data");
                    // A new list rather than clearing the old one, so the rows already shown stay
                    // untouched until updateListView swaps the whole list in.
                    mH3MusicEntityList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        mH3MusicEntityList.add(H3SingerHomePageActivity.toSong(jsonArray.getJSONObject(i)));
                    }
                    mH3YidianAdapter.updateListView(mH3MusicEntityList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 20003 置顶、20002 删除：发给H3盒子，盒子回复(21001)后重新取已点列表
     */
    private Handler mH3Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 20003:
                    // The thread is given this handler and 21001, so the box's reply is handled by
                    // the 21001 case below. The song is serialized by H3OperateHolder and appended
                    // after the H3_INSERT# prefix.
                    new H3SocketThread(mH3Handler, 21001, "H3_INSERT#" + H3OperateHolder.EntityToJsonString((SongEntity) msg.obj)).start();
                    break;
                case 20002:
                    // Same as the insert case but with the H3_DELETE# prefix; the row stays on
                    // screen until the refetch that follows an OK reply.
                    new H3SocketThread(mH3Handler, 21001, "H3_DELETE#" + H3OperateHolder.EntityToJsonString((SongEntity) msg.obj)).start();
                    break;
                case 21001:
                    String res = (String) msg.obj;
                    // Any reply containing OK counts as success and triggers a full refetch.
                    // Otherwise only a failure toast is shown and the list is left as it was.
                    if (res.contains("OK")) {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_success));
                        GetYidianData();
                    } else {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_failed));
                    }
                    break;
            }
        }
    };
}
