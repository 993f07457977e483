/*
 * Shows the device's local videos in a list, and opens a scan screen that can replace that list.
 * The list is built only after read access to external storage is granted, and it lives on the
 * KoneApplication object so that this screen and the scan screen share it. The "have_scan_video"
 * preference decides whether the list is freshly fetched or reused from the application. When the
 * scan screen returns, the list is read again from the application and a new adapter is attached.
 */
package com.drametro.android.kone.activity.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drametro.android.kone.Permission.PermissionListener;
import com.drametro.android.kone.Permission.PermissionsUtil;
import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.chat.VideoListAdapter;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.common.KoneApplication;
import com.drametro.android.kone.common.value.InitentConfig;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.model.chat.VideoInfo;
import com.drametro.android.kone.util.FetchVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地视频列表
 */

public class VideoActivity extends Activity {

    private LinearLayout layout_video_title_back_ll;//返回键
    private Context mContext;
    private ListView lv_chatmp4_listview;
    private VideoListAdapter adapter;
    /**
     * Holds whichever list the application object or FetchVideo gave; it is swapped out whole and
     * never edited in place.
     */
    private List<VideoInfo> mVideoInfoList = new ArrayList<>();//视频集合
    private TextView tv_to_saomiao;
    private KoneApplication _KoneApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picvidlayout);

        mContext = VideoActivity.this;

        _KoneApplication = (KoneApplication) getApplication();//获取全局上下文

        //获取控件
        lv_chatmp4_listview = (ListView) findViewById(R.id.lv_chatmp4_listview);
        layout_video_title_back_ll = (LinearLayout) findViewById(R.id.layout_video_title_back_ll);
        tv_to_saomiao = (TextView) findViewById(R.id.tv_to_saomiao);

        //监听
        layout_video_title_back_ll.setOnClickListener(new Myonclick());
        tv_to_saomiao.setOnClickListener(new Myonclick());

        // Loading waits on the storage permission, so the list may be filled later, from the grant
        // callback, rather than during onCreate.
        setStorageVideo();

        // savedInstanceState is null on a fresh launch and non-null only when the system recreates
        // the activity.
        SaveInfoHolder.getSaveInfo(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SaveInfoHolder.putSaveInfo(outState);
    }

    /**
     * 设置读取权限
     */
    private void setStorageVideo() {
        // With permission already held, the list loads at once; otherwise a request is made and
        // loading happens only in permissionGranted.
        boolean mStorageVideo = PermissionsUtil.hasPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (mStorageVideo) {
            //获取内存权限后的操作
            InitData();
        } else {
            PermissionsUtil.requestPermission(mContext, new PermissionListener() {
                @Override
                public void permissionGranted(@NonNull String[] permissions) {
                    InitData();
                }

                // On denial nothing is loaded, so no adapter is ever set and the list view stays
                // empty.
                @Override
                public void permissionDenied(@NonNull String[] permissions) {

                }
            }, Manifest.permission.READ_EXTERNAL_STORAGE);

        }
    }

    /**
     * 监听
     */
    private class Myonclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int m_id = v.getId();
            switch (m_id) {
                case R.id.layout_video_title_back_ll:
                    finish();
                    break;
                case R.id.tv_to_saomiao:
                    Intent m_intent = new Intent(mContext, ScanVideoFileActivity.class);
                    // The request code is what onActivityResult matches to reload the list from
                    // the application object.
                    startActivityForResult(m_intent, InitentConfig.REQUEST_CODE_SCAN_MP4);
                    break;
            }
        }
    }

    /**
     * 初始化
     */
    private void InitData() {
        // Until a scan has set this flag, the list comes from FetchVideo and is stored on the
        // application; after that, the application's list is reused, so a scan result survives
        // reopening this screen.
        if (!AboutPreferences.getBooleanPreference("have_scan_video")) {
            mVideoInfoList = FetchVideo.fetch(mContext);
            _KoneApplication.setmVideoInfo(mVideoInfoList);

        } else {
            mVideoInfoList = _KoneApplication.getmVideoInfo();
        }

        // A new adapter is built on each load, not refreshed in place, so the view always shows
        // the list just assigned.
        adapter = new VideoListAdapter(mContext, mVideoInfoList);
        lv_chatmp4_listview.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE_SCAN_MP4 pairs with startActivityForResult in Myonclick. The result code
        // and returned Intent are not read; the list is taken again from the application object,
        // so whatever the scan screen stored there is shown.
        if (requestCode == InitentConfig.REQUEST_CODE_SCAN_MP4) {
            mVideoInfoList = new ArrayList<>();
            mVideoInfoList = _KoneApplication.getmVideoInfo();
            adapter = new VideoListAdapter(VideoActivity.this, mVideoInfoList);
            lv_chatmp4_listview.setAdapter(adapter);
        }
    }
}
