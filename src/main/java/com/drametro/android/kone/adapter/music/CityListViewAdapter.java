package com.drametro.android.kone.adapter.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.model.kspace.CityEntity;

import java.util.List;

/**
 * Cities sorted A-Z (hot cities first, under "*"): each row shows the city, and the first row of a
 * letter also shows that letter. Sections are the char codes of the sort letters.
 */
public class CityListViewAdapter extends BaseAdapter implements SectionIndexer {

	private Context mContext;
	private List<CityEntity> mList;

	public CityListViewAdapter(Context context, List<CityEntity> list) {
		this.mContext = context;
		this.mList = list;
	}

	public void updateListView(List<CityEntity> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = convertView;
		CityEntity entity = mList.get(position);
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.sort_listview_item, parent, false);
			holder.catalogTV = (TextView) view.findViewById(R.id.sort_listview_item_catalog_tv);
			holder.nameTV = (TextView) view.findViewById(R.id.sort_listview_item_name_tv);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// 该分类的第一项显示字母，热门城市显示“热门城市”
		if (position == getPositionForSection(getSectionForPosition(position))) {
			holder.catalogTV.setVisibility(View.VISIBLE);
			String letter = entity.getSortLetters();
			holder.catalogTV.setText("*".equals(letter) ? mContext.getString(R.string.select_hot_city) : letter);
		} else {
			holder.catalogTV.setVisibility(View.GONE);
		}
		holder.nameTV.setText(entity.getName());
		return view;
	}

	/**
	 * 根据字母的char值取得该字母第一次出现的位置，没有时返回-1
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			char firstChar = mList.get(i).getSortLetters().toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return mList.get(position).getSortLetters().charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	final static class ViewHolder {
		TextView catalogTV;
		TextView nameTV;
	}
}
