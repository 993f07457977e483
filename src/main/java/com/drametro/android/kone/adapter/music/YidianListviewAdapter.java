/*
 * Adapter for a list of songs where each row can expand a footer menu with prior, like and delete
 * actions, plus a tap area that opens the singer's page. Most actions do not act directly. They
 * wrap the SongEntity in a Message and send it to the Handler passed in by the owner, using codes
 * 1701, 1702 or 1703, and the owner carries out the work. Only one row is expanded at a time,
 * tracked through lastSelectedEntity and each entity's select flag. The isYichang flag hides the
 * delete action and turns taps on the left area into 1703 messages. A private dialog path can
 * request the next song by push or socket, with socket replies handled by
 * operateMusicControlHandler.
 */
package com.drametro.android.kone.adapter.music;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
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
import com.drametro.android.kone.activity.music.SingerPersonalActivity;
import com.drametro.android.kone.activity.user.LoginActivity;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.holder.KoneAnimationHolder;
import com.drametro.android.kone.holder.SocketOperateHolder;
import com.drametro.android.kone.httputil.PushJsonUtil;
import com.drametro.android.kone.model.music.SongEntity;
import com.drametro.android.kone.service.UpdateService;
import com.drametro.android.kone.socket.UniversalSocketThread;
import com.drametro.android.kone.util.Pinyin4jUtil;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.util.ToolUtil;

import java.util.ArrayList;

/**
 * 已点页面listview适配器
 */
public class YidianListviewAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Fixed by the constructor; it decides delete visibility at inflation and whether the left
     * area reports taps.
     */
    private boolean isYichang;
    /**
     * Owner's handler that receives the 1701, 1702 and 1703 messages and also the 30002 push
     * callback.
     */
    private Handler mHandler;
    private KoneAnimationHolder mKoneAnimationHolder;
    /**
     * The last row opened through the arrow area, kept so opening another row can close it first.
     */
    private SongEntity lastSelectedEntity;
    private SocketOperateHolder socketOperateHolder;
    private UniversalSocketThread mSocketClient;
    /**
     * Private "kone_config" preferences, used here only for the favourite counter.
     */
    private SharedPreferences spf;

    //播放歌曲数据列表
    private ArrayList<SongEntity> mSongEntities = new ArrayList<SongEntity>();

    private int redColor = Color.rgb(255, 0, 0);


    /**
     * The list is kept by reference; later changes to it show only after notifyDataSetChanged.
     */
    public YidianListviewAdapter(Context context,
                                 ArrayList<SongEntity> songEntities, Handler handler, boolean Yichang) {
        mContext = context;
        mSongEntities = songEntities;
        isYichang = Yichang;
        mHandler = handler;
        mKoneAnimationHolder = new KoneAnimationHolder(mContext);
        socketOperateHolder = new SocketOperateHolder();
        spf = context.getSharedPreferences("kone_config", Context.MODE_PRIVATE);
    }

    /**
     * Replaces the list and rebinds visible rows; lastSelectedEntity may still point at an entity
     * from the old list.
     */
    public void updateListView(ArrayList<SongEntity> songEntities) {
        this.mSongEntities = songEntities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSongEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return mSongEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change whenever the list is reordered or replaced.
        return position;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        SongEntity entity = mSongEntities.get(i);
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.point_list_item_layout, null);

            holder.rankTV = (TextView) view
                    .findViewById(R.id.already_listitem_ranking_tv);
            holder.NameTV = (TextView) view
                    .findViewById(R.id.already_music_name_tv);
            holder.footLL = (LinearLayout) view.findViewById(R.id.already_item_foot_operate_ll);
            holder.leftRL = (RelativeLayout) view.findViewById(R.id.already_left_rl);
            holder.priorLL = (LinearLayout) view.findViewById(R.id.already_listitem_prior_ll);
            holder.liveLL = (LinearLayout) view.findViewById(R.id.already_listitem_like_ll);
            holder.arrowIV = (ImageView) view.findViewById(R.id.already_listitem_arrow_iv);
            holder.arrowLL = (LinearLayout) view.findViewById(R.id.already_right_ll);
            holder.deleteLL = (LinearLayout) view.findViewById(R.id.already_listitem_delete_ll);
            holder.bottomGapV = view.findViewById(R.id.already_listitem_bottom_gap_v);
            holder.singerNameTV = (TextView) view.findViewById(R.id.already_music_property_tv);
            holder.layout_find_singer = (LinearLayout) view.findViewById(R.id.layout_find_singer);

            // Set only when a row is inflated; because isYichang never changes after construction,
            // recycled rows already carry the right visibility.
            if (isYichang) {
                holder.deleteLL.setVisibility(View.GONE);
            } else if (!isYichang) {
                holder.deleteLL.setVisibility(View.VISIBLE);
            }
            holder.tv_song_biaoqian = (TextView) view.findViewById(R.id.tv_song_biaoqian);
            holder.imgbtn_song_cloud = (ImageView) view.findViewById(R.id.imgbtn_song_cloud);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // A fresh listener per bind keeps the stored position matched to the row the recycled view
        // now shows.
        ElementClickListener listener = new ElementClickListener(i);

        holder.arrowLL.setOnClickListener(listener);
        holder.deleteLL.setOnClickListener(listener);
        holder.priorLL.setOnClickListener(listener);
        holder.liveLL.setOnClickListener(listener);
        holder.leftRL.setOnClickListener(listener);
        holder.layout_find_singer.setOnClickListener(listener);

        // Rank is one-based: position 0 shows "1".
        holder.rankTV.setText((i + 1) + "");

        // The menu animation is started on every bind, and each notifyDataSetChanged rebinds all
        // visible rows.
        if (entity.isSelect()) {
            holder.arrowIV.setImageResource(R.drawable.circle_arrow_up);
            mKoneAnimationHolder.startItemMenuShowAnim(holder.footLL,
                    holder.bottomGapV);
        } else {
            holder.arrowIV.setImageResource(R.drawable.circle_arrow_down);
            mKoneAnimationHolder.startItemMenuHideAnim(holder.footLL,
                    holder.bottomGapV);
        }

        String STR_NAME = entity.getSONG();
        // 设置歌曲名字
        if (STR_NAME.contains("(") && STR_NAME.contains(")")) {
            holder.tv_song_biaoqian.setVisibility(View.VISIBLE);
            String[] str = STR_NAME.split("\\(", -1);
            String[] strings = str[1].split("\\)", -1);

            //如果显示拼音
            if (!AboutPreferences.getBooleanPreference("language_is_pinyin")) {
                holder.NameTV.setText(str[0]);
            } else {
                String pinyin = Pinyin4jUtil.converterToFirstSpell(str[0]);
                holder.NameTV.setText(str[0] + "(" + pinyin + ")");
            }

            holder.tv_song_biaoqian.setText(strings[0]);
        } else {
            holder.tv_song_biaoqian.setVisibility(View.GONE);
            holder.NameTV.setText(STR_NAME);
        }

        // 设置歌手
        String STR_SNGER = entity.getSINGER();

        //如果显示拼音
        if (!AboutPreferences.getBooleanPreference("language_is_pinyin")) {
            holder.singerNameTV.setText(STR_SNGER);
        } else {
            String pinyin1 = Pinyin4jUtil.converterToFirstSpell(STR_SNGER);
            holder.singerNameTV.setText(STR_SNGER + "(" + pinyin1 + ")");
        }

        //设置本地歌曲是否显示云备份
        if (("0").equals(entity.getLOCALPATH())) {
            holder.imgbtn_song_cloud.setVisibility(View.VISIBLE);
        } else {
            holder.imgbtn_song_cloud.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * 列表项上各控件的点击事件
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
            final SongEntity entity = mSongEntities.get(position);
            switch (vId) {
                case R.id.already_left_rl:
                    // 已唱列表：把点击的歌曲交给外部处理
                    if (isYichang) {
                        Message message3 = new Message();
                        message3.obj = entity;
                        message3.what = 1703;
                        mHandler.sendMessage(message3);
                    }
                    break;
                case R.id.already_right_ll:
                    // Example: tapping row 2 opens it; tapping row 5 then closes row 2 through
                    // lastSelectedEntity and opens row 5; tapping row 5 again closes it and leaves
                    // no row open.
                    if (entity.isSelect()) {
                        entity.setSelect(false);
                        YidianListviewAdapter.this.notifyDataSetChanged();
                    } else {
                        if (lastSelectedEntity != null)
                            lastSelectedEntity.setSelect(false);
                        entity.setSelect(true);
                        lastSelectedEntity = entity;
                        YidianListviewAdapter.this.notifyDataSetChanged();
                    }
                    break;
                case R.id.already_listitem_prior_ll:

                    // Fast repeat taps are ignored before any message is sent.
                    if (ToolUtil.isFastDoubleClick())
                        return;

                    if (AppConfig.IS_GETUI_4G_MODE) {
                        // Sends code 1701 with the entity to the owner's handler, then collapses
                        // this row's menu.
                        Message message = new Message();
                        message.obj = entity;
                        message.what = 1701;
                        mHandler.sendMessage(message);
                        // 隐藏菜单
                        entity.setSelect(false);
                        YidianListviewAdapter.this.notifyDataSetChanged();
                    } else {
                        Message message = new Message();
                        message.obj = entity;
                        message.what = 1701;
                        mHandler.sendMessage(message);
                        // 隐藏菜单
                        entity.setSelect(false);
                        YidianListviewAdapter.this.notifyDataSetChanged();
                    }
                    break;
                case R.id.already_listitem_like_ll:
                    if (ToolUtil.isFastDoubleClick())
                        return;
                    // Without a login, the login screen opens with loginType 8215 and nothing is
                    // favourited.
                    if (!AppConfig.IS_LOGIN) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        intent.putExtra("loginType", 8215);
                        mContext.startActivity(intent);
                    } else {
                        // 收藏
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.app_favorite_suc));
                        // UpdateService receives the song id under "songNumber" and the action
                        // value 0x1004 under "update".
                        Intent intent5 = new Intent(mContext, UpdateService.class);
                        intent5.putExtra("songNumber", entity.getSONGID());
                        intent5.putExtra("update", 0x1004);
                        mContext.startService(intent5);

                        // Reads the stored count with a default of 0 and adds one, so the first
                        // favourite stores 1 and a stored 3 becomes 4. The count goes up on every
                        // tap, even for a song already favourited.
                        int count = spf.getInt("pre_main_favorite_count", 0);
                        // 获取收藏数成功,更新菜单数
                        count++;

                        SharedPreferences.Editor editor = spf.edit();
                        editor.putInt("pre_main_favorite_count", count);
                        // commit writes synchronously on this thread, so the new count is saved
                        // before the menu is collapsed.
                        editor.commit();
                        // 隐藏菜单
                        entity.setSelect(false);
                        YidianListviewAdapter.this.notifyDataSetChanged();
                    }
                    break;
                case R.id.already_listitem_delete_ll:
                    if (ToolUtil.isFastDoubleClick())
                        return;
                    if (AppConfig.IS_GETUI_4G_MODE) {
                        // Sends code 1702 with the entity; any removal from the list is left to
                        // the owner, and this adapter only collapses the menu.
                        Message message = new Message();
                        message.obj = entity;
                        message.what = 1702;
                        mHandler.sendMessage(message);
                        // 隐藏菜单
                        entity.setSelect(false);
                        YidianListviewAdapter.this.notifyDataSetChanged();
                    } else {
                        Message message = new Message();
                        message.obj = entity;
                        message.what = 1702;
                        mHandler.sendMessage(message);
                        // 隐藏菜单
                        entity.setSelect(false);
                        YidianListviewAdapter.this.notifyDataSetChanged();
                    }
                    break;

                case R.id.layout_find_singer:
                    // When the singer field equals "电影", a toast from movie_not_turned_pop_star is
                    // shown instead of opening the singer page.
                    if ("电影".equals(entity.getSINGER())) {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.movie_not_turned_pop_star));
                    } else {
                        Intent intent = new Intent(mContext, SingerPersonalActivity.class);
                        // The whole SongEntity is passed as an extra, which the putExtra overloads
                        // allow only for Serializable or Parcelable types.
                        intent.putExtra("songEntity", entity);
                        intent.putExtra("key_Intent_is_find_singer", true);
                        mContext.startActivity(intent);

                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 当歌曲正在播放时，提醒用户是否需要切歌
     */
    private void isPlayDialog() {
        // 正在播放歌曲则弹出，切歌dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The positive button only dismisses. The negative button requests the next song with
        // "NEXT_SONG" by push in 4G mode, or with request code 10102 over a socket otherwise. The
        // dialog closes right away without waiting for either reply.
        builder.setTitle(mContext.getString(R.string.text_isplay_title));
        builder.setMessage(mContext.getString(R.string.text_isplay_info));
        builder.setPositiveButton(mContext.getString(R.string.text_cloud_ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(R.string.contorl_cutsong_tv,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (AppConfig.IS_GETUI_4G_MODE) {
                            //调用接口
                            PushJsonUtil.postOrderJson("https://push.example/TP/Frontend//Weixin/Push", "NEXT_SONG", "", new OnPushListener() {
                                @Override
                                public void SendOk() {
                                    // The push success is forwarded to the owner's handler as code
                                    // 30002.
                                    Message message = new Message();
                                    message.what = 30002;
                                    mHandler.sendMessage(message);
                                }
                            });
                        } else {
                            // 网络请求切歌
                            sendMessages(10102,
                                    socketOperateHolder.next());
                        }
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    // 网络请求切歌
    private void sendMessages(int which, String MESSAGE) {
        // Starts a new UniversalSocketThread for each call, with operateMusicControlHandler
        // receiving the reply; mSocketClient holds only the most recent one.
        mSocketClient = new UniversalSocketThread(operateMusicControlHandler,
                which, MESSAGE, "", true, false);
        mSocketClient.start();
    }

    /**
     * Caches row child views in the view tag so recycled rows skip lookups.
     */
    static final class ViewHolder {
        TextView rankTV;
        TextView NameTV;
        ImageView arrowIV;
        LinearLayout arrowLL;
        LinearLayout footLL;
        // 置顶
        LinearLayout priorLL;
        // 喜欢
        LinearLayout liveLL;
        LinearLayout deleteLL;
        RelativeLayout leftRL;
        ImageView imgbtn_song_cloud;
        TextView singerNameTV;
        private TextView tv_song_biaoqian;
        View bottomGapV;
        LinearLayout layout_find_singer;
    }

    /**
     * 操作音乐控制回调
     */
    private Handler operateMusicControlHandler = new Handler() {
        // Its only case, -10102, is the negative of the 10102 code given to sendMessages. The
        // reply text is checked for "OK"; a null obj becomes the string "null" and so shows the
        // failure toast.
        public void handleMessage(Message msg) {
            int arg1 = msg.what;
            String result = String.valueOf(msg.obj);
            switch (arg1) {
                // 切歌
                case -10102:
                    if (result.contains("OK")) {
                        ToastUtil.showToastAndCancel(mContext,
                                mContext.getString(R.string.control_next_success));
                    } else {
                        ToastUtil.showToastAndCancel(mContext,
                                mContext.getString(R.string.control_next_failed));
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
