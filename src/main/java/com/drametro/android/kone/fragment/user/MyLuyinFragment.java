/*
 * Shows the signed-in user's local recordings in a list and keeps each row's upload progress up to
 * date. onCreate starts LoadDataThread, which reads the user's records from RecordMusicDao off the
 * main thread. It then posts WHAT_LOAD_DATA to loadHandler, which calls updateRecordData on the
 * main thread to fill the adapter and swap the loading views for the list or the empty image.
 * Separately, mLoadReceiver forwards each upload-progress broadcast's LoadStatusHolder to the
 * adapter. Saved state goes through SaveInfoHolder, and onResume/onPause report page start and end
 * to MobclickAgent.
 */
package com.drametro.android.kone.fragment.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.dao.kfriend.RecordMusicDao;
import com.drametro.android.kone.holder.LoadStatusHolder;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.model.kfriend.RecordEntity;
import com.drametro.android.kone.model.user.UserEntity;
import com.drametro.android.kone.nouse.adapter.MyRecordListAdapter;

import java.util.ArrayList;

public class MyLuyinFragment extends Fragment {
    private String mPageName = "MyWorksActivity";
    private Context mContext;
    private View mView;
    private ListView listView;
    private ImageView emptyImage;
    private TextView tvLoading;
    private GifView gifLoading;

    /**
     * Written by the loader thread and read by the handler and by initView; it is replaced as a
     * whole, never changed in place.
     */
    private ArrayList<RecordEntity> recrodDatas = new ArrayList<RecordEntity>();
    private MyRecordListAdapter mMyRecordListAdapter;
    private RecordMusicDao mRecordMusicDao;
    private Gson mGson;
    private UserEntity mUserEntity;

    private static final int LIMIT = Integer.MAX_VALUE;

    /**
     * Message code that loadHandler turns into a call to updateRecordData.
     */
    public static final int WHAT_LOAD_DATA = 0x001;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mUserEntity = AboutPreferences.getUser(mContext);
        mGson = new Gson();
        mRecordMusicDao = new RecordMusicDao(mContext);

        // 加载数据
        new LoadDataThread().start();

        // 注册广播检测录音上传进度
        initRegisterBroadCast();

        // 恢复保存的值
        SaveInfoHolder.getSaveInfo(savedInstanceState);
    }

    /**
     * Loads the list off the main thread. With no stored user the list stays the initial empty
     * one, yet the message is still sent, so the screen leaves the loading state and shows the
     * empty image.
     */
    class LoadDataThread extends Thread {

        @Override
        public void run() {
            RequestParams mRequestParams = new RequestParams();
            mRequestParams.put("limit", "" + LIMIT);
            mRequestParams.put("page", "1");
            if (mUserEntity == null) {
                mRequestParams.put("key", "");
            } else {
                mRequestParams.put("key", mUserEntity.getSessionKey());
            }

            // 加载本地数据
            if (mUserEntity != null) {
                // Replaces the list with the records the DAO returns for this user id.
                recrodDatas = mRecordMusicDao
                        .getRecordFromWhereNew(mUserEntity.getUserId());
            }
            // Sent on every path so the UI thread always leaves the loading state, even when
            // nothing was loaded.
            loadHandler.sendEmptyMessage(WHAT_LOAD_DATA);
        }
    }

    /** 接收录音上传进度通知 */
    private void initRegisterBroadCast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_action_upload_record_progress");
        // Not exported (from API 33): other apps cannot send this action to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mLoadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mLoadReceiver, filter);
        }
    }

    /**
     * Created with no Looper argument while the fragment is constructed, so it runs on the main
     * thread, where views may be touched.
     */
    private Handler loadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_LOAD_DATA:
                    updateRecordData(recrodDatas);
                    break;
            }
        }

    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SaveInfoHolder.putSaveInfo(outState);
    }

    /**
     * Registered in onCreate and removed in onDestroy. Broadcasts without a "key_loadstatus" extra
     * are ignored; otherwise the status goes to the adapter so it can redraw the matching row.
     */
    private BroadcastReceiver mLoadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LoadStatusHolder statusHolder = (LoadStatusHolder) intent
                    .getSerializableExtra("key_loadstatus");
            if (statusHolder != null) {
                mMyRecordListAdapter.chageView(statusHolder);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_my_work, container, false);
        initView();
        return mView;
    }

    private void initView() {
        listView = (ListView) mView.findViewById(R.id.local_record_lv);
        emptyImage = (ImageView) mView.findViewById(R.id.container_empty_iv);
        emptyImage.setVisibility(View.GONE);
        tvLoading = (TextView) mView.findViewById(R.id.container_empty_tv);
        tvLoading.setVisibility(View.VISIBLE);
        gifLoading = (GifView) mView.findViewById(R.id.container_empty_load_gv);
        gifLoading.setGifImageType(GifView.GifImageType.SYNC_DECODER);
        gifLoading.setGifImage(R.drawable.list_foot_downloading);
        gifLoading.setVisibility(View.VISIBLE);

        // Built on the current list; if loading already finished before this view existed, the
        // loaded records are shown here.
        mMyRecordListAdapter = new MyRecordListAdapter(mContext, recrodDatas);
        mMyRecordListAdapter.setListView(listView);
        listView.setAdapter(mMyRecordListAdapter);

        mRecordMusicDao = new RecordMusicDao(mContext);
    }

    /**
     * Runs on the main thread through loadHandler. When the adapter does not exist yet (the
     * message came before onCreateView), it only stores the list for initView to use.
     */
    public void updateRecordData(ArrayList<RecordEntity> recrodDatas) {
        this.recrodDatas = recrodDatas;
        if (mMyRecordListAdapter != null) {
            mMyRecordListAdapter.updateListView(recrodDatas);
            tvLoading.setVisibility(View.GONE);
            gifLoading.setVisibility(View.GONE);
            // An empty result, for example when no user is stored, shows the empty image instead
            // of the list.
            if (recrodDatas.size() > 0) {
                emptyImage.setVisibility(View.GONE);
            } else {
                emptyImage.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the registration of both receivers, the adapter's own and mLoadReceiver from
        // onCreate.
        mMyRecordListAdapter.unregisterReceiver();
        mContext.unregisterReceiver(mLoadReceiver);
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing is paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(mContext);

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(mContext);

    }
}
