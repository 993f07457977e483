/*
 * Turns taps on an on-screen remote into key messages sent over a WebSocket to the H3 box.
 * onCreate opens the connection unless AppConfig.IS_GETUI_4G_MODE is set, and the Handler sets
 * isConnected once the client reports success. Three listener classes map each view id to a key
 * name, and each key goes out as a #0 message followed by a #1 message. Every send requires the
 * same three conditions: not 4G mode, a client object exists, and isConnected is true, so taps
 * before the connection is confirmed are silently dropped. Only the power key asks for
 * confirmation first, and onDestroy closes the socket.
 */
package com.drametro.android.kone.fragment.H3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.H3.MyWebSocketClient;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.common.value.H3Config;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.util.ToastUtil;

import java.net.URI;

/**
 * @desc:  H3  遥控器Fragment
 */
public class RemoteControlFragment extends Fragment {

    private static final String URI_PREFIX = "ws://";
    /**
     * Static, so every instance of this fragment shares it, and each call to connectWebSocket
     * overwrites it.
     */
    private static URI URI;

    /**
     * Set to the hosting activity in onCreate. Both the Handler toast and the power-off dialog use
     * it, so neither can work before onCreate has run.
     */
    private Context mContext;
    private View mView;
    /**
     * Only ever set to true, by the 31111 message. Nothing in this class sets it back to false, so
     * once the box answers it stays true for the life of the fragment.
     */
    private boolean isConnected;
    /**
     * Stays null in 4G mode or when building the URI throws, and in both cases every key handler
     * does nothing.
     */
    private MyWebSocketClient webSocketClient;

    private ImageView imgbtn_h3_mute;
    private ImageView imgbtn_volume_reduce;
    private ImageView imgbtn_volume_plus;
    private ImageView imgbtn_direction_determine;
    private ImageView imgbtn_direction_up;
    private ImageView imgbtn_direction_down;
    private ImageView imgbtn_direction_left;
    private ImageView imgbtn_direction_right;

    private RelativeLayout layout_h3_shout_down;
    private RelativeLayout layout_h3_control_return;
    private RelativeLayout layout_h3_control_menu;
    private RelativeLayout layout_h3_control_server;
    private RelativeLayout layout_h3_control_mainpage;


    //接收WebSocket客户端发送过来的信息
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes come from MyWebSocketClient. 2001 is received but ignored; only 31111 marks
            // the box connected and shows the toast. The Handler is built without a Looper, so it
            // runs on the thread that created the fragment, which lets it show a toast.
            switch (msg.what){
                case 2001:
                    break;
                //连接机顶盒成功时
                case 31111:
                    isConnected = true;
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_success));
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before connectWebSocket because the client is constructed with this context.
        mContext = getActivity();

        // In 4G mode no socket is opened at all. Each listener checks the same flag again, so no
        // send is attempted either.
        if(!AppConfig.IS_GETUI_4G_MODE){
            //连接WebSocket
            connectWebSocket();
        }

        // Reads back what onSaveInstanceState handed to SaveInfoHolder. On first creation
        // savedInstanceState is null and is passed through unchanged.
        SaveInfoHolder.getSaveInfo(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers 4G mode and a failed URI build, where no client was ever created.
        if (webSocketClient != null) {
            webSocketClient.close();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Mirrors the getSaveInfo call in onCreate, so anything stored here is restored when the
        // fragment is recreated.
        SaveInfoHolder.putSaveInfo(outState);
    }

    private void connectWebSocket() {
        try {
                URI = new URI(URI_PREFIX + H3Config.H3_BOX_IP+":8090");
                webSocketClient = new MyWebSocketClient(mContext, mHandler ,URI);
                // Connects in the background: isConnected is set when the box answers (31111).
                webSocketClient.connect();
        } catch (Exception e) {
            // A malformed IP makes new URI throw and leaves webSocketClient null. A failure inside
            // connect leaves a client but isConnected false. Either way the screen still opens and
            // every key does nothing.
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_remote_control, container, false);
        // InitView calls findViewById on mView, so it must run after the inflate above.
        InitView();
        return mView;
    }

    private void InitView() {
        //音量键 和 方向中间点击键
        imgbtn_h3_mute = (ImageView) mView.findViewById(R.id.imgbtn_h3_mute);
        imgbtn_volume_reduce = (ImageView) mView.findViewById(R.id.imgbtn_volume_reduce);
        imgbtn_volume_plus = (ImageView) mView.findViewById(R.id.imgbtn_volume_plus);
        imgbtn_direction_determine = (ImageView) mView.findViewById(R.id.imgbtn_direction_determine);

        //点击点的监听方法
        imgbtn_h3_mute.setOnClickListener(new MyControlOnClick());
        imgbtn_direction_determine.setOnClickListener(new MyControlOnClick());

        //方向键
        imgbtn_direction_up = (ImageView) mView.findViewById(R.id.imgbtn_direction_up);
        imgbtn_direction_down = (ImageView) mView.findViewById(R.id.imgbtn_direction_down);
        imgbtn_direction_left = (ImageView) mView.findViewById(R.id.imgbtn_direction_left);
        imgbtn_direction_right = (ImageView) mView.findViewById(R.id.imgbtn_direction_right);

        //点击方向的监听方法
        imgbtn_volume_reduce.setOnClickListener(new MyControlTouch());
        imgbtn_volume_plus.setOnClickListener(new MyControlTouch());
        imgbtn_direction_up.setOnClickListener(new MyControlTouch());
        imgbtn_direction_down.setOnClickListener(new MyControlTouch());
        imgbtn_direction_left.setOnClickListener(new MyControlTouch());
        imgbtn_direction_right.setOnClickListener(new MyControlTouch());

        //电源键，返回键，顶部菜单键，服务键，首页键
        layout_h3_shout_down  = (RelativeLayout) mView.findViewById(R.id.layout_h3_shout_down);
        layout_h3_control_return  = (RelativeLayout) mView.findViewById(R.id.layout_h3_control_return);
        layout_h3_control_menu  = (RelativeLayout) mView.findViewById(R.id.layout_h3_control_menu);
        layout_h3_control_server  = (RelativeLayout) mView.findViewById(R.id.layout_h3_control_server);
        layout_h3_control_mainpage  = (RelativeLayout) mView.findViewById(R.id.layout_h3_control_mainpage);

        // Myoperation switches on these five layout ids. The power layout opens a dialog, and the
        // other four send directly.
        layout_h3_shout_down.setOnClickListener(new Myoperation());
        layout_h3_control_return .setOnClickListener(new Myoperation());
        layout_h3_control_menu.setOnClickListener(new Myoperation());
        layout_h3_control_server.setOnClickListener(new Myoperation());
        layout_h3_control_mainpage.setOnClickListener(new Myoperation());
    }

    //关闭电视
    private void CloseH3Dialog() {
        // Each tap on the power layout builds and shows a fresh dialog from mContext.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle(R.string.setting_poweroff);
        builder.setMessage(R.string.setting_poweroff_remind);

        builder.setPositiveButton(R.string.delete_work_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The checks run when OK is pressed, not when the dialog opened. A connection
                // confirmed while the dialog was showing still lets the command through.
                if(!AppConfig.IS_GETUI_4G_MODE) {
                    if(webSocketClient != null && isConnected) {
                        // As with every key, the #0 message is sent before the #1 message.
                        webSocketClient.send("KEY_POWER_OFF#0");
                        webSocketClient.send("KEY_POWER_OFF#1");
                    }
                }
            }
        });

        builder.setNegativeButton(R.string.delete_work_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    //调试电视 选项的按钮监听方法
    private class Myoperation implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // An id missing from this switch matches no case, and nothing is sent.
            switch (v.getId()){
                case R.id.layout_h3_shout_down:     //电源键
                    CloseH3Dialog();
                    break;
                case R.id.layout_h3_control_return: //返回键
                    if(!AppConfig.IS_GETUI_4G_MODE) {
                        if (webSocketClient != null && isConnected) {
                            // The back, menu, service and home cases differ only in the key name
                            // they send.
                            webSocketClient.send("KEY_BACK#0");
                            webSocketClient.send("KEY_BACK#1");
                        }
                    }
                    break;
                case R.id.layout_h3_control_menu:   //顶部菜单键
                    if(!AppConfig.IS_GETUI_4G_MODE) {
                        if (webSocketClient != null && isConnected) {
                            webSocketClient.send("KEY_MENU#0");
                            webSocketClient.send("KEY_MENU#1");
                        }
                    }
                    break;
                case R.id.layout_h3_control_server: //服务键
                    if(!AppConfig.IS_GETUI_4G_MODE) {
                        if (webSocketClient != null && isConnected) {
                            webSocketClient.send("KEY_SERVICE#0");
                            webSocketClient.send("KEY_SERVICE#1");
                        }
                    }
                    break;
                case R.id.layout_h3_control_mainpage: //首页键
                    if(!AppConfig.IS_GETUI_4G_MODE) {
                        if (webSocketClient != null && isConnected) {
                            webSocketClient.send("KEY_HOME#0");
                            webSocketClient.send("KEY_HOME#1");
                        }
                    }
                    break;
            }
        }
    }

    //声音 方向 点击 控制按钮监听方法
    private class MyControlTouch implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Despite its name, this is a click listener, so one tap sends one pair of messages,
            // however long the press lasts.
            switch (v.getId()){
                //音量减
                case R.id.imgbtn_volume_reduce:
                    if(!AppConfig.IS_GETUI_4G_MODE) {
                        if (webSocketClient != null && isConnected) {
                            // Both messages go out back to back with no delay between them.
                            webSocketClient.send("KEY_VOL_DOWN#0");
                            webSocketClient.send("KEY_VOL_DOWN#1");
                        }
                    }
                    break;
                //音量加
                case R.id.imgbtn_volume_plus:
                    if(!AppConfig.IS_GETUI_4G_MODE) {
                        if (webSocketClient != null && isConnected) {
                            webSocketClient.send("KEY_VOL_UP#0");
                            webSocketClient.send("KEY_VOL_UP#1");
                        }
                    }
                    break;
                //方向向上
                case R.id.imgbtn_direction_up:
                    if(!AppConfig.IS_GETUI_4G_MODE) {
                        if (webSocketClient != null && isConnected) {
                            webSocketClient.send("KEY_UP#0");
                            webSocketClient.send("KEY_UP#1");
                        }
                    }
                    break;
                //方向向下
                case R.id.imgbtn_direction_down:
                    if(!AppConfig.IS_GETUI_4G_MODE) {
                        if (webSocketClient != null && isConnected) {
                            webSocketClient.send("KEY_DOWN#0");
                            webSocketClient.send("KEY_DOWN#1");
                        }
                    }
                    break;
                //方向向左
                case R.id.imgbtn_direction_left:
                    if(!AppConfig.IS_GETUI_4G_MODE) {
                        if (webSocketClient != null && isConnected) {
                            webSocketClient.send("KEY_LEFT#0");
                            webSocketClient.send("KEY_LEFT#1");
                        }
                    }
                    break;
                //方向向右
                case R.id.imgbtn_direction_right:
                    if(!AppConfig.IS_GETUI_4G_MODE) {
                        if (webSocketClient != null && isConnected) {
                            webSocketClient.send("KEY_RIGHT#0");
                            webSocketClient.send("KEY_RIGHT#1");
                        }
                    }
                    break;
            }
        }
    }

    //操作点击 监听方法
    private class MyControlOnClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Only the OK and mute ids are handled here. Each sends its pair under the same three
            // conditions as the other listeners.
            switch (v.getId()){
                //确定键
                case  R.id.imgbtn_direction_determine:
                    if(!AppConfig.IS_GETUI_4G_MODE) {
                        if(webSocketClient != null && isConnected) {
                            webSocketClient.send("KEY_OK#0");
                            webSocketClient.send("KEY_OK#1");
                        }
                    }
                    break;
                //静音键
                case  R.id.imgbtn_h3_mute:
                    if(!AppConfig.IS_GETUI_4G_MODE) {
                        if(webSocketClient != null && isConnected) {
                            webSocketClient.send("KEY_MUTE#0");
                            webSocketClient.send("KEY_MUTE#1");
                        }
                    }
                    break;
            }
        }
    }
}
