/*
 * Shows the song-ordering page: onCreate requests a hot-song list (offset 0, limit 100) and
 * registers a receiver for hot-song broadcasts before any view exists, so results may arrive
 * before or after onCreateView builds the adapter. Both HTTP handlers write into
 * mH3MusicEntityList and refresh the adapter only once it exists. Taps open other activities, show
 * the unbind dialog or call the ClosePageListener the host supplies through setClosePage. The
 * receiver registered in onCreate is unregistered in onDestroy on the same context.
 */
package com.drametro.android.kone.fragment.H3;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.H3.H3ControlActivity;
import com.drametro.android.kone.activity.H3.H3MusicAndSingerSearchActivity;
import com.drametro.android.kone.activity.H3.H3MusicClassActivity;
import com.drametro.android.kone.activity.H3.H3MusicLanguageActivity;
import com.drametro.android.kone.activity.H3.H3SingerActivity;
import com.drametro.android.kone.activity.H3.H3YidianActivity;
import com.drametro.android.kone.adapter.H3.H3MusicAdapter;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.common.value.H3Config;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.model.Song.SongEntity;
import com.drametro.android.kone.util.HttpGetPostUtil;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.view.NoScrollableListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderMusicFragment extends Fragment {

    private Context mContext;
    private View mView;
    private NoScrollableListView noSlist_h3_hitlist;
    private RelativeLayout layout_h3_cancel_bind_room, layout_h3_music_yidian, layout_h3_music_search, layout_into_h3_singer,
                           layout_into_h3_class, layout_into_h3_language;
    private TextView tv_h3_music_title, imgbtn_break_main_page;
    private ImageView imgbtn_into_h3_control;
    /* h3热门歌曲适配器 */
    private H3MusicAdapter mH3MusicAdapter;
    /**
     * Shared with the adapter. GetH3HitHandler appends to this instance, while GetWXSongHandler
     * replaces the reference with a freshly parsed list.
     */
    private List<SongEntity> mH3MusicEntityList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before GetSongID and initRegisterBroadCast, since registration and the
        // handlers' error toasts use this context.
        this.mContext = getActivity();
        // The request starts before the view exists. A response arriving early still fills the
        // list, and InitView later hands that same list to the adapter.
        GetSongID();
        initRegisterBroadCast();

        // savedInstanceState is null on first creation; it is passed to SaveInfoHolder either way.
        SaveInfoHolder.getSaveInfo(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        SaveInfoHolder.putSaveInfo(outState);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate and must use the same context and receiver
        // instance.
        mContext.unregisterReceiver(mLoadReceiver);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_order_music, container, false);

        InitView();

        return mView;
    }

    private void InitView() {
        imgbtn_break_main_page = (TextView) mView.findViewById(R.id.imgbtn_break_main_page);
        layout_h3_cancel_bind_room = (RelativeLayout) mView.findViewById(R.id.layout_h3_cancel_bind_room);
        layout_h3_music_yidian = (RelativeLayout) mView.findViewById(R.id.layout_h3_music_yidian);
        layout_h3_music_search = (RelativeLayout) mView.findViewById(R.id.layout_h3_music_search);
        layout_into_h3_singer = (RelativeLayout) mView.findViewById(R.id.layout_into_h3_singer);
        layout_into_h3_class = (RelativeLayout) mView.findViewById(R.id.layout_into_h3_class);
        layout_into_h3_language = (RelativeLayout) mView.findViewById(R.id.layout_into_h3_language);
        imgbtn_into_h3_control = (ImageView) mView.findViewById(R.id.imgbtn_into_h3_control);
        tv_h3_music_title = (TextView) mView.findViewById(R.id.tv_h3_music_title);
        // The title joins two string resources directly, with no separator between them.
        tv_h3_music_title.setText(mContext.getString(R.string.app_name) + mContext.getString(R.string.text_minik_singing));

        // Every view gets its own MyOnClick, but dispatch goes by view id, so one shared instance
        // would behave the same.
        imgbtn_break_main_page.setOnClickListener(new MyOnClick());
        layout_h3_cancel_bind_room.setOnClickListener(new MyOnClick());
        layout_h3_music_yidian.setOnClickListener(new MyOnClick());
        layout_h3_music_search.setOnClickListener(new MyOnClick());
        layout_into_h3_singer.setOnClickListener(new MyOnClick());
        layout_into_h3_class.setOnClickListener(new MyOnClick());
        layout_into_h3_language.setOnClickListener(new MyOnClick());
        imgbtn_into_h3_control.setOnClickListener(new MyOnClick());

        noSlist_h3_hitlist = (NoScrollableListView) mView.findViewById(R.id.noSlist_h3_hitlist);
        noSlist_h3_hitlist.setFocusable(false);
        // The adapter wraps the current list reference, which is whichever list the handlers have
        // filled or replaced by the time the view is built.
        mH3MusicAdapter = new H3MusicAdapter(mContext, mH3MusicEntityList);
        noSlist_h3_hitlist.setAdapter(mH3MusicAdapter);
    }

    /* 解除绑定 */
    private void CloseBindDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.text_un_bind_title);
        builder.setMessage(R.string.text_un_bind_message);
        builder.setPositiveButton(R.string.delete_work_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The global flag is cleared before the broadcast so that any receiver reading it
                // sees the unbound state.
                AppConfig.IS_BIND = false;
                Intent intent = new Intent("com.broadcast.about_bind_status");
                mContext.sendBroadcast(intent);
                // Closing the page requires that setClosePage was called earlier.
                mClosePageListener.ClosePage();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.delete_work_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 获取点歌台歌曲
     */
    private void GetSongID() {
        if (AppConfig.IS_GETUI_4G_MODE) {
            String url = H3Config.H3_BASE_URL + "api/mv?action=AllMvs" + "&offset=0&limit=100";
        } else {
            // Offset 0 and limit 100 are added as query parameters to the AllMvs action URL, which
            // asks for the first 100 entries.
            RequestParams params = new RequestParams();
            params.put("offset", 0);
            params.put("limit", 100);
            HttpGetPostUtil.get(H3Config.H3_BASE_URL + "api/mv?action=AllMvs", params, new GetH3HitHandler());
        }
    }

    /**
     * Implemented by the host to remove this page. It is called both from the back control and
     * after an unbind is confirmed.
     */
    public interface ClosePageListener {
        public void ClosePage();
    }

    private ClosePageListener mClosePageListener;

    /**
     * Must be called before the user taps back or confirms an unbind, because both paths call the
     * listener directly.
     */
    public void setClosePage(ClosePageListener mClosePageListener) {
        this.mClosePageListener = mClosePageListener;
    }

    // 注册广播
    private void initRegisterBroadCast() {
        IntentFilter filter = new IntentFilter();
        // This is the only action in the filter; onReceive checks it again before reading the
        // extra.
        filter.addAction("broadcast.getui_h3_hot_song");
        mContext.registerReceiver(mLoadReceiver, filter);
    }

    private BroadcastReceiver mLoadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 接收到热门歌曲广播，按歌曲id获取歌曲信息
            if (intent.getAction().equals("broadcast.getui_h3_hot_song")) {
                String broadcast_value = intent.getStringExtra("broadcast_h3_hot_song_value");
                try {
                    JSONObject jsonObject = new JSONObject(broadcast_value);
                    // A missing "info" key or malformed JSON throws JSONException, which is caught
                    // below, so no lookup request is sent.
                    String info = jsonObject.getString("info");
                    // Each comma-separated id is wrapped in single quotes. For example, info
                    // "12,34,56" becomes "'12','34','56'", and an empty info becomes "''".
                    String songId = "'" + info.replaceAll(",", "','") + "'";
                    GetWXSongDate(songId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void GetWXSongDate(String songId) {
        RequestParams params = new RequestParams();
        // The whole quoted id string travels as a single song_id parameter.
        params.put("song_id", songId);
        HttpGetPostUtil.get("http://songs.example/TP/Frontend/Kone/Point", params, new GetWXSongHandler());
    }

    private class MyOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Ids not listed below fall through and do nothing.
            switch (v.getId()) {
                case R.id.imgbtn_break_main_page:
                    mClosePageListener.ClosePage();
                    break;
                case R.id.layout_h3_cancel_bind_room:
                    CloseBindDialog();
                    break;
                case R.id.layout_h3_music_yidian:
                    // mContext is the host activity, so starting activities from it needs no
                    // new-task flag.
                    mContext.startActivity(new Intent(mContext, H3YidianActivity.class));
                    break;
                case R.id.layout_h3_music_search:
                    mContext.startActivity(new Intent(mContext, H3MusicAndSingerSearchActivity.class));
                    break;
                case R.id.layout_into_h3_singer:
                    mContext.startActivity(new Intent(mContext, H3SingerActivity.class));
                    break;
                case R.id.layout_into_h3_class:
                    mContext.startActivity(new Intent(mContext, H3MusicClassActivity.class));
                    break;
                case R.id.layout_into_h3_language:
                    mContext.startActivity(new Intent(mContext, H3MusicLanguageActivity.class));
                    break;
                case R.id.imgbtn_into_h3_control:
                    mContext.startActivity(new Intent(mContext, H3ControlActivity.class));
                    break;
            }
        }
    }

    /**
     * Parses the AllMvs response, mapping the server's field names onto SongEntity setters one by
     * one.
     */
    private class GetH3HitHandler extends JsonHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            Gson gson = new Gson();
            try {
                // getJSONArray throws if "data" is missing or is not an array. Any entries parsed
                // before a failing element stay in the list.
                JSONArray jsonArray = response.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++){
                    JSONObject singerObj = jsonArray.getJSONObject(i);

                    SongEntity songEntity = new SongEntity();
                    // getString turns non-string JSON values such as numbers into text. A missing
                    // key throws and skips every remaining element.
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
                    songEntity.setHd(singerObj.getString("url"));
                    songEntity.setLanguage(singerObj.getString("language"));

                    // Entries are appended to whatever the list already holds; nothing clears it
                    // first, so a second successful response adds its entries again.
                    mH3MusicEntityList.add(songEntity);
                }
                // The adapter is null when the response beats onCreateView. The entries are still
                // kept and appear once InitView creates the adapter on this list.
                if (mH3MusicAdapter != null) {
                    mH3MusicAdapter.updateListView(mH3MusicEntityList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // This overload handles error responses with a JSON body, while the next one handles
            // non-JSON text. Both show the same network-error toast.
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
        }
    }

    /**
     * Handles the lookup started by a hot-song broadcast. The result replaces, rather than
     * extends, the displayed list.
     */
    private class GetWXSongHandler extends JsonHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                JSONArray jsonArray = response.getJSONArray("data");
                // 解析数据放到歌曲对象里处理
                Gson gson = new Gson();
                // Gson maps each array element onto SongEntity by field name, unlike the manual
                // key mapping in GetH3HitHandler. The earlier list is discarded.
                mH3MusicEntityList = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<SongEntity>>() {
                }.getType());

                // If the adapter does not exist yet, InitView will later read this new field value
                // when it builds one.
                if (mH3MusicAdapter != null) {
                    mH3MusicAdapter.updateListView(mH3MusicEntityList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // Same toast as the hit list's failure path, so the user cannot tell which request
            // failed.
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // Covers failures whose body is plain text or does not parse as JSON.
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
        }
    }

}
