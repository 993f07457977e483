/*
 * Shows the list of songs the user has already requested. It starts in a loading state (animated
 * GIF plus text) and then switches to either the filled list or an empty-state image. The host
 * must call setKtvControlHolder before onActivityCreated, because the adapter is built there with
 * whatever holder is set at that moment. Data arrives through updateListContent, or setEmptyShow
 * ends the loading state without new data. A broadcast receiver registered in onCreateView and
 * removed in onDestroy can also end the loading state from outside.
 */
package com.drametro.android.kone.activity.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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
import com.drametro.android.kone.adapter.music.VODRecordListAdapter;
import com.drametro.android.kone.holder.FontManager;
import com.drametro.android.kone.holder.KTVControlHolder;
import com.drametro.android.kone.model.kfriend.VODRecordEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 点唱主页--我点过的歌曲列表fragment
 */
public class VodRecordlistFragment extends Fragment {
	
	private final String mPageName = "VodRecordlistFragment";
	private Context mContext;
	private GifView gifLoading;
	private TextView tvLoading;
	private ImageView emptyImage;
	private ListView mListView;
	private VODRecordListAdapter vODRecordListAdapter;
	/**
	 * Starts empty so that setEmptyShow and the adapter have a non-null list before
	 * updateListContent supplies real data; updateListContent replaces this reference rather than
	 * filling this instance.
	 */
	private List<VODRecordEntity> recordListEntities = new ArrayList<VODRecordEntity>();
	private KTVControlHolder ktvControlHolder;
	private View view;
	private BroadcastReceiver _receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_vod_record_list, container, false);
		mContext = this.getActivity();
		// onCreateView can run again for the same fragment instance when its view is rebuilt; the
		// null check keeps the receiver registered once, matching the single unregister in
		// onDestroy.
		if (_receiver == null) {
			initBroadcastReceiver();
		}
		return view;
	}
	
	public void setKtvControlHolder(KTVControlHolder ktvControlHolder) {
		this.ktvControlHolder = ktvControlHolder;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListView = (ListView)view.findViewById(R.id.vod_record_list_lv);
		gifLoading = (GifView)view.findViewById(R.id.container_empty_load_gv);
		gifLoading.setGifImageType(GifView.GifImageType.SYNC_DECODER);
		gifLoading.setGifImage(R.drawable.list_foot_downloading);
		gifLoading.setVisibility(View.VISIBLE);	
		emptyImage = (ImageView)view.findViewById(R.id.container_empty_iv);
		emptyImage.setVisibility(View.GONE);
		tvLoading = (TextView) view.findViewById(R.id.container_empty_tv);
		tvLoading.setVisibility(View.VISIBLE);
		// The adapter receives the holder set at this moment; calling setKtvControlHolder later
		// changes only the fragment's field, not the adapter.
		vODRecordListAdapter = new VODRecordListAdapter(mContext, recordListEntities, ktvControlHolder);
		vODRecordListAdapter.setListView(mListView);
		mListView.setAdapter(vODRecordListAdapter);
		FontManager.changeFonts((ViewGroup) getView(), mContext);
	}
	
	/**
	 * 初始化广播监听事件
	 */
	private void initBroadcastReceiver(){
		_receiver = new MyBroadcastReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("broadcast_update_already_record_list_remind");
        // Registered on the host activity context, which is the same object onDestroy unregisters
        // from.
        mContext.registerReceiver(_receiver, intentFilter);
	}
	
	/**
	 * 更新列表内容+缓冲条消失
	 * @param recordListEntities
	 */
	public void updateListContent(List<VODRecordEntity> recordListEntities){
		// Must run after onActivityCreated, since the adapter and loading views are used here
		// without null checks. The fragment keeps the passed list itself, so a later setEmptyShow
		// judges emptiness from this list.
		this.recordListEntities = recordListEntities;
		vODRecordListAdapter.updateListView(this.recordListEntities);
		gifLoading.setVisibility(View.GONE);
		tvLoading.setVisibility(View.GONE);
		if(recordListEntities.size() > 0){
			emptyImage.setVisibility(View.GONE);
		}else{
			emptyImage.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Ends the loading state without delivering new data. Views are looked up on demand, so this
	 * works even before onActivityCreated has bound them, but onCreateView must already have set
	 * view. If no data has arrived yet, the list is still the initial empty one, so the empty
	 * image is shown.
	 */
	public void setEmptyShow() {
		if (tvLoading == null) {
			tvLoading = (TextView)view.findViewById(R.id.container_empty_tv);
			tvLoading.setVisibility(View.GONE);
		}
		if (gifLoading == null) {
			gifLoading = (GifView)view.findViewById(R.id.container_empty_load_gv);
			gifLoading.setGifImageType(GifView.GifImageType.SYNC_DECODER);
			gifLoading.setGifImage(R.drawable.list_foot_downloading);
			gifLoading.setVisibility(View.GONE);	
		}
		if (emptyImage == null) {
			emptyImage = (ImageView)view.findViewById(R.id.container_empty_iv);
		}
		tvLoading.setVisibility(View.GONE);
		gifLoading.setVisibility(View.GONE);
		if(recordListEntities.size() > 0){
			emptyImage.setVisibility(View.GONE);
		}else{
			emptyImage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		// 销毁广播监听对象
		mContext.unregisterReceiver(_receiver);
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Reports page start and session resume to Umeng analytics under mPageName; onPause ends
	    // both, so each visible period is recorded as one pair.
	    MobclickAgent.onPageStart(mPageName);
	    MobclickAgent.onResume(mContext);
	}
	 
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd(mPageName);
	    MobclickAgent.onPause(mContext);
	}
	
	/**
	 * 广播内部类
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// This broadcast hides the loading views and shows the empty image without looking at
			// the list's contents. isShown also depends on the parents being visible, so each
			// change is made only when the view is not already in the target on-screen state.
			if (intent.getAction().equals("broadcast_update_already_record_list_remind")) {
				if (tvLoading != null) {
					if (tvLoading.isShown()) {
						tvLoading.setVisibility(View.GONE);
					}
				}
				if (gifLoading != null) {
					if (gifLoading.isShown()) {
						gifLoading.setVisibility(View.GONE);
					}
				}
				if (emptyImage != null) {
					if (!emptyImage.isShown()) {
						emptyImage.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
}
