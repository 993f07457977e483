/*
 * Gives a screen of playback buttons whose taps each call one method on an H3ControlHolder built
 * in onCreate from this activity's context. When AppConfig.IS_GETUI_4G_MODE is true, every tap
 * returns early and the holder is not called. SaveInfoHolder reads its state back from the saved
 * bundle in onCreate and writes it in onSaveInstanceState. A Handler field turns a fixed set of
 * message codes into short toasts built from string resources.
 */
package com.drametro.android.kone.activity.H3;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drametro.android.kone.R;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.holder.H3.H3ControlHolder;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.util.ToastUtil;

public class H3ControlActivity extends Activity{

    private Context mContext;
    private H3ControlHolder mH3ControlHolder;

    private ImageView img_contorl_play, img_contorl_cutsong, img_contorl_yc, img_contorl_mute,img_contorl_repeat;
    private RelativeLayout rl_voice_down, rl_voice_up;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h3_control);
        mContext = this;
        // The holder is built before InitView wires the listeners, so any click reaches a non-null
        // holder.
        mH3ControlHolder = new H3ControlHolder(mContext);
        InitView();
        // savedInstanceState is null on a fresh start and is set only when the system recreates
        // the activity; putSaveInfo in onSaveInstanceState writes the bundle this call reads.
        SaveInfoHolder.getSaveInfo(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The superclass call stores the view state first, then SaveInfoHolder adds its own
        // entries to the same bundle that getSaveInfo later reads.
        SaveInfoHolder. putSaveInfo(outState);
    }

    /**
     * Each cast must match the view type the layout declares for that id, or a ClassCastException
     * is thrown at startup.
     */
    private void InitView() {
        img_contorl_play = (ImageView) findViewById(R.id.img_contorl_play);
        img_contorl_cutsong = (ImageView) findViewById(R.id.img_contorl_cutsong);
        img_contorl_yc = (ImageView) findViewById(R.id.img_contorl_yc);
        img_contorl_mute = (ImageView) findViewById(R.id.img_contorl_mute);
        img_contorl_repeat = (ImageView) findViewById(R.id.img_contorl_repeat);
        rl_voice_down = (RelativeLayout) findViewById(R.id.rl_voice_down);
        rl_voice_up = (RelativeLayout) findViewById(R.id.rl_voice_up);

        // MyOnClick keeps no state, so giving each view its own instance behaves the same as
        // sharing one.
        img_contorl_play.setOnClickListener(new MyOnClick());
        img_contorl_cutsong.setOnClickListener(new MyOnClick());
        img_contorl_yc.setOnClickListener(new MyOnClick());
        img_contorl_mute.setOnClickListener(new MyOnClick());
        img_contorl_repeat.setOnClickListener(new MyOnClick());
        rl_voice_down.setOnClickListener(new MyOnClick());
        rl_voice_up.setOnClickListener(new MyOnClick());

    }

    /**
     * Picks the action from the clicked view's id; each id registered in InitView has its own
     * case, and any other id does nothing.
     */
    private class MyOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_contorl_play:
                    // The same 4G-mode check leads every case, so in that mode no button press
                    // reaches the holder.
                    if (AppConfig.IS_GETUI_4G_MODE)return;
                    mH3ControlHolder.setH3PlayPause();
                    break;
                case R.id.img_contorl_cutsong:
                    if (AppConfig.IS_GETUI_4G_MODE)return;
                    mH3ControlHolder.setH3Qiege();
                    break;
                case R.id.img_contorl_yc:
                    if (AppConfig.IS_GETUI_4G_MODE)return;
                    mH3ControlHolder.setH3SwitchTrack();
                    break;
                case R.id.img_contorl_mute:
                    if (AppConfig.IS_GETUI_4G_MODE)return;
                    mH3ControlHolder.setH3Jingyin();
                    break;
                case R.id.img_contorl_repeat:
                    if (AppConfig.IS_GETUI_4G_MODE)return;
                    mH3ControlHolder.setH3RePlay();
                    break;
                case R.id.rl_voice_down:
                    if (AppConfig.IS_GETUI_4G_MODE)return;
                    mH3ControlHolder.setH3VolDown();
                    break;
                case R.id.rl_voice_up:
                    if (AppConfig.IS_GETUI_4G_MODE)return;
                    mH3ControlHolder.setH3VolUp();
                    break;
            }
        }

    }

    /**
     * A Handler created with no arguments binds to the looper of the thread that builds this
     * field, which is the activity's construction thread; codes not listed in the switch are
     * ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 30001:
                    // mContext is the activity itself, set in onCreate, so the toast text follows
                    // the app's current locale resources.
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_play_pause_success));
                    break;
                case 30002:
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_next_success));

                    break;
                case 30003:
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_accompany_original_success));

                    break;
                case 30004:
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_musicminus_success));

                    break;
                case 30005:
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_micplus_success));

                    break;
                // This code differs from the 3000x series and shows the get_server_success text.
                case 31111:
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_success));

                    break;
            }
        }
    };


}
