package com.drametro.android.kone.view.viewing;

import com.drametro.android.kone.model.viewing.LocalMovieEntity;

/**
 * What MyAutoCompleteTextView asks of its screen: the suggestions for typed text, a reset of the
 * chosen suggestion, opening a chosen movie, and going back to the default list when emptied.
 */
public interface MyAutoCompleteTextViewHelperListener {
	DataSet refreshPostData(String text);

	void resetMarkNum();

	void ChangeActivity(LocalMovieEntity entity);

	void resetClear();
}
