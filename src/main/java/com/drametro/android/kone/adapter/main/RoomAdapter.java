/*
 * Backs a list of rooms that shows each name, a status text chosen from a numeric status code, and
 * a time. getView reads the status and the time string from each RoomEntity, parses the time as
 * whole seconds with the private helper, and formats it through ToolUtil.secToTime. Row views are
 * recycled through a ViewHolder stored in the view's tag.
 */
package com.drametro.android.kone.adapter.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.model.box.RoomEntity;
import com.drametro.android.kone.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;

/*******************
 * RoomAdapter 房间信息的Adapter
 ******************/
public class RoomAdapter extends BaseAdapter {
	/** 所需的Resources **/
	private Context mContext;

	/** UI **/
	private int mPosition;

	/** 数据 **/
	private List<RoomEntity> mAloneIpList = new ArrayList<RoomEntity>();

	public RoomAdapter(Context mContext, List<RoomEntity> list) {
		this.mContext = mContext;
		this.mAloneIpList = list;
	}

	/**
	 * updateListView(更新Item数据)
	 */
	public void updateListView(List<RoomEntity> list) {
		// Keeps the caller's list by reference and redraws.
		this.mAloneIpList = list;
		notifyDataSetChanged();// 数据集变化后,通知adapter
	}

	@Override
	public int getCount() {
		return mAloneIpList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAloneIpList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		// 获取下标
		mPosition = position + 1;

		// 获取对应的信息
		RoomEntity mItemEntity = mAloneIpList.get(position);
		if (converView == null) {
			viewHolder = new ViewHolder();
			converView = LayoutInflater.from(mContext).inflate(R.layout.adapter_room_info_item, null);

			viewHolder.tv_room_name = (TextView) converView.findViewById(R.id.tv_room_name);
			viewHolder.tv_room_status = (TextView) converView.findViewById(R.id.tv_room_status);
			viewHolder.tv_room_time = (TextView) converView.findViewById(R.id.tv_room_time);

			converView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) converView.getTag();
		}

		// 设置房间名称
		viewHolder.tv_room_name.setText(mItemEntity.getName());

		// 设置房间状态
		int mStatus = mItemEntity.getStatus();
		// Only codes 0 and 1 set a text; any other code leaves the status TextView as the recycled
		// row had it.
		if (mStatus == 0) {
			viewHolder.tv_room_status.setText(mContext.getString(R.string.text_no_open_room));
		} else if (mStatus == 1) {
			viewHolder.tv_room_status.setText(mContext.getString(R.string.text_have_open_room));
		}

		// 更新时间
		String mTime = mItemEntity.getTime();
		// The string "0" shows the placeholder "--:--:--"; any other string is parsed as seconds,
		// e.g. " 90 " trims to 90 and is passed to secToTime.
		if ("0".equals(mTime)) {
			viewHolder.tv_room_time.setText("--:--:--");
		} else {
			int time = getMiaoStrToHaomiaoLong(mTime);
			viewHolder.tv_room_time.setText(ToolUtil.secToTime(time));
		}

		return converView;
	}

	@SuppressLint("UseValueOf")
	private int getMiaoStrToHaomiaoLong(String miaoStr) {
		// An empty string gives 0; anything else must be an integer after trimming, or
		// Integer.parseInt throws NumberFormatException. A null string passes this check and then
		// fails on trim.
		if (!"".equals(miaoStr)) {

			return Integer.parseInt(miaoStr.trim());
		} else {
			return 0;
		}
	}

	static final class ViewHolder {
		/* UI赋值 */
		TextView tv_room_name, tv_room_status, tv_room_time;

	}
}
