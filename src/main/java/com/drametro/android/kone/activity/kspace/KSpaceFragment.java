/*
 * Lists nearby KTV venues held in the shared Constant.KTVListEntities and keeps that list in step
 * with broadcasts. initView fills the count and city texts and shows a loading GIF and text until
 * the first "poi_update" broadcast says whether the list is empty. A "location_change" broadcast
 * empties the list, shows the city from AppConfig and starts LocationService. Tapping a row opens
 * the venue's deal page through DianPingToolUtil, the city bar opens SelectCityActivity, and list
 * scroll events are passed on to an optional ListViewListener set by the host.
 */
package com.drametro.android.kone.activity.kspace;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.main.SelectCityActivity;
import com.drametro.android.kone.adapter.kspace.KSpacePOIListAdapter;
import com.drametro.android.kone.common.AppConfig;
import com.drametro.android.kone.common.Constant;
import com.drametro.android.kone.holder.FontManager;
import com.drametro.android.kone.model.kspace.KTVInfoEntity;
import com.drametro.android.kone.service.LocationService;
import com.drametro.android.kone.util.DianPingToolUtil;

import java.util.ArrayList;
import java.util.List;

public class KSpaceFragment extends Fragment {

	private View mView;
	private Context mContext;
	private ListView mListView;
	private TextView positionTV, ktvCountTv;
	private LinearLayout switchPositionLL;

	private ImageView emptyImage;
	private GifView gifLoading;
	private TextView tvLoading;

	private final String mPageName = "KSpaceFragment";

	private static final int requestCodeBindRoom = 1;
	public static final String TAG = "KSpaceFragment";

	private KSpacePOIListAdapter mAdapter;
	private ListViewListener mListViewListener;

	private String telNumber = "";
	private String TelHostNme = "";

	/**
	 * The position indexes Constant.KTVListEntities directly, so this relies on the adapter rows
	 * matching that list's order.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			KTVInfoEntity mContent = Constant.KTVListEntities.get(position);
			DianPingToolUtil
					.goToGetSales(mContext, mContent.getDeal_h5_url());

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with attachToRoot false leaves attaching the view to the fragment manager,
		// which adds it to the container itself.
		mView = inflater.inflate(R.layout.kspace_fragment_layout, container,
				false);

		mContext = getActivity();
		initView();
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initRegisterBroadCast();
		FontManager.changeFonts((ViewGroup) getView(), mContext);
	}

	private void initView() {
		ktvCountTv = (TextView) mView.findViewById(R.id.kspace_title_count_tv);
		// The count text is a front string, the list size and a back string, e.g. a size of 5 is
		// shown between the two fixed phrases.
		ktvCountTv.setText(mContext.getResources().getString(
				R.string.kspace_near_count_front)
				+ Constant.KTVListEntities.size()
				+ mContext.getResources().getString(
						R.string.kspace_near_count_befind));

		positionTV = (TextView) mView.findViewById(R.id.kspace_title_position_tv);
		positionTV.setText(AppConfig.LOCATION_CITY);

		switchPositionLL = (LinearLayout) mView.findViewById(R.id.kspace_title_position_ll);
		switchPositionLL.setOnClickListener(mClickListener);

		mListView = (ListView) mView.findViewById(R.id.kspace_list_lv);

		mAdapter = new KSpacePOIListAdapter(mContext,
				Constant.KTVListEntities);

		emptyImage = (ImageView) mView.findViewById(R.id.container_empty_iv);
		emptyImage.setVisibility(View.GONE);

		// SYNC_DECODER makes GifView decode the whole GIF before showing it; the loading GIF and
		// text stay visible until a "poi_update" broadcast hides them.
		gifLoading = (GifView) mView
				.findViewById(R.id.container_empty_load_gv);
		gifLoading.setGifImageType(GifView.GifImageType.SYNC_DECODER);
		gifLoading.setGifImage(R.drawable.list_foot_downloading);
		gifLoading.setVisibility(View.VISIBLE);
		tvLoading = (TextView) mView.findViewById(R.id.container_empty_tv);
		tvLoading.setVisibility(View.VISIBLE);

		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mItemClickListener);
		mListView.setOnScrollListener(onScrollListener);

	}

	/**
	 * The receiver is registered on the activity context once the activity exists and must be
	 * unregistered in onDestroy, or the context keeps a reference to this fragment.
	 */
	private void initRegisterBroadCast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.drametro.kone.poi_update");
		intentFilter.addAction("com.drametro.kone.location_change");
		mContext.registerReceiver(dbUpdateReceiver, intentFilter);
	}

	/**
	 * The listener is optional; onScrollListener checks it for null before forwarding each event.
	 */
	public void setKspaceListViewListener(ListViewListener mListViewListner) {
		this.mListViewListener = mListViewListner;
	}

	@SuppressLint("HandlerLeak") 
	private Handler dialogHandler = new Handler() {
		// A message with what 1 carries a dialog choice in arg1: 1 places a call to telNumber
		// through ACTION_CALL, which needs the CALL_PHONE permission, and 2 does nothing.
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:

				switch (msg.arg1) {
				case 1:// 确定
					Intent telIntent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + telNumber));
					mContext.startActivity(telIntent);
					break;
				case 2:// 取消

					break;
				}
				break;
			}
		};
	};

	BroadcastReceiver dbUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// On a list update the count text and adapter are refreshed from the shared list, then
			// the empty image is shown only when that list has no entries; otherwise the loading
			// views are hidden and the list is left visible.
			if ("com.drametro.kone.poi_update".equals(action)) {
				ktvCountTv.setText(mContext.getResources().getString(
						R.string.kspace_near_count_front)
						+ Constant.KTVListEntities.size()
						+ mContext.getResources().getString(
								R.string.kspace_near_count_befind));
				// The null checks guard against a broadcast arriving before initView has created
				// the adapter and list.
				if (mAdapter != null && mListView != null) {
					mAdapter.updateListView(Constant.KTVListEntities);
				}
				if (Constant.KTVListEntities.size() < 1) {
					gifLoading.setVisibility(View.GONE);
					tvLoading.setVisibility(View.GONE);
					emptyImage.setVisibility(View.VISIBLE);
				} else {
					gifLoading.setVisibility(View.GONE);
					tvLoading.setVisibility(View.GONE);
					emptyImage.setVisibility(View.GONE);
				}
			} else if ("com.drametro.kone.location_change".equals(action)) {
				// On a city change the adapter is handed a new empty list rather than clearing the
				// shared one, so Constant.KTVListEntities itself is left unchanged here.
				if (mAdapter != null && mListView != null) {
					List<KTVInfoEntity> poiList = new ArrayList<KTVInfoEntity>();
					mAdapter.updateListView(poiList);
					ktvCountTv.setText(mContext.getResources().getString(
							R.string.kspace_near_count_no));
					positionTV.setText(AppConfig.LOCATION_CITY);
					// LocationService is started with the "update" extra set to 8212.
					Intent poiIntent = new Intent(mContext, LocationService.class);
					poiIntent.putExtra("update", 8212);
					mContext.startService(poiIntent);
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		// Unregistering before super.onDestroy pairs with the registration in onActivityCreated.
		mContext.unregisterReceiver(dbUpdateReceiver);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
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
	 * Lets the host receive the list's scroll callbacks unchanged, with the same arguments
	 * AbsListView.OnScrollListener gets.
	 */
	public interface ListViewListener {
		void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount);

		void onScrollStateChanged(AbsListView view, int scrollState);
	}

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mListViewListener != null) {
				mListViewListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (mListViewListener != null) {
				mListViewListener.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}
		}
	};

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			switch (viewId) {
			// Only the city bar uses this listener; any other view id falls through to the default
			// branch and does nothing.
			case R.id.kspace_title_position_ll:
				Intent cityIntent = new Intent();
				cityIntent.setClass(mContext, SelectCityActivity.class);
				startActivity(cityIntent);
				break;
			default:
				break;
			}
		}
	};
}
