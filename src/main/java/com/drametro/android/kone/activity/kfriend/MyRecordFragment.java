/*
 * Lists local recordings supplied by the host, shows a loading animation until data arrives, and
 * filters by title. newInstance stores a session key in the arguments, and onCreate reads it back.
 * initView builds the adapter over recrodDatas once the view exists. updateRecordData then swaps
 * in a new list, hides the loading views and shows the empty image if the list is empty. Searching
 * and cancelling change only what the adapter shows, never recrodDatas.
 */
package com.drametro.android.kone.activity.kfriend;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.kfriend.MyRecordListAdapter;
import com.drametro.android.kone.dao.kfriend.RecordMusicDao;
import com.drametro.android.kone.model.kfriend.RecordEntity;

import java.util.ArrayList;
import java.util.List;

/*
 * 本地录音Fragment
 */
public class MyRecordFragment extends Fragment {
    private final String mPageName = "MyRecordFragment";

    private View view;
    private Context mContext;
    private static final String PARAM_SESSTIONKEY = "sessionKey";
    private String sessionKey;
    private MyRecordListAdapter mMyRecordListAdapter;
    private ListView listView;
    /**
     * The full, unfiltered list and the base for both search and cancel; updateRecordData replaces
     * it with the caller's list instead of copying it.
     */
    private List<RecordEntity> recrodDatas = new ArrayList<>();
    private TextView cloudLogoTv;
    private ImageView emptyImage;
    private TextView tvLoading;
    private GifView gifLoading;
    private RecordMusicDao recordMusicDao;

    /**
     * 创建带sessionKey参数的实例
     */
    public static  MyRecordFragment newInstance(String sessionKey) {
        // Passing the key through arguments rather than a constructor lets it survive the fragment
        // being recreated, since onCreate reads it back from getArguments.
        MyRecordFragment fragment = new MyRecordFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_SESSTIONKEY, sessionKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was built without newInstance; sessionKey then
        // stays null.
        if (getArguments() != null) {
           sessionKey = getArguments().getString(PARAM_SESSTIONKEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.local_record_fm_layout, container, false);
        mContext =  getActivity();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs here, after onCreateView has stored the inflated view it searches.
        initView();
    }

    /**
     * 初始化view
     */
    private void initView () {
        cloudLogoTv = (TextView) view.findViewById(R.id.local_record_cloud_logo_tv);
        listView = (ListView) view.findViewById(R.id.local_record_lv);
        emptyImage = (ImageView) view.findViewById(R.id.container_empty_iv);
        // Initial state is loading: the text and gif are visible, and the empty image stays hidden
        // until updateRecordData reports an empty list.
        emptyImage.setVisibility(View.GONE);
        tvLoading = (TextView) view.findViewById(R.id.container_empty_tv);
        tvLoading.setVisibility(View.VISIBLE);
        gifLoading = (GifView) view.findViewById(R.id.container_empty_load_gv);
        gifLoading.setGifImageType(GifView.GifImageType.SYNC_DECODER);
        gifLoading.setGifImage(R.drawable.list_foot_downloading);
        gifLoading.setVisibility(View.VISIBLE);
        // The adapter starts on whatever recrodDatas holds now, so a list stored by an earlier
        // updateRecordData call is shown at once.
        mMyRecordListAdapter = new MyRecordListAdapter(mContext, recrodDatas);
        mMyRecordListAdapter.setListView(listView);
        listView.setAdapter(mMyRecordListAdapter);
        recordMusicDao = new RecordMusicDao(mContext);
    }


    /**
     * 搜索录音
     */
    public void matchSearchSongs(String keywords) {
        List<RecordEntity> searchList = new ArrayList<>();
        for (RecordEntity recordEntity : recrodDatas) {
            String name = recordEntity.getTitle();
            // Case-sensitive substring match on the title; an empty keyword matches every record.
            if (name.contains(keywords)) {
                searchList.add(recordEntity);
            }
        }
        // Only the adapter sees the filtered list, so cancelSearchRecord can restore the full one.
        mMyRecordListAdapter.updateListView(searchList);
    }

    /**
     * 取消搜索
     */
    public void cancelSearchRecord () {
        mMyRecordListAdapter.updateListView(recrodDatas);
    }

    public void updateRecordData(List<RecordEntity> recordEntities) {
        this.recrodDatas = recordEntities;
        // Before initView the adapter is null, so only the list is stored and the loading views
        // stay visible until a later call.
        if (null != mMyRecordListAdapter ) {
            mMyRecordListAdapter.updateListView(recrodDatas);
            tvLoading.setVisibility(View.GONE);
            gifLoading.setVisibility(View.GONE);
            if (recrodDatas.size() > 0) {
                emptyImage.setVisibility(View.GONE);
            } else {
                emptyImage.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onDestroy() {
        // Lets the adapter release the receiver it holds before the fragment goes away.
        mMyRecordListAdapter.unregisterReceiver();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page label is reported to MobclickAgent here and closed in onPause.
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
