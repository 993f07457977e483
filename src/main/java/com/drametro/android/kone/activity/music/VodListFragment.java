/*
 * Shows a list of songs through a PointListviewAdapter that also gets the KTV control holder,
 * starting with a loading gif and text. setKtvControlHolder must be called before
 * onActivityCreated, since the adapter receives the holder only there. updateListContent needs
 * that adapter to exist. setEmptyText ends the loading state and shows the empty image only when
 * the current list has no songs.
 */
package com.drametro.android.kone.activity.music;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.music.PointListviewAdapter;
import com.drametro.android.kone.holder.FontManager;
import com.drametro.android.kone.holder.KTVControlHolder;
import com.drametro.android.kone.model.music.SongEntity;

import java.util.ArrayList;
import java.util.List;

public class VodListFragment extends ListFragment{
    private Context mContext;
	private GifView gifLoading;
    private ImageView emptyImage;
	private TextView tvLoading;
	/**
	 * Root view inflated in onCreateView; init and setEmptyText find their child views from it.
	 */
	private View view;

	private PointListviewAdapter mPointListviewAdapter;
	private KTVControlHolder ktvControlHolder;//控制
    private final String mPageName = "VodListFragment";
	/**
	 * Starts empty and is replaced by updateListContent; setEmptyText checks its size.
	 */
	private List<SongEntity> orderListEntities = new ArrayList<SongEntity>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_play_list, container, false);
		mContext = getActivity();
		init();
		return view;
	}
	
	/**
	 * Puts the empty area into its loading state: gif and text shown, empty image hidden.
	 */
	private void init(){
		gifLoading = (GifView) view.findViewById(R.id.container_empty_load_gv);
		gifLoading.setGifImageType(GifView.GifImageType.SYNC_DECODER);
		gifLoading.setGifImage(R.drawable.list_foot_downloading);
		gifLoading.setVisibility(View.VISIBLE);
		emptyImage = (ImageView) view.findViewById(R.id.container_empty_iv);
		emptyImage.setVisibility(View.GONE);
		tvLoading = (TextView) view.findViewById(R.id.container_empty_tv);
		tvLoading.setVisibility(View.VISIBLE);
	}

	
	public void setKtvControlHolder(KTVControlHolder ktvControlHolder){
		this.ktvControlHolder = ktvControlHolder;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Takes the holder set so far; a holder set after this point does not reach the adapter.
		mPointListviewAdapter = new PointListviewAdapter(mContext,orderListEntities, ktvControlHolder);
		setListAdapter(mPointListviewAdapter);
		FontManager.changeFonts((ViewGroup) getView(), mContext);
	}

	/**
	 * 刷新内容
	 */
	public void updateListContent(List<SongEntity>orderListEntities){
		// Keeps the reference so setEmptyText judges emptiness by the latest list; calling this
		// before onActivityCreated finds no adapter.
		this.orderListEntities  = orderListEntities;
		mPointListviewAdapter.updateListView(this.orderListEntities);
	}
	@Override
	public void setEmptyText(CharSequence text) {
		// Each view is looked up again only if init has not yet assigned it; the lines after these
		// checks set the final visibility either way.
		if(tvLoading == null){
			tvLoading = (TextView) view.findViewById(R.id.container_empty_tv);
			tvLoading.setVisibility(View.GONE);
		}
		if(gifLoading == null){
			gifLoading = (GifView) view.findViewById(R.id.container_empty_load_gv);
			gifLoading.setGifImageType(GifView.GifImageType.SYNC_DECODER);
			gifLoading.setGifImage(R.drawable.list_foot_downloading);
			gifLoading.setVisibility(View.GONE);
		}
		if(emptyImage == null){
			emptyImage = (ImageView) view.findViewById(R.id.container_empty_iv);
			emptyImage.setVisibility(View.VISIBLE);
		}
		tvLoading.setVisibility(View.GONE);
		gifLoading.setVisibility(View.GONE);
		// E.g. with 0 songs the empty image shows; with any songs only the list remains.
		if(orderListEntities.size() >0){
			emptyImage.setVisibility(View.GONE);
		} else {
			emptyImage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page analytics start here and end in onPause, under the fragment's page name.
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
