/*
 * Sets up the shared type screen for song classes. The constructor supplies the title, the
 * endpoint that lists all classes, the Gson list type, and the parameter name and endpoint for a
 * class's songs.
 */
package com.drametro.android.kone.activity.H3;

import android.widget.BaseAdapter;

import com.google.gson.reflect.TypeToken;
import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.H3.H3MusicClassAdapter;
import com.drametro.android.kone.model.H3.H3MusicClassEntity;

import java.util.ArrayList;

/*
歌曲分类：选中一项后列出H3盒子上的歌曲，可点歌

 */

public class H3MusicClassActivity extends H3MusicTypeActivity<H3MusicClassEntity> {

    private H3MusicClassAdapter mTypeAdapter;

    public H3MusicClassActivity() {
        super(R.string.h3_music_class, "api/classify?action=AllClassifies", new TypeToken<ArrayList<H3MusicClassEntity>>() {
        }.getType(), "classify", "api/mv?action=ClassifyMvs");
    }

    @Override
    protected BaseAdapter createTypeAdapter() {
        // Called by the base during onCreate; keeping the adapter in a field lets selectType mark
        // the chosen cell.
        mTypeAdapter = new H3MusicClassAdapter(mContext, mTypeList);
        return mTypeAdapter;
    }

    @Override
    protected String selectType(int position) {
        mTypeAdapter.SetPassed(position);
        // Classes are sent by their id, while the language screen sends names.
        return mTypeList.get(position).getId();
    }
}
