/*
 * Shows a list of strings, one TextView per row, using a recycled-view holder. The list is held by
 * reference and replaced through updateListView, which redraws the rows.
 */
package com.drametro.android.kone.adapter.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drametro.android.kone.R;

import java.util.List;

public class SearchSingerAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> letterList;

	public SearchSingerAdapter(Context context, List<String> letterList) {
		this.mContext = context;
		this.letterList = letterList;
	}

	/**
	 * Stores the new list without copying it, then refreshes.
	 */
	public void updateListView(List<String> letterList) {
		this.letterList = letterList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The list must be non-null, because size is called on it directly.
		return letterList.size();
	}

	@Override
	public Object getItem(int position) {
		return letterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = convertView;
		String entity = letterList.get(position);
		// Inflates with the parent and attachToRoot false, so the item root's layout_ attributes
		// apply. Recycled rows reuse the holder from the tag.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.search_singer_item, parent, false);

			holder.tv_search_singer = (TextView) view
					.findViewById(R.id.tv_search_singer);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Each bind overwrites the text, so a recycled row never keeps an earlier string.
		holder.tv_search_singer.setText(entity.toString());
		return view;
	}

	final class ViewHolder {
		TextView tv_search_singer;
	}
}
