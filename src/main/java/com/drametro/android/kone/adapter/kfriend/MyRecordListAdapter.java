/*
 * Adapter behind a list of the user's recordings: each row shows a two-digit rank, title, nickname
 * and time, plus a fold-out menu to delete, upload, download or play the record. getView binds a
 * row from a RecordEntity, and ElementClickListener turns each menu click into a local delete, a
 * server delete request, an upload dialog, a start of HttpLoadRecordService, or a launch of
 * RecordPlayerActivity. Transfer progress comes back as broadcasts, which mLoadReceiver passes to
 * updateView and setItemView. Those methods store the status on the entities so a later getView
 * redraws the same button state. The constructor registers the receiver, so unregisterReceiver
 * must be called when the adapter is done, and setListView must be called before progress can
 * appear on screen.
 */
package com.drametro.android.kone.adapter.kfriend;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.kfriend.RecordPlayerActivity;
import com.drametro.android.kone.common.AppConfig;
import com.drametro.android.kone.common.Constant;
import com.drametro.android.kone.dao.kfriend.RecordMusicDao;
import com.drametro.android.kone.holder.FontManager;
import com.drametro.android.kone.holder.KoneAnimationHolder;
import com.drametro.android.kone.holder.LoadStatusHolder;
import com.drametro.android.kone.log.Logger;
import com.drametro.android.kone.model.kfriend.RecordEntity;
import com.drametro.android.kone.model.user.UserEntity;
import com.drametro.android.kone.service.HttpLoadRecordService;
import com.drametro.android.kone.util.CityUtil;
import com.drametro.android.kone.util.DialogUtil;
import com.drametro.android.kone.util.FileUtil;
import com.drametro.android.kone.util.HttpGetPostUtil;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.util.ToolUtil;
import com.drametro.android.kone.view.BaseAlertDialog;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRecordListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The caller's list itself is held, not a copy, because assignment copies only the reference,
	 * so deletions made here also remove entries from the caller's list.
	 */
	private List<RecordEntity> mRecordEntities;
	/**
	 * Waiting dialog for deletes; it is built on the first delete and reused, then dismissed by
	 * the response handler's onFinish or directly on the local-only delete path.
	 */
	private Dialog mDialog;
	private KoneAnimationHolder mKoneAnimationHolder;
	private RecordMusicDao recordMusicDao;
	private UserEntity mUserEntity;
	/**
	 * Built on the first upload click and reused; showDialog replaces its content view each time,
	 * so the view fields below are rebound on every open.
	 */
	private BaseAlertDialog uploadRecordDialog;
	/**
	 * Rebound by each showDialog call and read by DialogButtonClickListener when the upload button
	 * is pressed.
	 */
	private EditText etRecordDescription;
	private Button btnUpload;
	private RelativeLayout rlCloseDialog;
	/**
	 * Stays null until setListView is called; while null, updateView ignores every progress
	 * broadcast.
	 */
	private ListView mListView;
	private CityUtil _CityUtil;
	private SharedPreferences mPrefs;

	/**
	 * Lets a new selection clear the previously expanded row, so clicks leave at most one row's
	 * menu open.
	 */
	private RecordEntity lastSelectedEntity;
	private BroadcastReceiver mLoadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Serializable extra = intent.getSerializableExtra("key_loadstatus");
			// Both the holder type and its payload type are checked before the unchecked cast; any
			// other payload on these actions is ignored.
			if (extra instanceof LoadStatusHolder
					&& ((LoadStatusHolder<?>) extra).t instanceof RecordEntity) {
				LoadStatusHolder<RecordEntity> loadStatusHolder = (LoadStatusHolder<RecordEntity>) extra;
				updateView(loadStatusHolder);
			}
		}

	};

	/**
	 * Registration happens here, so each adapter instance needs a matching unregisterReceiver call
	 * on the same context.
	 */
	public MyRecordListAdapter(Context context, List<RecordEntity> recordEntities) {
		mContext = context;
		mRecordEntities = recordEntities;
		mKoneAnimationHolder = new KoneAnimationHolder(context);
		recordMusicDao = new RecordMusicDao(mContext);
		mUserEntity = AppConfig.getUser(mContext);
		this._CityUtil = CityUtil.getInstance();
		// Read at upload time for the saved city name under "l_city" when no located city code is
		// set.
		mPrefs = context.getSharedPreferences("kone_config", Context.MODE_PRIVATE);
		initRegisterBroadCast();
	}

	private void initRegisterBroadCast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("broadcast_action_upload_record_progress");
		filter.addAction("broadcast_action_download_record_progress");
		// From API 33 the receiver is registered as not exported, so only broadcasts sent by this
		// app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(mLoadReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mLoadReceiver, filter);
		}
	}

	/**
	 * 设置listView
	 * 
	 * @param listView
	 *            null if not item view is show
	 */
	public void setListView(ListView listView) {
		mListView = listView;
	}

	/**
	 * The new list replaces the old reference outright, and notifyDataSetChanged then rebinds
	 * every visible row from it.
	 */
	public void updateListView(List<RecordEntity> list) {
		mRecordEntities = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mRecordEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return mRecordEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id, so ids shift when a record is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecordEntity mContent = mRecordEntities.get(position);
		ViewHolder viewHolder = null;
		// A new row view is inflated only when none is recycled; its child views are looked up
		// once and kept in the tag for later binds.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.local_record_fg_item_layout, null);
			viewHolder.rankTV = (TextView) convertView
					.findViewById(R.id.local_record_listitem_ranking_tv);
			viewHolder.NameTV = (TextView) convertView
					.findViewById(R.id.local_record_music_name_tv);
			viewHolder.footRL = (RelativeLayout) convertView
					.findViewById(R.id.local_record_item_foot_operate_rl);
			viewHolder.leftRL = (RelativeLayout) convertView
					.findViewById(R.id.local_record_left_rl);
			viewHolder.arrowIV = (ImageView) convertView
					.findViewById(R.id.local_record_listitem_arrow_iv);
			viewHolder.arrowLL = (LinearLayout) convertView
					.findViewById(R.id.local_record_right_ll);
			viewHolder.bottomGapV = convertView
					.findViewById(R.id.local_record_listitem_bottom_gap_v);
			viewHolder.singerNameTV = (TextView) convertView
					.findViewById(R.id.local_record_music_property_tv);
			viewHolder.deleteLL = (LinearLayout) convertView
					.findViewById(R.id.local_record_listitem_delete_ll);
			viewHolder.uploadLL = (LinearLayout) convertView
					.findViewById(R.id.local_record_listitem_upload_ll);
			viewHolder.downloadLL = (LinearLayout) convertView
					.findViewById(R.id.local_record_listitem_down_ll);
			viewHolder.playLL = (LinearLayout) convertView
					.findViewById(R.id.local_record_listitem_play_ll);
			viewHolder.loadPB = (ProgressBar) convertView
					.findViewById(R.id.local_record_ProgressBar);
			viewHolder.cloudLogoTv = (TextView) convertView
					.findViewById(R.id.local_record_cloud_logo_tv);
			viewHolder.loadStatusTV = (TextView) convertView
					.findViewById(R.id.local_record_download_status_tv);
			viewHolder.recordTimestamp = (TextView)convertView
					.findViewById(R.id.local_record_music_timestamp);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A fresh listener is set on every bind because a recycled view may now show a different
		// position.
		ElementClickListener onClickListener = new ElementClickListener(position);// 元素击监听器
		viewHolder.arrowLL.setOnClickListener(onClickListener);
		viewHolder.deleteLL.setOnClickListener(onClickListener);
		viewHolder.uploadLL.setOnClickListener(onClickListener);
		viewHolder.downloadLL.setOnClickListener(onClickListener);
		viewHolder.leftRL.setOnClickListener(onClickListener);
		viewHolder.playLL.setOnClickListener(onClickListener);
		/* 填充展示的数据 */
		String rankStr = new StringBuilder().append(position+1).toString();
		// Pads the one-based rank to two digits: position 0 gives "01.", position 8 gives "09.",
		// and position 9 gives "10." with no padding.
		if (position < 9) {
			rankStr = "0" + rankStr;
		}
		viewHolder.rankTV.setText(new StringBuilder().append(rankStr).append(".").toString());
		viewHolder.NameTV.setText(mContent.getTitle());
		viewHolder.singerNameTV.setText(mContent.getNickname());
		// add_time is turned into milliseconds by appending "000" to its decimal text. For
		// example, 1234 becomes "1234000", which is parsed as 1234000 ms.
		viewHolder.recordTimestamp.setText(ToolUtil.getTimeFull(Long.valueOf(new StringBuilder(String.valueOf(mContent.getAdd_time())).append("000").toString())));
		String serverId = mContent.getId();
		String localName = mContent.getLocal_name();
		// A record with no server id is local only, so it gets the upload button. A record with a
		// server id shows the cloud mark and offers download only when it has no local file name.
		if (TextUtils.isEmpty(serverId)) {
			viewHolder.cloudLogoTv.setVisibility(View.GONE);
			viewHolder.downloadLL.setVisibility(View.GONE);
			viewHolder.uploadLL.setVisibility(View.VISIBLE);
		} else {
			if (TextUtils.isEmpty(localName)) {
				viewHolder.downloadLL.setVisibility(View.VISIBLE);
			} else {
				viewHolder.downloadLL.setVisibility(View.GONE);
			}
			viewHolder.cloudLogoTv.setVisibility(View.VISIBLE);
			viewHolder.uploadLL.setVisibility(View.GONE);
		}
		// Progress views are reset because a recycled view may still show another row's transfer.
		// Only broadcasts bring the progress bar back.
		viewHolder.loadStatusTV.setText("");
		viewHolder.loadPB.setVisibility(View.GONE);
		// A transfer that is waiting, running or done keeps its button disabled on a rebind.
		int upload = mContent.getUploadStatus(), download = mContent.getDownloadStatus();
		changeBtnStyle(viewHolder.uploadLL, upload == 0 || upload == 4);
		changeBtnStyle(viewHolder.downloadLL, download == 0 || download == 4);

		final boolean isSelect = mContent.isSelect();
		Logger.d("mContent.isSelect()=" + isSelect);
		// Every notifyDataSetChanged rebinds the visible rows, so the show or hide animation runs
		// again on each of them according to the stored flag.
		if (isSelect) {
			viewHolder.arrowIV.setImageResource(R.drawable.circle_arrow_up);
			mKoneAnimationHolder.startItemMenuShowAnim(viewHolder.footRL,
					viewHolder.bottomGapV);
		} else {
			viewHolder.arrowIV.setImageResource(R.drawable.circle_arrow_down);
			mKoneAnimationHolder.startItemMenuHideAnim(viewHolder.footRL,
					viewHolder.bottomGapV);
		}

		FontManager.changeFonts((ViewGroup) convertView, mContext);
		return convertView;
	}

	/**
	 * 根据是否有效来更新背景颜色和是否可点击
	 * 
	 * @param buttonLL
	 * @param enable
	 */
	private void changeBtnStyle(LinearLayout buttonLL, boolean enable) {
		// An enabled button is transparent and clickable; a disabled one is gray and ignores
		// clicks.
		if (enable) {
			buttonLL.setBackgroundColor(Color.TRANSPARENT);
		} else {
			buttonLL.setBackgroundColor(Color.GRAY);
		}
		buttonLL.setEnabled(enable);
	}

	/**
	 * 显示上传录音对话框
	 */
	private void showDialog(RecordEntity tempEntity) {
		// A new listener bound to this record is made on every open, so the upload button always
		// acts on the row that opened the dialog.
		DialogButtonClickListener dialogButtonClickListener = new DialogButtonClickListener(
				tempEntity);
		if (uploadRecordDialog == null) {
			uploadRecordDialog = new BaseAlertDialog(mContext);
		}
		uploadRecordDialog.setView(new EditText(mContext));
		uploadRecordDialog.show();
		// The layout is set after show, so the dialog's child views can be looked up only from
		// this point on.
		uploadRecordDialog
				.setContentView(R.layout.add_record_description_to_upload);

		etRecordDescription = (EditText) uploadRecordDialog
				.findViewById(R.id.et_description);
		btnUpload = (Button) uploadRecordDialog
				.findViewById(R.id.btn_commit_upload_record);
		btnUpload.setOnClickListener(dialogButtonClickListener);
		rlCloseDialog = (RelativeLayout) uploadRecordDialog
				.findViewById(R.id.rl_close_upload_dialog);
		rlCloseDialog.setOnClickListener(dialogButtonClickListener);
		uploadRecordDialog.setCanceledOnTouchOutside(true);

		// Focus is forced onto the description field and the soft keyboard is requested, so the
		// user can type at once.
		etRecordDescription.setFocusable(true);
		etRecordDescription.setFocusableInTouchMode(true);
		etRecordDescription.requestFocus();
		etRecordDescription.requestFocusFromTouch();
		InputMethodManager inputMethodManager = (InputMethodManager) etRecordDescription
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(etRecordDescription, 0);
	}

	/**
	 * 更新View
	 * 
	 * @param loadStatusHolder
	 */
	private void updateView(LoadStatusHolder<RecordEntity> loadStatusHolder) {
		if (null == mListView) {
			return;
		}
		// Visible rows run from start to lastVisible inclusive, and child views are indexed from
		// start.
		int start = mListView.getFirstVisiblePosition();
		RecordEntity recordEntity = loadStatusHolder.t;
		int lastVisible = mListView.getLastVisiblePosition();
		// The listed record keeps its server id and status, on screen or not, for getView.
		for (RecordEntity listed : mRecordEntities) {
			// Records are matched by database id, not by object identity, because the broadcast
			// carries its own entity instance.
			if (listed.getDb_id() == recordEntity.getDb_id()) {
				listed.setId(recordEntity.getId());
				if (loadStatusHolder.isDownload) {
					listed.setDownloadStatus(loadStatusHolder.status);
				} else {
					listed.setUploadStatus(loadStatusHolder.status);
				}
			}
		}
		// Only a visible row is redrawn.
		for (int i = start; i <= lastVisible; i++) {
			RecordEntity showRecordEntity = (RecordEntity) mListView
					.getItemAtPosition(i);
			if (recordEntity.getDb_id() == showRecordEntity.getDb_id()) {
				mRecordEntities.get(i).setId(recordEntity.getId());
				// The child index is relative to the first visible row: if start is 5 and the
				// match is at position 7, child 2 is updated.
				View view = mListView.getChildAt(i - start);
				setItemView(loadStatusHolder, view);
				break;
			}
		}
	}

	/**
	 * 给每行赋值
	 * 
	 * @param loadStatusHolder
	 * @param view
	 */
	private void setItemView(
			LoadStatusHolder<RecordEntity> loadStatusHolder, View view) {
		// Status codes drive the row: 1 shows the bar with progress, 2 hides it and toasts
		// completion, 3 shows the bar with a waiting text, and 4 clears the row, toasts the error
		// and re-enables the button. Only codes 1 to 4 change the row.
		int status = loadStatusHolder.status;
		int progress = loadStatusHolder.progress;
		boolean isDownload = loadStatusHolder.isDownload;
		RecordEntity recordEntity = loadStatusHolder.t;
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		if (isDownload) {
			// The status is also written to the broadcast's own entity, alongside the copy stored
			// by updateView.
			recordEntity.setDownloadStatus(status);
			switch (status) {
			case 1:
				viewHolder.loadStatusTV.setText(mContext
						.getString(R.string.record_donwloading));
				viewHolder.loadPB.setVisibility(View.VISIBLE);
				viewHolder.loadPB.setProgress(progress);
				changeBtnStyle(viewHolder.downloadLL, false);
				break;
			case 2:
				viewHolder.loadStatusTV.setText(mContext
						.getString(R.string.record_download_finish));
				viewHolder.loadPB.setVisibility(View.GONE);
				// The toast wraps the title in 《 》 and then adds the completion string.
				ToastUtil.showToastAndCancel(mContext, "《"
						+ recordEntity.getTitle()
						+ "》"
						+ mContext
								.getString(R.string.record_download_finish));
				changeBtnStyle(viewHolder.downloadLL, false);
				break;
			case 3:
				viewHolder.loadPB.setVisibility(View.VISIBLE);
				viewHolder.loadStatusTV.setText(mContext
						.getString(R.string.record_wait_for_donwload));
				changeBtnStyle(viewHolder.downloadLL, false);
				break;
			case 4:
				viewHolder.loadStatusTV.setText("");
				viewHolder.loadPB.setVisibility(View.GONE);
				ToastUtil.showToastAndCancel(mContext, "《"
						+ recordEntity.getTitle()
						+ "》"
						+ mContext
								.getString(R.string.record_download_error));
				changeBtnStyle(viewHolder.downloadLL, true);
				break;
			default:
				break;
			}
		} else {
			recordEntity.setUploadStatus(status);
			switch (status) {
			case 1:
				viewHolder.loadStatusTV.setText(mContext
						.getString(R.string.record_uploading));
				viewHolder.loadPB.setVisibility(View.VISIBLE);
				viewHolder.loadPB.setProgress(progress);
				changeBtnStyle(viewHolder.uploadLL, false);
				break;
			case 2:
				viewHolder.loadStatusTV.setText(mContext
						.getString(R.string.record_upload_finish));
				viewHolder.loadPB.setVisibility(View.GONE);
				// Once an upload finishes, the cloud mark appears right away, without waiting for
				// a rebind.
				viewHolder.cloudLogoTv.setVisibility(View.VISIBLE);
				ToastUtil.showToastAndCancel(mContext, "《"
						+ recordEntity.getTitle()
						+ "》"
						+ mContext.getString(R.string.record_upload_finish));
				changeBtnStyle(viewHolder.uploadLL, false);
				break;
			case 3:
				viewHolder.loadPB.setVisibility(View.VISIBLE);
				viewHolder.loadStatusTV.setText(mContext
						.getString(R.string.record_wait_for_upload));
				changeBtnStyle(viewHolder.uploadLL, false);
				break;
			case 4:
				viewHolder.loadStatusTV.setText("");
				viewHolder.loadPB.setVisibility(View.GONE);
				ToastUtil.showToastAndCancel(mContext, "《"
						+ recordEntity.getTitle()
						+ "》"
						+ mContext.getString(R.string.record_upload_error));
				changeBtnStyle(viewHolder.uploadLL, true);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 注销广播接受者
	 */
	public void unregisterReceiver() {
		// This must be called once per adapter: Context.unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered.
		mContext.unregisterReceiver(mLoadReceiver);
	}

	/**
	 * 删除录音接口的回调类
	 * 
	 * 
	 */
	class DeleteRecordJsonResponseHandler extends JsonHttpResponseHandler {
		/**
		 * The position and its record are captured when the request is sent. On success, that
		 * record is the one removed.
		 */
		private int position;
		private RecordEntity entity;

		public DeleteRecordJsonResponseHandler(int position) {
			super();
			this.position = position;
			this.entity = mRecordEntities.get(position);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			try {
				// getBoolean throws JSONException when "result" is missing or not a boolean. The
				// catch only prints the trace, so no toast is shown, but onFinish still closes the
				// dialog.
				boolean result = response.getBoolean("result");
				if (result) {
					RecordEntity tempEntity = entity;
					// 删除数据库中的记录
					int rows = recordMusicDao.deleteOneRecordMusic(tempEntity);
					if (rows > 0) {
						ToastUtil.showToastAndCancel(mContext,
								mContext.getString(R.string.fav_delete_success));
						// 删除本地文件
						File deleteFile = new File(new StringBuilder().append(
								AppConfig.RECORDS_PATH).append(
								tempEntity.getLocal_name()).toString());
						FileUtil.deleteFile(deleteFile);
						mRecordEntities.remove(tempEntity);
						notifyDataSetChanged();
						// 通知更新本地录音数量
						Intent update = new Intent(
								"broadcast_action_update_myrecord_count");
						mContext.sendBroadcast(update);
					} else {
						ToastUtil.showToastAndCancel(mContext,
								mContext.getString(R.string.fav_delete_failed));
					}
				} else {
					ToastUtil.showToastAndCancel(mContext,
							mContext.getString(R.string.fav_delete_failed));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * This overload handles failures with a JSON error body, the one below handles a plain
		 * string body, and both show the same network error toast.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			ToastUtil.showToastAndCancel(mContext,
					mContext.getString(R.string.network_error));
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			ToastUtil.showToastAndCancel(mContext,
					mContext.getString(R.string.network_error));
		}

		@Override
		public void onFinish() {
			// Runs after success or failure, so the waiting dialog never stays open once the
			// request ends.
			super.onFinish();
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}

	}

	/**
	 * 
	 * 操作元素的监听器，监听到点击事件触发网络请求
	 * 
	 */
	class ElementClickListener implements
			android.view.View.OnClickListener {
	
		/**
		 * The position is fixed at bind time, and the record is looked up by it when a click
		 * arrives.
		 */
		public ElementClickListener(int index) {
			super();
			this.position = index;
		}

		private int position;

		@Override
		public void onClick(View v) {
			int viewId = v.getId();

			RecordEntity tempEntity = mRecordEntities.get(position);
			switch (viewId) {// 根据点击的对象，做出对应动作
			// The arrow and the left area both toggle the row's menu. Opening one row first clears
			// the flag on the last opened record.
			case R.id.local_record_right_ll:
			case R.id.local_record_left_rl:
				if (tempEntity.isSelect()) {
					tempEntity.setSelect(false);
					notifyDataSetChanged();
				} else {
					if (lastSelectedEntity != null) {
						lastSelectedEntity.setSelect(false);
					}
					
					tempEntity.setSelect(true);
					lastSelectedEntity = tempEntity;
					notifyDataSetChanged();
				}
				break;
			case R.id.local_record_listitem_delete_ll:
				// Rapid repeat taps are dropped, so one delete doesn't fire twice.
				if (!ToolUtil.isFastDoubleClick()) {
					if (mDialog == null) {
						mDialog = DialogUtil
								.obtianWaitingProgressDialog(
										mContext,
										mContext.getString(R.string.mylove_delete_music_now));
					}
					mDialog.setCanceledOnTouchOutside(false);
					mDialog.show();
					RequestParams requestParams = new RequestParams();
					requestParams.put("key", mUserEntity.getSessionKey());
					requestParams.put("ids", tempEntity.getId());
					// A record with a server id is deleted through the server and removed locally
					// in the response handler. A record without one is removed from the database,
					// disk and list right here.
					if (tempEntity.getId() != null
							&& !tempEntity.getId().equals("")) {
						HttpGetPostUtil
								.post("http://records.example/api/delete_audio",
										requestParams,
										new DeleteRecordJsonResponseHandler(position));
					} else {
						// 删除数据库中的记录
						int rows = recordMusicDao
								.deleteOneRecordMusic(tempEntity);
						if (rows > 0) {
							ToastUtil
									.showToastAndCancel(
											mContext,
											mContext.getString(R.string.fav_delete_success));
							// 删除本地文件
							File deleteFile = new File(
									new StringBuilder()
											.append(AppConfig.RECORDS_PATH)
											.append(tempEntity.getLocal_name())
											.toString());
							FileUtil.deleteFile(deleteFile);
							// Removal here is by position, which is still current because no
							// request was awaited.
							mRecordEntities.remove(position);
							notifyDataSetChanged();
							// 通知更新本地录音数量
							Intent update = new Intent(
									"broadcast_action_update_myrecord_count");
							mContext.sendBroadcast(update);
							if (mDialog != null && mDialog.isShowing()) {
								mDialog.dismiss();
							}
						} else {
							if (mDialog != null && mDialog.isShowing()) {
								mDialog.dismiss();
							}
							ToastUtil
									.showToastAndCancel(mContext, mContext
											.getString(R.string.fav_delete_failed));
						}

					}
					// The menu is closed at once, even while a server delete is still in flight.
					tempEntity.setSelect(false);
					notifyDataSetChanged();
				}
				break;
			case R.id.local_record_listitem_upload_ll:
				File upFile = new File(new StringBuilder().append(
						AppConfig.RECORDS_PATH).append(
						tempEntity.getLocal_name()).toString());
				// If the local file is gone, the record is dropped from the database and the list
				// instead of opening the upload dialog.
				if (!FileUtil.isFileExist(upFile)) {
					ToastUtil
							.showToastAndCancel(
									mContext,
									mContext.getString(R.string.record_local_file_deleted));
					recordMusicDao.deleteOneRecordMusic(tempEntity);
					mRecordEntities.remove(position);
					notifyDataSetChanged();
					// 通知更新本地录音数量
					Intent update = new Intent(
							"broadcast_action_update_myrecord_count");
					mContext.sendBroadcast(update);
					break;
				}
				showDialog(tempEntity);
				break;
			case R.id.local_record_listitem_down_ll:
				Intent downloadIntent = new Intent(mContext,
						HttpLoadRecordService.class);
				Bundle downBundle = new Bundle();
				downBundle.putSerializable(
						"key_recordentity", tempEntity);
				// Load type 2 asks the service for a download and load type 1 for an upload; the
				// service reports progress through the broadcasts handled above.
				downBundle.putInt("key_load_type", 2);
				downloadIntent.putExtras(downBundle);
				mContext.startService(downloadIntent);
				tempEntity.setSelect(false);
				notifyDataSetChanged();
				break;
			case R.id.local_record_listitem_play_ll:
				Intent playIntent = new Intent(mContext,
						RecordPlayerActivity.class);
				playIntent.putExtra("isFromKone", true);
				// The player gets the clicked position, the list length and each record under its
				// index as the key. With three records and a click on the second, it gets position
				// 1, length 3 and extras "0", "1" and "2".
				playIntent.putExtra("position", position);
				playIntent.putExtra("length", mRecordEntities.size());
				playIntent.putExtra("isLocal", true);
				for (int i = 0; i < mRecordEntities.size(); i++) {
					playIntent.putExtra(String.valueOf(i),
							(Serializable) mRecordEntities.get(i));
				}
				mContext.startActivity(playIntent);
				tempEntity.setSelect(false);
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Handles the upload dialog's close and submit buttons for the record that opened it.
	 */
	private class DialogButtonClickListener implements View.OnClickListener {
		private RecordEntity tempEntity;

		public DialogButtonClickListener(RecordEntity tempEntity) {
			super();
			this.tempEntity = tempEntity;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {// 根据点击的对象，做出对应动作
			case R.id.rl_close_upload_dialog:// 关闭对话框
				if (uploadRecordDialog.isShowing()) {// 保证已经打开了
					uploadRecordDialog.dismiss();
				}
				break;
			case R.id.btn_commit_upload_record:
				String description = etRecordDescription.getText().toString();
				// An empty description only shows a reminder; the dialog stays open.
				if (TextUtils.isEmpty(description)) {
					ToastUtil
							.showToastAndCancel(
									mContext,
									mContext.getString(R.string.please_input_content_remind));
					break;
				} else {
						// The area id comes from the located city code when one is set. Otherwise
						// it comes from the saved city name through CityUtil, and 75 is used when
						// that lookup returns -1.
						if (Constant.AUTO_LOCATION_CITY_CODE != null) {
							tempEntity
									.setArea_id(Constant.AUTO_LOCATION_CITY_CODE);
						} else if (Constant.AUTO_LOCATION_CITY_CODE == null) {
							int citycode = _CityUtil.Getcitycode(mPrefs
									.getString("l_city", ""));
							if (citycode != -1) {
								tempEntity.setArea_id(Integer
										.toString(citycode));
							} else {
								tempEntity.setArea_id(Integer.toString(75));// 默认城市编号
							}
						}
						// Dianzan is set to "0" before the upload.
						tempEntity.setDianzan("0");
						tempEntity.setRecord_description(description);
						Intent uploadIntent = new Intent(mContext,
								HttpLoadRecordService.class);
						Bundle bundle = new Bundle();
						bundle.putString(
								"key_session_key",
								mUserEntity.getSessionKey());
						bundle.putSerializable(
								"key_recordentity",
								tempEntity);
						// The session key and the record go to the service as an upload request,
						// and the dialog is closed afterwards.
						bundle.putInt("key_load_type", 1);
						uploadIntent.putExtras(bundle);
						mContext.startService(uploadIntent);
						tempEntity.setSelect(false);
						notifyDataSetChanged();
						uploadRecordDialog.dismiss();
				}
				break;
			default:
				break;
			}

		}

	}

	/**
	 * Holds a row's child views, stored as the row view's tag, so recycled rows skip findViewById.
	 */
	static final class ViewHolder {
		TextView rankTV;// 歌曲次序
		TextView NameTV;// 歌名
		TextView singerNameTV;// 歌手姓名
		TextView loadStatusTV;// 状态
		LinearLayout arrowLL;
		ImageView arrowIV;
		RelativeLayout footRL;
		RelativeLayout leftRL;
		LinearLayout deleteLL;
		LinearLayout uploadLL;
		LinearLayout downloadLL;
		LinearLayout playLL;
		ProgressBar loadPB;
		View bottomGapV;
		TextView cloudLogoTv;
		TextView recordTimestamp;
	}
}
