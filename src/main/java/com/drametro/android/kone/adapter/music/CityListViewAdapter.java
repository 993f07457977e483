package com.drametro.android.kone.adapter.music;

import android.content.Context;

import com.drametro.android.kone.R;
import com.drametro.android.kone.model.kspace.CityEntity;

import java.util.List;

/**
 * Cities sorted A-Z (hot cities first, under "*"): each row shows the city, and the first row of a
 * letter also shows that letter. Sections are the char codes of the sort letters.
 */
public class CityListViewAdapter extends LetterSortAdapter<CityEntity> {

	public CityListViewAdapter(Context context, List<CityEntity> list) {
		super(context, list);
	}

	@Override
	protected String getSortLetters(CityEntity entity) {
		return entity.getSortLetters();
	}

	@Override
	protected String getName(CityEntity entity) {
		return entity.getName();
	}

	/** 热门城市显示“热门城市” */
	@Override
	protected String getCatalog(CityEntity entity) {
		String letter = entity.getSortLetters();
		return "*".equals(letter) ? mContext.getString(R.string.select_hot_city) : letter;
	}
}
