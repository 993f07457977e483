/*
 * Backs a list of titles in which one row, the index held in mPosition, is drawn in the selected
 * colour and all others in the default colour. SetPassed records the chosen index and triggers a
 * redraw, and getView compares each row's position with it. mPosition starts at 0, so the first
 * row is highlighted until SetPassed is called.
 */
package com.drametro.android.kone.adapter.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.model.main.TitleEntity;

import java.util.ArrayList;
import java.util.List;

/*******************
 * TitleAdapter 标题Adapter
 ******************/
public class TitleAdapter extends BaseAdapter {

	/** 所需的Resources **/
	private Context mContext;

	/** UI **/
	private int mPosition;

	/** 数据 **/
	private List<TitleEntity> mTitleList = new ArrayList<TitleEntity>();

	public TitleAdapter(Context mContext, List<TitleEntity> list) {
		this.mContext = mContext;
		this.mTitleList = list;
	}

	/**
	 * updateListView(更新数据)
	 */
	public void updateListView(List<TitleEntity> list) {
		// Replaces the list by reference without touching mPosition, so the same index stays
		// highlighted in the new data.
		this.mTitleList = list;
		notifyDataSetChanged();// 数据集变化后,通知adapter
	}

	@Override
	public int getCount() {
		return mTitleList.size();
	}

	@Override
	public Object getItem(int position) {
		return mTitleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		TitleEntity mItemEntity = mTitleList.get(position);
		if (converView == null) {
			viewHolder = new ViewHolder();
			converView = LayoutInflater.from(mContext).inflate(R.layout.adapter_movie_title, null);

			viewHolder.tv_title_item_name = (TextView) converView.findViewById(R.id.tv_title_item_name);

			converView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) converView.getTag();
		}

		viewHolder.tv_title_item_name.setText(mItemEntity.getName());
		// Both branches set a colour, so a recycled row never keeps the highlight from its
		// previous position.
		if (mPosition == position) {
			viewHolder.tv_title_item_name.setTextColor(mContext.getResources().getColor(R.color.movie_title_selected_color));
		} else {
			viewHolder.tv_title_item_name.setTextColor(mContext.getResources().getColor(R.color.movie_title_default_color));
		}

		return converView;
	}

	/**
	 * An index outside the list, e.g. -1, leaves every row in the default colour.
	 */
	public void SetPassed(int position) {
		mPosition = position;
		notifyDataSetChanged();
	}

	static final class ViewHolder {
		/* UI赋值 */
		TextView tv_title_item_name;

	}
}
