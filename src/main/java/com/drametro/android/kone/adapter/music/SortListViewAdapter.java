package com.drametro.android.kone.adapter.music;

import android.content.Context;

import com.drametro.android.kone.model.music.SingerEntity;

import java.util.List;

/**
 * Singers sorted A-Z: each row shows the name, and the first row of a letter also shows that
 * letter. Sections are the char codes of the sort letters ('A' is 65, '#' is 35).
 */
public class SortListViewAdapter extends LetterSortAdapter<SingerEntity> {

	public SortListViewAdapter(Context context, List<SingerEntity> list) {
		super(context, list);
	}

	@Override
	protected String getSortLetters(SingerEntity entity) {
		return entity.getSortLetters();
	}

	@Override
	protected String getName(SingerEntity entity) {
		return entity.getSINGER();
	}
}
