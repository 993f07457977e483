/*
 * Lists songs to order. Each row shows a one-based rank, a title with an optional tag taken from
 * parentheses, the singer, and two buttons that pass the song to H3ControlHolder as an add or an
 * insert. The "language_is_pinyin" preference is read on each bind and decides whether title and
 * singer get a converted form in parentheses. A button click sets the song's pressed flag and
 * redraws, and getView paints pressed rows red, so the flag on the shared SongEntity objects links
 * clicks to the display. Rows are recycled through a ViewHolder kept as the view's tag.
 */
package com.drametro.android.kone.adapter.H3;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.holder.H3.H3ControlHolder;
import com.drametro.android.kone.model.Song.SongEntity;
import com.drametro.android.kone.util.Pinyin4jUtil;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;

/***
 * @Description:点歌界面适配器
 * 
 */
public class H3MusicAdapter extends BaseAdapter {
	private Context mContext;
	private List<SongEntity> mH3MusicEntityList = new ArrayList<SongEntity>();
	private LayoutInflater _inflater;
	/**
	 * Created once from the constructor's context and shared by both click paths.
	 */
	private H3ControlHolder mH3ControlHolder;

	public H3MusicAdapter(Context mContext, List<SongEntity> mH3MusicEntityList) {
		this.mContext = mContext;
		// Replaces the field's empty initial list with the caller's list, which the adapter then
		// shares rather than copies.
		this.mH3MusicEntityList = mH3MusicEntityList;
		mH3ControlHolder = new H3ControlHolder(mContext);
	}

	// 更新listview数据
	public void updateListView(List<SongEntity> mList) {
		mH3MusicEntityList = mList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mH3MusicEntityList.size();
	}

	@Override
	public Object getItem(int position) {
		return mH3MusicEntityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so the same id can name a different song after updateListView.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SongEntity entity = mH3MusicEntityList.get(position);
		ViewHolder mHolder;
		if (convertView == null) {
			_inflater = LayoutInflater.from(parent.getContext());
			convertView = _inflater.inflate(R.layout.adapter_h3_music, null);
			mHolder = new ViewHolder();
			mHolder.tv_song_top_number = (TextView) convertView.findViewById(R.id.tv_song_top_number);
			mHolder.tv_top_music_name = (TextView) convertView.findViewById(R.id.tv_top_music_name);
			mHolder.tv_song_biaoqian = (TextView) convertView.findViewById(R.id.tv_song_biaoqian);
			mHolder.tv_top_singername = (TextView) convertView.findViewById(R.id.tv_top_singername);

			mHolder.layout_song_top_left_button = (RelativeLayout) convertView.findViewById(R.id.layout_song_top_left_button);
			mHolder.layout_song_top_right_button = (LinearLayout) convertView.findViewById(R.id.layout_song_top_right_button);

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// Ranks are one-based: position 0 shows "1".
		String str_number = position + 1 + "";
		mHolder.tv_song_top_number.setText(str_number);

		String regex = "\\(";
		String regex1 = "\\)";
		String title = entity.getTitle();

		// Both brackets must be present, so the split on "(" always yields at least two parts. For
		// "Song(Live)", the split gives "Song" and "Live)", and splitting the second part on ")"
		// gives "Live" and "". The name then shows "Song" and the tag shows "Live"; the -1 limit
		// keeps trailing empty parts.
		if (title.contains("(") && title.contains(")")) {
			mHolder.tv_song_biaoqian.setVisibility(View.VISIBLE);
			String str[] = title.split(regex, -1);
			String str1[] = str[1].split(regex1, -1);
			boolean pinyin = AboutPreferences.getBooleanPreference("language_is_pinyin");
			if (!pinyin) {
				mHolder.tv_top_music_name.setText(str[0]);
			} else {
				// 汉字转拼音
				String Title = str[0];
				String Title_pinyin = Pinyin4jUtil.converterToFirstSpell(Title);
				// In pinyin mode the name shows the part before "(" followed by its converted form
				// in parentheses, while the tag keeps its own view.
				mHolder.tv_top_music_name.setText(Title + "(" + Title_pinyin + ")");
			}
			mHolder.tv_song_biaoqian.setText(str1[0]);
		} else {
			// A reused row may have shown a tag before, so the tag is hidden explicitly when the
			// title has none.
			mHolder.tv_song_biaoqian.setVisibility(View.GONE);
			mHolder.tv_top_music_name.setText(title);
		}

		String mSinger = entity.getSinger();
		boolean pinyin = AboutPreferences.getBooleanPreference("language_is_pinyin");
		if (!pinyin) {
			mHolder.tv_top_singername.setText(mSinger);
		} else {
			// 汉字转拼音
			String Title_pinyin = Pinyin4jUtil.converterToFirstSpell(mSinger);
			// For a singer X the row shows "X(" plus the converted form plus ")"; otherwise it
			// shows the plain name.
			mHolder.tv_top_singername.setText(mSinger + "(" + Title_pinyin + ")");
		}

		// Both branches set all three colors because a reused row may still carry the other
		// state's colors.
		if (entity.getPressed() == false) {
			mHolder.tv_song_top_number.setTextColor(Color.BLACK);
			mHolder.tv_top_music_name.setTextColor(Color.BLACK);
			mHolder.tv_top_singername.setTextColor(Color.parseColor("#A9A9A9"));
		} else if (entity.getPressed() == true) {
			mHolder.tv_song_top_number.setTextColor(Color.RED);
			mHolder.tv_top_music_name.setTextColor(Color.RED);
			mHolder.tv_top_singername.setTextColor(Color.RED);
		}

		// A new listener on each bind captures this row's position, so a reused row's buttons act
		// on the song it now shows.
		ElementClickListener mElementClickListener = new ElementClickListener(position);
		mHolder.layout_song_top_left_button.setOnClickListener(mElementClickListener);
		mHolder.layout_song_top_right_button.setOnClickListener(mElementClickListener);
		return convertView;
	}

	class ElementClickListener implements View.OnClickListener {

		private int position;

		public ElementClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_song_top_left_button:
				// When ToolUtil.isFastDoubleClick reports a fast repeat tap, the click is dropped
				// before anything is sent or marked.
				if (ToolUtil.isFastDoubleClick()) {// 快速双击点歌
					return;
				}
				SongEntity add_info = mH3MusicEntityList.get(position);
				// 非4G模式时才点歌到智能电视
				if (!AppConfig.IS_GETUI_4G_MODE) {
					mH3ControlHolder.setH3Add(add_info);
				}
				// This adapter only ever sets the flag to true and never clears it, so an ordered
				// song stays red.
				if (add_info.getPressed() == false) {
					add_info.setPressed(true);
				}
				// Redrawing runs getView again, which repaints this row in red.
				notifyDataSetChanged();
				break;
			case R.id.layout_song_top_right_button:
				if (ToolUtil.isFastDoubleClick()) {// 快速双击点歌
					return;
				}
				SongEntity insert_info = mH3MusicEntityList.get(position);
				// 非4G模式时才点歌到智能电视
				if (!AppConfig.IS_GETUI_4G_MODE) {
					// Same flow as the left button, but the song goes through setH3Insert instead
					// of setH3Add.
					mH3ControlHolder.setH3Insert(insert_info);
				}
				if (insert_info.getPressed() == false) {
					insert_info.setPressed(true);
				}
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 30006) {
				ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_success));
			}
		}
	};

	static class ViewHolder {

		private TextView tv_song_top_number; // 点歌排行榜排行数
		private TextView tv_top_music_name;// 歌曲名称
		private TextView tv_song_biaoqian; // 歌曲标签
		private TextView tv_top_singername;// 演唱歌曲的歌手名
		private RelativeLayout layout_song_top_left_button;// 点歌按钮
		private LinearLayout layout_song_top_right_button;// 优先点歌按钮
	}
}
