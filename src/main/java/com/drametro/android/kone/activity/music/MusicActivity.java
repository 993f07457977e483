/*
 * Drives the app's music home screen. onCreate loads up to 150 hot songs from SongMusicDao,
 * requests the carousel topics, finds the views and gives each entry one of four click-listener
 * classes, then picks the Q10 or regular entry panel from the bind flag and the stored model. The
 * login callbacks and part of the broadcast handling hand their UI work to mHandle, which shows
 * the avatar, clears a rejected token or reloads the hot songs. A floating window is added on the
 * show_down_load_db broadcast and removed on hide_down_load_db or in onDestroy. Leaving the app
 * takes two back presses within two seconds.
 */
package com.drametro.android.kone.activity.music;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.Upan.UpanActivity;
import com.drametro.android.kone.activity.chat.ChatLocalMp3Activity;
import com.drametro.android.kone.activity.chat.VideoActivity;
import com.drametro.android.kone.activity.luyin.KtvLuyinActivity;
import com.drametro.android.kone.activity.luyin.nouse.JingpinLuyinActivity;
import com.drametro.android.kone.activity.movie.ViewingActivity;
import com.drametro.android.kone.activity.mv.MVPhotoActivity;
import com.drametro.android.kone.activity.user.LoginActivity;
import com.drametro.android.kone.activity.user.UserMainActivity;
import com.drametro.android.kone.adapter.main.WheelPictureAdapter;
import com.drametro.android.kone.adapter.music.TopMusicAdapter;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.common.KoneApplication;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.common.value.HandleWhatConfig;
import com.drametro.android.kone.dao.music.SongMusicDao;
import com.drametro.android.kone.holder.BindHodler;
import com.drametro.android.kone.holder.ImageLoaderHolder;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.holder.ToControlHolder;
import com.drametro.android.kone.holder.UpdateAppHolder;
import com.drametro.android.kone.holder.YidianMusicHodler;
import com.drametro.android.kone.httputil.ServerUtil;
import com.drametro.android.kone.model.music.SongEntity;
import com.drametro.android.kone.model.music.TopicEntity;
import com.drametro.android.kone.service.UpdateService;
import com.drametro.android.kone.util.HttpGetPostUtil;
import com.drametro.android.kone.util.SerializableUtil;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.view.CarouselGallery;
import com.drametro.android.kone.view.CircleImageView;
import com.drametro.android.kone.view.MonitorScrollView;
import com.drametro.android.kone.view.NoScrollableListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MonitorScrollView.OnScrollListener only to record the scroll offset in mScrollY.
 */
public class MusicActivity extends Activity implements
        MonitorScrollView.OnScrollListener {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; any
     * other code is handed to super.
     */
    private static final int REQUEST_PERMISSION = 0;//请求码
    private static final String TAG = "MusicActivity";
    /**
     * Set to this activity in onCreate and used as the context for intents, adapters, the DAO and
     * receiver registration.
     */
    private Context mContext;

    /**
     * Same object as mContext, typed as Activity so Initview can call findViewById on it.
     */
    private Activity mView;
    /**
     * 友盟统计页面名
     **/
    private final String mPageName = "MusicFragment";

    /**
     * Alternative entry panels: after isQ10KtvBox or isNotQ10KtvBox runs, one of these two is
     * VISIBLE and the other GONE.
     */
    private LinearLayout layout_not_q10_view;
    private LinearLayout layout_is_q10_view;
    /**
     * Entries inside the Q10 panel; their clicks open the same screens as layout_into_gedan and
     * layout_into_fenlei.
     */
    private RelativeLayout layout_into_q10_gedan;
    private RelativeLayout layout_into_q10_fenlei;

    private MonitorScrollView sv_music_monitor;
    private LinearLayout layout_music_search;
    private CircleImageView cimgbtn_break_main_page;

    /**
     * Label of the bind button, showing cancel_bind_room while bound and to_bind_room otherwise;
     * refreshed in Initview and on the bind-status broadcast.
     */
    private TextView tv_bind_or_unbind;
    /**
     * Topic carousel; its adapter and listeners are attached only once at least one topic is
     * available, and until then wheelDefaultView is shown instead.
     */
    private CarouselGallery _gallery;
    /**
     * Holds one dot per topic; each dot's view id is its topic index, which the selection listener
     * relies on to find it.
     */
    private LinearLayout ll_focus_indicator_container;

    private RelativeLayout layout_into_gexin;
    private RelativeLayout layout_into_gedan;
    private RelativeLayout layout_into_fenlei;
    private RelativeLayout layout_into_tuisong_music;
    private RelativeLayout layout_into_tuisong_video;

    private RelativeLayout layout_sound_recording;
    private RelativeLayout layout_photo_mv;
    private RelativeLayout layout_k_song;
    private RelativeLayout layout_into_dianying;
    private RelativeLayout layout_into_rank;
    private RelativeLayout layout_jingpin_luyin;
    private RelativeLayout layout_u_pan;
    private TextView tv_music_title;

    private RelativeLayout layout_music_yidian;
    private TextView tv_music_yidian;
    private NoScrollableListView noSlist_imageshow;
    private RelativeLayout layout_cancel_bind_room;


    /**
     * Placeholder image shown while no topics are available.
     */
    private ImageView wheelDefaultView;


    /**
     * 图片轮播适配器
     **/
    private WheelPictureAdapter mWheelPictureAdapter;
    private SharedPreferences mPrefs;
    /**
     * Created in the constructor; getUserAllInfo's callbacks and the receiver's hide_down_load_db
     * branch post their work here as messages.
     */
    Handler mHandle;
    /**
     * Recreated each time the hot songs are reloaded through GET_HOT_MUSIC.
     */
    private SongMusicDao mSongDao;
    private ImageLoaderHolder imageLoaderHolder;

    /**
     * Topics backing the carousel, the dots and the click handling; after ShowLunboView it holds
     * at most four entries and may be a subList view of the parsed server list.
     */
    private List<TopicEntity> topicList = new ArrayList<TopicEntity>();
    /**
     * 热门歌曲适配器
     **/
    private TopMusicAdapter mTopMusicAdapter;

    /**
     * 上一个选中的轮播指示器
     **/
    private int preSelImgIndex = 0;

    /**
     * Last vertical offset reported by the scroll view through onScroll.
     */
    private int mScrollY = 0;

    /**
     * True during the two seconds after a first back press; reset by mExitHandler.
     */
    private boolean isExit;
    /**
     * Moves the floating window horizontally; cancelled and cleared whenever a new animation
     * starts or the window is removed.
     */
    private ValueAnimator valueAnimator;
    /**
     * Floating download view, non-null while it is attached to windowManager; the show and hide
     * branches check it so the view is never added twice or removed when absent.
     */
    private View contactView;
    private WindowManager windowManager;
    /**
     * Built once in showFloatWindow and reused for every later show; starAnim writes its x
     * position.
     */
    private WindowManager.LayoutParams layoutParams;

    public MusicActivity() {
        // Handler() binds to the looper of the constructing thread, and the framework creates
        // activities on the main thread, so these cases run where views can be touched.
        mHandle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HandleWhatConfig.SHOW_USER_INFO:
                        ShowAvatar();
                        break;

                    // Sent when the server rejects the token or the request fails: the avatar goes
                    // back to the default head.
                    case HandleWhatConfig.SHOW_USER_TOKEN_ERROR:
                        cimgbtn_break_main_page.setImageResource(R.drawable.iv_head_to);
                        // 这里只清空登录的令牌,不然下次还会自动去登录
                        AboutPreferences.savePreference("user_access_token",
                                "");
                        break;

                    // Builds a fresh DAO, reloads the top 150 hot songs and swaps them into the
                    // adapter; mHotSongdataList then points at the new list.
                    case HandleWhatConfig.GET_HOT_MUSIC:
                        mSongDao = new SongMusicDao(mContext);
                        mHotSongdataList = mSongDao
                                .getKTVHotTopSong(150);
                        mTopMusicAdapter.updateListView(mHotSongdataList);
                        break;
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_music_layout);
        // mContext and mView must be set before anything below, since Initview, the DAO and the
        // receiver registration all go through them.
        mContext = this;
        mView = this;
        // 新增、取出保存的state状态
        SaveInfoHolder.getSaveInfo(savedInstanceState);
        imageLoaderHolder = ImageLoaderHolder.create();

        // Hot songs are loaded before Initview because Initview hands this list to
        // TopMusicAdapter.
        mSongDao = new SongMusicDao(mContext);
        mHotSongdataList = mSongDao
                .getKTVHotTopSong(150);

        // Starts the carousel request; its callback fills the carousel through ShowLunboView,
        // which uses views found in Initview.
        InitData();

        Initview();

        new ToControlHolder(mContext, MusicActivity.this);

        // Registered here and unregistered in onDestroy; the two must stay paired.
        registerBroadcast();

        // Records in the kone_config preferences that the first run is over; commit writes
        // synchronously.
        mPrefs = getSharedPreferences("kone_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean("kone_isfirst_running", false);
        editor.commit();

        InitGeTui();

        new UpdateAppHolder(this).checkNewVersion(true);

        Intent mIntent = new Intent(this, UpdateService.class);
        mIntent.putExtra("update", 0x1003);
        startService(mIntent);

        // Needed by showFloatWindow, starAnim, the receiver's hide branch and onDestroy to add,
        // move and remove the floating view.
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        String KEY_TOKEN = AboutPreferences.getPreference
                ("user_access_token");
        // An empty stored token means no user is logged in, so the server lookup is skipped and
        // the default head drawn by Initview's ShowAvatar stays.
        if (!"".equals(KEY_TOKEN)) {
            getUserAllInfo(KEY_TOKEN);
        }
        // The Q10 panel appears only when bound and the stored model equals Q10; every other
        // combination, including unbound with a model still stored, gets the regular panel.
        if (AppConfig.IS_BIND) {
            if (AboutPreferences.getPreference("kone_drametro_model")
                    .equals("Q10")) {
                isQ10KtvBox();
            } else {
                isNotQ10KtvBox();
            }
        } else {
            isNotQ10KtvBox();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes what SaveInfoHolder keeps into the bundle that onCreate later hands to
        // getSaveInfo.
        SaveInfoHolder.putSaveInfo(outState);
    }

    /**
     * Shared with mTopMusicAdapter; loaded in onCreate before Initview and replaced by the
     * GET_HOT_MUSIC message.
     */
    List<SongEntity> mHotSongdataList = new ArrayList<SongEntity>();

    /**
     * Handles the five actions registered in registerBroadcast.
     */
    private BroadcastReceiver _receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Also sent by CloseDialog after an unbind; refreshes the bind label and the panel to
            // match AppConfig.IS_BIND.
            if (action.equals("com.broadcast.about_bind_status")) {
                if (AppConfig.IS_BIND) {
                    tv_bind_or_unbind.setText(mContext.getString(R.string.cancel_bind_room));
                } else {
                    tv_bind_or_unbind.setText(mContext.getString(R.string.to_bind_room));
                }
                // The Q10 layout is kept only while bound: some unbinds leave the model stored.
                if (AppConfig.IS_BIND && AboutPreferences.getPreference("kone_drametro_model")
                        .equals("Q10")) {
                    isQ10KtvBox();
                } else {
                    isNotQ10KtvBox();
                }
            } else if (action.equals("login_success_ok_show_my_info")) {
                ShowAvatar();
            } else if (action.equals("exit_login_ok_show_my_info")) {
                cimgbtn_break_main_page.setImageResource(R.drawable.iv_head_to);
            } else if (action.equals("show_down_load_db")) {
                // The null check keeps a second show broadcast from adding another floating view.
                if (contactView == null) {
                    showFloatWindow();
                }
            } else if (action.equals("hide_down_load_db")) {
                // Removal happens only when contactView is set, so windowManager is never asked to
                // remove a view it never added; the animator is stopped because it writes into
                // that view's layout.
                if (contactView != null) {
                    windowManager.removeView(contactView);
                    contactView = null;
                    if (valueAnimator != null) {
                        valueAnimator.cancel();
                        valueAnimator = null;
                    }
                }
                // Posted whether or not a window was shown, so the hot song list is reloaded on
                // every hide broadcast.
                Message message = new Message();
                message.what = HandleWhatConfig.GET_HOT_MUSIC;
                mHandle.sendMessage(message);
            }

        }
    };

    /**
     * 注册广播接收
     */
    private void registerBroadcast() {
        // These actions must match the strings compared in onReceive; an action added here but not
        // there is received and ignored.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.broadcast.about_bind_status");
        filter.addAction("login_success_ok_show_my_info");
        filter.addAction("exit_login_ok_show_my_info");
        filter.addAction("show_down_load_db");
        filter.addAction("hide_down_load_db");
        mContext.registerReceiver(_receiver, filter);
    }

    /**
     * Posts the stored token to the login endpoint; the results come back on the HTTP callbacks
     * and are handed to mHandle as messages.
     */
    public void getUserAllInfo(String token) {
        RequestParams rp = new RequestParams();
        rp.put("token", token);
        HttpGetPostUtil.post("http://app-server.example/web.php?r=expand/login_self", rp,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        try {
                            // A true result hands the response to ServerUtil.getUserInfo before
                            // asking for the avatar to be redrawn; false treats the token as
                            // invalid.
                            if (response.getBoolean("result")) {
                                ServerUtil.getUserInfo(response);
                                Message message = new Message();
                                message.what = HandleWhatConfig.SHOW_USER_INFO;
                                mHandle.sendMessage(message);
                            } else {
                                Message message = new Message();
                                message.what = HandleWhatConfig.SHOW_USER_TOKEN_ERROR;
                                mHandle.sendMessage(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Both failure overloads, for JSON and for plain-text error bodies, are
                    // treated like a rejected token, so a failed request also clears the stored
                    // token.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Message message = new Message();
                        message.what = HandleWhatConfig.SHOW_USER_TOKEN_ERROR;
                        mHandle.sendMessage(message);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        Message message = new Message();
                        message.what = HandleWhatConfig.SHOW_USER_TOKEN_ERROR;
                        mHandle.sendMessage(message);
                    }
                });
    }


    /**
     * 申请权限之前先判断是否有权限
     */
    private void InitGeTui() {
        // Checks both permissions through PackageManager. The request is made when storage is
        // missing on API 23 or later, or when phone state is missing on any version. For example,
        // API 21 with phone state granted skips the request, while API 23 with storage denied asks
        // for both.
        PackageManager packageManager = getPackageManager();
        boolean writeStorage = packageManager.checkPermission(Manifest.
                permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
        boolean readPhone = packageManager.checkPermission(Manifest
                .permission.READ_PHONE_STATE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if ((Build.VERSION.SDK_INT >= 23 && !writeStorage) || !readPhone) {//6.0才用动态权限
            requestPermission();
        }
    }


    private void requestPermission() {
        // Asks for both permissions together under REQUEST_PERMISSION, so the result arrives as
        // two entries in this order.
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
        }, REQUEST_PERMISSION);

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION:
                // Success means exactly two grants in request order; a partial grant, or a
                // cancelled request that yields an empty array, only logs the error.
                if (grantResults.length == 2
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Log.e(TAG, "We highly recommend that you need to grant the special permissions before initializing the SDK, otherwise some "
                            + "functions will not work");

                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Finds every view, attaches the click listeners and the hot-song adapter, prepares the
     * carousel if topics are already loaded, and sets the bind label and avatar. It must run after
     * mHotSongdataList is loaded and before any panel switch.
     */
    private void Initview() {

        sv_music_monitor = (MonitorScrollView) mView
                .findViewById(R.id.sv_music_monitor);
        sv_music_monitor.setOnScrollListener(this);

        cimgbtn_break_main_page = (CircleImageView) mView
                .findViewById(R.id.cimgbtn_break_main_page);
        // Each view gets its own listener instance; the listener classes switch only on the
        // clicked view's id, so a new view also needs a new case there.
        cimgbtn_break_main_page.setOnClickListener(new titleonclock());
        tv_bind_or_unbind = (TextView) mView
                .findViewById(R.id.tv_bind_or_unbind);

        layout_music_search = (LinearLayout) mView
                .findViewById(R.id.layout_music_search);
        layout_music_search.setOnClickListener(new titleonclock());

        _gallery = (CarouselGallery) mView.findViewById(R.id.banner_gallery);
        // Kept unfocusable until topics arrive, then made focusable once its adapter is set.
        _gallery.setFocusable(false);
        wheelDefaultView = (ImageView) mView.findViewById(R.id.music_wheelview_default_iv);
        ll_focus_indicator_container = (LinearLayout) mView.findViewById(R.id.ll_focus_indicator_container);

        // Created with the current, possibly empty, list; updateListView gives it the real topics
        // once they load.
        mWheelPictureAdapter = new WheelPictureAdapter(mContext, topicList);

        layout_not_q10_view = (LinearLayout) mView
                .findViewById(R.id.layout_not_q10_view);
        layout_is_q10_view = (LinearLayout) mView
                .findViewById(R.id.layout_is_q10_view);
        layout_into_q10_gedan = (RelativeLayout) mView
                .findViewById(R.id.layout_into_q10_gedan);
        layout_into_q10_fenlei = (RelativeLayout) mView
                .findViewById(R.id.layout_into_q10_fenlei);

        layout_into_q10_gedan.setOnClickListener(new sixbuttononclick());
        layout_into_q10_fenlei.setOnClickListener(new sixbuttononclick());

        layout_into_gexin = (RelativeLayout) mView
                .findViewById(R.id.layout_into_gexin);
        layout_into_gedan = (RelativeLayout) mView
                .findViewById(R.id.layout_into_gedan);
        layout_into_fenlei = (RelativeLayout) mView
                .findViewById(R.id.layout_into_fenlei);
        layout_into_tuisong_music = (RelativeLayout) mView
                .findViewById(R.id.layout_into_tuisong_music);
        layout_into_tuisong_video = (RelativeLayout) mView
                .findViewById(R.id.layout_into_tuisong_video);

        layout_into_gexin.setOnClickListener(new sixbuttononclick());
        layout_into_fenlei.setOnClickListener(new sixbuttononclick());
        layout_into_gedan.setOnClickListener(new sixbuttononclick());
        layout_into_tuisong_music.setOnClickListener(new sixbuttononclick());
        layout_into_tuisong_video.setOnClickListener(new sixbuttononclick());

        layout_sound_recording = (RelativeLayout) mView
                .findViewById(R.id.layout_sound_recording);// 语音录制
        layout_photo_mv = (RelativeLayout) mView.findViewById(R.id.layout_photo_mv);// 拍照
        layout_k_song = (RelativeLayout) mView.findViewById(R.id.layout_k_song);// K歌

        layout_into_dianying = (RelativeLayout) mView
                .findViewById(R.id.layout_into_dianying);
        layout_into_rank = (RelativeLayout) mView
                .findViewById(R.id.layout_into_rank);
        layout_jingpin_luyin = (RelativeLayout) mView
                .findViewById(R.id.layout_jingpin_luyin);
        layout_u_pan = (RelativeLayout) mView.findViewById(R.id.layout_u_pan);// USB

        tv_music_title = (TextView) mView.findViewById(R.id.tv_music_title);
        tv_music_title.setText(mContext.getString(R.string.app_name));

        layout_sound_recording.setOnClickListener(new twoentranceonclick());
        layout_photo_mv.setOnClickListener(new twoentranceonclick());
        layout_k_song.setOnClickListener(new twoentranceonclick());

        layout_into_dianying.setOnClickListener(new twoentranceonclick());
        layout_into_rank.setOnClickListener(new twoentranceonclick());
        layout_jingpin_luyin.setOnClickListener(new twoentranceonclick());
        layout_u_pan.setOnClickListener(new twoentranceonclick());

        layout_music_yidian = (RelativeLayout) mView
                .findViewById(R.id.layout_music_yidian);
        tv_music_yidian = (TextView) mView.findViewById(R.id.tv_music_yidian);

        layout_music_yidian.setOnClickListener(new intochatonclick());
        tv_music_yidian.setOnClickListener(new intochatonclick());

        noSlist_imageshow = (NoScrollableListView) mView
                .findViewById(R.id.noSlist_imageshow);
        noSlist_imageshow.setFocusable(false);

        layout_cancel_bind_room = (RelativeLayout) mView
                .findViewById(R.id.layout_cancel_bind_room);
        layout_cancel_bind_room.setOnClickListener(new intochatonclick());

        mTopMusicAdapter = new TopMusicAdapter(mContext,
                mHotSongdataList);
        noSlist_imageshow.setAdapter(mTopMusicAdapter);

        // Same setup as ShowLunboView; it applies here only if topics are already present when the
        // views are built, and otherwise the placeholder is shown.
        if (topicList.size() > 0) {
            wheelDefaultView.setVisibility(View.GONE);
            initFocusIndicatorContainer();
            _gallery.setAdapter(mWheelPictureAdapter);
            mWheelPictureAdapter.updateListView(topicList);
            _gallery.setFocusable(true);
            _gallery.setOnItemSelectedListener(mOnItemSelectedListener);
            _gallery.setOnItemClickListener(mOnClickListener);
        } else {
            wheelDefaultView.setVisibility(View.VISIBLE);
        }

        if (AppConfig.IS_BIND) {
            tv_bind_or_unbind.setText(mContext.getString(R.string.cancel_bind_room));
        } else {
            tv_bind_or_unbind.setText(mContext.getString(R.string.to_bind_room));
        }

        // Draws the stored avatar or the default head right away, before any server answer
        // arrives.
        ShowAvatar();
    }

    private void ShowAvatar() {
        // When logged in, a third-party login takes its image URL from kone_config, and any other
        // login uses the avatar stored under user_avatar; when logged out, the default head is
        // shown.
        if (!"".equals(AboutPreferences.getPreference("user_access_token"))) {
            SharedPreferences prefs = getSharedPreferences("kone_config",
                    Context.MODE_PRIVATE);
            Boolean isthrid = prefs.getBoolean("kone_is_thrid_login", false);
            if (!isthrid) {
                String ureurl = AboutPreferences
                        .getPreference("user_avatar");
                imageLoaderHolder.displayImageForUserAvatar(ureurl,
                        cimgbtn_break_main_page);
            } else if (isthrid) {
                String imgurl = prefs.getString("kone_thrid_login_imgurl", "");
                imageLoaderHolder.displayImageForUserAvatar(imgurl,
                        cimgbtn_break_main_page);
            }

        } else {
            cimgbtn_break_main_page
                    .setImageResource(R.drawable.iv_head_to);
        }
    }


    /**
     * Carousel callback: a true status parses data.data into topics, caches them serialized under
     * carousel_dada and shows them; a false status shows the cached copy instead.
     */
    private JsonHttpResponseHandler topicJsonHttpResponseHandler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

            try {
                if (response.getBoolean("status")) {
                    JSONArray data = response.getJSONObject("data").getJSONArray("data");
                    Gson gson = new Gson();
                    ArrayList<TopicEntity> topicTempList = new ArrayList<TopicEntity>();
                    topicTempList = gson.fromJson(data.toString(), new TypeToken<ArrayList<TopicEntity>>() {
                    }.getType());
                    AboutPreferences.savePreference("carousel_dada", SerializableUtil.srializableObject(topicTempList));
                    ShowLunboView(topicTempList);
                } else {
                    List<TopicEntity> carouseList = SerializableUtil.deSrializableToList
                            (AboutPreferences.getPreference("carousel_dada"));
                    ShowLunboView(carouseList);
                }

            } catch (Exception e) {
                // Any parsing, cache or view error is printed, and the carousel stays as it was.
                e.printStackTrace();
            }
        }

        // Does nothing beyond the super call, so neither fresh nor cached topics are shown after a
        // failed request.
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);

        }
    };

    private void InitData() {
        // Asynchronous GET; the answer is handled by topicJsonHttpResponseHandler.
        HttpGetPostUtil.get("http://wx-server.example/TP/Frontend/Kone/Carousel", topicJsonHttpResponseHandler);
    }

    private void ShowLunboView(List<TopicEntity> topicTempList) {
        // An empty list leaves the placeholder image. A longer list keeps only its first four
        // entries through subList, a view backed by the parsed list; six topics, for example, give
        // four carousel items and four dots.
        if (topicTempList.size() > 0) {
            if (topicTempList.size() > 4) {
                topicList = topicTempList.subList(0, 4);
            } else {
                topicList = topicTempList;
            }
            processTopicSize();

            wheelDefaultView.setVisibility(View.GONE);
            // Dots are rebuilt before the adapter is set, so the selection listener finds a dot
            // for every index.
            initFocusIndicatorContainer();
            _gallery.setAdapter(mWheelPictureAdapter);
            mWheelPictureAdapter.updateListView(topicList);
            _gallery.setFocusable(true);
            _gallery.setOnItemSelectedListener(mOnItemSelectedListener);
            _gallery.setOnItemClickListener(mOnClickListener);
        } else {
            wheelDefaultView.setVisibility(View.VISIBLE);
        }
    }

    /***
     * 初始化焦点指示器集合
     */
    private void initFocusIndicatorContainer() {
        // Old dots are removed first so a reload never leaves extra ones; each new 24 by 24 dot
        // gets id i, so three topics give ids 0, 1 and 2.
        ll_focus_indicator_container.removeAllViews();
        for (int i = 0; i < topicList.size(); i++) {
            ImageView img = new ImageView(mContext);
            img.setId(i);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(24, 24);
            img.setLayoutParams(params);
            img.setPadding(5, 5, 5, 5);
            img.setImageResource(R.drawable.ic_focus);
            ll_focus_indicator_container.addView(img);
        }
    }

    private void processTopicSize() {
        if (topicList.size() > 4) {
            // Sorts by numeric id, largest first: ids 3, 10 and 7 come out as 10, 7, 3, and the
            // first four after sorting are kept. A non-numeric id makes Integer.parseInt throw
            // NumberFormatException.
            Collections.sort(topicList, new Comparator<TopicEntity>() {
                public int compare(TopicEntity arg0, TopicEntity arg1) {
                    int id0 = Integer.parseInt(arg0.getId());
                    int id1 = Integer.parseInt(arg1.getId());
                    if (id0 < id1) {
                        return 1;
                    } else if (id0 == id1) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
            topicList = topicList.subList(0, 4);
        }
    }

    /**
     * Handles only message 200, which clears isExit and ends the double-press window that exit()
     * opened.
     */
    private Handler mExitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                    isExit = false;
                    break;
            }
        }
    };

    /**
     * 轮播图选中时切换指示器
     */
    private AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The modulo maps any gallery position onto a topic index; with four topics, position
            // 9 selects index 1. The dot found by preSelImgIndex is reset and the dot with the new
            // index is highlighted, which relies on initFocusIndicatorContainer using indices as
            // ids.
            final int selectId = position % topicList.size();
            // 取消之前的状态
            ImageView oldImg = (ImageView) ll_focus_indicator_container
                    .findViewById(preSelImgIndex);
            oldImg.setImageDrawable(mContext.getResources().getDrawable(
                    R.drawable.ic_focus));
            // 处理目前的状态
            ImageView newImg = (ImageView) ll_focus_indicator_container
                    .findViewById(selectId);
            newImg.setImageDrawable(mContext.getResources().getDrawable(
                    R.drawable.ic_focus_select));
            preSelImgIndex = selectId;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    /**
     * 轮播图点击进入专题详情
     */
    private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Uses the same modulo mapping as selection; the chosen TopicEntity is cast to
            // Serializable and passed under key_Intent_topic_entity, so TopicEntity must implement
            // Serializable for the cast to succeed.
            final int selectItem = position % topicList.size();
            Intent intent = new Intent(mContext, TopicDetailsActivity.class);
            intent.putExtra("key_Intent_topic_entity", (Serializable) topicList.get(selectItem));
            startActivity(intent);
        }
    };

    @Override
    public void onScroll(int scrollY) {
        // Only records the offset.
        mScrollY = scrollY;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key never reaches super, so the default finish does not run and exit() decides
        // what happens.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void exit() {
        // A first press sets isExit, shows a reminder and schedules message 200 after 2000 ms. A
        // second press before then opens the home screen and calls exitAPP. For example, presses
        // at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s just show the reminder twice.
        if (!isExit) {
            isExit = true;
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.exit_app_remind));
            mExitHandler.sendEmptyMessageDelayed(200, 2000);
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            ((KoneApplication) getApplication()).exitAPP();
        }
    }

    /**
     * Cancels any running animation, then moves the floating window's x from start to end linearly
     * over 500 ms, applying the layout on each frame while contactView is attached. layoutParams
     * must already exist, which showFloatWindow ensures.
     */
    private void starAnim(int start, int end) {
        if (valueAnimator != null) {
            valueAnimator.cancel();
            valueAnimator = null;
        }

        valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.setDuration(500);
        valueAnimator.setRepeatCount(0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.x = (int) animation.getAnimatedValue();
                if (contactView != null) {
                    windowManager.updateViewLayout(contactView, layoutParams);

                }
            }
        });
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.start();
    }

    private void showFloatWindow() {
        // Inflated with no parent; its size and position come from layoutParams when it is added.
        contactView = View.inflate(getApplicationContext(),
                R.layout.updata_db_float_window, null);

        // Built only on the first show and reused afterwards, which keeps the last x set by
        // starAnim. A new object's y starts at 0, so += leaves it equal to the top margin.
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.width = (int) getResources().
                    getDimension(R.dimen.float_window_all_width);
            layoutParams.height = (int) getResources().
                    getDimension(R.dimen.float_window_all_height);
            layoutParams.x = 0;
            layoutParams.y += (int) getResources().
                    getDimension(R.dimen.float_window_margin_top);
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;


            // 按系统版本选择悬浮窗类型
            if (Build.VERSION.SDK_INT > 18 && Build.VERSION.SDK_INT < 23) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            // Not focusable and not touch modal: the window never takes key focus, and touches
            // outside it go to the windows behind.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.format = PixelFormat.RGBA_8888;
        }

        // contactView was assigned before this call, so the hide branch and onDestroy can find the
        // view to remove.
        windowManager.addView(contactView, layoutParams);

    }

    /**
     * Title bar clicks: the avatar opens the user page and the search bar opens the search screen
     * with search_type 3.
     */
    class titleonclock implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cimgbtn_break_main_page:
                    startActivity(new Intent(mContext, UserMainActivity.class));
                    break;
                case R.id.layout_music_search:
                    Intent search_singer_song = new Intent(mContext,
                            SearchSingerSongactivity.class);
                    search_singer_song.putExtra("search_type", 3);
                    startActivity(search_singer_song);
                    break;
            }
        }
    }

    /**
     * The Q10 panel's two entries share cases with the regular gedan and fenlei entries, so both
     * panels lead to the same screens.
     */
    class sixbuttononclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_into_gexin:
                    Intent singer_list = new Intent(mContext, SingerActivity.class);
                    startActivity(singer_list);
                    break;
                case R.id.layout_into_gedan:
                case R.id.layout_into_q10_gedan:
                    Intent topic_list = new Intent(mContext, TopicActivity.class);
                    startActivity(topic_list);
                    break;
                case R.id.layout_into_fenlei:
                case R.id.layout_into_q10_fenlei:
                    Intent classify_music_list_page = new Intent(mContext,
                            ClassifyMusicActivity.class);
                    startActivity(classify_music_list_page);
                    break;
                case R.id.layout_into_tuisong_music:
                    Intent chat_music_local = new Intent(mContext, ChatLocalMp3Activity.class);
                    startActivity(chat_music_local);
                    break;
                case R.id.layout_into_tuisong_video:
                    Intent chat_video_activity = new Intent(mContext, VideoActivity.class);
                    startActivity(chat_video_activity);
                    break;
            }
        }

    }

    private class twoentranceonclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Recording and photo MV need a logged-in user and a bound room. Without a token
                // the login screen opens with a different loginType for each; without a binding
                // the BindHodler dialog is shown. The remaining entries open directly.
                case R.id.layout_sound_recording:
                    if ("".equals(AboutPreferences.getPreference("user_access_token"))) {
                        Intent login = new Intent(mContext, LoginActivity.class);
                        login.putExtra("loginType", 0x2017);
                        mContext.startActivity(login);
                    } else {
                        if (!AppConfig.IS_BIND) {
                            new BindHodler(mContext).showDialog();
                        } else {
                            startActivity(new Intent(mContext, KtvLuyinActivity.class));
                        }
                    }
                    break;
                case R.id.layout_photo_mv:
                    if ("".equals(AboutPreferences.getPreference("user_access_token"))) {
                        Intent login = new Intent(mContext, LoginActivity.class);
                        login.putExtra("loginType", 0x2013);
                        startActivity(login);
                    } else {
                        if (!AppConfig.IS_BIND) {
                            new BindHodler(mContext).showDialog();
                        } else {
                            startActivity(new Intent(mContext, MVPhotoActivity.class));
                        }
                    }
                    break;
                case R.id.layout_k_song:
                    Intent ktv_list = new Intent(mContext, KMusicListActivity.class);
                    startActivity(ktv_list);
                    break;
                case R.id.layout_into_dianying:
                    Intent view_list = new Intent(mContext, ViewingActivity.class);
                    startActivity(view_list);
                    break;
                case R.id.layout_into_rank:
                    Intent rank_list = new Intent(mContext, RankPageActivity.class);
                    startActivity(rank_list);
                    break;
                case R.id.layout_jingpin_luyin:
                    Intent local_record_activity = new Intent(mContext, JingpinLuyinActivity.class);
                    startActivity(local_record_activity);
                    break;
                case R.id.layout_u_pan:
                    Intent upan_activity = new Intent(mContext, UpanActivity.class);
                    startActivity(upan_activity);
                    break;
            }
        }

    }

    /**
     * 点歌与绑定/解绑房间
     */
    class intochatonclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.layout_music_yidian:
                case R.id.tv_music_yidian:
                    // The entry tile and its text both start YidianMusicHodler, so either can be
                    // tapped.
                    new YidianMusicHodler(mContext);
                    break;
                case R.id.layout_cancel_bind_room:
                    // While bound, the user confirms the unbind in CloseDialog; while unbound,
                    // BindHodler.requestCameraPermission starts the binding.
                    if (AppConfig.IS_BIND) {

                        CloseDialog();
                    } else {
                        new BindHodler(mContext)
                                .requestCameraPermission();
                    }
                    break;
            }

        }
    }

    /**
     * Builds the unbind confirmation: the positive button keeps the binding and only dismisses,
     * and the negative button unbinds.
     */
    private void CloseDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
        adb.setTitle(R.string.text_un_bind_title);
        adb.setMessage(R.string.text_un_bind_message);
        adb.setPositiveButton(R.string.btn_no_cancel_bind_room,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        adb.setNegativeButton(R.string.btn_to_cancel_bind_room,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the bind flag, the mode_alone_or_net flag and the stored model,
                        // then broadcasts about_bind_status so this activity's receiver swaps the
                        // label and panel.
                        AppConfig.IS_BIND = false;
                        AboutPreferences.saveBooleanPreference(
                                "mode_alone_or_net", false);
                        AboutPreferences.savePreference(
                                "kone_drametro_model",
                                "");
                        Intent i = new Intent(
                                "com.broadcast.about_bind_status");
                        mContext.sendBroadcast(i);
                        dialog.dismiss();
                    }
                });
        adb.create().show();
    }

    /**
     * Regular panel: shows the five entries that isQ10KtvBox hides; the two methods must stay
     * mirror images.
     */
    private void isNotQ10KtvBox() {
        layout_not_q10_view.setVisibility(View.VISIBLE);
        layout_is_q10_view.setVisibility(View.GONE);
        layout_sound_recording.setVisibility(View.VISIBLE);
        layout_photo_mv.setVisibility(View.VISIBLE);
        layout_into_rank.setVisibility(View.VISIBLE);
        layout_into_dianying.setVisibility(View.VISIBLE);
        layout_u_pan.setVisibility(View.VISIBLE);
    }

    /**
     * Q10 panel: hides the recording, photo MV, rank, film and USB entries.
     */
    private void isQ10KtvBox() {
        layout_not_q10_view.setVisibility(View.GONE);
        layout_is_q10_view.setVisibility(View.VISIBLE);
        layout_sound_recording.setVisibility(View.GONE);
        layout_photo_mv.setVisibility(View.GONE);
        layout_into_rank.setVisibility(View.GONE);
        layout_into_dianying.setVisibility(View.GONE);
        layout_u_pan.setVisibility(View.GONE);
    }

    /**
     * 友盟onResume
     */
    @Override
    public void onResume() {
        super.onResume();
        // Page tracking starts after super.onResume and ends in onPause under the same page name.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(mContext);
    }

    /**
     * 友盟onPause
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(mContext);
    }

    @Override
    public void onDestroy() {
        // Tears down what onCreate set up: stops the gallery, unregisters _receiver, and removes
        // the floating view if it is still attached so it does not stay on screen after the
        // activity is gone.
        super.onDestroy();
        _gallery.destroy();
        mContext.unregisterReceiver(_receiver);
        if (contactView != null) {
            windowManager.removeView(contactView);
            contactView = null;
            if (valueAnimator != null) {
                valueAnimator.cancel();
                valueAnimator = null;
            }
        }
    }

}
