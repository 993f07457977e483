/*
 * Backs the list of liked or often-sung songs. Each row shows a 1-based rank, the song name split
 * from any parenthesised label, and the singer, and it has a footer that opens and closes. getView
 * rebinds every clickable area to a new ElementClickListener that holds the row position. Clicks
 * change the SongEntity flags (select, pressed) and call notifyDataSetChanged, so getView redraws
 * from those flags. The isLove flag given to the constructor picks one of two delete paths, a
 * ServerUtil request or an HTTP post. Both report through deleteHandler, whose
 * DeleteHanderCallback removes the row, shows a toast and refreshes.
 */
package com.drametro.android.kone.adapter.music;

import android.app.Dialog;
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

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drametro.android.kone.Listener.OnPushListener;
import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.music.SingerPersonalActivity;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.holder.BindHodler;
import com.drametro.android.kone.holder.KTVControlHolder;
import com.drametro.android.kone.holder.KoneAnimationHolder;
import com.drametro.android.kone.holder.OftenaddHolder;
import com.drametro.android.kone.holder.ShareSDKHolder;
import com.drametro.android.kone.httputil.PushJsonUtil;
import com.drametro.android.kone.httputil.ServerUtil;
import com.drametro.android.kone.model.music.SongEntity;
import com.drametro.android.kone.util.HttpGetPostUtil;
import com.drametro.android.kone.util.Pinyin4jUtil;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.util.ToolUtil;
import com.drametro.android.kone.view.BaseProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我喜欢的界面列表
 *
 */
public class LoveListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The adapter's only row source. It is held by reference, so the delete callback's removals
	 * also change the list the caller passed in.
	 */
	private List<SongEntity> mSongEntities = new ArrayList<SongEntity>();
	private ShareSDKHolder mShare;
	/**
	 * The row whose footer was opened last, so that opening another footer can close it first.
	 */
	private SongEntity lastSelectedEntity;
	private KTVControlHolder mKtvControlHolder;
	private KoneAnimationHolder mKoneAnimationHolder;
	private int redColor = Color.rgb(0xff, 0x00, 0x00);
	private int blackColor = Color.rgb(0x00, 0x00, 0x00);
	private int orangeColor = Color.rgb(0xff, 0x79, 0x05);
	private int yellowColor = Color.rgb(0xff, 0xbc, 0x0f);
	/**
	 * The "kone_config" preferences, where the delete callback keeps the stored favourite count.
	 */
	private SharedPreferences spf;
	/**
	 * The Handler(Callback) constructor binds to the looper of the thread that builds the adapter,
	 * so both delete paths deliver their results on that thread.
	 */
	private Handler deleteHandler = new Handler(new DeleteHanderCallback());
	/**
	 * Set by deleteLoveSong before its request goes out, so the callback and the empty-id path can
	 * dismiss it.
	 */
	private Dialog progressDialog;
	// 默认是我喜欢 红心
	private boolean isLove = true;
	private static final int requestCodeBindRoom = 1;

	/**
	 * 用于刷新ListView 调用方法 notifyDataSetChanged, 和adapter直接的数据耦合性是最低的
	 * 
	 * @param songEntities
	 */
	public void updateListView(List<SongEntity> songEntities) {
		// Stores the reference without copying it. Later deletions remove entries from this same
		// list.
		this.mSongEntities = songEntities;
		notifyDataSetChanged();
	}

	public LoveListAdapter(Context context, List<SongEntity> list,
			boolean is_love) {
		this.mContext = context;
		mSongEntities = list;
		mShare = new ShareSDKHolder(context);
		// Fixed for the adapter's lifetime. True sends deletions through deleteLoveSong, false
		// through getdeleteOften.
		isLove = is_love;
		mKtvControlHolder = new KTVControlHolder(context);
		mKoneAnimationHolder = new KoneAnimationHolder(context);
		spf = context.getSharedPreferences("kone_config", Context.MODE_PRIVATE);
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
		// Ids are plain positions, so an id names a different song once an earlier row is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		View view = convertView;
		final SongEntity entity = mSongEntities.get(position);
		// Inflates only when nothing is recycled. The holder is kept as the view's tag so recycled
		// rows skip the findViewById calls.
		if (null == view) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.mylove_listitem_layout, parent, false);
			// 序号
			holder.rankTV = (TextView) view
					.findViewById(R.id.singer_personal_listitem_ranking_tv);
			// 向右或向上箭头
			holder.arrowIV = (ImageView) view
					.findViewById(R.id.singer_personal_listitem_arrow_iv);
			// 歌名
			holder.NameTV = (TextView) view
					.findViewById(R.id.singer_personal_listitem_music_name_tv);
			// 歌手名称
			holder.singerNameAndClassTV = (TextView) view
					.findViewById(R.id.singer_personal_listitem_singername_property_tv);
			// 底部菜单图标区
			holder.footLL = (LinearLayout) view
					.findViewById(R.id.singer_persional_item_foot_operate_ll);
			// 命令点歌
			holder.leftRL = (RelativeLayout) view
					.findViewById(R.id.singer_persional_listitem_left_rl);
			// 点击打开或关闭菜单用
			holder.arrowLL = (LinearLayout) view
					.findViewById(R.id.singer_personal_listitem_right_ll);
			// 删除按钮
			holder.deleteLL = (LinearLayout) view
					.findViewById(R.id.singer_persional_listitem_delete_ll);
			// 优先按钮
			holder.priorLL = (LinearLayout) view
					.findViewById(R.id.singer_persional_listitem_prior_ll);
			// 分享按钮
			holder.shareLL = (LinearLayout) view
					.findViewById(R.id.singer_persional_listitem_share_ll);
			// 底部显示时用到的画块
			holder.bottomGapV = view
					.findViewById(R.id.singer_persional_listitem_bottom_gap_v);

			holder.layout_find_singer = (LinearLayout) view
					.findViewById(R.id.layout_find_singer);
			// The find-singer area is made visible once, on inflation, and stays visible on every
			// recycled row.
			holder.layout_find_singer.setVisibility(View.VISIBLE);

			// 是否为云端未下载
			holder.imgbtn_song_cloud = (ImageView) view
					.findViewById(R.id.imgbtn_song_cloud);
			holder.tv_song_biaoqian = (TextView) view
					.findViewById(R.id.tv_song_biaoqian);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// 重新设置点击事件的position
		ElementClickListener listener = new ElementClickListener(position);
		// A recycled view still carries listeners for its old position. The new listener is
		// attached to all six areas so a click acts on the row now shown.
		holder.arrowLL.setOnClickListener(listener);
		holder.deleteLL.setOnClickListener(listener);
		holder.priorLL.setOnClickListener(listener);
		holder.shareLL.setOnClickListener(listener);
		holder.leftRL.setOnClickListener(listener);
		holder.layout_find_singer.setOnClickListener(listener);

		// Position 0 shows "1". The rank colour set here is replaced further down by the
		// pressed-state colours.
		String ranking = (position + 1) + "";
		holder.rankTV.setTextColor(blackColor);
		if (position == 0) {
			holder.rankTV.setTextColor(redColor);
		} else if (position == 1) {
			holder.rankTV.setTextColor(redColor);
		} else if (position == 2) {
			holder.rankTV.setTextColor(redColor);
		}
		holder.rankTV.setText(ranking);
		holder.NameTV.setText(entity.getSONG());
		holder.singerNameAndClassTV.setText(entity.getSINGER());
		// The select flag decides the arrow icon and whether the footer animates open or closed,
		// so the open state survives recycling.
		if (entity.isSelect()) {
			holder.arrowIV.setImageResource(R.drawable.circle_arrow_up);
			mKoneAnimationHolder.startItemMenuShowAnim(holder.footLL,
					holder.bottomGapV);

		} else {
			holder.arrowIV.setImageResource(R.drawable.circle_arrow_down);
			mKoneAnimationHolder.startItemMenuHideAnim(holder.footLL,
					holder.bottomGapV);
		}

		// The name is split at the first "(". For "Song(Live)(2)", split gives ["Song", "Live)",
		// "2)"], so the name is "Song" and the label is "Live".
		String NAME = entity.getSONG();
		String kuohao = "(";
		String kuohao2 = ")";
		// 处理标签
		if (NAME.contains(kuohao) && NAME.contains(kuohao2)) {
			holder.tv_song_biaoqian.setVisibility(View.VISIBLE);
			// A limit of -1 keeps trailing empty strings. Because NAME contains "(", sp always has
			// at least two elements, so sp[1] exists.
			String[] sp = NAME.split("\\(", -1);
			// 歌名
			String bqmc = sp[0];
			String[] sp2 = sp[1].split("\\)", -1);
			// 标签
			String bqmc2 = sp2[0];
			if (!AboutPreferences.getBooleanPreference("language_is_pinyin")) {
				holder.NameTV.setText(bqmc);
			} else {
				// With the pinyin preference on, the Pinyin4jUtil first-spell form of the name
				// part is shown in parentheses after it.
				String pinyin = Pinyin4jUtil.converterToFirstSpell(bqmc);
				holder.NameTV.setText(bqmc + "(" + pinyin + ")");
			}

			holder.tv_song_biaoqian.setText(bqmc2);
		} else {
			// With no parenthesised part, the whole name is shown and the label is hidden, so a
			// recycled row keeps no stale label.
			holder.tv_song_biaoqian.setVisibility(View.GONE);
			holder.NameTV.setText(NAME);

		}

		if (entity.isSelect()) {
			holder.arrowIV.setImageResource(R.drawable.circle_arrow_up);
			mKoneAnimationHolder.startItemMenuShowAnim(holder.footLL,
					holder.bottomGapV);

		} else {
			holder.arrowIV.setImageResource(R.drawable.circle_arrow_down);
			mKoneAnimationHolder.startItemMenuHideAnim(holder.footLL,
					holder.bottomGapV);
		}

		// 是否为云端未下载
		if ("0".equals(entity.getLOCALPATH())) {
			holder.imgbtn_song_cloud.setVisibility(View.VISIBLE);
		} else {
			holder.imgbtn_song_cloud.setVisibility(View.GONE);
		}

		// Pressed rows (ones ordered from the left area) are drawn all red. Other rows get black
		// rank and name and a grey singer. This sets the final rank colour.
		if (!entity.getPressed()) {
			holder.rankTV.setTextColor(blackColor);
			holder.NameTV.setTextColor(Color.BLACK);
			holder.singerNameAndClassTV.setTextColor(Color.parseColor("#A9A9A9"));
		} else if (entity.getPressed()) {
			holder.rankTV.setTextColor(Color.RED);
			holder.NameTV.setTextColor(Color.RED);
			holder.singerNameAndClassTV.setTextColor(Color.RED);
		}

		return view;
	}

	/**
	 * Keeps the position it was bound to and looks up the entity at click time, then branches on
	 * the id of the clicked view.
	 */
	class ElementClickListener implements View.OnClickListener {

		private int position;

		public ElementClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			SongEntity songEntity = mSongEntities.get(position);
			switch (id) {
			case R.id.singer_personal_listitem_right_ll:
				// An open footer just closes. Otherwise the last opened footer is closed, this one
				// opens and is remembered, so opening one closes the other.
				if (songEntity.isSelect()) {
					songEntity.setSelect(false);
					notifyDataSetChanged();
				} else {
					if (lastSelectedEntity != null) {
						lastSelectedEntity.setSelect(false);
					}
					songEntity.setSelect(true);
					lastSelectedEntity = songEntity;
					notifyDataSetChanged();
				}
				break;
			case R.id.singer_persional_listitem_delete_ll:
				// Only the request starts here. The row is removed and the list refreshed when the
				// result reaches deleteHandler.
				String songId = songEntity.getSONGID();
				if (isLove) {
					deleteLoveSong(songId, position);
				} else {
					getdeleteOften(songId, position);
				}
				// Cleared without a refresh. The refresh comes from the delete callback, or from
				// the next redraw if no message is posted.
				songEntity.setSelect(false);
				break;
			case R.id.singer_persional_listitem_left_rl:
				// Repeated fast taps are dropped. Without a bound room, the bind dialog opens and
				// nothing is ordered.
				if (ToolUtil.isFastDoubleClick()) {
					return;
				}
				// 未绑房时，绑房
				if (!AppConfig.IS_BIND) {
					BindHodler bindHodler = new BindHodler(mContext);
					bindHodler.showDialog();
					return;
				}
				// Once set, the pressed flag is never cleared in this adapter, so the row stays
				// red after ordering.
				if (!songEntity.getPressed()) {
					songEntity.setPressed(true);
				}
				notifyDataSetChanged();

				// In push mode an "ADD" order goes out through PushJsonUtil, and SendOk posts
				// 30006 for the success toast. Otherwise the song is added through the KTV control
				// holder.
				if (AppConfig.IS_GETUI_4G_MODE) // 个推模式
				{
					PushJsonUtil.postOrderJson(
							"http://push.karaoke.example/TP/Frontend//Weixin/Push",
							"ADD",
							songEntity.getSONGID(), new OnPushListener() {
								@Override
								public void SendOk() {
									Message message = new Message();
									message.what = 30006;
									mHandler.sendMessage(message);
								}
							});
				} else // 非个推模式
				{
					mKtvControlHolder.AddSongToOrderList(songEntity);
				}
				OftenaddHolder oftenaddHolder = new OftenaddHolder(mContext,
						songEntity.getSONGID());

				break;
			// Same guards as ordering, but the request is "INSERT" (or InsertSongToOrderList), the
			// row is not marked pressed and its footer closes.
			case R.id.singer_persional_listitem_prior_ll:
				if (ToolUtil.isFastDoubleClick()) {
					return;
				}
				// 未绑房时，绑房
				if (!AppConfig.IS_BIND) {
					BindHodler bindHodler = new BindHodler(mContext);
					bindHodler.showDialog();
					return;
				}

				if (AppConfig.IS_GETUI_4G_MODE) // 个推模式
				{
					PushJsonUtil.postOrderJson(
							"http://push.karaoke.example/TP/Frontend//Weixin/Push",
							"INSERT",
							songEntity.getSONGID(), new OnPushListener() {

								@Override
								public void SendOk() {
									Message message = new Message();
									message.what = 30006;
									mHandler.sendMessage(message);
								}
							});
				} else { // 非个推模式
					mKtvControlHolder.InsertSongToOrderList(songEntity);
				}
				songEntity.setSelect(false);
				notifyDataSetChanged();
				OftenaddHolder oftenaddHolder2 = new OftenaddHolder(mContext,
						songEntity.getSONGID());
				break;
			case R.id.singer_persional_listitem_share_ll:
				// Opens the share object built from the song name, then closes the footer.
				mShare.getSongShareObject(songEntity.getSONG()).show(mContext);
				songEntity.setSelect(false);
				notifyDataSetChanged();
				break;

			case R.id.layout_find_singer:
				Intent intent2 = new Intent(mContext,
						SingerPersonalActivity.class);
				// This putExtra overload needs SongEntity to be Serializable or Parcelable.
				intent2.putExtra("songEntity", songEntity);
				intent2.putExtra("key_Intent_is_find_singer", true);
				mContext.startActivity(intent2);
				break;
			}
		}
	}

	/**
	 * Built at field initialisation, so it runs on the constructing thread's looper. The push
	 * success toast runs there whatever thread SendOk was called on. Codes other than 30006 are
	 * ignored.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 30006:
				ToastUtil.showToastAndCancel(mContext,
						mContext.getString(R.string.get_server_success));
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Codes: 2301 favourite delete succeeded, 2302 failed; 2303 often-list delete succeeded, 2304
	 * failed. On success, obj names the row: its song id (2301) or its song (2303). Every message,
	 * known or not, ends with notifyDataSetChanged and counts as handled.
	 */
	private class DeleteHanderCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			int msgId = msg.what;
			int position;
			switch (msgId) {
			// -1, 0 and 2302 are all handled as a failed favourite delete: the dialog is dismissed
			// and the failure toast shown.
			case -1:
			case 0:
			case 2302:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				ToastUtil.showToastAndCancel(mContext,
						mContext.getString(R.string.fav_delete_failed));
				break;
			case 2301:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// obj is the song id the request named; its row is removed wherever it now stands.
				for (SongEntity entity : mSongEntities) {
					if (entity.getSONGID().equals(msg.obj)) {
						// Breaking right after the removal stops the for-each before its iterator
						// sees the changed list and throws ConcurrentModificationException.
						mSongEntities.remove(entity);
						break;
					}
				}
				// The stored count drops by one. For example 5 becomes 4, and an absent key
				// becomes -1.
				int favoriteCount = spf.getInt("pre_main_favorite_count", 0) - 1;
				SharedPreferences.Editor editor = spf.edit();
				editor.putInt("pre_main_favorite_count", favoriteCount);
				editor.commit();
				Intent intent = new Intent(
						"com.drametro.kone.db_operate_favorite_song_count_update");
				// The broadcast carries the list's current size, not the stored count that was
				// just written.
				intent.putExtra("favoriteCount", mSongEntities.size());
				mContext.sendBroadcast(intent);
				ToastUtil.showToastAndCancel(mContext,
						mContext.getString(R.string.fav_delete_success));
				break;
			case 2303:
				position = msg.arg1;
				// Removes by object, so the captured entity goes even if rows have shifted since
				// the click. If it is already gone, this does nothing.
				mSongEntities.remove(msg.obj);
				ToastUtil.showToastAndCancel(mContext,
						mContext.getString(R.string.fav_delete_success));
				break;
			case 2304:
				// The often-list path never opens the progress dialog, so failure only needs the
				// toast.
				ToastUtil.showToastAndCancel(mContext,
						mContext.getString(R.string.fav_delete_failed));
				break;
			default:
				break;
			}
			// Every message, including unknown codes, refreshes the list.
			notifyDataSetChanged();
			return true;
		}
	}

	/**
	 * The progress dialog is dismissed by the delete's result, success or failure.
	 */
	private void deleteLoveSong(String songId, int position) {
		progressDialog = progressDialog(mContext
				.getString(R.string.mylove_delete_music_now));
		progressDialog.show();
		// The dialog is showing before the request starts, so the result or the empty-id check can
		// dismiss it.
		deleteOneLoveSongsToService(songId, position);
	}

	public Dialog progressDialog(String content) {
		// A new dialog each call. deleteLoveSong overwrites the field with it.
		return new BaseProgressDialog(mContext, content);
	}

	/**
	 * 从服务器删除单个喜爱歌曲
	 * 
	 * @param songId
	 */
	private void deleteOneLoveSongsToService(String songId, int position) {
		// deleteHandler is passed in, so ServerUtil's results reach DeleteHanderCallback.
		ServerUtil serverUtil = new ServerUtil(mContext, deleteHandler);
		// With an empty id no request is sent and no result will come, so the dialog is dismissed
		// here.
		if (!"".equals(songId)) {
			serverUtil.deleteCollect(
					AboutPreferences.getPreference("user_access_token"), songId,
					position);
		} else if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Skipped when no user_id is stored. A true "result" posts 2303 with the position, and a false
	 * one posts 2304. A missing or non-boolean "result" is caught and posts nothing; network
	 * failures post 2304.
	 */
	private void getdeleteOften(String songId, final int position) {
		// Captured before the request, so the success message names this entity even if the list
		// changes while waiting.
		final SongEntity entity = mSongEntities.get(position);
		String kone_id = AboutPreferences.getPreference("user_id");
		if ("".equals(kone_id)) {
			return;
		}
		RequestParams params = new RequestParams();
		// The stored user_id goes as member_id and the clicked song's id as songid.
		params.put("member_id", kone_id);
		params.put("songid", songId);
		HttpGetPostUtil.post("http://api.karaoke.example/web.php?r=expand/Oftendel", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Gson mGson = new Gson();
						try {
							boolean result = response.getBoolean("result");
							Message msg = new Message();
							if (result) {
								msg.what = 2303;
								msg.arg1 = position;
								msg.obj = entity;
							} else {
								msg.what = 2304;
							}
							deleteHandler.sendMessage(msg);

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// Both onFailure overloads post 2304, so a transport error and an error
						// body end the same way.
						deleteHandler.sendEmptyMessage(2304);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						deleteHandler.sendEmptyMessage(2304);
					}
				});
	}

	// 状态图标区域
	static final class ViewHolder {
		TextView rankTV;
		ImageView arrowIV;
		TextView NameTV;
		TextView singerNameAndClassTV;
		LinearLayout arrowLL;
		LinearLayout footLL;
		LinearLayout deleteLL;
		LinearLayout priorLL;
		LinearLayout shareLL;
		LinearLayout likeLL;
		RelativeLayout leftRL;
		View bottomGapV;
		ImageView imgbtn_song_cloud;
		LinearLayout layout_find_singer;
		private TextView tv_song_biaoqian;
	}
}
