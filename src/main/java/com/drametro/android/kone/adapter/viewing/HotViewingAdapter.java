/*
 * Shows each song entity as a single image and nothing else. The image address is built by putting
 * a fixed host prefix before the entity's image value, and the shared ImageLoaderHolder then loads
 * it into the row. updateListView replaces the whole list and redraws.
 */
package com.drametro.android.kone.adapter.viewing;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.holder.ImageLoaderHolder;
import com.drametro.android.kone.model.music.NewSongEntity;

import java.util.ArrayList;
import java.util.List;

public class HotViewingAdapter extends BaseAdapter {
    private ImageLoaderHolder _imgLoader;
    private LayoutInflater _inflater;
    private List<NewSongEntity> _Moviedata = new ArrayList<NewSongEntity>();

    public HotViewingAdapter(List<NewSongEntity> data) {
        this._Moviedata = data;
        // One loader instance is created per adapter and reused for every row.
        this._imgLoader = ImageLoaderHolder.create();
    }

    public void updateListView(List<NewSongEntity> data) {
        this._Moviedata = data;
        notifyDataSetChanged();
    }

    public int getCount() {
        return _Moviedata.size();
    }

    public Object getItem(int position) {
        return _Moviedata.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        private ImageView _viewing_imgview;
    }

    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated only when no recycled view is offered, and the holder kept in the tag
        // saves a findViewById on each reuse.
        if (view == null) {
            _inflater = LayoutInflater.from(parent.getContext());
            view = _inflater.inflate(R.layout.adapter_hot_viewing_item, null);
            holder = new ViewHolder();
            holder._viewing_imgview = (ImageView) view
                    .findViewById(R.id.img_viewing_adapter_item);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final NewSongEntity entity = _Moviedata.get(position);

        // Nothing is put between the prefix and getImage(), so that value must carry its own
        // leading path separator.
        String imgPath = "http://media.example"
                + entity.getImage();

        // This is called on every bind, including recycled rows, so each reused image view is
        // pointed at the current row's address.
        _imgLoader.displayImageForBigMovieItem(imgPath,holder._viewing_imgview);
        return view;
    }
}
