/*
 * Adapter that shows topic rows with a title, a summary and a thumbnail; the thumbnail URL is
 * built by prefixing a fixed media host to the entity's image path, and loading is passed to a
 * shared ImageLoaderHolder.
 */
package com.drametro.android.kone.adapter.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.holder.ImageLoaderHolder;
import com.drametro.android.kone.model.music.TopicEntity;

import java.util.List;

public class TopicAdapter extends BaseAdapter {

    private Context mContext;
    private List<TopicEntity> mTopicEntityList;
    private ImageLoaderHolder mImageLoaderHolder;

    /**
     * The list is kept by reference, not copied; the image loader holder comes from
     * ImageLoaderHolder.create().
     */
    public TopicAdapter(Context context, List<TopicEntity> topicEntityList) {
        this.mContext = context;
        this.mTopicEntityList = topicEntityList;
        mImageLoaderHolder = ImageLoaderHolder.create();
    }

    /**
     * Swaps the backing list and asks the ListView to rebind visible rows.
     */
    public void updateListView(List<TopicEntity> topicEntityList) {
        this.mTopicEntityList = topicEntityList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTopicEntityList.size();
    }

    @Override
    public Object getItem(int position) {
        return mTopicEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Recycled views carry their ViewHolder in the tag, so only new rows pay for inflation and
        // lookups.
        TopicEntity entity = mTopicEntityList.get(position);
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.activity_topiclist_item_layout, null);
            holder.imageIv = (ImageView) view.findViewById(R.id.topiclist_item_thumb_iv);
            holder.titleTv = (TextView) view.findViewById(R.id.topiclist_item_title_tv);
            holder.descriptionTv = (TextView) view.findViewById(R.id.topiclist_item_description_tv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.titleTv.setText(entity.getTitle());
        holder.descriptionTv.setText(entity.getSummary());

        // The image path is appended as is, so it must begin with whatever separator the host
        // prefix needs.
        String ss = "http://media.example" + entity.getImage();
        mImageLoaderHolder.displayImageForTopicImage(ss, holder.imageIv);
        return view;
    }

    static final class ViewHolder {
        ImageView imageIv;
        TextView titleTv;
        TextView descriptionTv;
        ImageView topiclist_item_item_average;
    }
}
