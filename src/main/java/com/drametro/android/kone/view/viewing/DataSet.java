/*
 * Holds suggestion entities in insertion order, duplicates included; the screen fills it with
 * clear and addData, and the search box's adapter reads it by index within the package.
 */
package com.drametro.android.kone.view.viewing;

import com.drametro.android.kone.model.viewing.LocalMovieEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The suggestions shown under the movie search box.
 */
public class DataSet {
	private final List<LocalMovieEntity> mData = new ArrayList<LocalMovieEntity>();

	public void clear() {
		mData.clear();
	}

	public void addData(LocalMovieEntity entity) {
		mData.add(entity);
	}

	int size() {
		return mData.size();
	}

	LocalMovieEntity get(int i) {
		return mData.get(i);
	}
}
