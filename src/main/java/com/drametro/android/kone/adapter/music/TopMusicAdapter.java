/*
 * Adapter for a ranked song list: each row shows a one-based rank, a song name with an optional
 * tag taken from parentheses, the singer, and an optional cloud icon. Names and singers can get
 * the output of Pinyin4jUtil.converterToFirstSpell appended, depending on the "language_is_pinyin"
 * preference. Taps on the add areas or the cloud icon go to ElementClickListener. It checks the
 * binding, marks the song as pressed, and then either posts the song id or queues it through
 * KTVControlHolder. The pressed flag lives on each SongEntity, so notifyDataSetChanged repaints
 * that row in red.
 */
package com.drametro.android.kone.adapter.music;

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

import com.drametro.android.kone.Listener.OnPushListener;
import com.drametro.android.kone.R;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.holder.BindHodler;
import com.drametro.android.kone.holder.KTVControlHolder;
import com.drametro.android.kone.holder.OftenaddHolder;
import com.drametro.android.kone.httputil.PushJsonUtil;
import com.drametro.android.kone.model.music.SongEntity;
import com.drametro.android.kone.util.Pinyin4jUtil;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜歌曲列表适配器
 *
 */
public class TopMusicAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference and swapped by updateListView; the click listener reads it at click time,
     * so a stored position resolves against whichever list is current then.
     */
    private List<SongEntity> mSongEntityList;
    private LayoutInflater _inflater;
    /**
     * Built once per adapter and shared by every row; it is used only to queue songs when 4G push
     * mode is off.
     */
    private KTVControlHolder mKtvControlHolder;

    /**
     * Keeps the caller's list rather than copying it, so later edits to it appear after
     * notifyDataSetChanged; a null list would fail in getCount.
     */
    public TopMusicAdapter(Context context, List<SongEntity> songEntities) {
        mSongEntityList = new ArrayList<SongEntity>();
        this.mContext = context;
        mKtvControlHolder = new KTVControlHolder(context);
        this.mSongEntityList = songEntities;
    }

    /**
     * Replaces the backing list and makes the ListView rebind its visible rows.
     */
    public void updateListView(List<SongEntity> songEntities) {
        this.mSongEntityList = songEntities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSongEntityList.size();
    }

    @Override
    public Object getItem(int i) {
        return mSongEntityList.get(i);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so the same song gets a different id after updateListView
        // reorders the list.
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SongEntity entity = mSongEntityList.get(i);
        ViewHolder holder = null;
        if (view == null) {
            _inflater = LayoutInflater.from(viewGroup.getContext());
            // Inflating with a null parent means the layout params on the layout's root are
            // ignored.
            view = _inflater.inflate(R.layout.adapter_top_music, null);

            holder = new ViewHolder();
            holder.tv_song_top_number = (TextView) view.findViewById(R.id.tv_song_top_number);
            holder.tv_top_music_name = (TextView) view.findViewById(R.id.tv_top_music_name);
            holder.imgbtn_song_cloud = (ImageView) view.findViewById(R.id.imgbtn_song_cloud);
            holder.tv_song_biaoqian = (TextView) view.findViewById(R.id.tv_song_biaoqian);
            holder.tv_top_singername = (TextView) view.findViewById(R.id.tv_top_singername);
            //加号按钮左边的布局
            holder.layout_song_top_left_button = (RelativeLayout) view.findViewById(R.id.layout_song_top_left_button);
            holder.layout_song_top_right_button = (LinearLayout) view.findViewById(R.id.layout_song_top_right_button);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Rank is one-based, so position 0 shows "1".
        String positon = i + 1 + "";
        holder.tv_song_top_number.setText(positon);

        String STR_NAME = entity.getSONG();


        //设置歌曲名字
        if (STR_NAME.contains("(") && STR_NAME.contains(")")) {
            holder.tv_song_biaoqian.setVisibility(View.VISIBLE);
            // The -1 limit keeps trailing empty pieces, so str[1] exists whenever a "(" is
            // present, even as the last character.
            String[] str = STR_NAME.split("\\(", -1);
            String[] strings = str[1].split("\\)", -1);
            //如果显示拼音
            if (!AboutPreferences.getBooleanPreference("language_is_pinyin")) {
                holder.tv_top_music_name.setText(str[0]);
            } else {
                String pinyin = Pinyin4jUtil.converterToFirstSpell(str[0]);
                holder.tv_top_music_name.setText(str[0] + "(" + pinyin + ")");
            }
            holder.tv_song_biaoqian.setText(strings[0]);
        } else {
            holder.tv_song_biaoqian.setVisibility(View.GONE);
            holder.tv_top_music_name.setText(STR_NAME);
        }

        //设置歌手
        String STR_SNGER = entity.getSINGER();

        //如果显示拼音
        if (!AboutPreferences.getBooleanPreference("language_is_pinyin")) {
            holder.tv_top_singername.setText(STR_SNGER);
        } else {
            String pinyin1 = Pinyin4jUtil.converterToFirstSpell(STR_SNGER);
            holder.tv_top_singername.setText(STR_SNGER + "(" + pinyin1 + ")");
        }

        //判断是否点击加号
        if (!entity.getPressed()) {
            holder.tv_song_top_number.setTextColor(Color.BLACK);
            holder.tv_top_music_name.setTextColor(Color.BLACK);
            holder.tv_top_singername.setTextColor(Color.parseColor("#A9A9A9"));
        } else if (entity.getPressed()) {
            holder.tv_song_top_number.setTextColor(Color.RED);
            holder.tv_top_music_name.setTextColor(Color.RED);
            holder.tv_top_singername.setTextColor(Color.RED);
        }

        // The cloud icon shows only when LOCALPATH is exactly "0"; null or any other value hides
        // it.
        if (("0").equals(entity.getLOCALPATH())) {
            holder.imgbtn_song_cloud.setVisibility(View.VISIBLE);
        } else {
            holder.imgbtn_song_cloud.setVisibility(View.GONE);
        }

        // A new listener is made on each bind because a recycled view may now stand for another
        // position; all three controls share it, and onClick tells them apart by view id.
        ElementClickListener listener = new ElementClickListener(i);
        holder.layout_song_top_left_button.setOnClickListener(listener);
        holder.layout_song_top_right_button.setOnClickListener(listener);
        holder.imgbtn_song_cloud.setOnClickListener(listener);

        return view;
    }

    /**
     * ktv内部类
     */
    class ElementClickListener implements View.OnClickListener {
        private int position;

        public ElementClickListener(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            int vId = v.getId();
            // The entity is fetched at click time, so it reflects the list current when the tap
            // happens.
            final SongEntity entity = mSongEntityList.get(position);
            switch (vId) {
                case R.id.layout_song_top_left_button:
                case R.id.layout_song_top_right_button:
                    if (ToolUtil.isFastDoubleClick())
                        return;
                    // When not bound, only the dialog appears; the song is neither marked nor
                    // sent.
                    if (!AppConfig.IS_BIND) {
                        BindHodler hodler = new BindHodler(mContext);
                        hodler.showDialog();
                    } else {
                        if (!entity.getPressed()) {
                            entity.setPressed(true);
                        }
                        // Called even if the row was already pressed, so every visible row is
                        // rebound on each accepted tap.
                        TopMusicAdapter.this.notifyDataSetChanged();
                        // In 4G push mode the song id is posted with the "ADD" action; otherwise
                        // the entity goes straight to the shared KTVControlHolder.
                        if (AppConfig.IS_GETUI_4G_MODE) {
                            //调用接口
                            PushJsonUtil.postOrderJson("https://push.example/TP/Frontend//Weixin/Push", "ADD", entity.getSONGID(), new OnPushListener() {
                                @Override
                                public void SendOk() {
                                    // The push callback passes through mHandler, so the toast runs
                                    // on the looper thread that handler was built on rather than
                                    // wherever SendOk is invoked.
                                    Message message = new Message();
                                    message.what = 30006;
                                    mHandler.sendMessage(message);
                                }
                            });
                        } else {
                            //加入点歌列表
                            mKtvControlHolder.AddSongToOrderList(entity);
                        }
                        //加入常用歌曲
                        new OftenaddHolder(mContext, entity.getSONGID());
                    }
                    break;
                // The cloud icon runs the same checks and sending steps as the two add areas.
                case R.id.imgbtn_song_cloud:
                    if (ToolUtil.isFastDoubleClick())
                        return;
                    if (!AppConfig.IS_BIND) {
                        BindHodler hodler = new BindHodler(mContext);
                        hodler.showDialog();
                    } else {
                        if (!entity.getPressed()) {
                            entity.setPressed(true);
                        }
                        TopMusicAdapter.this.notifyDataSetChanged();
                        if (AppConfig.IS_GETUI_4G_MODE) {
                            //调用接口
                            PushJsonUtil.postOrderJson("https://push.example/TP/Frontend//Weixin/Push", "ADD", entity.getSONGID(), new OnPushListener() {
                                @Override
                                public void SendOk() {
                                    Message message = new Message();
                                    message.what = 30006;
                                    mHandler.sendMessage(message);
                                }
                            });
                        } else {
                            //加入点歌列表
                            mKtvControlHolder.AddSongToOrderList(entity);
                        }
                        //加入常用歌曲
                        new OftenaddHolder(mContext, entity.getSONGID());
                    }
                    break;
            }
        }
    }

    /**
     * The no-argument Handler constructor binds it to the Looper of the thread constructing the
     * adapter; it reacts only to code 30006, showing the success toast.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 30006) {
                ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_success));
            }
        }
    };

    /**
     * Caches the row's child views in the view tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        private TextView tv_song_top_number;
        private TextView tv_top_music_name;
        private ImageView imgbtn_song_cloud;
        private TextView tv_song_biaoqian;
        private TextView tv_top_singername;
        private RelativeLayout layout_song_top_left_button;
        private LinearLayout layout_song_top_right_button;

    }
}
