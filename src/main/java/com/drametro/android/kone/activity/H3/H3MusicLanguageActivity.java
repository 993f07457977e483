/*
 * Sets up the same shared type screen for languages. The all-languages endpoint fills the grid,
 * and a chosen language is sent as the language parameter to the language-songs endpoint.
 */
package com.drametro.android.kone.activity.H3;

import android.widget.BaseAdapter;

import com.google.gson.reflect.TypeToken;
import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.H3.H3MusicLanguageAdapter;
import com.drametro.android.kone.model.H3.H3MusicLanguageEntity;

import java.util.ArrayList;

/*
语种：选中一项后列出H3盒子上的歌曲，可点歌

 */

public class H3MusicLanguageActivity extends H3MusicTypeActivity<H3MusicLanguageEntity> {

    private H3MusicLanguageAdapter mTypeAdapter;

    public H3MusicLanguageActivity() {
        super(R.string.h3_music_language, "api/language?action=AllLanguages", new TypeToken<ArrayList<H3MusicLanguageEntity>>() {
        }.getType(), "language", "api/mv?action=LanguageMvs");
    }

    @Override
    protected BaseAdapter createTypeAdapter() {
        // Built on the base's mTypeList, which the base later refills in place, so the adapter
        // sees the languages once they load.
        mTypeAdapter = new H3MusicLanguageAdapter(mContext, mTypeList);
        return mTypeAdapter;
    }

    @Override
    protected String selectType(int position) {
        mTypeAdapter.SetPassed(position);
        // Languages are identified by name, not by id, in the song request.
        return mTypeList.get(position).getName();
    }
}
