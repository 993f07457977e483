/*
 * Binds a list of MiniK recordings to swipeable rows and turns taps on each row into actions. Each
 * row shows a two-digit number and a title. In single mode a row shows a share button; otherwise
 * it shows a select toggle whose state is read from and written to the static
 * MiniKLuyinActivity.selectedMiniK collection. Taps are routed through one ElementClickListener
 * per bind: it opens playback, opens sharing, toggles selection or hands deletion to the
 * registered MiniKAdapterListener.
 */
package com.drametro.android.kone.nouse.slideview;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.nouse.activity.MiniKPlayActivity;
import com.drametro.android.kone.util.ToolUtil;
import com.drametro.android.kone.view.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

public class MinikAdapter extends BaseAdapter {

	private LayoutInflater    _inflater;
	private Context mContext;
	
	/**
	 * True shows the share button on every row and false shows the select toggle instead; flipped
	 * through ChageSelectState.
	 */
	private boolean isSingeSelect = true;

	private List<MiniKEntity> mMinikList;

	
	/**
	 * The list must not be null, because getCount and getView read it directly.
	 */
	public MinikAdapter(Context context, List<MiniKEntity> mPublicWorksList) {
		this.mContext = context;
		this.mMinikList = mPublicWorksList;
	}

	/**
	 * Replaces the list reference rather than copying it, so later changes to the caller's list
	 * show up on the next redraw.
	 */
	public void updateListView(List<MiniKEntity> mPublicWorksList) {
		this.mMinikList = mPublicWorksList;
		notifyDataSetChanged();
	}

	/**
	 * Redraws every visible row so the share button and select toggle swap visibility at once.
	 */
	public void ChageSelectState(boolean isSinge) {
		this.isSingeSelect = isSinge;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mMinikList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMinikList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Recycles rows through the ViewHolder tag, so every setter below must run on each bind or a
	 * reused row keeps the previous item's state.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			_inflater = LayoutInflater.from(parent.getContext());
			convertView = _inflater.inflate(R.layout.adapter_minik_luyin,null);
			holder = new ViewHolder();
			holder.layout_minik_parent=(SwipeMenuLayout) convertView.findViewById(R.id.layout_minik_parent);
			holder.tv_minik_luyin_num = (TextView) convertView.findViewById(R.id.tv_minik_luyin_num); 
			holder.tv_minik_luyin_name = (TextView) convertView.findViewById(R.id.tv_minik_luyin_name); 
			holder.imgbtn_minik_share_audio = (ImageView) convertView.findViewById(R.id.imgbtn_minik_share_audio);
			holder.imgbtn_minik_select_audio = (ImageView) convertView.findViewById(R.id.imgbtn_minik_select_audio);
			holder.tv_minik_delete = (TextView) convertView.findViewById(R.id.tv_minik_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
 
		final String nowPosition;
		// Pads numbers below ten with a zero: position 0 shows "01.", position 8 shows "09.",
		// position 9 shows "10." and position 99 shows "100.".
		if (position >= 9) {
			nowPosition = "" + (position + 1);
		} else {
			nowPosition = "0" + (position + 1);
		}
		final MiniKEntity mMiniKEntity = mMinikList.get(position);
		
		holder.tv_minik_luyin_num.setText(nowPosition + ".");
		holder.tv_minik_luyin_name.setText(mMiniKEntity.getTitle());
		
		// A new listener is made on each bind, so a recycled row's clicks always carry its current
		// position rather than the one it first showed.
		ElementClickListener mMinikElement = new ElementClickListener(position, holder);
		
		holder.tv_minik_luyin_num.setOnClickListener(mMinikElement);
		holder.tv_minik_luyin_name.setOnClickListener(mMinikElement);
		holder.imgbtn_minik_share_audio.setOnClickListener(mMinikElement);
		holder.imgbtn_minik_select_audio.setOnClickListener(mMinikElement);
		holder.tv_minik_delete.setOnClickListener(mMinikElement);
			
		if (isSingeSelect) {
			holder.imgbtn_minik_share_audio.setVisibility(View.VISIBLE);
			holder.imgbtn_minik_select_audio.setVisibility(View.GONE);
		} else {
			holder.imgbtn_minik_share_audio.setVisibility(View.GONE);
			holder.imgbtn_minik_select_audio.setVisibility(View.VISIBLE);
		}
		
		// The selected state is set on every bind, even while the toggle is hidden, so switching
		// modes shows the right state.
		boolean isSelected = MiniKLuyinActivity.selectedMiniK.contains(mMiniKEntity);
		holder.imgbtn_minik_select_audio.setSelected(isSelected);
		return convertView;
	}

	/**
	 *	删除卡拉OK
	 */
	public interface MiniKAdapterListener {
		public void deleteaction(String minikid);
	}
	/**
	 * Used only by the delete tap; it must be set before a row can be deleted, since the call
	 * below has no null check.
	 */
	private MiniKAdapterListener mMiniKAdapterListener;
	
	public void setMiniKAdapterListener(MiniKAdapterListener mMiniKAdapterListener){
		this.mMiniKAdapterListener= mMiniKAdapterListener;
	}
	
	/*
	 * 集合点击监听类
	 */
	private class ElementClickListener implements View.OnClickListener{

		private int position;
		private ViewHolder mViewHolder;
		
		public ElementClickListener(int $position, ViewHolder $viewHolder) {
			position=$position;
			mViewHolder=$viewHolder;
		}
		
		@Override
		public void onClick(View $view) {
			
			int status = $view.getId();
			// Looks up the item when the tap happens, so after updateListView the position is
			// resolved against the new list.
			MiniKEntity mMiniKEntity = mMinikList.get(position);
			switch (status) {
			case R.id.tv_minik_luyin_num:
			case R.id.tv_minik_luyin_name://播放
				Intent mIntent = new Intent(mContext,MiniKPlayActivity.class);
				mIntent.putExtra("position", position);
				// Copies into an ArrayList so the whole list can be passed as a Serializable extra
				// together with the tapped position.
				ArrayList<MiniKEntity> mTemplist=new ArrayList<MiniKEntity>();
				mTemplist.addAll(mMinikList);
				mIntent.putExtra("infoList", mTemplist);
				mContext.startActivity(mIntent);
				break;
			case R.id.imgbtn_minik_select_audio://选中
				// ToolUtil.isFastDoubleClick drops a rapid second tap, so one double tap does not
				// add and then remove the same item.
				if(ToolUtil.isFastDoubleClick()) return;
				if (MiniKLuyinActivity.selectedMiniK.contains(mMiniKEntity)) {
					MiniKLuyinActivity.selectedMiniK.remove(mMiniKEntity);
				} else {
					MiniKLuyinActivity.selectedMiniK.add(mMiniKEntity);
				}
				// Sets the toggle from the collection after the change, so the view matches what
				// the collection now holds.
				$view.setSelected(MiniKLuyinActivity.selectedMiniK.contains(mMiniKEntity));
				break;
			case R.id.imgbtn_minik_share_audio://分享
				if(ToolUtil.isFastDoubleClick()) return;
				mIntent = new Intent(mContext,MiniKEditWorkActivity.class);
				// Wraps only the tapped item in a one-element ArrayList under "key_tempList".
				ArrayList<MiniKEntity> mTempList=new ArrayList<>();
				List<MiniKEntity> mList=new ArrayList<>();
				mList.add(mMiniKEntity);
				mTempList.addAll(mList);
				mIntent.putExtra("key_tempList", mTempList);
				mContext.startActivity(mIntent);
				break;
			case R.id.tv_minik_delete:
				if(ToolUtil.isFastDoubleClick()) return;
				// Closes the swipe menu before reporting the deletion, so the row is not left open
				// once the list changes.
				mViewHolder.layout_minik_parent.quickClose();
				mMiniKAdapterListener.deleteaction(mMiniKEntity.getId());
				break;
			}
		}
		
	}
	
	static class ViewHolder {
		private SwipeMenuLayout layout_minik_parent; //父布局
		private TextView tv_minik_luyin_name;
		private TextView tv_minik_luyin_num;
		private ImageView imgbtn_minik_share_audio;//分享
		private ImageView imgbtn_minik_select_audio;//选中
		private TextView tv_minik_delete;//删除
	}
}
