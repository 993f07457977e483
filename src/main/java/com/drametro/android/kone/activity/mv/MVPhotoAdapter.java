/*
 * Binds SongEntity rows for the music-video song list and opens MVEditActivity for the song
 * clicked. It holds the list reference passed by MVPhotoActivity, and updateListView swaps in a
 * new reference and redraws, which is how that activity shows a reset or searched list. getView
 * fills a recycled ViewHolder with the row number, the song name split into title and bracket tag,
 * the singer name with optional pinyin initials, and pressed-state colors. It then attaches a
 * position-bound ElementClickListener to the three clickable parts.
 */
package com.drametro.android.kone.activity.mv;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.model.music.SongEntity;
import com.drametro.android.kone.util.Pinyin4jUtil;
import com.drametro.android.kone.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;

public class MVPhotoAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * Holds the caller's list, so songs the caller appends to it show up after
	 * notifyDataSetChanged.
	 */
	private List<SongEntity> mSongEntityList = new ArrayList<SongEntity>();
	private LayoutInflater _inflater;
	
	public MVPhotoAdapter(Context Context,List<SongEntity> mSongEntityList) {
		mContext = Context;	
		this.mSongEntityList = mSongEntityList;
	}

	/**
	 * Replaces the reference instead of copying, then redraws.
	 */
	public void updateListView(List<SongEntity> entitysonglist) {
		// 更新一下
		this.mSongEntityList = entitysonglist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mSongEntityList.size();
	}

	@Override
	public Object getItem(int position) {
		return mSongEntityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SongEntity entity = mSongEntityList.get(position);
		ViewHolder holder;
		// Views are inflated and looked up once per new row view and kept in its tag; recycled
		// rows reuse that holder.
		if (convertView == null) {
			_inflater = LayoutInflater.from(parent.getContext());
			convertView = _inflater.inflate(R.layout.adapter_mv_photo, null);
			holder = new ViewHolder();

			holder.tv_song_top_number = (TextView) convertView.findViewById(R.id.tv_song_top_number);// 序号
			holder.tv_top_music_name = (TextView) convertView.findViewById(R.id.tv_top_music_name);// 音乐的名字
			holder.imgbtn_song_cloud = (ImageView) convertView.findViewById(R.id.imgbtn_song_cloud);// 云盘的按钮
			holder.tv_song_biaoqian = (TextView) convertView.findViewById(R.id.tv_song_biaoqian);// 标签
			holder.tv_top_singername = (TextView) convertView.findViewById(R.id.tv_top_singername);// 歌手姓名
			holder.layout_song_top_left_button = (RelativeLayout) convertView.findViewById(R.id.layout_song_top_left_button);// 左边那块
			holder.layout_song_top_right_button = (LinearLayout) convertView.findViewById(R.id.layout_song_top_right_button);// 右边那块
			holder.imgbtn_song_top_bg = (ImageView) convertView.findViewById(R.id.imgbtn_song_top_bg);// 背景按钮
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The shown number is 1-based: position 0 shows "1".
		String index = position +1+ "";
		holder.tv_song_top_number.setText(index);// 设置序号
		String musicname = entity.getSONG();// 音乐名称
		//歌曲名字里判断是否含有“(”和“)”里的内容是标签内容
		if(musicname.contains("(")&&musicname.contains(")")){//中间有个括号
			holder.tv_song_biaoqian.setVisibility(View.VISIBLE);//显示标签
			String[] str1=musicname.split("\\(", -1);//第一次split分别出汉字和后半截
			String[] str2=str1[1].split("\\)", -1);//第二次split分别出来括号和括号里面的内容
			//对歌曲名字是否设置成拼音处理
			if(AboutPreferences.getBooleanPreference("language_is_pinyin")==false){
				holder.tv_top_music_name.setText(str1[0]);
			}else {
				String song_back = str1[0];					
				String firstSpell = Pinyin4jUtil.converterToFirstSpell(song_back);
				holder.tv_top_music_name.setText(song_back+"("+firstSpell+")");				
			}
			holder.tv_song_biaoqian.setText(str2[0]);//括号里的内容
			
		}else{//没有括号
			holder.tv_song_biaoqian.setVisibility(View.GONE);//隐藏标签
			holder.tv_top_music_name.setText(musicname);
		}
		
		//对设置歌手名字判断是否是拼音
		String singername = entity.getSINGER();
		if(AboutPreferences.getBooleanPreference("language_is_pinyin")==false){
			holder.tv_top_singername.setText(singername);
		}else {
			String firstSpell = Pinyin4jUtil.converterToFirstSpell(singername);
			holder.tv_top_singername.setText(singername+"("+firstSpell+")");
		}
		//设置按钮状态的
		if (entity.getPressed() == false) {// 未按下时为默认颜色，按下后字体变红
			holder.tv_song_top_number.setTextColor(Color.BLACK);
			holder.tv_top_music_name.setTextColor(Color.BLACK);
			holder.tv_top_singername.setTextColor(Color.parseColor("#A9A9A9"));
		} else if (entity.getPressed() == true) {
			holder.tv_song_top_number.setTextColor(Color.RED);
			holder.tv_top_music_name.setTextColor(Color.RED);
			holder.tv_top_singername.setTextColor(Color.RED);
		}
		holder.imgbtn_song_top_bg.setImageResource(R.drawable.img_item_photo_mv_bg);
		//设置按钮的监听
		ElementClickListener listener = new ElementClickListener(position);
		holder.layout_song_top_left_button.setOnClickListener(listener);//整个条目的左边
		holder.layout_song_top_right_button.setOnClickListener(listener);//整个条目的右边		
		holder.imgbtn_song_cloud.setOnClickListener(listener);//云图的点击	
		return convertView;
	}
	static class ViewHolder {
		private TextView tv_song_top_number, tv_top_music_name, tv_song_biaoqian, tv_top_singername;// 序号，歌名，标签，歌手名字
		private ImageView imgbtn_song_cloud, imgbtn_song_top_bg;// 云盘，背景
		private RelativeLayout layout_song_top_left_button;
		private LinearLayout layout_song_top_right_button;
	}

	class ElementClickListener implements View.OnClickListener {
		private int position;
		public ElementClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The entity is read from the current list at click time, not at bind time.
			final SongEntity entity = mSongEntityList.get(position);
			switch (v.getId()) {
			case R.id.layout_song_top_left_button:
			case R.id.layout_song_top_right_button:
			case R.id.imgbtn_song_cloud:
				// 判断快速点击，
				if (ToolUtil.isFastDoubleClick()) {
					return;
				}
				Intent intent = new Intent(mContext,MVEditActivity.class);
				// This key must match the one MVEditActivity reads in onCreate.
				intent.putExtra("key_edit_mv_song_entity", entity);
				mContext.startActivity(intent);			
				break;
			default:
				break;
			}

		}

	}
}
