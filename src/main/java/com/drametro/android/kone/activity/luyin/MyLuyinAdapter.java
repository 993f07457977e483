/*
 * Shows a list of LuyinEntity recordings as rows with a rank, a song name with an optional
 * bracketed tag, a singer, and a fold-out menu for deleting or sharing. getView fills each row and
 * gives it an ElementClickListener tied to that row's position. A click either toggles the entry's
 * select flag, opens MyLuyinEditWorkActivity for sharing, or posts a delete request. The server's
 * answer comes back as a message to mHandler, which removes the entry and refreshes the list. The
 * adapter keeps the caller's list by reference, so updates and removals change that same list.
 */
package com.drametro.android.kone.activity.luyin;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drametro.android.kone.R;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.holder.KTVControlHolder;
import com.drametro.android.kone.holder.KoneAnimationHolder;
import com.drametro.android.kone.model.music.LuyinEntity;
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

public class MyLuyinAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The constructor and updateListView both replace this with the caller's list, and later
	 * removals change that list in place.
	 */
	private List<LuyinEntity> mLuyinList = new ArrayList<LuyinEntity>();
	private Dialog progressDialog;
	private int redColor = Color.rgb(255, 0, 0); // 设置前3名文字变为红色
	private int blackColor = Color.rgb(0, 0, 0);
	private int orangeColor = Color.rgb(255, 121, 5);
	private int yellowColor = Color.rgb(255, 188, 15);
	private KTVControlHolder mKtvControlHolder;
	private KoneAnimationHolder mKoneAnimationHolder;
	private SharedPreferences spf;

	private Handler deleteHandler = new Handler(new DeleteHanderCallback());

	public MyLuyinAdapter(Context context, List<LuyinEntity> list) {
		super();
		this.mContext = context;
		this.mLuyinList = list;
		mKoneAnimationHolder = new KoneAnimationHolder(context);
		mKtvControlHolder = new KTVControlHolder(mContext);
		spf = mContext.getSharedPreferences("kone_config", Context.MODE_PRIVATE);
	}

	/**
	 * Swaps in the new list and redraws; listeners built by getView pick up positions in the new
	 * list on the next bind.
	 */
	public void updateListView(List<LuyinEntity> list) {
		this.mLuyinList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mLuyinList.size();
	}

	@Override
	public Object getItem(int position) {
		return mLuyinList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row index, so an entry's id changes when a row above it is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder viewHolder;
		// The entry is read before the row view is built or reused, so every row's content comes
		// from the current list.
		final LuyinEntity luyinEntity = mLuyinList.get(position);
		// A row layout is inflated once and its child views are cached in a ViewHolder stored as
		// the view's tag; recycled rows skip the findViewById lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.adapter_my_luyin, parent, false);
			viewHolder.rankTV = (TextView) view.findViewById(R.id.singer_personal_listitem_ranking_tv);
			viewHolder.arrowIV = (ImageView) view.findViewById(R.id.singer_personal_listitem_arrow_iv);
			viewHolder.NameTV = (TextView) view.findViewById(R.id.singer_personal_listitem_music_name_tv);
			viewHolder.singerNameAndClassTV = (TextView) view.findViewById(R.id.singer_personal_listitem_singername_property_tv);
			viewHolder.footLL = (LinearLayout) view.findViewById(R.id.singer_persional_item_foot_operate_ll);
			viewHolder.leftRL = (RelativeLayout) view.findViewById(R.id.singer_persional_listitem_left_rl);
			viewHolder.arrowLL = (LinearLayout) view.findViewById(R.id.singer_personal_listitem_right_ll);
			viewHolder.layout_item_delete_luyin = (LinearLayout) view.findViewById(R.id.layout_item_delete_luyin);
			viewHolder.layout_item_share_luyin = (LinearLayout) view.findViewById(R.id.layout_item_share_luyin);

			viewHolder.bottomGapV = view.findViewById(R.id.singer_persional_listitem_bottom_gap_v);
			viewHolder.layout_song_list_item = (RelativeLayout) view.findViewById(R.id.layout_song_list_item);
			viewHolder.tv_song_biaoqian = (TextView) view.findViewById(R.id.tv_song_biaoqian);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}

		// A new listener is made on every bind because a recycled row may now show a different
		// position, and the listener captures that position.
		ElementClickListener listener = new ElementClickListener(position);
		viewHolder.arrowLL.setOnClickListener(listener);
		viewHolder.layout_item_delete_luyin.setOnClickListener(listener);
		viewHolder.layout_item_share_luyin.setOnClickListener(listener);
		viewHolder.leftRL.setOnClickListener(listener);

		// Ranks start at 1: position 0 shows "1".
		String songNum = "" + (position + 1);
		viewHolder.rankTV.setText(songNum);

		// Both branches set all three text colours, so a recycled row never keeps the previous
		// row's pressed colours.
		if (!luyinEntity.getPressed()) {
			viewHolder.rankTV.setTextColor(blackColor);
			viewHolder.NameTV.setTextColor(Color.BLACK);
			viewHolder.singerNameAndClassTV.setTextColor(Color.parseColor("#A9A9A9"));
		} else if (luyinEntity.getPressed()) {
			viewHolder.rankTV.setTextColor(Color.RED);
			viewHolder.NameTV.setTextColor(Color.RED);

			viewHolder.singerNameAndClassTV.setTextColor(Color.RED);
		}
		// 1到3名显示为红色
		if (position == 0) {
			// This runs after the pressed colouring, so ranks 1 to 3 are red even when the entry
			// is not pressed.
			viewHolder.rankTV.setTextColor(redColor);
		} else if (position == 1) {
			viewHolder.rankTV.setTextColor(redColor);
		} else if (position == 2) {
			viewHolder.rankTV.setTextColor(redColor);
		}

		// 歌曲名字
		String songName = luyinEntity.getSong();
		// Only names that contain both brackets get a tag label; any other name is shown whole and
		// the tag view is hidden.
		if (songName.contains("(") && songName.contains(")")) {
			viewHolder.tv_song_biaoqian.setVisibility(View.VISIBLE);
			// Example: "Song(Live)" splits on "(" into ["Song", "Live)"], then the second part
			// splits on ")" into ["Live", ""]. The name shows "Song" and the tag shows "Live".
			// With more than one pair of brackets, only the first bracketed part becomes the tag.
			String[] nameAndSpell = songName.split("\\(", -1);
			String[] spellAndPinci = nameAndSpell[1].split("\\)", -1);

			// When the pinyin preference is on, the name is followed by its first-letter spelling
			// from Pinyin4jUtil in brackets.
			boolean isShowPinyin = AboutPreferences.getBooleanPreference("language_is_pinyin");
			if (!isShowPinyin) {
				viewHolder.NameTV.setText(nameAndSpell[0]);
			} else {
				String showName = nameAndSpell[0];
				String nameSpell = Pinyin4jUtil.converterToFirstSpell(showName);
				viewHolder.NameTV.setText(showName + "(" + nameSpell + ")");
			}

			viewHolder.tv_song_biaoqian.setText(spellAndPinci[0]);
		} else {
			viewHolder.tv_song_biaoqian.setVisibility(View.GONE);
			viewHolder.NameTV.setText(songName);
		}

		// 歌手名字
		String singerName = luyinEntity.getSinger();
		// The same preference is read again for the singer line, which follows the same format.
		boolean isShowPinyin = AboutPreferences.getBooleanPreference("language_is_pinyin");
		if (!isShowPinyin) {
			viewHolder.singerNameAndClassTV.setText(singerName);
		} else {
			String singerSpell = Pinyin4jUtil.converterToFirstSpell(singerName);
			viewHolder.singerNameAndClassTV.setText(singerName + "(" + singerSpell + ")");
		}

		// A selected row shows the up arrow. The show animation runs only if the footer is still
		// GONE, so binding an open row again does not replay it. Unselected rows get the hide
		// animation call on every bind.
		if (luyinEntity.isSelect()) {
			viewHolder.arrowIV.setImageResource(R.drawable.circle_arrow_up);
			if (viewHolder.footLL.getVisibility() == View.GONE) {
				mKoneAnimationHolder.startItemMenuShowAnim(viewHolder.footLL, viewHolder.bottomGapV);
			}

		} else {
			viewHolder.arrowIV.setImageResource(R.drawable.circle_arrow_down);
			mKoneAnimationHolder.startItemMenuHideAnim(viewHolder.footLL, viewHolder.bottomGapV);
		}

		return view;
	}

	/**
	 * Holds the child views of one row so getView can reuse them without searching the layout
	 * again.
	 */
	static final class ViewHolder {
		public TextView rankTV;
		public TextView NameTV;
		public TextView singerNameAndClassTV;
		public TextView tv_song_biaoqian;
		public ImageView arrowIV;
		public LinearLayout footLL;
		public RelativeLayout leftRL;
		public LinearLayout arrowLL;
		public LinearLayout layout_item_delete_luyin;
		public LinearLayout layout_item_share_luyin;

		public View bottomGapV; // 用于列表条目的底部间隔
		public RelativeLayout layout_song_list_item;
	}

	/**
	 * Dispatches clicks from the arrow, delete, share and left areas of one row by view id; the
	 * left area has no case and does nothing.
	 */
	class ElementClickListener implements OnClickListener {
		private int position;

		public ElementClickListener(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The entry is looked up again when the click happens, using the position captured
			// when the row was bound.
			LuyinEntity luyinEntity = mLuyinList.get(position);
			switch (id) {
			case R.id.layout_item_delete_luyin:
				// A second tap that comes too fast is dropped, so it does not send a second delete
				// request.
				if (ToolUtil.isFastDoubleClick()) {
					return;
				}
				// The request is only sent here. The row folds up at once, but the entry is
				// removed only when the server's reply reaches mHandler.
				DeleteMyluyin(luyinEntity.getId(), position);
				luyinEntity.setSelect(false);
				notifyDataSetChanged();
				break;
			case R.id.layout_item_share_luyin:
				// The menu folds up before the editor opens, and the entry goes to the editor as
				// an extra under "key_luyinentity".
				luyinEntity.setSelect(false);
				Intent intent = new Intent(mContext, MyLuyinEditWorkActivity.class);
				intent.putExtra("key_luyinentity", luyinEntity);
				mContext.startActivity(intent);
				notifyDataSetChanged();
				break;
			case R.id.singer_personal_listitem_right_ll:
				// Opening a row first clears select on every entry, so after this click only the
				// clicked row is open. Clicking an open row just closes it.
				if (luyinEntity.isSelect()) {
					luyinEntity.setSelect(false);
				} else {
					for (int i = 0; i < mLuyinList.size(); i++) {
						mLuyinList.get(i).setSelect(false);
					}
					luyinEntity.setSelect(true);
				}
				// This writes back the same object, so the list's contents do not change;
				// notifyDataSetChanged then redraws the arrows and footers.
				mLuyinList.set(position, luyinEntity);

				notifyDataSetChanged();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Closes the progress dialog if one is showing. A negative what is treated as failure and only
	 * shows a toast. Otherwise the entry at index arg1 is removed and a success toast shows; the
	 * list is refreshed in both cases.
	 */
	private class DeleteHanderCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			if (null != progressDialog && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			int tag = msg.what;
			int position = msg.arg1;

			if (tag < 0) {
				ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.fav_delete_failed));
			} else if (tag >= 0) {
				mLuyinList.remove(position);
				ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.fav_delete_success));
			}
			notifyDataSetChanged();
			return true;
		}

	}

	/**
	 * Builds a new BaseProgressDialog with the given message on every call and returns it without
	 * storing it in the progressDialog field.
	 */
	public Dialog progressDialog(String msg) {
		return new BaseProgressDialog(mContext, msg);
	}

	/**
	 * The entry is captured when the request is sent, so the reply acts on that object even if
	 * rows move before the reply arrives.
	 */
	private void DeleteMyluyin(String Recordid, final int position) {
		String token = AboutPreferences.getPreference("user_access_token");
		final LuyinEntity luyinEntity = mLuyinList.get(position);

		// Without an access token, no request is sent and no message is shown.
		if ("".equals(token)) {
			return;
		}

		// The POST body carries the user's token and the recording's id.
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("id", Recordid);
		HttpGetPostUtil.post("https://api.example/web.php?r=expand/Recorddel", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Gson gson = new Gson();

				try {
					// getBoolean throws JSONException if "result" is missing or is not a boolean.
					// That exception is only printed, so no toast appears and the row stays.
					boolean result = response.getBoolean("result");

					// The success message carries the entry in obj and its row position in arg1.
					// The failure message carries neither, because nothing is removed.
					if (result) {
						Message msg = new Message();
						msg.what = 2402;
						msg.arg1 = position;
						msg.obj = luyinEntity;
						mHandler.sendMessage(msg);

					} else {
						Message msg = new Message();
						msg.what = 2403;
						msg.obj = response;
						mHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Both failure overrides only call super, so a network or HTTP error shows nothing and
			// leaves the list unchanged.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

		});

	}

	/**
	 * Created without a Looper, so it runs on the thread that built the adapter. 2402 removes the
	 * entry in obj and refreshes the list. 2403 only shows the failure toast.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2402:

				int position = msg.arg1;
				// The entry is removed by object from obj rather than by index, so the right entry
				// goes even if the list changed after the request was sent.
				mLuyinList.remove(msg.obj);
				notifyDataSetChanged();
				ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.fav_delete_success));
				break;
			case 2403:

				// On a failed delete the list is left as it was; the toast is the only effect.
				ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.fav_delete_failed));
				break;

			}
		}

	};
}
