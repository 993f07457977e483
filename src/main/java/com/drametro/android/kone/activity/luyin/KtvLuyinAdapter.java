/*
 * Binds SongEntity rows to a list of recordings, splitting each song title into a name and a tag,
 * optionally adding pinyin initials, and painting pressed rows red. Rows are recycled through a
 * ViewHolder stored in the view's tag. A per-row click listener checks the global 4G flag and
 * either posts message 2006 with the row position to the owner's Handler, or posts 2005 and builds
 * a KtvLuyinHolder for that song. updateListView swaps in a new list and redraws.
 */
package com.drametro.android.kone.activity.luyin;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.model.music.SongEntity;
import com.drametro.android.kone.util.Pinyin4jUtil;
import com.drametro.android.kone.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;

public class KtvLuyinAdapter extends BaseAdapter {

    private List<SongEntity> mSongEntityList = new ArrayList<>();//数据源
    private Context mContext;//上下文
    private LayoutInflater _inflater;//转换器
    /**
     * Owner's handler; the adapter only posts codes 2005 and 2006 to it and leaves the reaction to
     * the owner.
     */
    private Handler mHandler;//句柄

    public KtvLuyinAdapter(Context mcontext, Handler handler, List<SongEntity> songEntity) {
        this.mContext = mcontext;
        this.mHandler = handler;
        this.mSongEntityList = songEntity;
    }

    /**
     * Replaces the list reference, not its contents, so later changes to the caller's list also
     * show up on the next redraw.
     */
    public void updateListView(List<SongEntity> songEntity) {
        mSongEntityList = songEntity;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSongEntityList.size();
    }

    @Override
    public Object getItem(int position) {
        return mSongEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SongEntity musicItem = mSongEntityList.get(position);

        ViewHolder holder;
        // A new row is inflated only when there is no recycled view; otherwise the cached holder
        // is reused and every field below is reset, so no old values carry over.
        if (convertView == null) {
            _inflater = LayoutInflater.from(parent.getContext());
            convertView = _inflater.inflate(R.layout.adapter_luyin_item, null);
            holder = new ViewHolder();
            holder.tv_song_top_number = (TextView) convertView.findViewById(R.id.tv_song_top_number);//序号
            holder.tv_top_music_name = (TextView) convertView.findViewById(R.id.tv_top_music_name);//歌名
            holder.imgbtn_song_cloud = (ImageView) convertView.findViewById(R.id.imgbtn_song_cloud);//云点歌
            holder.tv_song_biaoqian = (TextView) convertView.findViewById(R.id.tv_song_biaoqian);
            holder.tv_top_singername = (TextView) convertView.findViewById(R.id.tv_top_singername);//歌手名
            holder.layout_song_top_left_button = (RelativeLayout) convertView.findViewById(R.id.layout_song_top_left_button);//主界面
            holder.layout_song_top_right_button = (LinearLayout) convertView.findViewById(R.id.layout_song_top_right_button);//点歌与切
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Shown numbers start at 1: position 0 displays "1".
        String number = (position + 1) + "";//序号要设置正确
        holder.tv_song_top_number.setText(number);
        String mName = musicItem.getSONG();
        // Only titles with both brackets get a tag; others show the whole title and hide the tag
        // view.
        if (mName.contains("(") && mName.contains(")")) {
            holder.tv_song_biaoqian.setVisibility(View.VISIBLE);

            //如果有Score，则把前面的歌词去除掉，只要歌名
            if (mName.contains("Score)")) {
                // Drops everything through "Score)" (6 characters); e.g. "x Score)Song(Live)"
                // becomes "Song(Live)".
                mName = mName.substring(mName.indexOf("Score)") + 6);
            }
            //不管有没有标签，都截至到(,然后取出前面的为歌名，后面的为标签

            String[] split = mName.split("\\("); //挖空()
            // Continuing the example, "Song(Live)" splits on "(" into "Song" and "Live)", then
            // "Live)" splits on ")" into "Live" and "", giving name "Song" and tag "Live"; if no
            // "(" is left, the tag is empty.
            String[] split2 = (split.length > 1 ? split[1] : "").split("\\)", -1);

            String songName = split[0];
            String songBiaoQian = split2[0];

            // With the pinyin preference on, the first letters of the name are appended in
            // brackets after it.
            if (AboutPreferences.getBooleanPreference("language_is_pinyin")) {
                String converterToFirstSpell = Pinyin4jUtil.converterToFirstSpell(songName);//首字母
                holder.tv_top_music_name.setText(songName + "(" + converterToFirstSpell + ")");

            } else {
                holder.tv_top_music_name.setText(songName);
            }

            holder.tv_song_biaoqian.setText(songBiaoQian);

        } else {
            holder.tv_song_biaoqian.setVisibility(View.GONE);
            holder.tv_top_music_name.setText(mName);
        }

        String sNname = musicItem.getSINGER();
        if (AboutPreferences.getBooleanPreference("language_is_pinyin")) {

            String converterToFirstSpell = Pinyin4jUtil.converterToFirstSpell(sNname);//首字母
            holder.tv_top_singername.setText(sNname + "(" + converterToFirstSpell + ")");

        } else {
            holder.tv_top_singername.setText(sNname);
        }

        // Colours are set on every bind, for both states, so a recycled row never keeps red from
        // another song.
        if (!musicItem.getPressed()) {
            holder.tv_song_top_number.setTextColor(Color.BLACK);
            holder.tv_top_music_name.setTextColor(Color.BLACK);
            holder.tv_top_singername.setTextColor(Color.parseColor("#A9A9A9"));
        } else if (musicItem.getPressed() == true) {
            holder.tv_song_top_number.setTextColor(Color.RED);
            holder.tv_top_music_name.setTextColor(Color.RED);
            holder.tv_top_singername.setTextColor(Color.RED);
        }

        // A new listener is made per bind because a recycled row now shows a different position.
        ElementClickListener listener = new ElementClickListener(position);
        holder.layout_song_top_left_button.setOnClickListener(listener);
        holder.layout_song_top_right_button.setOnClickListener(listener);
        holder.imgbtn_song_cloud.setOnClickListener(listener);

        return convertView;
    }

    /**
     * item按钮监听
     */
    class ElementClickListener implements View.OnClickListener {
        private int position;

        public ElementClickListener(int num) {
            this.position = num;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The song is read at click time using the position stored when the row was bound.
            SongEntity songEntity = mSongEntityList.get(ElementClickListener.this.position);


            // Only the right button's id is handled; clicks on the other two views match no case.
            switch (id) {
                case R.id.layout_song_top_right_button:
                    // A fast repeated click is ignored, so one tap triggers only one action.
                    if (ToolUtil.isFastDoubleClick()) {
                        return;
                    }
                    if (AppConfig.IS_GETUI_4G_MODE) {
                        //4G模式下
                        Message message = new Message();
                        // In 4G mode the owner gets the row position in arg1 and decides what to
                        // do; no holder is built here.
                        message.arg1 = position;
                        message.what = 2006;
                        mHandler.sendMessage(message);
                    } else {
                        //不是4G模式下,WiFI模式下
                        Message message = new Message();
                        message.what = 2005;
                        mHandler.sendMessage(message);
                        // In WiFi mode the owner is told with 2005, then a KtvLuyinHolder is built
                        // from the context and the clicked song.
                        new KtvLuyinHolder(mContext, songEntity);
                    }
                    break;
            }
        }
    }

    static class ViewHolder {
        private TextView tv_song_top_number;//序号
        private TextView tv_top_music_name;//歌名
        private ImageView imgbtn_song_cloud;//云点歌
        private TextView tv_song_biaoqian;//标签
        private TextView tv_top_singername;//歌手
        private RelativeLayout layout_song_top_left_button;//主界面
        private LinearLayout layout_song_top_right_button;//点歌与切
    }
}
