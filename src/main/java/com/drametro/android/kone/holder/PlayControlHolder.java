/*
 * Wires the playback control screen of a remote player: it looks up buttons, a progress SeekBar
 * and labels in the activity passed to initview, and turns clicks into dialogs or control
 * commands. Each command takes one of two paths chosen by AppConfig.IS_GETUI_4G_MODE. One is an
 * HTTP push to PUSH_URL whose success callback posts a code to mGeTuiHandler; the other is a
 * socket thread whose reply reaches operateMusicControlHandler; both end in a toast. While bound,
 * two self-rescheduling runnables poll movie length and progress over a socket, and a broadcast
 * receiver feeds bind changes and pushed length and progress into the same views. The constructor
 * registers the receiver, initview assigns the views it uses, and onDestroy unregisters it and
 * stops the polling loops.
 */
package com.drametro.android.kone.holder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drametro.android.kone.Listener.OnPushListener;
import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.chat.ChatAllPhotoActivity;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.dialog.DiaglogBiaoqingHolder;
import com.drametro.android.kone.dialog.DiaglogSoundHolder;
import com.drametro.android.kone.dialog.DiaglogSourceHolder;
import com.drametro.android.kone.dialog.DiaglogTuyaHolder;
import com.drametro.android.kone.dialog.DialogBarrageHolder;
import com.drametro.android.kone.dialog.DialogGuanyingHolder;
import com.drametro.android.kone.dialog.DialogLightHolder;
import com.drametro.android.kone.dialog.DialogPowerOffHolder;
import com.drametro.android.kone.dialog.DialogServiceHolder;
import com.drametro.android.kone.httputil.PushJsonUtil;
import com.drametro.android.kone.socket.UniversalSocketThread;
import com.drametro.android.kone.socket.YidianSocketThread;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.util.ToolUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信控制界面各类功能界面实例
 *
 */
public class PlayControlHolder {
    private static final int requestCodeBindRoom = 1;

    // 4G 模式下推送控制命令的地址
    private static final String PUSH_URL = "https://push.example/TP/Frontend//Weixin/Push";

    /**
     * Used for receiver registration, dialog construction, starting the photo activity, string
     * lookup and toasts.
     */
    private Context mContext;
    private SharedPreferences mPrefs;
    /**
     * Assigned only in initview; setPoweroffOrServer reads strings through it, so that method
     * cannot run earlier.
     */
    private Activity mVActivity;
    private ImageView iv_music_control;
    private RelativeLayout layout_music_control_lighting;
    private RelativeLayout layout_music_control_sound;
    private RelativeLayout layout_music_control_service;
    /**
     * Builds the socket command texts for playback, volume, seek and the length and progress
     * queries.
     */
    private SocketOperateHolder socketOperateHolder;

    /**
     * Holds only the most recently started command thread; each sendMessages call replaces it with
     * a new one.
     */
    private UniversalSocketThread mSocketClient = null;
    /**
     * Likewise holds only the latest query thread started by getplayprorgess.
     */
    private YidianSocketThread mYidianSocketThread = null;
    private TextView tv_poweroff_or_server;
    private ImageView img_contorl_play;

    private LinearLayout layout_music_guanying;

    private RelativeLayout layout_music_fadanmu;
    private RelativeLayout layout_music_fatupian;
    private RelativeLayout layout_music_fabiaoqing;
    private RelativeLayout layout_music_fatuya;
    private RelativeLayout layout_yin_yuan;
    private RelativeLayout layout_hdmi;
    private RelativeLayout layout_pingfen_btn;


    private ImageView img_contorl_yc;
    private ImageView img_contorl_mute;
    private ImageView img_contorl_repeat;
    private ImageView img_contorl_cutsong;
    private RelativeLayout rl_voice_up;
    private RelativeLayout rl_voice_down;
    // 移动终端虚拟麦克风音量控制
    private RelativeLayout rl_micro_voice_up;
    private RelativeLayout rl_micro_voice_down;
    private RelativeLayout layout_seekbar_show;
    private SeekBar sbr_movie_playprogress;
    private RelativeLayout layout_playprogress_text;
    private TextView tv_movie_lift_progress;
    private TextView tv_movie_length;

    /**
     * Last length accepted from a socket reply. It starts at 1, so a progress fraction arriving
     * before any length reply is multiplied by 1, e.g. 0.5 × 1 truncates to 0.
     */
    private int mMovieLength = 1;
    private int mMovieProgress = 1;
    /**
     * Poll periods in milliseconds: length every 8 s and progress every 11 s, each first fired one
     * full period after aboutbind posts it.
     */
    private static final int GET_MOVIE_LENGTH_INYERVAL = 8000;
    private static final int GET_MOVIE_PROGRESS_INYERVAL = 11000;
    /**
     * Last value parsed from a MOVIE_PROGRESS reply; -1 marks an empty slice and is never applied
     * to the bar.
     */
    private double tempProgress = 0;

    /**
     * Cleared by onDestroy; the poll runnables re-post themselves only while it is true.
     */
    private boolean isRunTime = true;
    /**
     * Shown or hidden together by isQ10KtvBox and isNotQ10KtvBox, depending on the stored
     * kone_drametro_model value.
     */
    private LinearLayout rl_lamp, rl_bokong;

    /**
     * The receiver is registered here, but its bind, progress and length handling use views
     * assigned in initview, so initview has to follow before such broadcasts are expected.
     */
    public PlayControlHolder(Context cx) {
        mContext = cx;
        socketOperateHolder = new SocketOperateHolder();
        mPrefs = mContext.getSharedPreferences("kone_config", mContext.MODE_PRIVATE);
        initBroadcastReceiver();
    }

    /**
     * Three actions are handled. A bind-status change re-runs aboutbind and re-applies the Q10
     * visibility switch. Pushed progress and length arrive as a JSON string whose info field is
     * parsed as an integer and written straight into the SeekBar and its labels.
     */
    private BroadcastReceiver BindBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("com.broadcast.about_bind_status")) {
                aboutbind();
                if (AboutPreferences.getPreference("kone_drametro_model").equals("Q10")) {
                    isQ10KtvBox();
                } else {
                    isNotQ10KtvBox();
                }
            } else if (action.equals("broadcast.getui_playing_progress")) {
                String extra = intent.getStringExtra("broadcast_playing_progress_value");
                String info = "";
                // A malformed extra is only logged; info stays empty, so the parsed value falls
                // back to 0.
                try {
                    JSONObject object = new JSONObject(extra);
                    info = object.getString("info");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Unlike the socket path, no scaling by mMovieLength happens here: the pushed info
                // value itself becomes the bar position, e.g. info "95" sets progress 95.
                int progress = getMiaoStrToHaomiaoLong(info);
                sbr_movie_playprogress.setProgress(progress);
                tv_movie_lift_progress.setText(ToolUtil.secToTime(progress));
            } else if (action.equals("broadcast.getui_playing_length")) {
                String extra = intent.getStringExtra("broadcast_playing_length_value");

                String info = "";
                try {
                    JSONObject object = new JSONObject(extra);
                    info = object.getString("info");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The pushed length becomes the bar maximum directly; mMovieLength is left
                // untouched, so a later socket progress reply still scales by the last socket
                // length.
                int length = getMiaoStrToHaomiaoLong(info);
                sbr_movie_playprogress.setMax(length);
                tv_movie_length.setText(ToolUtil.secToTime(length));
            }
        }
    };

    /**
     * The filter covers exactly the three actions tested in onReceive; the registration stays in
     * force until onDestroy unregisters it.
     */
    private void initBroadcastReceiver() {
        IntentFilter Bindintentfilter = new IntentFilter();
        Bindintentfilter.addAction("com.broadcast.about_bind_status");
        Bindintentfilter.addAction("broadcast.getui_playing_progress");
        Bindintentfilter.addAction("broadcast.getui_playing_length");
        mContext.registerReceiver(BindBroadcastReceiver, Bindintentfilter);
    }

    /**
     * Looks up every control, attaches a fresh listener instance per view, then runs aboutbind and
     * the Q10 visibility switch once. These are the same steps the bind-status broadcast repeats
     * later.
     */
    public void initview(Activity vActivity) {


        mVActivity = vActivity;

        layout_music_control_lighting = (RelativeLayout) mVActivity.findViewById(R.id.layout_music_control_lighting);
        // The listener classes hold no state, so one instance per view behaves like a shared one;
        // onClick picks the action by view id.
        layout_music_control_lighting.setOnClickListener(new thefirstonclick());

        layout_music_guanying = (LinearLayout) mVActivity.findViewById(R.id.layout_music_guanying);
        layout_music_guanying.setOnClickListener(new thefirstonclick());

        layout_music_control_sound = (RelativeLayout) mVActivity.findViewById(R.id.layout_music_control_sound);
        layout_music_control_sound.setOnClickListener(new thefirstonclick());

        layout_music_control_service = (RelativeLayout) mVActivity.findViewById(R.id.layout_music_control_service);
        layout_music_control_service.setOnClickListener(new thefirstonclick());
        iv_music_control = (ImageView) mVActivity.findViewById(R.id.iv_music_control);


        tv_poweroff_or_server = (TextView) mVActivity.findViewById(R.id.tv_poweroff_or_server);
        // Set as soon as the label exists, so its text follows IS_SINGLE even when nothing is
        // bound.
        setPoweroffOrServer();

        img_contorl_yc = (ImageView) mVActivity.findViewById(R.id.img_contorl_yc);
        img_contorl_yc.setOnClickListener(new controlonclick());

        img_contorl_mute = (ImageView) mVActivity.findViewById(R.id.img_contorl_mute);
        img_contorl_mute.setOnClickListener(new controlonclick());

        img_contorl_repeat = (ImageView) mVActivity.findViewById(R.id.img_contorl_repeat);
        img_contorl_repeat.setOnClickListener(new controlonclick());

        img_contorl_cutsong = (ImageView) mVActivity.findViewById(R.id.img_contorl_cutsong);
        img_contorl_cutsong.setOnClickListener(new controlonclick());

        rl_voice_up = (RelativeLayout) mVActivity.findViewById(R.id.rl_voice_up);
        rl_voice_up.setOnClickListener(new voiceonclick());

        rl_voice_down = (RelativeLayout) mVActivity.findViewById(R.id.rl_voice_down);
        rl_voice_down.setOnClickListener(new voiceonclick());

        rl_micro_voice_up = (RelativeLayout) mVActivity.findViewById(R.id.rl_micro_voice_up);
        rl_micro_voice_up.setOnClickListener(new voiceonclick());

        rl_micro_voice_down = (RelativeLayout) mVActivity.findViewById(R.id.rl_micro_voice_down);
        rl_micro_voice_down.setOnClickListener(new voiceonclick());

        layout_seekbar_show = (RelativeLayout) mVActivity.findViewById(R.id.layout_seekbar_show);
        sbr_movie_playprogress = (SeekBar) mVActivity.findViewById(R.id.sbr_movie_playprogress);
        // The listener acts only when a drag ends, so setProgress calls from replies and
        // broadcasts do not send a seek.
        sbr_movie_playprogress.setOnSeekBarChangeListener(myProgressListener);

        layout_playprogress_text = (RelativeLayout) mVActivity.findViewById(R.id.layout_playprogress_text);
        tv_movie_lift_progress = (TextView) mVActivity.findViewById(R.id.tv_movie_lift_progress);
        tv_movie_length = (TextView) mVActivity.findViewById(R.id.tv_movie_length);

        img_contorl_play = (ImageView) mVActivity.findViewById(R.id.img_contorl_play);
        img_contorl_play.setOnClickListener(new theendonclick());

        layout_music_fadanmu = (RelativeLayout) mVActivity.findViewById(R.id.layout_music_fadanmu);
        layout_music_fatupian = (RelativeLayout) mVActivity.findViewById(R.id.layout_music_fatupian);
        layout_music_fabiaoqing = (RelativeLayout) mVActivity.findViewById(R.id.layout_music_fabiaoqing);
        layout_music_fatuya = (RelativeLayout) mVActivity.findViewById(R.id.layout_music_fatuya);
        layout_yin_yuan = (RelativeLayout) mVActivity.findViewById(R.id.layout_yin_yuan);
        layout_hdmi = (RelativeLayout) mVActivity.findViewById(R.id.layout_hdmi);
        layout_pingfen_btn = (RelativeLayout) mVActivity.findViewById(R.id.layout_pingfen_btn);

        layout_music_fadanmu.setOnClickListener(new thefirstonclick());
        layout_music_fatupian.setOnClickListener(new thefirstonclick());
        layout_music_fabiaoqing.setOnClickListener(new thefirstonclick());
        layout_music_fatuya.setOnClickListener(new thefirstonclick());
        layout_yin_yuan.setOnClickListener(new thefirstonclick());
        layout_hdmi.setOnClickListener(new thefirstonclick());
        layout_pingfen_btn.setOnClickListener(new thefirstonclick());

        rl_lamp = (LinearLayout) mVActivity.findViewById(R.id.rl_lamp);//灯光控制
        rl_bokong = (LinearLayout) mVActivity.findViewById(R.id.rl_bokong);//播控

        // aboutbind touches layout_seekbar_show and tv_poweroff_or_server, so it has to come after
        // their lookups.
        aboutbind();

        // Any model string other than exactly "Q10" keeps the two panels visible.
        if (AboutPreferences.getPreference("kone_drametro_model").equals("Q10")) {
            isQ10KtvBox();
        } else {
            isNotQ10KtvBox();
        }

    }

    /**
     * Does nothing unless AppConfig.IS_BIND is set. When bound it starts both polling loops after
     * one interval. In 4G mode it hides the progress bar; otherwise it shows it and sends one
     * length query and one progress query right away, so the bar fills before the first poll.
     * Replies are matched by the -10419 and -10420 cases in operateMusicControlHandler.
     */
    private void aboutbind() {
        if (AppConfig.IS_BIND) {

            setPoweroffOrServer();
            // The runnables re-post themselves, so a single post here starts a loop that lasts
            // until onDestroy clears isRunTime.
            mHandlerlength.postDelayed(mRunnlength, GET_MOVIE_LENGTH_INYERVAL);
            mHandlerprogress.postDelayed(mRunnprogress, GET_MOVIE_PROGRESS_INYERVAL);
            // In 4G mode the poll loops still tick but skip their socket queries.
            if (AppConfig.IS_GETUI_4G_MODE) {
                layout_seekbar_show.setVisibility(View.GONE);
            } else {
                layout_seekbar_show.setVisibility(View.VISIBLE);
                //获取电影的总时间
                getplayprorgess(10419, socketOperateHolder.getMovieLengthMsg());
                //获取歌曲播放的进度
                getplayprorgess(10420, socketOperateHolder.getMovieProgressMsg());
            }
        }
    }

    /**
     * 非单机游时显示服务
     */
    private void setPoweroffOrServer() {
        // This uses the same IS_SINGLE test as the service button's click, so the label matches
        // the dialog that click opens: power-off when single, service otherwise.
        if (AppConfig.IS_SINGLE) {
            tv_poweroff_or_server.setText(mVActivity.getString(R.string.setting_poweroff));
        } else {
            tv_poweroff_or_server.setText(mVActivity.getString(R.string.text_control_server));
        }
    }

    /**
     * Handles buttons that open a dialog or the photo activity, plus the HDMI and score commands.
     * Dialog holders are built with mContext and not kept, so whatever they show happens from
     * their constructors.
     */
    class thefirstonclick implements View.OnClickListener//第一个界面的控件监听
    {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.layout_music_control_lighting://灯光
                    new DialogLightHolder(mContext);
                    break;
                case R.id.layout_music_control_service://关机或服务
                    if (AppConfig.IS_SINGLE) {
                        new DialogPowerOffHolder(mContext);
                    } else {
                        new DialogServiceHolder(mContext);
                    }
                    break;
                case R.id.layout_music_guanying:
                    //观影
                    new DialogGuanyingHolder(mContext);
                    break;
                case R.id.layout_music_control_sound://声音
                    new DiaglogSoundHolder(mContext);
                    break;
                case R.id.layout_music_fabiaoqing://发表情
                    new DiaglogBiaoqingHolder(mContext);
                    break;
                case R.id.layout_music_fadanmu://发弹幕
                    new DialogBarrageHolder(mContext);
                    break;
                case R.id.layout_music_fatupian://发图片
                    Intent Toallphotoactivity = new Intent(mContext, ChatAllPhotoActivity.class);
                    Toallphotoactivity.putExtra("to_photo_from_where", 2);
                    mContext.startActivity(Toallphotoactivity);
                    break;
                case R.id.layout_music_fatuya://发图涂鸦
                    new DiaglogTuyaHolder(mContext);
                    break;

                case R.id.layout_yin_yuan:
                    new DiaglogSourceHolder(mContext);
                    break;
                case R.id.layout_hdmi:
                    // In 4G mode only a successful push produces a toast, the generic 31111. On
                    // the socket path, type 20000 is used and its reply is checked for OK under
                    // -20000.
                    if (AppConfig.IS_GETUI_4G_MODE) {
                        PushJsonUtil.postOrderJson(PUSH_URL, "SOUND_HDMI", "", new OnPushListener() {

                            @Override
                            public void SendOk() {
                                // The Message carries only its code; the handler chooses the toast
                                // by what alone.
                                Message msg = new Message();
                                msg.what = 31111;
                                mGeTuiHandler.sendMessage(msg);

                            }
                        });
                    } else {
                        sendMessages(20000, changeSoureHDMI());
                    }
                    break;
                case R.id.layout_pingfen_btn:
                    if (AppConfig.IS_GETUI_4G_MODE) {
                        PushJsonUtil.postOrderJson(PUSH_URL, "ENABLE_SCORE", "", new OnPushListener() {

                            @Override
                            public void SendOk() {
                                Message msg = new Message();
                                msg.what = 31111;
                                mGeTuiHandler.sendMessage(msg);

                            }
                        });
                    } else {
                        sendMessages(20000, changeSoreEnable());
                    }
                    break;
            }
        }
    }

    /**
     * Socket command texts are AppConfig.MD5 followed by the same command name the 4G push sends,
     * e.g. ENABLE_SCORE. Both HDMI and score use type 20000, so their replies share the generic
     * -20000 toasts.
     */
    public String changeSoreEnable() {
        return AppConfig.MD5 + "ENABLE_SCORE";
    }

    public String changeSoureHDMI() {
        return AppConfig.MD5 + "SOUND_HDMI";
    }

    /**
     * Only the play button is routed here. A push success posts 30001; the socket path uses type
     * 1010511, whose reply is handled by the -1010511 case.
     */
    private class theendonclick implements View.OnClickListener//第一个界面的控件监听
    {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_contorl_play://开始或停止
                    //getUI 的通信
                    if (AppConfig.IS_GETUI_4G_MODE) {
                        PushJsonUtil.postOrderJson(PUSH_URL, "PLAY_PAUSE", "", new OnPushListener() {

                            @Override
                            public void SendOk() {
                                Message msg = new Message();
                                msg.what = 30001;
                                mGeTuiHandler.sendMessage(msg);

                            }
                        });
                    } else {
                        sendMessages(1010511, socketOperateHolder.playPause());
                    }
                    break;
            }
        }
    }

    /**
     * Covers four playback buttons, each with a push order name and a socket command from
     * socketOperateHolder. Push success codes differ per button except mute and replay, which
     * share the generic 31111. Socket types 10106, 20000, 10101 and 10102 are handled in
     * operateMusicControlHandler under their negatives.
     */
    class controlonclick implements View.OnClickListener//第一个界面的控件监听
    {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_contorl_yc://原唱伴唱
                    if (AppConfig.IS_GETUI_4G_MODE) {
                        PushJsonUtil.postOrderJson(PUSH_URL, "YC_BC", "", new OnPushListener() {

                            @Override
                            public void SendOk() {
                                Message msg = new Message();
                                msg.what = 30003;
                                mGeTuiHandler.sendMessage(msg);

                            }
                        });
                    } else {
                        sendMessages(10106, socketOperateHolder.changeAccompanyOriginalSate());
                    }
                    break;
                case R.id.img_contorl_mute://点击图片静音
                    if (AppConfig.IS_GETUI_4G_MODE) {
                        PushJsonUtil.postOrderJson(PUSH_URL, "MUTE", "", new OnPushListener() {

                            @Override
                            public void SendOk() {
                                Message msg = new Message();
                                msg.what = 31111;
                                mGeTuiHandler.sendMessage(msg);

                            }
                        });
                    } else {
                        sendMessages(20000, socketOperateHolder.setControlMute());
                    }
                    break;
                case R.id.img_contorl_repeat: //重唱  getUI 的通信
                    if (AppConfig.IS_GETUI_4G_MODE) {
                        PushJsonUtil.postOrderJson(PUSH_URL, "REPLAY", "", new OnPushListener() {

                            @Override
                            public void SendOk() {
                                Message msg = new Message();
                                msg.what = 31111;
                                mGeTuiHandler.sendMessage(msg);

                            }
                        });
                    } else {
                        sendMessages(10101, socketOperateHolder.replay());
                    }
                    break;
                case R.id.img_contorl_cutsong://下一首 getUI 的通信
                    if (AppConfig.IS_GETUI_4G_MODE) {
                        PushJsonUtil.postOrderJson(PUSH_URL, "NEXT_SONG", "", new OnPushListener() {

                            @Override
                            public void SendOk() {
                                Message msg = new Message();
                                msg.what = 30002;
                                mGeTuiHandler.sendMessage(msg);

                            }
                        });
                    } else {
                        sendMessages(10102, socketOperateHolder.next());
                    }
                    break;
            }
        }
    }

    /**
     * Handles music and microphone volume steps. A push success posts 30005, 30004, 30008 or
     * 30009. Socket types 10110, 10109, 10112 and 10111 are handled by the matching negative cases
     * in operateMusicControlHandler.
     */
    class voiceonclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_voice_up:
                    // getUI 的通信
                    if (AppConfig.IS_GETUI_4G_MODE) {
                        PushJsonUtil.postOrderJson(PUSH_URL, "VOL+", "", new OnPushListener() {

                            @Override
                            public void SendOk() {
                                Message msg = new Message();
                                msg.what = 30005;
                                mGeTuiHandler.sendMessage(msg);

                            }
                        });
                    } else {
                        sendMessages(10110, socketOperateHolder.increaseMusicVolume());
                    }

                    break;
                case R.id.rl_voice_down:
                    //getUI 的通信
                    if (AppConfig.IS_GETUI_4G_MODE) {
                        PushJsonUtil.postOrderJson(PUSH_URL, "VOL-", "", new OnPushListener() {

                            @Override
                            public void SendOk() {
                                Message msg = new Message();
                                msg.what = 30004;
                                mGeTuiHandler.sendMessage(msg);

                            }
                        });
                    } else {
                        sendMessages(10109, socketOperateHolder.decreaseMusicVolume());
                    }
                    break;
                case R.id.rl_micro_voice_up:
                    //getUI 的通信
                    if (AppConfig.IS_GETUI_4G_MODE) {
                        PushJsonUtil.postOrderJson(PUSH_URL, "MIC+", "", new OnPushListener() {

                            @Override
                            public void SendOk() {
                                Message msg = new Message();
                                msg.what = 30008;
                                mGeTuiHandler.sendMessage(msg);

                            }
                        });
                    } else {
                        sendMessages(10112, socketOperateHolder.increaseMicVolume());
                    }

                    break;
                case R.id.rl_micro_voice_down:
                    //getUI 的通信
                    if (AppConfig.IS_GETUI_4G_MODE) {
                        PushJsonUtil.postOrderJson(PUSH_URL, "MIC-", "", new OnPushListener() {

                            @Override
                            public void SendOk() {
                                Message msg = new Message();
                                msg.what = 30009;
                                mGeTuiHandler.sendMessage(msg);

                            }
                        });
                    } else {
                        sendMessages(10111, socketOperateHolder.decreaseMicVolume());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Unregisters the receiver registered in the constructor and stops the poll loops from
     * re-posting. A second call makes unregisterReceiver throw IllegalArgumentException. Runnables
     * already queued still run once and may send one more query.
     */
    public void onDestroy() {
        mContext.unregisterReceiver(BindBroadcastReceiver);
        isRunTime = false;
    }

    /**
     * Starts a new UniversalSocketThread per command with the reply handler and message type.
     * Nothing waits for it, so the outcome surfaces only through operateMusicControlHandler.
     */
    private void sendMessages(int messageType, String msgToSend) {
        mSocketClient = new UniversalSocketThread(operateMusicControlHandler, messageType, msgToSend, "", true, false);
        mSocketClient.start();
    }

    /**
     * Follows the same pattern for length and progress queries but goes through
     * YidianSocketThread; replies land in the same handler.
     */
    private void getplayprorgess(int messageType, String msgToSend) {
        mYidianSocketThread = new YidianSocketThread(operateMusicControlHandler, messageType, msgToSend, true, false);
        mYidianSocketThread.start();
    }


    /**
     * Parses the pushed info text as an integer. Empty text gives 0 and surrounding spaces are
     * trimmed. Anything that is not a whole number, such as "12.5", throws NumberFormatException
     * out of onReceive.
     */
    private int getMiaoStrToHaomiaoLong(String value) {
        int returnLong = 0;
        if (!"".equals(value)) {
            returnLong = Integer.parseInt(value.trim());
        }
        return returnLong;
    }

    @SuppressLint("UseValueOf")
    private int getMovielength(String movieMsg) {
        String movieLengthStr = movieMsg.substring(movieMsg.indexOf("#") + 1, movieMsg.lastIndexOf("_"));
        int movieLength = -1;
        if (!"".equals(movieLengthStr)) {
            Double languageLengthD = Double.valueOf(movieLengthStr.trim());
            movieLength = new Double(languageLengthD).intValue();

        }
        return movieLength;
    }

    @SuppressLint("UseValueOf")
    private double getMovieProgress(String movieMsg) {
        String movieLengthStr = movieMsg.substring(movieMsg.indexOf("#") + 1, movieMsg.lastIndexOf("_"));
        double movieProgress = -1;
        if (!"".equals(movieLengthStr)) {
            movieProgress = Double.valueOf(movieLengthStr.trim());
        }
        return movieProgress;
    }


    /**
     * Shows the success toast matching a code posted by a push callback; unknown codes are
     * ignored. Handler() binds to the looper of the thread that builds the holder, so toasts run
     * there whatever thread calls SendOk. Only SendOk posts here, so this path shows success
     * toasts only.
     */
    Handler mGeTuiHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 31111:
                    // 31111 is the shared code posted by the HDMI, score, mute and replay pushes.
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_success));

                    break;
                case 30001:
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_play_pause_success));

                    break;

                case 30003:
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_accompany_original_success));

                    break;
                case 30002:
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_next_success));

                    break;
                case 30004:
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_musicminus_success));

                    break;
                case 30005:
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_musicplus_success));

                    break;
                case 30008:
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_micplus_success));

                    break;
                case 30009:
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_micminus_success));

                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Handles replies from socket threads. Each case except -10408 is the negative of a type this
     * class passes to sendMessages or getplayprorgess. Command replies become a success or failure
     * toast depending on whether the text contains OK. The -10419 and -10420 cases update the
     * SeekBar and labels instead, and types without a case are ignored.
     */
    private Handler operateMusicControlHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int type = msg.what;
            // String.valueOf turns a null obj into "null", which contains no OK and so yields the
            // failure toast.
            String huiFuStr = String.valueOf(msg.obj);
            switch (type) {
                case -10408: {
                    String scoreStr = msg.obj.toString();
                    // Both ON and OFF replies count as success; any other text shows the failure
                    // toast.
                    if (scoreStr.contains("ON")) {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_success));

                    } else if (scoreStr.contains("OFF")) {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_success));
                    } else {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_failed));
                    }
                    break;
                }
                case -10106:
                    if (huiFuStr.contains("OK")) {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_accompany_original_success));
                    } else {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_accompany_original_failed));
                    }
                    break;
                case -10101:
                    if (huiFuStr.contains("OK")) {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_replay_success));
                    } else {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_replay_failed));
                    }
                    break;

                case -10102:
                    if (huiFuStr.contains("OK")) {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_next_success));
                    } else {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_next_failed));
                    }
                    break;

                case -10109:
                    if (huiFuStr.contains("OK")) {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_musicminus_success));
                    } else {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_musicminus_failed));
                    }

                    break;
                case -10110:
                    if (huiFuStr.contains("OK")) {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_musicplus_success));
                    } else {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_musicplus_failed));
                    }
                    break;
                case -10111:
                    if (huiFuStr.contains("OK")) {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_micminus_success));
                    } else {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_micminus_failed));
                    }
                    break;
                case -10112:
                    if (huiFuStr.contains("OK")) {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_micplus_success));
                    } else {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_micplus_failed));
                    }
                    break;


                case -1010511:
                    if (huiFuStr.contains("OK")) {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_play_pause_success));
                    } else {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_play_pause_failed));
                    }
                    break;


                // Covers every command sent with type 20000 (mute, HDMI, score and seek), so they
                // share one pair of toasts.
                case -20000:
                    if (huiFuStr.contains("OK")) {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_success));
                    } else {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_failed));
                    }

                    break;


                case -10419:
                    if (huiFuStr.contains("MOVIE_LENGTH")) {
                        // The result is stored only after the -1 check, so a failed parse keeps
                        // the length that 738 multiplies by.
                        int parsedLength = getMovielength(huiFuStr);
                        if (parsedLength != -1) {
                            mMovieLength = parsedLength;
                            sbr_movie_playprogress.setMax(mMovieLength);
                            tv_movie_length.setText(ToolUtil.secToTime(mMovieLength));
                        }
                    }
                    break;

                case -10420:
                    if (huiFuStr.contains("MOVIE_PROGRESS")) {
                        tempProgress = getMovieProgress(huiFuStr);
                        if (tempProgress != -1) {
                            // For example, progress 0.25 with mMovieLength 240 gives (int) 60.0 =
                            // 60 for both the bar and the label. The cast truncates, so 0.999 × 1
                            // gives 0.
                            mMovieProgress = (int) (tempProgress * mMovieLength);
                            sbr_movie_playprogress.setProgress(mMovieProgress);
                            tv_movie_lift_progress.setText(ToolUtil.secToTime(mMovieProgress));
                        }
                    }
                    break;

            }
        }
    };

    /**
     * 由上层控制progerss的改变
     */
    private SeekBar.OnSeekBarChangeListener myProgressListener = new SeekBar.OnSeekBarChangeListener() {

        //在进度改变的时候会触发
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        //在SeekBar拖动的时候触发
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        //当停止拖动的时候触发
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // If ModeUtil.isBind reports no binding, the bar snaps back to 0. When bound on the
            // socket path, the dropped position is sent as a decimal string with type 20000, in
            // the bar's own units, which follow the last length reply. Its reply shows the generic
            // -20000 toast. In 4G mode nothing is sent and the bar keeps the dragged position
            // until another update sets it.
            if (!ModeUtil.isBind(mContext)) {
                sbr_movie_playprogress.setProgress(0);
            } else if (!AppConfig.IS_GETUI_4G_MODE) {
                sendMessages(20000, socketOperateHolder.getSeekMovieMsg(Integer.toString(seekBar.getProgress())));
            }
        }

    };

    /**
     * Acts only as a timer for the length loop; Handler() binds it to the looper of the thread
     * that builds the holder, so each poll starts from that thread.
     */
    private Handler mHandlerlength = new Handler() {
    };

    /**
     * Re-posts itself before querying, so the 8 s cadence holds even when 4G mode skips the query.
     * Once isRunTime is false, this run is the last but still sends its query.
     */
    Runnable mRunnlength = new Runnable() {
        @Override
        public void run() {
            if (isRunTime) {
                mHandlerlength.postDelayed(mRunnlength, GET_MOVIE_LENGTH_INYERVAL);
            }
            if (!AppConfig.IS_GETUI_4G_MODE) {
                //获取电影的总时间
                getplayprorgess(10419, socketOperateHolder.getMovieLengthMsg());
            }
        }
    };

    /**
     * Acts only as a timer for the progress loop, bound like mHandlerlength to the constructing
     * thread's looper.
     */
    private Handler mHandlerprogress = new Handler() {
    };

    /**
     * Mirrors mRunnlength on an 11 s cadence, querying progress; the reply is scaled by whatever
     * length the other loop last stored.
     */
    Runnable mRunnprogress = new Runnable() {
        @Override
        public void run() {
            if (isRunTime) {
                mHandlerprogress.postDelayed(mRunnprogress, GET_MOVIE_PROGRESS_INYERVAL);
            }
            if (!AppConfig.IS_GETUI_4G_MODE) {
                //获取歌曲播放的进度
                getplayprorgess(10420, socketOperateHolder.getMovieProgressMsg());
            }
        }
    };

    /**
     * Hides the two panels when the stored model is exactly Q10. isNotQ10KtvBox is its inverse,
     * and the pair is re-applied on every bind-status broadcast.
     */
    private void isQ10KtvBox() {
        rl_lamp.setVisibility(View.GONE);
        rl_bokong.setVisibility(View.GONE);
    }

    private void isNotQ10KtvBox() {
        rl_lamp.setVisibility(View.VISIBLE);
        rl_bokong.setVisibility(View.VISIBLE);
    }
}
