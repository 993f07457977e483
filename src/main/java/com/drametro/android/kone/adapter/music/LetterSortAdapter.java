package com.drametro.android.kone.adapter.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.ListBaseAdapter;

import java.util.List;

/**
 * A-Z sorted list (singers, cities): each row shows the name, and the first row of a letter also
 * shows that letter. Sections are the char codes of the sort letters ('A' is 65, '#' is 35).
 */
public abstract class LetterSortAdapter<T> extends ListBaseAdapter<T> implements SectionIndexer {

	public LetterSortAdapter(Context context, List<T> list) {
		super(context, list);
	}

	/** the sort letter of an entry */
	protected abstract String getSortLetters(T entity);

	/** the name a row shows */
	protected abstract String getName(T entity);

	/** what the first row of a letter shows above the name */
	protected String getCatalog(T entity) {
		return getSortLetters(entity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = convertView;
		T entity = mList.get(position);
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.sort_listview_item, parent, false);
			holder.catalogTV = (TextView) view.findViewById(R.id.sort_listview_item_catalog_tv);
			holder.nameTV = (TextView) view.findViewById(R.id.sort_listview_item_name_tv);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// 该分类的第一项显示字母
		if (position == getPositionForSection(getSectionForPosition(position))) {
			holder.catalogTV.setVisibility(View.VISIBLE);
			holder.catalogTV.setText(getCatalog(entity));
		} else {
			holder.catalogTV.setVisibility(View.GONE);
		}
		holder.nameTV.setText(getName(entity));
		return view;
	}

	/**
	 * 根据字母的char值取得该字母第一次出现的位置，没有时返回-1
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			char firstChar = getSortLetters(mList.get(i)).toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return getSortLetters(mList.get(position)).charAt(0);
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
