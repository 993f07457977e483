/*
 * Shows a lamp-control dialog and turns each of its six buttons into a light command. The
 * constructor builds a SocketOperateHolder and opens the dialog at once, so creating the object is
 * what displays it. Each click takes one of two paths, chosen by AppConfig.IS_GETUI_4G_MODE. On
 * the first, PushJsonUtil posts a LIGHT_CONTROL order with a short mode code, and its SendOk
 * callback posts code 31111 to mGeTuiHandler. On the second, a command string from
 * SocketOperateHolder goes out on a new UniversalSocketThread, and its replies are handled by
 * operateMusicControlHandler. Both handlers report the outcome only as a toast.
 */
package com.drametro.android.kone.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.drametro.android.kone.Listener.OnPushListener;
import com.drametro.android.kone.R;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.holder.SocketOperateHolder;
import com.drametro.android.kone.httputil.PushJsonUtil;
import com.drametro.android.kone.socket.UniversalSocketThread;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.view.BaseAlertDialog;

public class DialogLightHolder {
    private Context mContext;
    private LinearLayout lamp_soft_ll, lamp_light_ll, lamp_action_ll, lamp_emotion_ll, layout_light_all_close, layout_light_all_open;
    private BaseAlertDialog lightAlertDialog;
    private SocketOperateHolder socketOperateHolder;
    /**
     * Holds the most recently started socket thread; each send replaces it, so earlier threads are
     * no longer referenced by this holder.
     */
    private UniversalSocketThread mSocketClient;

    /**
     * Handler() binds to the looper of the thread that builds this object, so the toast runs on
     * that thread whichever thread calls SendOk.
     */
    Handler mGeTuiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only 31111, the value that every SendOk callback below sets, shows the success
            // toast; any other code is ignored.
            if (msg.what == 31111) {
                ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.get_server_success));
            }

        }
    };

    /**
     * The context has to be one a dialog can be shown on, because the constructor shows the dialog
     * immediately.
     */
    public DialogLightHolder(Context context) {
        this.mContext = context;
        socketOperateHolder = new SocketOperateHolder();
        // Callers need no further call after construction; everything else is driven by clicks on
        // the dialog's buttons.
        showlightdiaglog();
    }


    private void showlightdiaglog() {
        // Reuses an existing dialog; in the code shown this runs once per instance, from the
        // constructor.
        if (lightAlertDialog == null) {
            lightAlertDialog = new BaseAlertDialog(mContext);
        }
        // show() comes before setContentView() and the lookups, so the views are found in the
        // layout just set; a lookup that returned null would make the setOnClickListener calls
        // below throw.
        lightAlertDialog.show();
        lightAlertDialog.setContentView(R.layout.lamp_control);
        lamp_soft_ll = (LinearLayout) lightAlertDialog.findViewById(R.id.lamp_soft_ll);
        lamp_light_ll = (LinearLayout) lightAlertDialog.findViewById(R.id.lamp_light_ll);
        lamp_action_ll = (LinearLayout) lightAlertDialog.findViewById(R.id.lamp_action_ll);
        lamp_emotion_ll = (LinearLayout) lightAlertDialog.findViewById(R.id.lamp_emotion_ll);
        layout_light_all_close = (LinearLayout) lightAlertDialog.findViewById(R.id.layout_light_all_close);
        layout_light_all_open = (LinearLayout) lightAlertDialog.findViewById(R.id.layout_light_all_open);

        // Each button gets its own listener instance, but the instances share no state; onClick
        // picks the action from the clicked view's id.
        lamp_soft_ll.setOnClickListener(new ligthonclick());
        lamp_light_ll.setOnClickListener(new ligthonclick());
        lamp_action_ll.setOnClickListener(new ligthonclick());
        lamp_emotion_ll.setOnClickListener(new ligthonclick());
        layout_light_all_close.setOnClickListener(new ligthonclick());
        layout_light_all_open.setOnClickListener(new ligthonclick());
    }

    /**
     * msgw is the request code handed to UniversalSocketThread along with
     * operateMusicControlHandler, and cmd is the command string from SocketOperateHolder. A new
     * thread is started on every call, so quick repeated taps can leave several running at once.
     */
    private void sendMessages(int msgw, String cmd) {
        mSocketClient = new UniversalSocketThread(operateMusicControlHandler, msgw, cmd, "", true, false);
        mSocketClient.start();
    }


    private Handler operateMusicControlHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The handled codes are -10411 to -10414, the negatives of the request codes passed to
            // sendMessages below.
            int what = msg.what;
            // String.valueOf turns a null obj into the text "null", which lacks "OK" and is
            // therefore reported as a failure.
            String replydata = String.valueOf(msg.obj);
            switch (what) {
                case -10414:
                    // Success means the reply contains "OK" anywhere: "OK\r\n" or "NOT OK" both
                    // count as success, while an empty reply fails. All four cases apply this same
                    // test.
                    if (!replydata.contains("OK")) {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_failed));
                    } else {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_success));
                    }
                    break;
                case -10413:
                    if (!replydata.contains("OK")) {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_failed));
                    } else {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_success));
                    }
                    break;
                case -10412:
                    if (!replydata.contains("OK")) {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_failed));
                    } else {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_success));
                    }
                    break;
                case -10411:
                    if (!replydata.contains("OK")) {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_failed));
                    } else {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_success));
                    }
                    break;
                // Any other code, including the positive request codes themselves, is dropped
                // without a toast.
                default:
                    break;
            }
        }
    };


    /**
     * The mode flag is read at every click, so a change to AppConfig.IS_GETUI_4G_MODE takes effect
     * on the next tap without rebuilding the dialog.
     */
    class ligthonclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {


                case R.id.layout_light_all_open:
                    // Push path: the order has type LIGHT_CONTROL and value ON. Only SendOk is
                    // implemented here, so this code shows no toast unless SendOk is called.
                    if (AppConfig.IS_GETUI_4G_MODE) {
                        PushJsonUtil.postOrderJson("https://push.example/TP/Frontend//Weixin/Push", "LIGHT_CONTROL",
                                "ON", new OnPushListener() {

                                    @Override
                                    public void SendOk() {
                                        // A new Message with what set to 31111, the only value
                                        // mGeTuiHandler reacts to.
                                        Message msg = new Message();
                                        msg.what = 31111;
                                        mGeTuiHandler.sendMessage(msg);
                                    }
                                });

                    } else {
                        // Socket path: request code 10414 pairs with the -10414 case in
                        // operateMusicControlHandler.
                        sendMessages(10414, socketOperateHolder.lightAllOn());
                    }
                    break;
                case R.id.layout_light_all_close:
                    if (AppConfig.IS_GETUI_4G_MODE) {
                        PushJsonUtil.postOrderJson("https://push.example/TP/Frontend//Weixin/Push", "LIGHT_CONTROL",
                                "OFF", new OnPushListener() {

                                    @Override
                                    public void SendOk() {
                                        Message msg = new Message();
                                        msg.what = 31111;
                                        mGeTuiHandler.sendMessage(msg);
                                    }
                                });

                    } else {
                        // All-off also uses request code 10414, so its reply cannot be told apart
                        // from all-on's by code alone.
                        sendMessages(10414, socketOperateHolder.lightAllOFF());
                    }
                    break;
                case R.id.lamp_soft_ll:
                    if (AppConfig.IS_GETUI_4G_MODE) {
                        // Push-path mode codes: RH here, then ML, DG and RQ for the next three
                        // buttons. Their socket-path counterparts get their command strings from
                        // SocketOperateHolder methods.
                        PushJsonUtil.postOrderJson("https://push.example/TP/Frontend//Weixin/Push", "LIGHT_CONTROL",
                                "RH", new OnPushListener() {

                                    @Override
                                    public void SendOk() {
                                        Message msg = new Message();
                                        msg.what = 31111;
                                        mGeTuiHandler.sendMessage(msg);
                                    }
                                });

                    } else {
                        // Soft uses request code 10411, bright uses 10412 and high uses 10413,
                        // each matching its own case in operateMusicControlHandler.
                        sendMessages(10411, socketOperateHolder.lightSoft());
                    }
                    break;
                case R.id.lamp_light_ll:
                    if (AppConfig.IS_GETUI_4G_MODE) {
                        PushJsonUtil.postOrderJson("https://push.example/TP/Frontend//Weixin/Push", "LIGHT_CONTROL",
                                "ML", new OnPushListener() {

                                    @Override
                                    public void SendOk() {
                                        Message msg = new Message();
                                        msg.what = 31111;
                                        mGeTuiHandler.sendMessage(msg);
                                    }
                                });

                    } else {
                        sendMessages(10412, socketOperateHolder.lightBright());
                    }
                    break;
                case R.id.lamp_action_ll:
                    if (AppConfig.IS_GETUI_4G_MODE) {
                        PushJsonUtil.postOrderJson("https://push.example/TP/Frontend//Weixin/Push", "LIGHT_CONTROL",
                                "DG", new OnPushListener() {

                                    @Override
                                    public void SendOk() {
                                        Message msg = new Message();
                                        msg.what = 31111;
                                        mGeTuiHandler.sendMessage(msg);
                                    }
                                });

                    } else {
                        sendMessages(10413, socketOperateHolder.lightHigh());
                    }
                    break;
                case R.id.lamp_emotion_ll:
                    if (AppConfig.IS_GETUI_4G_MODE) {
                        PushJsonUtil.postOrderJson("https://push.example/TP/Frontend//Weixin/Push", "LIGHT_CONTROL",
                                "RQ", new OnPushListener() {

                                    @Override
                                    public void SendOk() {
                                        Message msg = new Message();
                                        msg.what = 31111;
                                        mGeTuiHandler.sendMessage(msg);
                                    }
                                });

                    } else {
                        // Emotion shares request code 10414 with all-on and all-off, so all three
                        // land in the same reply case.
                        sendMessages(10414, socketOperateHolder.lightMotion());
                    }
                    break;
            }
        }
    }
}
