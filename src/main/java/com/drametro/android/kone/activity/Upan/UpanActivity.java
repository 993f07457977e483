/*
 * Screen that lists the entries found on a USB disk. onCreate sets up the views and restores saved
 * info. It binds an adapter to mUDiskList, then creates GetUDiskHolder, which sends its request at
 * once, and registers the scan-end listener. The listener runs on the receiver thread and turns
 * the tab-separated text after the marker into UDiskEntity items. It posts them with what 2901 to
 * mHandler, which appends them to the shared list on the main thread and refreshes the adapter.
 * The back area finishes the screen, and the music area opens YidianMusicHodler.
 */
package com.drametro.android.kone.activity.Upan;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drametro.android.kone.Listener.UDiskScanEndListener;
import com.drametro.android.kone.R;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.holder.ToControlHolder;
import com.drametro.android.kone.holder.YidianMusicHodler;

import java.util.ArrayList;
import java.util.List;

/**
 * U盘播放
 */

public class UpanActivity extends Activity {
    private Context mContext;
    private GetUDiskHolder mGetUDiskHolder;
    private RelativeLayout layout_music_yidian;
    private TextView tv_music_yidian;
    /**
     * The same list object is given to the adapter, so appends here are what the adapter draws.
     */
    private List<UDiskEntity> mUDiskList = new ArrayList<>();
    private UpanAdapter mUpanAdapter;
    private ListView lst_u_pan_list;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_u_pan);
        mContext = this;
        // The instance is not kept; only its constructor's effects matter here.
        new ToControlHolder(mContext, this);
        SaveInfoHolder.getSaveInfo(savedInstanceState);
        InitView();
        // Created after InitView so the adapter exists before any list can reach mHandler.
        mGetUDiskHolder = new GetUDiskHolder(mContext);
        mGetUDiskHolder.setUDiskScanEndListener(new mUDiskScanEndListener());
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SaveInfoHolder.putSaveInfo(outState);
    }

    private void InitView() {
        LinearLayout layout_u_pan_break = (LinearLayout) findViewById(R.id.layout_u_pan_break);
        layout_u_pan_break.setOnClickListener(new Myonclick());


        layout_music_yidian = (RelativeLayout) findViewById(R.id.layout_music_yidian);
        tv_music_yidian = (TextView) findViewById(R.id.tv_music_yidian);
        tv_music_yidian.setOnClickListener(new Myonclick());
        layout_music_yidian.setOnClickListener(new Myonclick());

        lst_u_pan_list = (ListView) findViewById(R.id.lst_u_pan_list);
        mUpanAdapter = new UpanAdapter(mContext, mUDiskList);
        lst_u_pan_list.setAdapter(mUpanAdapter);

    }


    /**
     * Built while the activity is constructed on the main thread, so messages are handled there
     * and list and adapter changes stay on that thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 2901) {
                // The cast relies on ScanEnd always posting a List<UDiskEntity> with what 2901.
                mUDiskList.addAll((List<UDiskEntity>) msg.obj);
                mUpanAdapter.updateListView(mUDiskList);
            }
        }
    };

    private class mUDiskScanEndListener implements UDiskScanEndListener {
        @Override
        public void ScanEnd(String s) {
            int start = s.indexOf("usbPlaySongScanUsbList#");
            if (start > -1) {
                // 23 is the length of the marker; for "xusbPlaySongScanUsbList#a.mp3\tb.mp3",
                // start is 1, so substring(24) gives "a.mp3\tb.mp3".
                String mStringList = s.substring(start + 23);
                // That example splits into two names; an empty remainder still yields one entry
                // with an empty name, and trailing empty pieces are dropped.
                String[] mDiskList = mStringList.split("\t");
                List<UDiskEntity> items = new ArrayList<>();
                for (int j = 0; j < mDiskList.length; j++) {
                    UDiskEntity item = new UDiskEntity();
                    String name = mDiskList[j];
                    item.setName(name);
                    item.setIsPressed(false);
                    // Entries are collected here and appended on the UI thread to the same list the
                    // adapter holds. Entries from earlier calls are never cleared.
                    items.add(item);
                }
                // Posted instead of applied directly because ScanEnd runs on the UDP receiver
                // thread.
                Message message = new Message();
                message.what = 2901;
                message.obj = items;
                mHandler.sendMessage(message);
            }
        }


    }

    private class Myonclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Unknown ids fall through with no action.
            switch (v.getId()) {
                case R.id.layout_u_pan_break:
                    finish();
                    break;
                case R.id.layout_music_yidian:
                case R.id.tv_music_yidian:
                    new YidianMusicHodler(mContext);
                    break;

            }

        }
    }
}
