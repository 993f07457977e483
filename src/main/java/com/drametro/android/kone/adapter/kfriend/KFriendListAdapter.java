/*
 * Backs a list whose row 0 is a header with three category buttons and a background image, while
 * every later row shows up to three records from one group. datas holds one List<RecordEntity> per
 * row after the header, so getCount adds one and getItem shifts the index down by one; alldatas is
 * the flat list of all records. getView inflates one layout holding both row forms, shows the
 * right half and fills the record slots from the row's group. Clicks go through
 * ElementClickListener: header buttons call the TopTypeClickListener given to
 * setTopTypeClickListener, and record slots start RecordPlayerActivity with every record of
 * alldatas attached plus the chosen record's position.
 */
package com.drametro.android.kone.adapter.kfriend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.kfriend.RecordPlayerActivity;
import com.drametro.android.kone.holder.ImageLoaderHolder;
import com.drametro.android.kone.model.kfriend.RecordEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class KFriendListAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Each element is cast to List<RecordEntity> by getView and onClick, so anything else placed
	 * here fails on the cast.
	 */
	private List<Object> datas;
	/**
	 * Flat list sent whole to the player on a record click: each entry becomes an extra keyed by
	 * its index ("0", "1", ...) and "length" carries the count.
	 */
	private List<RecordEntity> alldatas;
	/** 二级评分列表 **/
	private List<RecordEntity> childDatas = new ArrayList<RecordEntity>();
	private RecordEntity childData;
	private SharedPreferences mPrefs;
	private ImageLoaderHolder holder;
	private TopTypeClickListener topTypeClickListener;
	
	private LinearLayout.LayoutParams params;
	
	public KFriendListAdapter(Context context, List<Object> datas, List<RecordEntity> allDatas) {
		this.context = context;
		this.datas = datas;
		this.alldatas = allDatas;
		// Mode 0 is Context.MODE_PRIVATE.
		mPrefs = context.getSharedPreferences("kone_config", 0);
		holder = ImageLoaderHolder.create();
	}
	
	/**
	 * Both lists are replaced by reference and should describe the same records, since rows are
	 * drawn from datas while click extras come from alldatas.
	 */
	public void updateAdapter(List<Object> recordEntities, List<RecordEntity> alldatas) { 
		this.datas = recordEntities;
		this.alldatas = alldatas;
		// 刷新系统适配器 
		notifyDataSetChanged(); 
	}

	@Override
	public int getCount() {
		// One extra row for the header: 4 groups give 5 rows, and an empty datas still shows the
		// header.
		return datas.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The header has no item, so position 0 yields null; position 3 returns datas.get(2).
		return position == 0 ? null : datas.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Both row forms live in the one inflated view, so any recycled view can serve either
			// kind of row and getView only toggles visibility.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.kfrient_fragment_layout_item, null);
			/*第一种布局*/
			holder.llKFriendItem1 = (LinearLayout) convertView.findViewById(R.id.ll_kfriend_item_1);
			
			holder.rlTopHits = (RelativeLayout) convertView.findViewById(R.id.rl_top_hits);
			holder.rlTopScore = (RelativeLayout) convertView.findViewById(R.id.rl_top_score);
			holder.rlTopArea = (RelativeLayout) convertView.findViewById(R.id.rl_top_area);
			
			holder.rlKFriendItem1_1 = (RelativeLayout) convertView.findViewById(R.id.rl_kfriend_item_1_1);
			holder._kfriend_background = (ImageView) convertView.findViewById(R.id.img_kfriend_background);
			
			
			
			/*第三种布局*/
			holder.llKFriendItem3 = (LinearLayout) convertView.findViewById(R.id.ll_kfriend_item_3);
			
			holder.rlKFriendItem3_1 = (RelativeLayout) convertView.findViewById(R.id.rl_kfriend_item_3_1);
			holder.rlKFriendItem3_2 = (RelativeLayout) convertView.findViewById(R.id.rl_kfriend_item_3_2);
			holder.rlKFriendItem3_3 = (RelativeLayout) convertView.findViewById(R.id.rl_kfriend_item_3_3);
			
			holder.ivHeadImage3_1 = (ImageView) convertView.findViewById(R.id.iv_kfriend_head_image_3_1);
			holder.ivHeadImage3_2 = (ImageView) convertView.findViewById(R.id.iv_kfriend_head_image_3_2);
			holder.ivHeadImage3_3 = (ImageView) convertView.findViewById(R.id.iv_kfriend_head_image_3_3);
			holder.tvNickname3_1 = (TextView) convertView.findViewById(R.id.tv_nickname_3_1);
			holder.tvNickname3_2 = (TextView) convertView.findViewById(R.id.tv_nickname_3_2);
			holder.tvNickname3_3 = (TextView) convertView.findViewById(R.id.tv_nickname_3_3);
			holder.tvMusicTitle3_1 = (TextView) convertView.findViewById(R.id.tv_music_title_3_1);
			holder.tvMusicTitle3_2 = (TextView) convertView.findViewById(R.id.tv_music_title_3_2);
			holder.tvMusicTitle3_3 = (TextView) convertView.findViewById(R.id.tv_music_title_3_3);
			holder.ivMusicScore3_1 = (ImageView) convertView.findViewById(R.id.iv_music_score_3_1);
			holder.ivMusicScore3_2 = (ImageView) convertView.findViewById(R.id.iv_music_score_3_2);
			holder.ivMusicScore3_3 = (ImageView) convertView.findViewById(R.id.iv_music_score_3_3);
			holder.tvMusicScore3_1 = (TextView) convertView.findViewById(R.id.tv_music_score_3_1);
			holder.tvMusicScore3_2 = (TextView) convertView.findViewById(R.id.tv_music_score_3_2);
			holder.tvMusicScore3_3 = (TextView) convertView.findViewById(R.id.tv_music_score_3_3);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A new listener on each bind captures the current position, so a recycled view reports
		// the row it now shows, not the one it showed before.
		ElementClickListener elementClickListener = new ElementClickListener(position);
		holder.rlTopHits.setOnClickListener(elementClickListener);
		holder.rlTopScore.setOnClickListener(elementClickListener);
		holder.rlTopArea.setOnClickListener(elementClickListener);
		holder._kfriend_background.setOnClickListener(elementClickListener);
		holder.rlKFriendItem3_1.setOnClickListener(elementClickListener);
		holder.rlKFriendItem3_2.setOnClickListener(elementClickListener);
		holder.rlKFriendItem3_3.setOnClickListener(elementClickListener);
		if (position == 0) {//第一中布局
			holder.llKFriendItem1.setVisibility(View.VISIBLE);
			holder.llKFriendItem3.setVisibility(View.GONE);
			
		} else if (position >= 0) {//第三种布局
			// Group for this row; datas is offset by one because of the header.
			childDatas = (List<RecordEntity>) datas.get(position - 1);
			holder.llKFriendItem1.setVisibility(View.GONE);
			holder.llKFriendItem3.setVisibility(View.VISIBLE);
			
			// The first slot is filled without a size check, so every group needs at least one
			// record or get(0) throws.
			childData = childDatas.get(0);//设置第一条显示的数据
			this.holder.displayImageForKFriend("http://media.example" + childData.getAvatar(), holder.ivHeadImage3_1);
			// The score is a numeric string: "45" shows the text and the icon, while "30" or lower
			// clears the text and hides the icon; a non-numeric value makes parseInt throw
			// NumberFormatException.
			if (Integer.parseInt(childData.getScore()) > 30) {
				holder.tvMusicScore3_1.setText(childData.getScore());
				holder.ivMusicScore3_1.setVisibility(View.VISIBLE);
			} else {
				holder.tvMusicScore3_1.setText("");
				holder.ivMusicScore3_1.setVisibility(View.GONE);
			}
			holder.tvMusicTitle3_1.setText(childData.getTitle());
			holder.tvNickname3_1.setText(childData.getNickname());
			
			//判断childData的size来显示是否需要在设置data
			if (childDatas.size() > 1) {
				holder.rlKFriendItem3_2.setVisibility(View.VISIBLE);
				childData = childDatas.get(1);
				this.holder.displayImageForKFriend("http://media.example" + childData.getAvatar(), holder.ivHeadImage3_2);
				if (Integer.parseInt(childData.getScore()) > 30) {
					holder.tvMusicScore3_2.setText(childData.getScore());
					holder.ivMusicScore3_2.setVisibility(View.VISIBLE);
				} else {
					holder.tvMusicScore3_2.setText("");
					holder.ivMusicScore3_2.setVisibility(View.GONE);
				}
				holder.tvMusicTitle3_2.setText(childData.getTitle());
				holder.tvNickname3_2.setText(childData.getNickname());
			} else {
				// INVISIBLE rather than GONE keeps the empty slots' space, so a group of one still
				// lines up with full rows.
				holder.rlKFriendItem3_2.setVisibility(View.INVISIBLE);
				holder.rlKFriendItem3_3.setVisibility(View.INVISIBLE);
			}
			
			//判断childData的size来显示是否需要在设置data
			if (childDatas.size() > 2) {
				holder.rlKFriendItem3_3.setVisibility(View.VISIBLE);
				childData = childDatas.get(2);
				this.holder.displayImageForKFriend("http://media.example" + childData.getAvatar(), holder.ivHeadImage3_3);
				if (Integer.parseInt(childData.getScore()) > 30) {
					holder.tvMusicScore3_3.setText(childData.getScore());
					holder.ivMusicScore3_3.setVisibility(View.VISIBLE);
				} else {
					holder.tvMusicScore3_3.setText("");
					holder.ivMusicScore3_3.setVisibility(View.GONE);
				}
				holder.tvMusicTitle3_3.setText(childData.getTitle());
				holder.tvNickname3_3.setText(childData.getNickname());
			} else {
				// A group of two ends here: slots 1 and 2 filled, slot 3 hidden but still taking
				// its space.
				holder.rlKFriendItem3_3.setVisibility(View.INVISIBLE);
			}
			
		}
			
		return convertView;
	}
	
	/**
	 * Caches every view lookup once per inflated view; the tag set in getView carries it across
	 * recycling.
	 */
	class ViewHolder {
		//第一种布局
		LinearLayout llKFriendItem1;
		RelativeLayout rlTopHits, rlTopScore, rlTopArea;
		RelativeLayout rlKFriendItem1_1;
		ImageView _kfriend_background;
		
		//第三种布局
		LinearLayout llKFriendItem3;
		RelativeLayout rlKFriendItem3_1, rlKFriendItem3_2, rlKFriendItem3_3;
		ImageView ivHeadImage3_1, ivHeadImage3_2, ivHeadImage3_3;
		TextView tvNickname3_1, tvNickname3_2, tvNickname3_3;
		TextView tvMusicTitle3_1, tvMusicTitle3_2, tvMusicTitle3_3;
		ImageView ivMusicScore3_1, ivMusicScore3_2, ivMusicScore3_3;
		TextView tvMusicScore3_1, tvMusicScore3_2, tvMusicScore3_3;
	}
	
	/**
	 * 元素点击事件响应
	 */
	class ElementClickListener implements View.OnClickListener {
		private int position;
		public ElementClickListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			List<RecordEntity> tempChildDatas = null;
			Intent intent = new Intent(context, RecordPlayerActivity.class);
			// Only record rows fill tempChildDatas and attach the records; with alldatas of 3 the
			// extras are "0", "1", "2" and length 3.
			if (position >= 1) {
				tempChildDatas = (List<RecordEntity>) datas.get(position - 1);
				intent.putExtra("isFromKone", true);
				intent.putExtra("length", alldatas.size());
				intent.putExtra("isLocal", false);
				for (int i = 0; i < alldatas.size(); i++) {
					intent.putExtra(i+"", (Serializable) alldatas.get(i));
				}
			}
			
			switch (v.getId()) {
			case R.id.rl_top_hits://热门点击之后
				// Header buttons need setTopTypeClickListener to have been called first, since the
				// field is used here as is.
				topTypeClickListener.topHitsClicked();
				break;
			case R.id.rl_top_score://高分榜
				topTypeClickListener.topScoreClicked();
				break;
			case R.id.rl_top_area://同城排行
				topTypeClickListener.topAreaClicked();
				break;
			case R.id.rl_kfriend_item_3_1://首条记录点击之后
				// The player index is getRecordSort() minus one, so a record with sort 4 opens at
				// position 3, which lines up with extra "3" when sort numbers count from 1 in
				// alldatas order.
				intent.putExtra("position", tempChildDatas.get(0).getRecordSort() - 1);
				context.startActivity(intent);
				break;
			case R.id.rl_kfriend_item_3_2://第二条记录点击之后
				// Skips the start when the group has no second record.
				if (tempChildDatas.size() > 1) {
					intent.putExtra("position", tempChildDatas.get(1).getRecordSort() - 1);
					context.startActivity(intent);
				}
				break;
			case R.id.rl_kfriend_item_3_3://第三条记录点击之后
				if (tempChildDatas.size() > 2) {
					intent.putExtra("position", tempChildDatas.get(2).getRecordSort() - 1);
					context.startActivity(intent);
				}
				break;
			}
		}
	}
	
	/**
	 * The listener set here receives the three header button clicks from ElementClickListener.
	 */
	public void setTopTypeClickListener(TopTypeClickListener topTypeClickListener) {
		this.topTypeClickListener = topTypeClickListener;
	}

	/**
	 * One callback per header button, each fired from its own case in
	 * ElementClickListener.onClick.
	 */
	public interface TopTypeClickListener {
		void topHitsClicked();
		void topScoreClicked();
		void topAreaClicked();
	}
}
