/*
 * ListView adapter for USB disk entries: each row shows a 1-based index, the entry name and a
 * fixed label. Pressed entries are drawn red, and others black with a grey label. Tapping a row
 * marks its entity pressed, redraws, and sends a play command for that name through OrderHolder.
 * The adapter keeps the list reference it receives, so the caller's later appends show once
 * notifyDataSetChanged runs.
 */
package com.drametro.android.kone.activity.Upan;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.holder.OrderHolder;

import java.util.ArrayList;
import java.util.List;

public class UpanAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * This initial list is replaced by the constructor argument.
     */
    private List<UDiskEntity> mUDiskList = new ArrayList<>();

    public UpanAdapter(Context context, List<UDiskEntity> mUDiskList) {
        this.mContext = context;
        this.mUDiskList = mUDiskList;
    }

    /**
     * The activity passes its own list, so in practice this just redraws it after appends.
     */
    public void updateListView(List<UDiskEntity> latestList) {
        this.mUDiskList = latestList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mUDiskList.size();
    }

    @Override
    public Object getItem(int position) {
        return mUDiskList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids follow row order rather than entries.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final UDiskEntity item = mUDiskList.get(position);
        ViewHolder holder;
        // Rows are recycled; a new view and holder are built only when none is offered.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_u_pan_item, null);
            holder.layout_u_pan_item = (RelativeLayout) convertView.findViewById(R.id.layout_u_pan_item);
            holder.tv_song_top_number = (TextView) convertView.findViewById(R.id.tv_song_top_number);
            holder.tv_top_music_name = (TextView) convertView.findViewById(R.id.tv_top_music_name);
            holder.tv_top_singername = (TextView) convertView.findViewById(R.id.tv_top_singername);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Position 0 is shown as "1".
        String number = (position + 1) + "";
        holder.tv_song_top_number.setText(number);
        holder.tv_top_music_name.setText(item.getName());
        holder.tv_top_singername.setText("U盘播放");

        // Both branches set every color because a recycled row keeps the colors of the entry it
        // last showed.
        if (!item.getIsPressed()) {
            holder.tv_song_top_number.setTextColor(Color.BLACK);
            holder.tv_top_music_name.setTextColor(Color.BLACK);
            holder.tv_top_singername.setTextColor(Color.parseColor("#A9A9A9"));
        } else if (item.getIsPressed()) {
            holder.tv_song_top_number.setTextColor(Color.RED);
            holder.tv_top_music_name.setTextColor(Color.RED);
            holder.tv_top_singername.setTextColor(Color.RED);
        }


        // A fresh listener per bind captures the current position, so a recycled row acts on the
        // entry it now shows.
        holder.layout_u_pan_item.setOnClickListener(new MyOnClick(position));
        return convertView;
    }

    private class MyOnClick implements View.OnClickListener {
        int mPosition;

        public MyOnClick(int position) {
            this.mPosition = position;
        }

        @Override
        public void onClick(View v) {
            final UDiskEntity item = mUDiskList.get(mPosition);
            switch (v.getId()) {
                case R.id.layout_u_pan_item:
                    // Nothing here resets the flag, so once tapped an entry stays red and several
                    // rows can be red together.
                    if (!item.getIsPressed()) {
                        item.setIsPressed(true);
                    }
                    notifyDataSetChanged();
                    // A new OrderHolder is made for each tap.
                    OrderHolder mOrderHolder = new OrderHolder(mContext);
                    mOrderHolder.PlayUDiskSong(item.getName());
                    break;

            }

        }
    }

    static final class ViewHolder {
        private RelativeLayout layout_u_pan_item;
        private TextView tv_song_top_number;
        private TextView tv_top_music_name;
        private TextView tv_top_singername;

    }
}
