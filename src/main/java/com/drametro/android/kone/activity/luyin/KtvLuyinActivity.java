/*
 * Runs the KTV recording screen: two pages (all recordings and this device's recordings) chosen by
 * tabs, a sliding cursor under the tabs, and a switch that turns recording on or off over a
 * socket. On creation it records the screen size in AppConfig, builds both pages, places the
 * cursor and sends a status query on a new UniversalSocketThread. The reply reaches mHandler,
 * which sets the switch and only then attaches its listener, so later user toggles send enable or
 * disable commands. The cursor's position is kept in temp so each slide starts where the last one
 * ended.
 */
package com.drametro.android.kone.activity.luyin;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.main.MFragmentPagerAdapter;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.holder.SocketOperateHolder;
import com.drametro.android.kone.socket.UniversalSocketThread;
import com.drametro.android.kone.view.CustomViewPager;

import java.util.ArrayList;

/**
 * Ktv录音主界面
 */

public class KtvLuyinActivity extends FragmentActivity {

    private CustomViewPager cv_pager_luyin;//viewpager
    private ArrayList<Fragment> FragmentList = new ArrayList<>();
    private TextView tv_switch_ktv_luyin, tv_switch_my_luyin;//全部和本机切换
    private ImageView img_luyin_title_cursor;//游标
    /**
     * X offset of the cursor under the second tab; with a 1080 px screen it is 1080*0.75 - 135 =
     * 675.
     */
    private int Second;//第二个页卡
    /**
     * Current cursor x; each new TranslateAnimation starts from it and then it is set to the
     * destination, so the cursor never jumps back to 0.
     */
    private int temp;//记录动画的起点
    /**
     * X offset of the cursor under the first tab; with a 1080 px screen it is 1080*0.25 - 135 =
     * 135.
     */
    private int first;//第一个页卡
    /**
     * A quarter of the screen width, e.g. 270 px on a 1080 px screen, so the cursor is half a tab
     * wide.
     */
    private int mWidth;//游标宽度
    /**
     * Replaced on every sendMessages call, so it refers only to the most recent socket thread.
     */
    private UniversalSocketThread mSocketClient;//socket管理
    private SocketOperateHolder socketOperateHolder;//获取socket消息
    private ToggleButton togbtn_setting_luyin_switching;//录音开关
    private Context mContext;//上下文
    private LinearLayout layout_ktv_luying_break;//返回
    private MyLuyinFragment mMyLuyinFragment;
    private KtvLuyinFragment mKtvLuyinFragment;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ktv_luyin);

        socketOperateHolder = new SocketOperateHolder();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // These statics must be set before initCursor, which derives the cursor width and offsets
        // from widthPixels.
        AppConfig.widthPixels = dm.widthPixels;
        AppConfig.heightPixels = dm.heightPixels;
        initview();
        initCursor();
        // Status query sent at startup; its answer comes back through mHandler and sets the
        // switch's starting state.
        sendMessages(200012, socketOperateHolder.getRecordStatus());

        SaveInfoHolder.getSaveInfo(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SaveInfoHolder.putSaveInfo(outState);
    }

    /**
     * 获取控件
     */
    private void initview() {

        layout_ktv_luying_break = (LinearLayout) findViewById(R.id.layout_ktv_luying_break);
        layout_ktv_luying_break.setOnClickListener(new MyonClick());

        //顶部切换
        tv_switch_ktv_luyin = (TextView) findViewById(R.id.tv_switch_ktv_luyin);
        tv_switch_my_luyin = (TextView) findViewById(R.id.tv_switch_my_luyin);
        img_luyin_title_cursor = (ImageView) findViewById(R.id.img_luyin_title_cursor);

        //监听
        tv_switch_ktv_luyin.setOnClickListener(new swithchonclick());
        tv_switch_my_luyin.setOnClickListener(new swithchonclick());

        //viewpager
        cv_pager_luyin = (CustomViewPager) findViewById(R.id.cv_pager_luyin);
        // With swiping off, pages change only through the tab clicks, which also move the cursor
        // and refresh the page's list.
        cv_pager_luyin.setPagingEnabled(false);

        //开关
        togbtn_setting_luyin_switching = (ToggleButton) findViewById(R.id.togbtn_setting_luyin_switching);

        InitFragment();
    }

    /**
     * 片段处理
     */
    private void InitFragment() {
        // Page order matters: index 0 is the all-recordings page and index 1 the local page,
        // matching the cases in swithchonclick.
        if (mKtvLuyinFragment == null) {
            mKtvLuyinFragment = new KtvLuyinFragment();
        }
        FragmentList.add(mKtvLuyinFragment);

        if (mMyLuyinFragment == null) {
            mMyLuyinFragment = new MyLuyinFragment();
        }
        FragmentList.add(mMyLuyinFragment);

        MFragmentPagerAdapter mAdapter = new MFragmentPagerAdapter(getSupportFragmentManager(), FragmentList);
        //设置适配器
        cv_pager_luyin.setAdapter(mAdapter);

        cv_pager_luyin.setCurrentItem(0, false);
    }

    /**
     * 初始化游标
     */
    private void initCursor() {
        // Each offset centres the cursor under a tab: the tab centre (25% or 75% of the width)
        // minus half the cursor width.
        mWidth = AppConfig.widthPixels / 4;

        //动画偏移的距离
        this.first = (int) (AppConfig.widthPixels * 0.25 - mWidth / 2);
        this.Second = (int) (AppConfig.widthPixels * 0.75 - mWidth / 2);

        RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(mWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout_params.setMargins(0, 0, 0, 2);
        img_luyin_title_cursor.setLayoutParams(layout_params);

        //平移动画0,first,0,0
        TranslateAnimation myAnimation_Translate_choose = new TranslateAnimation(0, first, 0, 0);
        // A zero-length animation that ends at first places the cursor under the first tab at
        // once, matching the page shown at start.
        myAnimation_Translate_choose.setFillAfter(true);//表示动画结束后，组件会定格在动画结束的位置
        myAnimation_Translate_choose.setDuration(0);//动画持续时间（执行速度）
        temp = first;//记录一下动画的起点，下次的起点就是该次动画的目的地
        img_luyin_title_cursor.startAnimation(myAnimation_Translate_choose);
    }

    /**
     * 发送socket指令
     *
     * @param what_code  发送的消息代码
     * @param send_order 发送的指令
     */
    private void sendMessages(int what_code, String send_order) {
        // Each command gets its own thread that reports to mHandler; nothing here stops or reuses
        // an earlier thread.
        this.mSocketClient = new UniversalSocketThread(mHandler, what_code, send_order, "", true, false);
        this.mSocketClient.start();
    }

    /**
     * 接收消息
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only code -200012 is acted on; any other message is ignored.
            switch (msg.what) {
                case -200012: {
                    String istrue = String.valueOf(msg.obj);
                    // The reply is matched by substring: if it holds "1" anywhere the switch is
                    // set on, and only otherwise does a "0" set it off.
                    if (istrue.contains("GET_RECORD_STATE")) {
                        if (istrue.contains("1")) {//开启录音
                            togbtn_setting_luyin_switching.setChecked(true);
                        } else if (istrue.contains("0")) {//断开录音
                            togbtn_setting_luyin_switching.setChecked(false);
                        }
                        // The listener is attached after setChecked so the starting state does not
                        // send an enable or disable command back; a later reply with
                        // "GET_RECORD_STATE" sets the state again and attaches a fresh listener.
                        togbtn_setting_luyin_switching.setOnCheckedChangeListener(new MyOnCheckedChange());
                    }
                    break;
                }
            }
        }
    };


    /**
     * pager监听
     */
    private class MyOnPageChange implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float v, int i1) {

        }

        @Override
        public void onPageSelected(int position) {
            Animation animation = null;
            switch (position) {
                case 0: {
                /*
                 * TranslateAnimation(float fromXDelta, float toXDelta, float
                 * fromYDelta, float toYDelta)
                 */
                    animation = new TranslateAnimation(temp, first, 0, 0);
                    temp = first;
                    break;
                }
                case 1: {
                    // Slides to the second tab; e.g. on a 1080 px screen from 135 to 675.
                    animation = new TranslateAnimation(temp, Second, 0, 0);
                    temp = Second;
                    break;
                }
            }
            animation.setFillAfter(true);
            // Unlike the zero-length start animation, tab changes take 300 ms, and setFillAfter
            // keeps the cursor at the end point.
            animation.setDuration(300);
            img_luyin_title_cursor.startAnimation(animation);

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * 顶部切换监听
     */
    private class swithchonclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Animation animation = null;
            switch (v.getId()) {
                case R.id.tv_switch_ktv_luyin://全部
                    cv_pager_luyin.setCurrentItem(0, false);
                    animation = new TranslateAnimation(temp, first, 0, 0);
                    temp = first;
                    // After switching pages the page's fragment is asked to reload, so clicking
                    // the active tab again still refreshes its list.
                    mKtvLuyinFragment.getRecordList();
                    break;
                case R.id.tv_switch_my_luyin://本机
                    cv_pager_luyin.setCurrentItem(1, false);
                    animation = new TranslateAnimation(temp, Second, 0, 0);
                    temp = Second;
                    // Same order for the local page: show page 1, slide the cursor to Second, then
                    // reload that fragment's list.
                    mMyLuyinFragment.getMyluyinList();
                    break;
            }
            animation.setFillAfter(true);
            animation.setDuration(300);
            img_luyin_title_cursor.startAnimation(animation);
        }
    }

    /**
     * 开关
     */
    private class MyOnCheckedChange implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // "1" asks to enable recording and "0" to disable it, using the same code 200013
                // with a new socket thread each time.
                sendMessages(200013, socketOperateHolder.getRecordEnableDisability("1"));
            } else {
                sendMessages(200013, socketOperateHolder.getRecordEnableDisability("0"));
            }
        }
    }

    /**
     * 相关点击
     */
    private class MyonClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.layout_ktv_luying_break:
                    finish();
                    break;
            }
        }
    }
}
