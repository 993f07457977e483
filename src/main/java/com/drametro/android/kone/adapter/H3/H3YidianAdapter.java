/*
 * Binds SongEntity items to list rows, each showing a 1-based number, the title split into a name
 * and a bracketed tag, and the singer. When the "language_is_pinyin" preference is on, the result
 * of Pinyin4jUtil.converterToFirstSpell is appended in brackets. Every getView attaches a
 * position-bound ElementClickListener to two row controls. Taps on rows after the first reach the
 * supplied Handler as Messages carrying the entity, while taps on the first row go to
 * ApplicationHolder or to a confirmation dialog. updateListView replaces the whole list, and each
 * entity's pressed flag decides its row colour.
 */
package com.drametro.android.kone.adapter.H3;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.holder.ApplicationHolder;
import com.drametro.android.kone.holder.H3.H3ControlHolder;
import com.drametro.android.kone.model.Song.SongEntity;
import com.drametro.android.kone.util.Pinyin4jUtil;
import com.drametro.android.kone.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;

public class H3YidianAdapter extends BaseAdapter {
    private LayoutInflater _inflater;
    /**
     * Holds the caller's list by reference, because the constructor and updateListView assign it
     * directly, so getCount, getView and the click listener all index into whichever list was
     * passed in last.
     */
    private List<SongEntity> mH3MusicEntityList=new ArrayList<>();
    private Context mContext;
    private Handler mH3Handler;
    private H3ControlHolder mH3ControlHolder;

    public H3YidianAdapter(Context context, Handler hander, List<SongEntity> mH3MusicEntityList) {
        this.mContext = context;
        this.mH3Handler=hander;
        this.mH3MusicEntityList = mH3MusicEntityList;
        // Built once here and used only by the negative button of isPlayDialog.
        mH3ControlHolder=new H3ControlHolder(context);
    }
    /**
     * Swaps the list reference and redraws; listeners already attached keep their old positions
     * and read them against the new list on their next tap.
     */
    public void updateListView(List<SongEntity> mH3MusicEntityList){
        this.mH3MusicEntityList=mH3MusicEntityList;
        this.notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return mH3MusicEntityList.size();
    }

    @Override
    public Object getItem(int i) {
        return mH3MusicEntityList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final SongEntity mH3MusicEntity = mH3MusicEntityList.get(position);
        ViewHolder vl;
        // Child views are looked up only when a fresh row is inflated; recycled rows reuse the
        // tagged ViewHolder, so every field below is set again on each call to overwrite values
        // from the previous item.
        if (view == null) {
            _inflater = LayoutInflater.from(viewGroup.getContext());
            view = _inflater.inflate(R.layout.adapter_h3_yidian, null);
            vl = new ViewHolder();
            vl.tv_song_top_number = (TextView) view.findViewById(R.id.tv_song_top_number);
            vl.tv_top_music_name = (TextView) view.findViewById(R.id.tv_top_music_name);
            vl.tv_song_biaoqian = (TextView) view.findViewById(R.id.tv_song_biaoqian);
            vl.tv_top_singername = (TextView) view.findViewById(R.id.tv_top_singername);
            vl.layout_yidian_delete = (RelativeLayout) view.findViewById(R.id.layout_yidian_delete);
            vl.layout_song_top_right_button = (LinearLayout) view.findViewById(R.id.layout_song_top_right_button);
            view.setTag(vl);
        } else {
            vl = (ViewHolder) view.getTag();
        }
        // The number is 1-based, so position 0 shows "1".
        final String songNumber = (position + 1) + "";
        vl.tv_song_top_number.setText(songNumber);
        String songName = mH3MusicEntity.getTitle();
        // Example: "Song(Live)" splits on "(" into ["Song", "Live)"], then "Live)" splits on ")"
        // into ["Live", ""], so the name shows "Song" and the tag shows "Live"; the -1 limit keeps
        // trailing empty strings.
        if (songName.contains("(") && songName.contains(")")) {
            vl.tv_song_biaoqian.setVisibility(View.VISIBLE);
            String[] songStr = songName.split("\\(", -1);
            String[] songStr2 = songStr[1].split("\\)", -1);
            // With the preference on, the name becomes "name(initials)" built from the text before
            // the bracket, while the tag is shown unchanged.
            if(!AboutPreferences.getBooleanPreference("language_is_pinyin")){
                vl.tv_top_music_name.setText(songStr[0]);
            }else{
                String pinyinName=Pinyin4jUtil.converterToFirstSpell(songStr[0]);
                vl.tv_top_music_name.setText(songStr[0]+"("+pinyinName+")");
            }
            vl.tv_song_biaoqian.setText(songStr2[0]);
        } else {
            // The tag view is hidden explicitly here because a recycled row may have left it
            // visible.
            vl.tv_song_biaoqian.setVisibility(View.GONE);
            vl.tv_top_music_name.setText(songName);
        }
        String singerName = mH3MusicEntity.getSinger();
        // Same preference check as for the title; when it is on, the singer is shown as
        // "singer(initials)".
        if(!AboutPreferences.getBooleanPreference("language_is_pinyin")){
            vl.tv_top_singername.setText(singerName);
        }else{
            String  pinyinSinger= Pinyin4jUtil.converterToFirstSpell(singerName);
            vl.tv_top_singername.setText(singerName+"("+pinyinSinger+")");
        }

        // Pressed entities draw all three texts red, and unpressed ones restore black and grey,
        // which also clears red left over from a recycled row; the else-if test is the exact
        // complement, so one branch always runs.
        if (!mH3MusicEntity.getPressed()) {
            vl.tv_song_top_number.setTextColor(Color.BLACK);
            vl.tv_top_music_name.setTextColor(Color.BLACK);
            vl.tv_top_singername.setTextColor(Color.parseColor("#A9A9A9"));
        } else if (mH3MusicEntity.getPressed()) {
            vl.tv_song_top_number.setTextColor(Color.RED);
            vl.tv_top_music_name.setTextColor(Color.RED);
            vl.tv_top_singername.setTextColor(Color.RED);
        }
        // A new listener per bind fixes this row's position; both controls share it, and onClick
        // tells them apart by view id.
        ElementClickListener listener=new ElementClickListener(position);
        vl.layout_song_top_right_button.setOnClickListener(listener);
        vl.layout_yidian_delete.setOnClickListener(listener);
        return view;
    }
    /**
     * Keeps the position from bind time and looks the entity up again on every tap.
     */
    class ElementClickListener implements View.OnClickListener{
        private int position;
        public ElementClickListener(int position){
            this.position=position;
        }
        @Override
        public void onClick(View v) {
            int id = v.getId();
            final SongEntity songEntity = mH3MusicEntityList.get(position);
            switch (id) {
                // 点击列表项 返回具体的消息给 H3
                case R.id.layout_song_top_right_button://歌曲排序
                    // When ToolUtil.isFastDoubleClick() reports true, the tap returns before any
                    // state changes.
                    if (ToolUtil.isFastDoubleClick()) {
                        return;
                    }
                    // The first row goes to ApplicationHolder.isPlayNoPro instead. Any other row
                    // is marked pressed, sent to mH3Handler as a Message with what 20003 and the
                    // entity, and redrawn so it turns red.
                    if(position==0){
                        ApplicationHolder.isPlayNoPro(mContext);
                    }else{
                        if(!songEntity.getPressed()){
                            songEntity.setPressed(true);
                        }
                        Message message=new Message();
                        message.what=20003;
                        message.obj=songEntity;
                        mH3Handler.sendMessage(message);
                        notifyDataSetChanged();
                    }
                    break;
                case R.id.layout_yidian_delete://删除点歌列表指定歌曲
                    if (ToolUtil.isFastDoubleClick()) {
                        return;
                    }
                    // Deleting the first row opens isPlayDialog instead. Other rows send what
                    // 20002 with the entity, and this adapter does not remove the item itself.
                    if(position==0){
                        isPlayDialog();
                    }else{
                        Message messages = new Message();
                        messages.obj = songEntity;
                        messages.what = 20002;
                        mH3Handler.sendMessage(messages);
                    }
                    break;
            }
        }
    }

    /**
     * Caches the row's view lookups; its fields are filled only in getView's inflate branch.
     */
    static class ViewHolder {
        private TextView tv_song_top_number;// 音乐序号
        private TextView tv_top_music_name;//音乐标题；
        private TextView tv_song_biaoqian;//音乐标签
        private TextView tv_top_singername;// 演唱者；
        private RelativeLayout layout_yidian_delete;
        private LinearLayout layout_song_top_right_button;
    }

    /**
     * Builds a two-button dialog: the positive button only closes it, and the negative button,
     * labelled by contorl_cutsong_tv, calls mH3ControlHolder.setH3Qiege and then closes it.
     */
    private void isPlayDialog(){
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.text_isplay_title));
        builder.setMessage(mContext.getString(R.string.text_isplay_info));

        builder.setPositiveButton(mContext.getString(R.string.text_cloud_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.contorl_cutsong_tv, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When AppConfig.IS_GETUI_4G_MODE is set, the control call is skipped and the
                // dialog simply closes.
                if(!AppConfig.IS_GETUI_4G_MODE){
                    mH3ControlHolder.setH3Qiege();
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
