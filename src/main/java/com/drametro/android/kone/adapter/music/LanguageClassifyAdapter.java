/*
 * Shows each LanguageClassEntity's name as a single text row, reusing row views through a
 * ViewHolder kept in each view's tag.
 */
package com.drametro.android.kone.adapter.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.holder.ImageLoaderHolder;
import com.drametro.android.kone.model.music.LanguageClassEntity;

import java.util.List;

public class LanguageClassifyAdapter extends BaseAdapter
{
	private List<LanguageClassEntity> languageList;
	private Context mContext;
	private ImageLoaderHolder _imgLoader;

	/**
	 * Keeps the caller's list by reference; the image loader is created here but is not used by
	 * the rows shown.
	 */
	public LanguageClassifyAdapter(Context context, List<LanguageClassEntity> _languageList)
	{
		mContext = context;
		languageList = _languageList;
		_imgLoader = ImageLoaderHolder.create();
	}

	/**
	 * Replaces the list reference and redraws all rows.
	 */
	public void updateListView(List<LanguageClassEntity> mlanguageList)
	{
		this.languageList = mlanguageList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return languageList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return languageList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the position, so it does not follow an entity when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final LanguageClassEntity languageEntity = languageList.get(position);
		View view = null;
		ViewHolder viewHolder;

		// Inflates and looks up the TextView only for a new row; a recycled row gets it back from
		// the tag.
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.music_language_item, parent, false);
			viewHolder.tv_music_language_item = (TextView) view.findViewById(R.id.tv_music_language_item);
			view.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		viewHolder.tv_music_language_item.setText(languageEntity.getName());
		return view;
	}

	/**
	 * Holds the one TextView that each row uses.
	 */
	final class ViewHolder
	{
		TextView tv_music_language_item;
	}

}
