/*
 * Binds recorded-song entries into rows with a rank, a name, an expandable footer menu and a
 * download status area. Row taps go either to the control holder for replay or to the FTP download
 * manager. Selection lives on the entities, and lastSelectedEntity lets a newly opened row close
 * the previous one. Every change calls notifyDataSetChanged, so getView redraws each row from its
 * entity. Download reports arrive through mHandler, and updateView stores them on the entity and
 * patches the on-screen row in place, so setListView must be called before any report arrives.
 */
package com.drametro.android.kone.adapter.music;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.common.AppConfig;
import com.drametro.android.kone.holder.FTPDownloadRecordManager;
import com.drametro.android.kone.holder.FTPDownloadRecordManager.DownloadStatusHolder;
import com.drametro.android.kone.holder.FontManager;
import com.drametro.android.kone.holder.KTVControlHolder;
import com.drametro.android.kone.holder.KoneAnimationHolder;
import com.drametro.android.kone.log.Logger;
import com.drametro.android.kone.model.kfriend.VODRecordEntity;
import com.drametro.android.kone.model.user.UserEntity;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.util.ToolUtil;

import java.util.List;

public class VODRecordListAdapter extends BaseAdapter {
	private Context mContext;

	private List<VODRecordEntity> mVODRecordEntities;

	/**
	 * Stays null until a row is first opened; after that it points to the last row opened, so
	 * opening another row can close it.
	 */
	private VODRecordEntity lastSelectedEntity;
	private KTVControlHolder mKtvControlHolder;

	private FTPDownloadRecordManager mFTPDownloadRecordManager;

	private KoneAnimationHolder mKoneAnimationHolder;

	private ListView mListView;

	public VODRecordListAdapter(Context context,
			List<VODRecordEntity> vodRecordEntities,
			KTVControlHolder ktvControlHolder) {
		this.mContext = context;
		this.mVODRecordEntities = vodRecordEntities;
		this.mKtvControlHolder = ktvControlHolder;
		// The manager gets this adapter's handler, so its status messages are delivered to
		// handleMessage below.
		mFTPDownloadRecordManager = new FTPDownloadRecordManager(mContext);
		mFTPDownloadRecordManager.setHandler(mHandler);

		mKoneAnimationHolder = new KoneAnimationHolder(mContext);
	}

	public void setListView(ListView listView) {
		this.mListView = listView;
	}

	/**
	 * Keeps the given list itself rather than a copy; later click positions and download indices
	 * refer to this list.
	 */
	public void updateListView(List<VODRecordEntity> vodRecordEntities) {
		this.mVODRecordEntities = vodRecordEntities;
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return mVODRecordEntities.size();
	}

	public Object getItem(int position) {
		return mVODRecordEntities.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		VODRecordEntity mContent = mVODRecordEntities.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listview_item_record, null);
			viewHolder.rankTV = (TextView) convertView
					.findViewById(R.id.record_listitem_ranking_tv);
			viewHolder.NameTV = (TextView) convertView
					.findViewById(R.id.record_music_name_tv);
			viewHolder.footRL = (RelativeLayout) convertView
					.findViewById(R.id.record_item_foot_operate_rl);
			viewHolder.leftRL = (RelativeLayout) convertView
					.findViewById(R.id.record_left_rl);
			viewHolder.arrowIV = (ImageView) convertView
					.findViewById(R.id.record_listitem_arrow_iv);
			viewHolder.arrowLL = (LinearLayout) convertView
					.findViewById(R.id.record_right_ll);
			viewHolder.bottomGapV = convertView
					.findViewById(R.id.record_listitem_bottom_gap_v);
			viewHolder.downloadStatusTV = (TextView) convertView
					.findViewById(R.id.record_listitem_download_status_tv);
			viewHolder.downPB = (ProgressBar) convertView
					.findViewById(R.id.record_listitem_ProgressBar);
			viewHolder.downLL = (LinearLayout) convertView
					.findViewById(R.id.record_listitem_download_ll);
			viewHolder.replayLL = (LinearLayout) convertView
					.findViewById(R.id.record_listitem_replay_ll);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A fresh listener is built on each bind so it holds the current position, and a recycled
		// row never acts on the entry it showed before.
		ElementClickListener onClickListener = new ElementClickListener(
				position);

		viewHolder.arrowLL.setOnClickListener(onClickListener);
		viewHolder.downLL.setOnClickListener(onClickListener);
		viewHolder.replayLL.setOnClickListener(onClickListener);
		viewHolder.leftRL.setOnClickListener(onClickListener);

		// The rank is one-based and zero-padded below ten: position 0 gives "01.", position 8
		// gives "09.", and position 9 gives "10.".
		String rankStr = (position + 1) + "";
		if (position < 9) {
			rankStr = "0" + rankStr;
		}
		viewHolder.rankTV.setText(rankStr + ".");
		viewHolder.NameTV.setText(mContent.getName());

		boolean isSelect = mContent.isSelect();
		Logger.d("mContent.isSelect()=" + isSelect);

		// The show or hide animation runs on every bind, so each redraw caused by
		// notifyDataSetChanged moves the footer to the state stored in the entity.
		if (isSelect) {
			viewHolder.arrowIV.setImageResource(R.drawable.circle_arrow_up);
			mKoneAnimationHolder.startItemMenuShowAnim(viewHolder.footRL,
					viewHolder.bottomGapV);
		} else {

			viewHolder.arrowIV.setImageResource(R.drawable.circle_arrow_down);
			mKoneAnimationHolder.startItemMenuHideAnim(viewHolder.footRL,
					viewHolder.bottomGapV);
		}

		// Statuses 0 and 4 leave the download button enabled, while 1, 2 and 3 disable it. Any
		// other value leaves the recycled row's status views as they were.
		switch (mContent.getDownloadStatus()) {
		case 0:
		case 4:
			viewHolder.downloadStatusTV.setText("");
			viewHolder.downPB.setVisibility(View.GONE);
			changeBtnStyle(viewHolder.downLL, true);
			break;
		case 1:
			viewHolder.downloadStatusTV
					.setText(mContext.getString(R.string.record_donwloading));
			viewHolder.downPB.setVisibility(View.VISIBLE);
			changeBtnStyle(viewHolder.downLL, false);
			break;
		case 2:
			viewHolder
					.downloadStatusTV
					.setText(mContext
							.getString(R.string.record_download_finish));
			viewHolder.downPB.setVisibility(View.GONE);
			changeBtnStyle(viewHolder.downLL, false);
			break;
		case 3:
			viewHolder.downloadStatusTV
					.setText(mContext
							.getString(R.string.record_wait_for_donwload));
			viewHolder.downPB.setVisibility(View.VISIBLE);
			changeBtnStyle(viewHolder.downLL, false);
			break;
		}
		FontManager.changeFonts((ViewGroup) convertView, mContext);
		return convertView;
	}

	/**
	 * A disabled button is turned gray as well as disabled, so its state is visible.
	 */
	private void changeBtnStyle(LinearLayout buttonLL, boolean enable) {
		if (enable) {
			buttonLL.setBackgroundColor(Color.TRANSPARENT);
		} else {
			buttonLL.setBackgroundColor(Color.GRAY);
		}
		buttonLL.setEnabled(enable);
	}

	class ElementClickListener implements View.OnClickListener {
		private int position;

		public ElementClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			VODRecordEntity tempEntity = mVODRecordEntities.get(position);
			switch (viewId) {
			// The arrow area and the left area both toggle the row open or closed.
			case R.id.record_right_ll:
			case R.id.record_left_rl:
				// Tapping an open row only closes it. Opening a row first closes
				// lastSelectedEntity, so at most one row is open through this path.
				if (tempEntity.isSelect()) {
					tempEntity.setSelect(false);
					VODRecordListAdapter.this.notifyDataSetChanged();
				} else {
					if (lastSelectedEntity != null) {
						lastSelectedEntity.setSelect(false);
					}
					tempEntity.setSelect(true);
					lastSelectedEntity = tempEntity;
					VODRecordListAdapter.this.notifyDataSetChanged();
				}

				break;
			case R.id.record_listitem_replay_ll:
				// Quick repeated taps are ignored. After a replay the row collapses.
				if (!ToolUtil.isFastDoubleClick()) {
					mKtvControlHolder.recordedSongReplay(tempEntity);
					tempEntity.setSelect(false);
					VODRecordListAdapter.this.notifyDataSetChanged();
				}
				break;
			case R.id.record_listitem_download_ll:
				// A download needs a user with a non-empty session key; without one a
				// not-logged-in toast appears and the row stays open.
				UserEntity userEntity = AppConfig.getUser(mContext);
				if (userEntity != null
						&& !TextUtils.isEmpty(userEntity.getSessionKey())) {
					// The position is handed to the manager so that its status messages can carry
					// it back to updateView.
					mFTPDownloadRecordManager
							.startDownload(position, tempEntity);
					tempEntity.setSelect(false);
					VODRecordListAdapter.this.notifyDataSetChanged();
				} else {
					ToastUtil
							.showToastAndCancel(
									mContext,
									mContext.getString(R.string.app_not_login));
				}
				break;
			default:
				break;
			}

		}
	}

	static final class ViewHolder {
		TextView rankTV;
		TextView NameTV;
		RelativeLayout footRL;
		RelativeLayout leftRL;
		ImageView arrowIV;
		LinearLayout arrowLL;
		View bottomGapV;
		ProgressBar downPB;
		TextView downloadStatusTV;
		LinearLayout downLL;
		LinearLayout replayLL;
	}

	/**
	 * Only messages whose what is 101 are handled, and their obj is cast to DownloadStatusHolder.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 101) {
				FTPDownloadRecordManager.DownloadStatusHolder downHolder = (DownloadStatusHolder) msg.obj;
				updateView(downHolder);
			}
		}
	};

	private void updateView(DownloadStatusHolder downHolder) {
		int index = downHolder.position;
		int progress = downHolder.progress;
		int status = downHolder.status;

		// The offset turns a list index into a child index among the visible rows: with first
		// visible 5 and index 7, child 2 is patched.
		int visiblePos = mListView.getFirstVisiblePosition();
		int lastPos = mListView.getLastVisiblePosition();
		int offset = index - visiblePos;
		// Indices past the end of the current list, for example after updateListView swapped in a
		// shorter list, are dropped before the entity is touched.
		if (index >= mVODRecordEntities.size()) {
			return;
		}
		VODRecordEntity entity = mVODRecordEntities.get(index);
		// The status is stored before the visibility check, so a row scrolled into view later is
		// drawn by getView with the new status.
		entity.setDownloadStatus(status);
		// 只有显示的才重绘界面
		if (index < visiblePos || index > lastPos) {
			// Off-screen rows get no in-place patch, so statuses 2 and 4 still raise their toast
			// here.
			if (status == 2 || status == 4) {
				ToastUtil.showToastAndCancel(mContext, "《" + entity.getName()
						+ "》"
						+ mContext.getString(status == 2 ? R.string.record_download_finish
								: R.string.record_download_error));
			}
			return;
		}

		// The tag holds the ViewHolder that getView set when it created the row.
		View view = mListView.getChildAt(offset);
		VODRecordListAdapter.ViewHolder viewHolder = (VODRecordListAdapter.ViewHolder) view
				.getTag();
		switch (status) {
		case 1:
			viewHolder.downloadStatusTV.setText(mContext
					.getString(R.string.record_donwloading));
			viewHolder.downPB.setVisibility(View.VISIBLE);
			// Only this path sets the bar's progress; getView shows the bar without setting a
			// value.
			viewHolder.downPB.setProgress(progress);
			changeBtnStyle(viewHolder.downLL, false);
			break;
		case 2:
			viewHolder.downloadStatusTV.setText(mContext
					.getString(R.string.record_download_finish));
			viewHolder.downPB.setVisibility(View.GONE);
			// Completion and error toasts appear only in updateView, so each shows once per status
			// message and not on every rebind.
			ToastUtil.showToastAndCancel(mContext, "《" + entity.getName()
					+ "》"
					+ mContext.getString(R.string.record_download_finish));
			changeBtnStyle(viewHolder.downLL, false);
			break;
		case 3:
			viewHolder.downPB.setVisibility(View.VISIBLE);
			viewHolder.downloadStatusTV.setText(mContext
					.getString(R.string.record_wait_for_donwload));
			changeBtnStyle(viewHolder.downLL, false);
			break;
		case 4:
			viewHolder.downloadStatusTV.setText("");
			viewHolder.downPB.setVisibility(View.GONE);
			ToastUtil.showToastAndCancel(mContext, "《" + entity.getName()
					+ "》"
					+ mContext.getString(R.string.record_download_error));
			// The button is enabled again so that the download can be started anew.
			changeBtnStyle(viewHolder.downLL, true);
			break;
		default:
			break;
		}
	}
}
