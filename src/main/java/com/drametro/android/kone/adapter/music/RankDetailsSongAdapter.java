/*
 * Turns a list of SongEntity records into rows of a ranked song list. Each row shows a zero-padded
 * rank, the song title and the singer, plus a footer of actions that can be opened. getView binds
 * each row from the entity's select and pressed flags and attaches one ElementClickListener per
 * row. The listener changes those flags on the shared entities and calls notifyDataSetChanged, so
 * the next getView pass redraws the arrow, footer and colours. Ordering or prioritising a song
 * needs a bound room; without one a dialog is shown, and its reply reaches dialogHandler, which
 * opens BindActivity.
 */
package com.drametro.android.kone.adapter.music;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.main.BindActivity;
import com.drametro.android.kone.common.AppConfig;
import com.drametro.android.kone.dao.kfriend.FavoriteMusicDao;
import com.drametro.android.kone.holder.FontManager;
import com.drametro.android.kone.holder.KTVControlHolder;
import com.drametro.android.kone.holder.KoneAnimationHolder;
import com.drametro.android.kone.holder.ShareSDKHolder;
import com.drametro.android.kone.model.music.SongEntity;
import com.drametro.android.kone.model.user.UserEntity;
import com.drametro.android.kone.service.UpdateService;
import com.drametro.android.kone.util.DialogUtil;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.util.ToolUtil;

import java.util.List;

public class RankDetailsSongAdapter extends BaseAdapter {

	private List<SongEntity> mSongEntities = null;

	/**
	 * The entity last opened with the arrow. It is never cleared, only overwritten, so after a
	 * collapse it may still point at a closed entity; calling setSelect(false) on that entity
	 * again changes nothing.
	 */
	private SongEntity lastSelectedEntity;

	/**
	 * Opened in the constructor on the private "kone_config" file; used only for the favourite
	 * counter.
	 */
	private SharedPreferences spf;
	private Context mContext;
	private ShareSDKHolder mShare;
	private KTVControlHolder mKtvControlHolder;
	private KoneAnimationHolder mKoneAnimationHolder;

	/**
	 * Rank colours for the first three rows: red, then orange, then yellow.
	 */
	private int redColor = Color.rgb(255, 0, 0), blackColor = Color.BLACK;

	private int orangeColor = Color.rgb(255, 121, 5), yellowColor = Color
			.rgb(255, 188, 15);

	/**
	 * The list reference is kept as given, so flag changes made here show up on the caller's
	 * entities.
	 */
	public RankDetailsSongAdapter(Context mContext, List<SongEntity> topList) {
		this.mContext = mContext;
		this.mSongEntities = topList;
		this.mShare = new ShareSDKHolder(mContext);
		this.mKtvControlHolder = new KTVControlHolder(mContext);
		this.mKoneAnimationHolder = new KoneAnimationHolder(mContext);
		this.spf = mContext.getSharedPreferences("kone_config",
				Context.MODE_PRIVATE);
	}

	public void updateListView(List<SongEntity> list) {
		mSongEntities = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list from the constructor or from updateListView makes this throw
		// NullPointerException.
		return mSongEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return mSongEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not stay stable when updateListView swaps the data.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		SongEntity mContent = mSongEntities.get(position);
		// 优化listview的方法之一：复用convertView
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.singer_personal_listitem_layout, null);
			viewHolder.rankTV = (TextView) convertView
					.findViewById(R.id.singer_personal_listitem_ranking_tv);
			viewHolder.NameTV = (TextView) convertView
					.findViewById(R.id.singer_personal_listitem_music_name_tv);
			viewHolder.singerName = (TextView) convertView
					.findViewById(R.id.singer_personal_listitem_singername_property_tv);
			viewHolder.footLL = (LinearLayout) convertView
					.findViewById(R.id.singer_persional_item_foot_operate_ll);
			viewHolder.arrowLL = (LinearLayout) convertView
					.findViewById(R.id.singer_personal_listitem_right_ll);
			viewHolder.likeLL = (LinearLayout) convertView
					.findViewById(R.id.singer_persional_listitem_like_ll);
			viewHolder.priorLL = (LinearLayout) convertView
					.findViewById(R.id.singer_persional_listitem_prior_ll);
			viewHolder.shareLL = (LinearLayout) convertView
					.findViewById(R.id.singer_persional_listitem_share_ll);
			viewHolder.leftRL = (RelativeLayout) convertView
					.findViewById(R.id.singer_persional_listitem_left_rl);
			viewHolder.arrowIV = (ImageView) convertView
					.findViewById(R.id.singer_personal_listitem_arrow_iv);
			viewHolder.bottomGap = convertView
					.findViewById(R.id.singer_persional_listitem_bottom_gap_v);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A new listener is made on every bind because a recycled row may now stand for a
		// different position.
		ElementClickListener onClickListener = new ElementClickListener(
				position);
		viewHolder.arrowLL.setOnClickListener(onClickListener);
		viewHolder.likeLL.setOnClickListener(onClickListener);
		viewHolder.priorLL.setOnClickListener(onClickListener);
		viewHolder.shareLL.setOnClickListener(onClickListener);
		viewHolder.leftRL.setOnClickListener(onClickListener);

		// Ranks are one-based and positions 0 to 8 get a leading zero, so position 4 shows "05."
		// and position 9 shows "10.".
		String rankStr = (position + 1) + "";

		if (position < 9) {
			rankStr = "0" + rankStr;
		}

		// Both branches set every colour, because a recycled view would otherwise keep the colours
		// of the row it last showed.
		if (!mContent.getPressed()) {
			viewHolder.rankTV.setTextColor(blackColor);
			viewHolder.NameTV.setTextColor(Color.BLACK);
			viewHolder.singerName.setTextColor(Color.parseColor("#A9A9A9"));
		} else if (mContent.getPressed()) {
			viewHolder.rankTV.setTextColor(Color.RED);
			viewHolder.NameTV.setTextColor(Color.RED);
			viewHolder.singerName.setTextColor(Color.RED);
		}

		// 1,2,3名前的数字需设置为不同颜色(1-3)的颜色依次为(红，橙色，黄色)
		if (position == 0) {
			viewHolder.rankTV.setTextColor(redColor);
		} else if (position == 1) {
			viewHolder.rankTV.setTextColor(orangeColor);
		} else if (position == 2) {
			viewHolder.rankTV.setTextColor(yellowColor);
		}

		viewHolder.rankTV.setText(rankStr + ".");
		viewHolder.NameTV.setText(mContent.getSONG());
		viewHolder.singerName.setText(mContent.getSINGER());

		// A:如果点击了向下的箭头，arrow变成收缩，footOperate显示
		// B:如果再次点击，arrow变成展开，footOperate隐藏
		// C:为实现以上操作，满足条件为设置其中一个选中状态，其他置非选择状态
		if (mContent.isSelect()) {
			viewHolder.arrowIV.setImageResource(R.drawable.circle_arrow_up);
			mKoneAnimationHolder.startItemMenuShowAnim(viewHolder.footLL,
					viewHolder.bottomGap);
		} else {
			viewHolder.arrowIV.setImageResource(R.drawable.circle_arrow_down);
			mKoneAnimationHolder.startItemMenuHideAnim(viewHolder.footLL,
					viewHolder.bottomGap);
		}
		// change the fonts
		FontManager.changeFonts((ViewGroup) convertView, mContext);
		// 返回convertView对象
		return convertView;
	}

	class ElementClickListener implements View.OnClickListener {

		private int position;

		public ElementClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// All five click areas share this listener, so the action is chosen by the clicked
			// view's id.
			int viewId = v.getId();
			SongEntity tempEntity = mSongEntities.get(position);
			switch (viewId) {
			case R.id.singer_personal_listitem_right_ll:
				// Opening this row first closes the previously opened entity, so at most one
				// footer opened through the arrow stays open.
				if (tempEntity.isSelect()) {
					tempEntity.setSelect(false);
					RankDetailsSongAdapter.this.notifyDataSetChanged();
				} else {
					if (lastSelectedEntity != null) {
						lastSelectedEntity.setSelect(false);
					}
					tempEntity.setSelect(true);
					lastSelectedEntity = tempEntity;
					RankDetailsSongAdapter.this.notifyDataSetChanged();
				}
				break;
			// 点歌
			case R.id.singer_persional_listitem_left_rl:
				// Drops the click when ToolUtil.isFastDoubleClick reports a quick repeat.
				if (ToolUtil.isFastDoubleClick()) {
					break;
				}
				// Without a bound room the dialog carries requestCodeBindRoom, so a confirmation
				// can be routed to BindActivity by dialogHandler.
				if (!AppConfig.IS_BIND) {
					DialogUtil.showDefaultThemeDialog(
							mContext,
							R.drawable.setting_bind_room,
							mContext.getString(R.string.bind_room),
							mContext.getString(R.string.bind_room_content_remind),
							mContext.getString(R.string.bind_room_confirm),
							mContext.getString(R.string.setting_bind_dialog_no),
							dialogHandler, requestCodeBindRoom);
					return;
				}

				// Marks the song as pressed so the redraw paints the row red. Unlike the other
				// footer actions, this one leaves the footer open.
				if (!tempEntity.getPressed()) {
					tempEntity.setPressed(true);
				}
				RankDetailsSongAdapter.this.notifyDataSetChanged();
				mKtvControlHolder
						.songOnDemandNoPriorityUseTopEntity(tempEntity);
				break;
			// 插歌
			case R.id.singer_persional_listitem_prior_ll:
				if (ToolUtil.isFastDoubleClick()) {
					break;
				}
				if (!AppConfig.IS_BIND) {
					DialogUtil.showDefaultThemeDialog(
							mContext,
							R.drawable.setting_bind_room,
							mContext.getString(R.string.bind_room),
							mContext.getString(R.string.bind_room_content_remind),
							mContext.getString(R.string.bind_room_confirm),
							mContext.getString(R.string.setting_bind_dialog_no),
							dialogHandler, requestCodeBindRoom);
					return;
				}
				// Passes true as the second argument when the song id equals AppConfig.UP_SONG_ID
				// and false otherwise. After the call the footer closes.
				if (AppConfig.UP_SONG_ID.equals(tempEntity.getSONGID())) {
					mKtvControlHolder.songOnDemandWhetherPriorityUseTopEntity(
							tempEntity, true);
				} else {
					mKtvControlHolder.songOnDemandWhetherPriorityUseTopEntity(
							tempEntity, false);
				}
				tempEntity.setSelect(false);
				RankDetailsSongAdapter.this.notifyDataSetChanged();
				break;
			// 分享,收藏
			case R.id.singer_persional_listitem_share_ll:
				// The share object is built from the song title only.
				OnekeyShare oks = mShare.getSongShareObject(tempEntity
						.getSONG());
				// 启动分享GUI
				oks.show(mContext);
				tempEntity.setSelect(false);
				RankDetailsSongAdapter.this.notifyDataSetChanged();
				break;
			case R.id.singer_persional_listitem_like_ll:
				if (ToolUtil.isFastDoubleClick()) {
					break;
				}

				// A favourite needs a stored user with a non-empty id. Otherwise a not-logged-in
				// toast appears and the footer stays open.
				UserEntity user = AppConfig.getUser(mContext);
				if (user != null && !"".equals(user.getUserId())) {
					FavoriteMusicDao favoriteDao = new FavoriteMusicDao(
							mContext);
					// A return of -99 means the favourite already exists; any other value is
					// treated as success.
					if (favoriteDao.insertFavoriteSong(tempEntity.getSONGID(),
							user.getUserId(), "-9999") == -99) {
						ToastUtil.showToastAndCancel(mContext,
								mContext.getString(R.string.app_favorite_existed));
					} else {
						ToastUtil.showToastAndCancel(mContext,
								mContext.getString(R.string.app_favorite_suc));
						// On success only, the service is started to sync the new favourite, using
						// the shown extras.
						Intent likeIntent = new Intent(mContext,
								UpdateService.class);
						likeIntent.putExtra("songNumber",
								tempEntity.getSONGID());
						likeIntent.putExtra("syncType", 2);
						likeIntent.putExtra("update", 4100);
						mContext.startService(likeIntent);
						// The stored favourite count is read, raised by one and committed at once,
						// so 3 becomes 4.
						int couldCount = spf.getInt(
								"pre_main_favorite_count", 0);
						couldCount++;
						SharedPreferences.Editor mEdit = spf.edit();
						mEdit.putInt("pre_main_favorite_count",
								couldCount);
						mEdit.commit();
					}
					tempEntity.setSelect(false);
					RankDetailsSongAdapter.this.notifyDataSetChanged();
				} else {
					ToastUtil.showToastAndCancel(mContext,
							mContext.getString(R.string.app_not_login));
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Sent with the bind dialog and checked against msg.arg1 so that dialogHandler reacts only to
	 * this dialog.
	 */
	private final static int requestCodeBindRoom = 1;

	/**
	 * The Handler is bound to the looper of the thread that builds the adapter. Only a message
	 * with what equal to 1 and arg1 equal to requestCodeBindRoom opens BindActivity; every other
	 * message is ignored.
	 */
	private Handler dialogHandler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			int arg1 = msg.arg1;

			if (what == 1 && arg1 == requestCodeBindRoom) {
				mContext.startActivity(new Intent(mContext,
						BindActivity.class));
			}
		};
	};

	/**
	 * Caches the row's child views in the view tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	static final class ViewHolder {
		TextView rankTV;
		TextView NameTV;
		TextView singerName;
		LinearLayout footLL;
		ImageView arrowIV;
		LinearLayout arrowLL;
		LinearLayout likeLL;
		LinearLayout priorLL;
		LinearLayout shareLL;
		RelativeLayout leftRL;
		View bottomGap;
	}

}
