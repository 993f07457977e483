/*
 * Lists the songs ordered for a KTV room, and each row can expand into a menu with move-to-top,
 * delete, like and share actions. getView binds a row and attaches an ElementClickListener that
 * remembers the row's position. Each click either changes the SongEntity select flag or calls
 * KTVControlHolder, FavoriteMusicDao, ShareSDK or UpdateService. It then calls
 * notifyDataSetChanged, so the rows redraw and show or hide their menus. Move-to-top needs a bound
 * room; otherwise a dialog is shown, and its answer comes back through dialogHandler.
 */
package com.drametro.android.kone.adapter.music;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

/**
 * 已点歌曲列表适配器，功能：1.置顶 2.删除 3.喜欢 4.分享
 */
public class PointListviewAdapter extends BaseAdapter {

	private Context mContext;
	private List<SongEntity> mSongEntities;
	private SharedPreferences spf;
	private ShareSDKHolder mShare; // 分享控制
	private KTVControlHolder mKtvControlHolder; // ktv控制器
	/**
	 * Remembers the last expanded entity, so that expanding another row collapses this one first.
	 */
	private SongEntity lastSelectedEntity;
	private FavoriteMusicDao favoriteDao;
	private KoneAnimationHolder mKoneAnimationHolder;
	/**
	 * Passed to the dialog as its request code and matched against msg.what in dialogHandler.
	 */
	private static final int requestCodeBindRoom = 1;

	public PointListviewAdapter(Context context, List<SongEntity> list,
			KTVControlHolder ktvControl) {
		mContext = context;
		mSongEntities = list;
		mShare = new ShareSDKHolder(mContext);
		mKtvControlHolder = ktvControl;
		mKoneAnimationHolder = new KoneAnimationHolder(context);
		favoriteDao = new FavoriteMusicDao(context);
		spf = mContext.getSharedPreferences("kone_config",
				Context.MODE_PRIVATE);
	}

	public void updateListView(List<SongEntity> list) {
		mSongEntities = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mSongEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return mSongEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SongEntity mContent = mSongEntities.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated without a parent, so the inflater does not apply the layout params of the
			// row's root.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.point_list_item_layout, null);
			viewHolder.rankTV = (TextView) convertView
					.findViewById(R.id.already_listitem_ranking_tv);
			viewHolder.NameTV = (TextView) convertView
					.findViewById(R.id.already_music_name_tv);
			viewHolder.footLL = (LinearLayout) convertView
					.findViewById(R.id.already_item_foot_operate_ll);
			viewHolder.leftRL = (RelativeLayout) convertView
					.findViewById(R.id.already_left_rl);
			viewHolder.priorLL = (LinearLayout) convertView
					.findViewById(R.id.already_listitem_prior_ll);
			viewHolder.liveLL = (LinearLayout) convertView
					.findViewById(R.id.already_listitem_like_ll);
			viewHolder.shareLL = (LinearLayout) convertView
					.findViewById(R.id.already_listitem_share_ll);
			viewHolder.arrowIV = (ImageView) convertView
					.findViewById(R.id.already_listitem_arrow_iv);
			viewHolder.arrowLL = (LinearLayout) convertView
					.findViewById(R.id.already_right_ll);
			viewHolder.deleteLL = (LinearLayout) convertView
					.findViewById(R.id.already_listitem_delete_ll);
			viewHolder.bottomGapV = convertView
					.findViewById(R.id.already_listitem_bottom_gap_v);
			viewHolder.singerNameTV = (TextView) convertView
					.findViewById(R.id.already_music_property_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 初始化按钮点击监听器
		ElementClickListener onClickListener = new ElementClickListener(
				position);
		viewHolder.arrowLL.setOnClickListener(onClickListener);
		viewHolder.deleteLL.setOnClickListener(onClickListener);
		viewHolder.priorLL.setOnClickListener(onClickListener);
		viewHolder.liveLL.setOnClickListener(onClickListener);
		viewHolder.shareLL.setOnClickListener(onClickListener);
		viewHolder.leftRL.setOnClickListener(onClickListener);

		// 序号不足两位时补0
		String rankStr = (position + 1) + "";
		// Pads ranks below 10: position 0 shows 01., position 8 shows 09., and position 9 shows
		// 10.
		if (position < 9) {
			rankStr = "0" + rankStr;
		}
		viewHolder.rankTV.setText(rankStr + ".");
		viewHolder.NameTV.setText(mContent.getSONG());
		viewHolder.singerNameTV.setText(mContent.getSINGER());
		// The show or hide animation call follows the entity's select flag and runs on every bind,
		// so each notifyDataSetChanged makes it run again for the visible rows.
		if (mContent.isSelect()) {
			viewHolder.arrowIV.setImageResource(R.drawable.circle_arrow_up);
			mKoneAnimationHolder.startItemMenuShowAnim(viewHolder.footLL,
					viewHolder.bottomGapV);
		} else {
			viewHolder.arrowIV.setImageResource(R.drawable.circle_arrow_down);
			mKoneAnimationHolder.startItemMenuHideAnim(viewHolder.footLL,
					viewHolder.bottomGapV);
		}
		FontManager.changeFonts((ViewGroup) convertView, mContext);
		return convertView;
	}

	class ElementClickListener implements View.OnClickListener {
		private int position;

		public ElementClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			// The entity is read from the current list at click time, so it reflects any list
			// swapped in by updateListView.
			SongEntity tempEntity = mSongEntities.get(position);
			switch (viewId) {
			case R.id.already_right_ll:
			case R.id.already_left_rl:
				// Arrow and left-area clicks toggle the row. A click on an expanded row collapses
				// it; otherwise the previously expanded row is collapsed before this one opens.
				if (tempEntity.isSelect()) {
					tempEntity.setSelect(false);
					notifyDataSetChanged();
				} else {
					// 收起上一个展开的条目
					if (lastSelectedEntity != null) {
						lastSelectedEntity.setSelect(false);
					}
					tempEntity.setSelect(true);
					lastSelectedEntity = tempEntity;
					notifyDataSetChanged();
				}
				break;
			case R.id.already_listitem_delete_ll:
				// Taps that ToolUtil reports as fast double clicks are ignored for delete, like
				// and move-to-top.
				if (!ToolUtil.isFastDoubleClick()) {
					mKtvControlHolder.deleteOrderSong(tempEntity.getSONGID()); // 删除
					tempEntity.setSelect(false);
					notifyDataSetChanged();
				}
				break;
			case R.id.already_listitem_like_ll:
				if (!ToolUtil.isFastDoubleClick()) {
					UserEntity user = AppConfig.getUser(mContext);
					// When there is no user, or the user id is empty, the user only gets a
					// not-logged-in toast and the row stays expanded.
					if (user == null || "".equals(user.getUserId())) {
						ToastUtil.showToastAndCancel(
								mContext,
								mContext.getString(R.string.app_not_login));
					} else {
						// A return of -99 from insertFavoriteSong is treated as already favorited;
						// any other value counts as a new favorite.
						if (favoriteDao.insertFavoriteSong(
								tempEntity.getSONGID(), user.getUserId(),
								"-9999") == -99) {
							ToastUtil.showToastAndCancel(mContext, mContext
									.getString(R.string.app_favorite_existed));
						} else {
							ToastUtil
									.showToastAndCancel(
											mContext,
											mContext.getString(R.string.app_favorite_suc));
							// 后台上传
							Intent likeIntent = new Intent(mContext,
									UpdateService.class);
							// Hands the song id and the sync values to UpdateService for the
							// upload.
							likeIntent.putExtra("songNumber",
									tempEntity.getSONGID());
							likeIntent.putExtra("syncType", 2);
							likeIntent.putExtra("update", 4100);
							mContext.startService(likeIntent);
							// 更新收藏歌曲数目
							int couldCount = spf.getInt("pre_main_favorite_count", 0);
							couldCount++;
							SharedPreferences.Editor mEdit = spf.edit();
							mEdit.putInt("pre_main_favorite_count", couldCount);
							// commit writes synchronously on the click thread, before the row
							// collapses.
							mEdit.commit();
						}
						tempEntity.setSelect(false);
						notifyDataSetChanged();
					}
				}
				break;
			case R.id.already_listitem_prior_ll:
				if (!ToolUtil.isFastDoubleClick()) {
					// Without a bound room the song is not moved. Instead, the dialog reports the
					// user's choice to dialogHandler with requestCodeBindRoom.
					if (!AppConfig.IS_BIND) {
						// 未绑定则弹出绑定框
						DialogUtil
								.showDefaultThemeDialog(
										mContext,
										R.drawable.setting_bind_room,
										mContext.getString(R.string.bind_room),
										mContext.getString(R.string.bind_room_content_remind),
										mContext.getString(R.string.bind_room_confirm),
										mContext.getString(R.string.setting_bind_dialog_no),
										dialogHandler, requestCodeBindRoom);
					} else {
						mKtvControlHolder.prioritySongAtOrderList(tempEntity); // 置顶
						tempEntity.setSelect(false);
						notifyDataSetChanged();
					}
				}
				break;
			case R.id.already_listitem_share_ll:
				// Sharing builds a share object from the song name, shows it, and collapses the
				// row on every tap.
				OnekeyShare oks = mShare.getSongShareObject(tempEntity
						.getSONG());
				oks.show(mContext);
				tempEntity.setSelect(false);
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	// 接收Dialog信息传递的信息
	private Handler dialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The no-argument Handler took the looper of the thread that constructed the adapter,
			// so messages are handled on that thread.
			int what = msg.what;
			int arg1 = msg.arg1;
			switch (what) {
			case requestCodeBindRoom:
				// Only an arg1 of 1 opens BindActivity; any other answer does nothing.
				if (arg1 == 1) {
					// 进入到绑定界面
					mContext.startActivity(new Intent(mContext,
							BindActivity.class));
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Holds the row's views so that recycled rows skip findViewById. footLL and bottomGapV are the
	 * parts that the menu animation shows and hides.
	 */
	final static class ViewHolder {
		TextView rankTV;
		TextView NameTV;
		TextView singerNameTV;
		LinearLayout priorLL, liveLL, shareLL, deleteLL, footLL;
		ImageView arrowIV;
		LinearLayout arrowLL;
		RelativeLayout leftRL;
		View bottomGapV;
	}
}
