/*
 * Backs a list of boxes with one row per entry, showing a running number, an IP and a MAC. The
 * constructor and updateListView store the caller's list by reference, and updateListView then
 * asks the list view to redraw. getView recycles row views through a ViewHolder kept in the view's
 * tag, so the three TextViews are looked up only when a row is first inflated.
 */
package com.drametro.android.kone.adapter.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.model.box.AloneIpEntity;

import java.util.ArrayList;
import java.util.List;

/*******************
 * AloneIpAdapter 机顶盒IP列表的Adapter
 ******************/
public class AloneIpAdapter extends BaseAdapter {

	/** 所需的Resources **/
	private Context mContext;

	/** UI **/
	private int mPosition;

	/** 数据 **/
	private List<AloneIpEntity> mAloneIpList = new ArrayList<AloneIpEntity>();

	public AloneIpAdapter(Context mContext, List<AloneIpEntity> list) {
		this.mContext = mContext;
		this.mAloneIpList = list;
	}

	/**
	 * updateListView(更新Item数据)
	 */
	public void updateListView(List<AloneIpEntity> list) {
		// Keeps the caller's list itself, so later edits to that list appear after the next
		// notifyDataSetChanged.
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
		// The position doubles as the id, so ids follow order and not the entity.
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		// 获取下标
		mPosition = position + 1;

		// 获取对应的信息
		AloneIpEntity mItemEntity = mAloneIpList.get(position);
		// A null convertView means there is no recycled row, so one is inflated without a parent
		// and its views are cached in a holder set as the tag, which the else branch reads back.
		if (converView == null) {
			viewHolder = new ViewHolder();
			converView = LayoutInflater.from(mContext).inflate(R.layout.adapter_alone_ip_item, null);

			viewHolder.tv_box_num = (TextView) converView.findViewById(R.id.tv_box_num);
			viewHolder.tv_aloneip_item_ip = (TextView) converView.findViewById(R.id.tv_aloneip_item_ip);
			viewHolder.tv_aloneip_item_mac = (TextView) converView.findViewById(R.id.tv_aloneip_item_mac);

			converView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) converView.getTag();
		}

		// mPosition was set to position + 1 above, so the first row shows number 1, the second 2,
		// and so on.
		viewHolder.tv_box_num.setText(mContext.getString(R.string.textshow_top_box_name) + mPosition);
		viewHolder.tv_aloneip_item_ip.setText(mContext.getString(R.string.textshow_top_box_ip) + mItemEntity.getBoxip());
		viewHolder.tv_aloneip_item_mac.setText(mContext.getString(R.string.textshow_top_box_mac) + mItemEntity.getBoxmac());

		return converView;
	}

	static final class ViewHolder {
		/* UI赋值 */
		TextView tv_box_num, tv_aloneip_item_ip, tv_aloneip_item_mac;

	}
}
