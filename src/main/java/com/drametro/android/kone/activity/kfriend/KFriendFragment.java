/*
 * Shows the shared list of records three to a row in a pull-down-refresh list whose adapter also
 * offers score, hits and area boards. Loading runs through broadcasts: initViews and onRefresh
 * call ToolUtil.getAllRecords. When the refresh-finished broadcast arrives, the receiver copies
 * Constant.allRecords into ranked entries, groups them in threes into _datas and hands them to the
 * adapter. A refresh-failed broadcast shows a network error instead, and either one ends the
 * refresh animation. Scroll events are passed on to an optional KfriendListViewListener set by the
 * host.
 */
package com.drametro.android.kone.activity.kfriend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.kfriend.KFriendListAdapter;
import com.drametro.android.kone.common.Constant;
import com.drametro.android.kone.holder.FontManager;
import com.drametro.android.kone.model.kfriend.RecordEntity;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.util.ToolUtil;
import com.drametro.android.kone.view.PullDownRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class KFriendFragment extends Fragment implements PullDownRefreshListView.OnRefreshListener {

	private PullDownRefreshListView lvKFriend;

	private KFriendListAdapter _adapter;
	/**
	 * Adapter rows: each element is a List<RecordEntity> of at most three records, filled by
	 * handleDatas.
	 */
	private List<Object> _datas;
	/**
	 * Ranked copies of Constant.allRecords in their original order, before grouping.
	 */
	private List<RecordEntity> childDataList2;
	private Context mContext;
	private MyBroadcastReceiver receiver;
	private View view;
	private final String mPageName = "KFriendFragment";

	private ImageView recordsListEmptyImageView;
	private TextView recordsListEmptyView;
	/**
	 * Passed to ToolUtil.getAllRecords; every assignment in this class sets it to true.
	 */
	private boolean isRefreshing = true;
	private KfriendListViewListener _kfriendListViewListener;

	/**
	 * The host sets this to receive the list's scroll events; while it is null they are dropped.
	 */
	public void setKfriendListViewListener(KfriendListViewListener l) {
		_kfriendListViewListener = l;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.kfrient_fragment_layout, container,
				false);
		// If the view is recreated, the receiver from the earlier onCreateView is unregistered
		// first, so two receivers never handle the same broadcast.
		if (receiver != null) {
			mContext.unregisterReceiver(receiver);
		}
		mContext = getActivity();
		receiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("broadcast_action_kfriend_refresh_finished");
		filter.addAction("broadcast_action_kfriend_refresh_failed");
		mContext.registerReceiver(receiver, filter);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		FontManager.changeFonts((ViewGroup) this.getView(), mContext);
	}

	private void initViews() {
		recordsListEmptyImageView = (android.widget.ImageView) view
				.findViewById(R.id.kfriend_list_empty_iv);
		recordsListEmptyView = (TextView) view
				.findViewById(R.id.kfriend_list_empty_tv);
		// The adapter keeps this list object, so getDatas must refill it in place rather than
		// replace it.
		_datas = new ArrayList<Object>();
		childDataList2 = new ArrayList<RecordEntity>();
		lvKFriend = (PullDownRefreshListView) view
				.findViewById(R.id.lv_kfriend);
		_adapter = new KFriendListAdapter(mContext, _datas,
				Constant.allRecords);
		_adapter.setTopTypeClickListener(mTopTypeClickListener);
		lvKFriend.setSelector(new ColorDrawable(Color.TRANSPARENT));
		lvKFriend.setClickable(false);
		lvKFriend.setAdapter(_adapter);
		lvKFriend.setonRefreshListener(this);
		lvKFriend.setPullDownScrollListener(_onScrollListener);
		// The first load starts once the views exist; rows appear only after the finished
		// broadcast.
		ToolUtil.getAllRecords(isRefreshing, mContext);
	}

	private void initAdapter() {
		// When there are no rows, the empty text is shown and the adapter is updated with the empty
		// list, so no rows from earlier refreshes stay in place.
		if (_datas.size() < 1) {
			recordsListEmptyImageView.setVisibility(View.INVISIBLE);
			recordsListEmptyView.setVisibility(View.VISIBLE);
			_adapter.updateAdapter(_datas, Constant.allRecords);
		} else {
			// With rows present, both empty-state views are removed from the layout.
			recordsListEmptyImageView.setVisibility(View.GONE);
			recordsListEmptyView.setVisibility(View.GONE);
			_adapter.updateAdapter(_datas, Constant.allRecords);
		}
	}

	private void getDatas() {
		// Both lists are cleared first so each refresh replaces the rows instead of adding to
		// them.
		_datas.clear();
		childDataList2.clear();
		// The 1-based i becomes the rank given to setRecordSort: the first record is 1.
		for (int i = 1; i <= Constant.allRecords.size(); i++) {
			RecordEntity recordEntity = Constant.allRecords.get(i - 1);
			// 存储文件名称
			recordEntity.setLocal_name(recordEntity.getAttach().substring(
					recordEntity.getAttach().lastIndexOf("/") + 1));
			// 没有昵称时使用默认昵称
			if (recordEntity.getNickname().equals("")) {
				recordEntity.setNickname(mContext
						.getString(R.string.kfriend_no_nickname));
			}
			// A copy carries the rank so the shared entry in Constant.allRecords is not given one.
			RecordEntity tempEecordEntity = new RecordEntity(
					recordEntity.getDb_id(), recordEntity.getId(),
					recordEntity.getUser_id(), recordEntity.getTitle(),
					recordEntity.getAvatar(), recordEntity.getAttach(),
					recordEntity.getShare(), recordEntity.getComment(),
					recordEntity.getLike(), recordEntity.getAdd_time(),
					recordEntity.getStatus(), recordEntity.getNickname(),
					recordEntity.getUser_signature(),
					recordEntity.getLocal_name().equals(
							mContext.getString(R.string.kfriend_no_nickname)) ? ""
							: recordEntity.getLocal_name(),
					recordEntity.getScore(), recordEntity.isSelect(),
					recordEntity.getUploadStatus(),
					recordEntity.getDownloadStatus(),
					recordEntity.getArea_id(),
					recordEntity.getRecord_description(),
					recordEntity.getDianzan());
			tempEecordEntity.setRecordSort(i);
			tempEecordEntity.setNickname(tempEecordEntity.getNickname());
			childDataList2.add(tempEecordEntity);
		}
		handleDatas();
	}

	// 每3条记录分为一组
	private void handleDatas() {
		List<RecordEntity> tempList2 = new ArrayList<RecordEntity>();
		// With 7 records, i=3 and i=6 close full groups and i=7 closes a group of one: [1-3],
		// [4-6], [7]. With 6 the last group closes through i % 3, so no empty group is added. With
		// none, _datas stays empty.
		for (int i = 1; i <= childDataList2.size(); i++) {
			tempList2.add(childDataList2.get(i - 1));
			if (i % 3 == 0) {
				_datas.add(tempList2);
				tempList2 = new ArrayList<RecordEntity>();
			} else if (i == childDataList2.size()) {
				_datas.add(tempList2);
				tempList2 = null;
			}
		}
	}

	@Override
	public void onRefresh() {
		isRefreshing = true;
		ToolUtil.getAllRecords(isRefreshing, mContext);
	}

	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"broadcast_action_kfriend_refresh_finished")) {
				getDatas();
				initAdapter();
			} else if (intent.getAction().equals(
					"broadcast_action_kfriend_refresh_failed")) {
				ToastUtil.showToastAndCancel(mContext, R.string.network_error,
						true);
				// Only the empty text changes here; rows from an earlier refresh are kept.
				recordsListEmptyView.setText(getResources().getString(
						R.string.network_error_remind));
			}
			// Runs for both actions, so the pull-down indicator stops on success and on failure.
			lvKFriend.onRefreshComplete();
		}

	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreateView.
		mContext.unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Same shape as AbsListView.OnScrollListener, so a host can follow this list's scrolling
	 * without touching the list itself.
	 */
	public interface KfriendListViewListener {
		public void onScrollStateChanged(AbsListView view, int scrollState);

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount);
	}

	/**
	 * Each board button opens its own activity; none of them passes extras.
	 */
	private KFriendListAdapter.TopTypeClickListener mTopTypeClickListener = new KFriendListAdapter.TopTypeClickListener() {

		@Override
		public void topScoreClicked() {
			// 点击评分表
			Intent pingfen = new Intent(mContext, PingfenActivity.class);
			startActivity(pingfen);

		}

		@Override
		public void topHitsClicked() {
			// 点击人气表

			Intent renqi = new Intent(mContext, RenqiActivity.class);
			startActivity(renqi);
		}

		@Override
		public void topAreaClicked() {
			// 点击地区榜
			Intent diqu = new Intent(mContext, DiquActivity.class);
			startActivity(diqu);
		}
	};

	private AbsListView.OnScrollListener _onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (_kfriendListViewListener != null) {
				_kfriendListViewListener.onScrollStateChanged(view,
						scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (_kfriendListViewListener != null) {
				_kfriendListViewListener.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}
		}
	};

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
}
