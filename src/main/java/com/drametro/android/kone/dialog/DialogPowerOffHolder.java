/*
 * Shows a power-off confirmation for the box and sends the power-off order, either as a push
 * request or over a socket. The dialog depends on the model stored in preferences: "H5" gets a
 * custom dialog whose typed text is sent as a password, and "A55" gets a stock yes/no dialog whose
 * answer returns through dialogHandler and takes the no-password path. In socket mode
 * SocketOperateHolder builds the order string, and a new UniversalSocketThread sends it. Its reply
 * goes to operateMusicControlHandler, which shows a success or failure toast.
 * AppConfig.IS_GETUI_4G_MODE is read at click time to pick push or socket.
 */
package com.drametro.android.kone.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.drametro.android.kone.R;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.holder.SocketOperateHolder;
import com.drametro.android.kone.httputil.PushJsonUtil;
import com.drametro.android.kone.socket.UniversalSocketThread;
import com.drametro.android.kone.util.DialogUtil;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.view.BaseAlertDialog;

public class DialogPowerOffHolder{

    private Context mContext;

    private UniversalSocketThread mSocketClient;

    //diaolg所操作的requestcode
    private static final int requestCodePowerOff = 4;

    private BaseAlertDialog baseAlertDialog;//Alert形式的Dialog


    private EditText etSendTextToTv;
    private Button btn_commit_powerok;
    private Button btn_commit_powerno;
    private SharedPreferences mPrefs;
    private SocketOperateHolder socketOperateHolder;
    public DialogPowerOffHolder(Context context){
        this.mContext = context;
        socketOperateHolder = new SocketOperateHolder();
        mPrefs = mContext.getSharedPreferences("kone_config",
                Context.MODE_PRIVATE);

        // Only "H5" and "A55" show a dialog. A null model or any other model matches neither
        // branch, so the holder shows nothing and sends nothing.
        String model = AboutPreferences.getPreference("kone_drametro_model");
        if("H5".equals(model)){
            showPoweroffDialog();
        }else if("A55".equals(model)){
            // dialogHandler reads the request code from msg.what and the user's answer from
            // msg.arg1, so requestCodePowerOff here must match its switch case.
            DialogUtil.showDefaultThemeDialog(mContext, R.drawable.setting_power_off, mContext.getString( R.string.setting_poweroff ), mContext.getString( R.string.setting_poweroff_remind ),
                    mContext.getString( R.string.setting_bind_dialog_yes ), mContext.getString( R.string.setting_bind_dialog_no ),
                    dialogHandler, requestCodePowerOff);
        }
    }

    /**
     * 点击小机电源按钮后创建Alert的Dialog（有密码框）
     */
    private void showPoweroffDialog() {
        // The dialog object is built only on first use and reused after that.
        if (baseAlertDialog == null) {
            baseAlertDialog = new BaseAlertDialog(mContext);
        }

        // This placeholder EditText is set before show() and then replaced by the layout that
        // setContentView installs below.
        EditText poweroff=new EditText(mContext);
        baseAlertDialog.setView(poweroff);
        baseAlertDialog.show();

        // The findViewById calls below look up ids in this layout, so they have to run after it is
        // installed.
        baseAlertDialog.setContentView(R.layout.poweroff_tv);

        baseAlertDialog.getWindow().setBackgroundDrawableResource(
                R.color.transparent);

        etSendTextToTv = (EditText) baseAlertDialog
                .findViewById(R.id.et_message_to_tv);
        btn_commit_powerok = (Button) baseAlertDialog
                .findViewById(R.id.btn_commit_powerok);
        // Both buttons share one listener class, which tells them apart by view id.
        btn_commit_powerok.setOnClickListener(new myOnClickListener());
        btn_commit_powerno = (Button) baseAlertDialog
                .findViewById(R.id.btn_commit_powerno);
        btn_commit_powerno.setOnClickListener(new myOnClickListener());

        baseAlertDialog.setCanceledOnTouchOutside(true);
        etSendTextToTv.setFocusable(true);
        etSendTextToTv.setFocusableInTouchMode(true);
        // Focus is moved to the password field before showSoftInput, so the keyboard opens for
        // that field.
        etSendTextToTv.requestFocus();
        etSendTextToTv.requestFocusFromTouch();
        // 弹出软键盘
        InputMethodManager imm2 = (InputMethodManager) etSendTextToTv
                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm2.showSoftInput(etSendTextToTv, 0);

    }
    private class myOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_commit_powerok:
                    // The trimmed text is used as the password. An empty field still sends an
                    // order, with an empty password.
                    String str = etSendTextToTv.getText().toString().trim();
                    if(AppConfig.IS_GETUI_4G_MODE){
                        // The push request carries "STB_OFF" and the typed text. No socket reply
                        // comes back on this path, so no result toast is shown.
                        PushJsonUtil.postOrderJson("https://push.example/TP/Frontend//Weixin/Push", "STB_OFF", str, null);
                    }else{
                        HavePWDpowerOff(str);
                    }

                    // The dialog closes right after the order is dispatched. The result arrives
                    // later and only as a toast.
                    if (baseAlertDialog != null && baseAlertDialog.isShowing()) {
                        baseAlertDialog.dismiss();
                    }
                    break;
                case R.id.btn_commit_powerno:
                    if (baseAlertDialog != null && baseAlertDialog.isShowing()) {
                        baseAlertDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Handler() binds to the looper of the thread that builds the holder, so the holder must be
     * constructed on a looper thread such as the UI thread.
     */
    private Handler operateMusicControlHandler = new Handler() {
        public void handleMessage(Message msg) {
            int type = msg.what;
            // String.valueOf turns a null obj into the text "null". That text has no "OK", so it
            // produces the failure toast.
            String message = String.valueOf(msg.obj);
            switch (type) {
                // Only what == -10203 produces a toast. Any other what is ignored.
                case -10203:
                    if(message.contains("OK")){
                        ToastUtil.showToastAndCancel(mContext,mContext.getString( R.string.setting_power_off_success ));
                    }else{
                        ToastUtil.showToastAndCancel(mContext,mContext.getString( R.string.setting_power_off_failed ));
                    }
                    break;

                default:
                    break;
            }
        };
    };

    /**
     *关机确认对话框的Handler回调
     */
    private Handler dialogHandler = new Handler() {
        public void handleMessage(Message msg) {
            int requestCode = msg.what;
            int resultCode = msg.arg1;
            switch (requestCode) {
                // resultCode 1 means the user confirmed; any other result does nothing. The push
                // path sends an empty password because the A55 dialog has no input field.
                case requestCodePowerOff:
                    if(resultCode== 1){
                        if(AppConfig.IS_GETUI_4G_MODE){
                            PushJsonUtil.postOrderJson("https://push.example/TP/Frontend//Weixin/Push", "STB_OFF", "", null);
                        }else{
                            /***************小机电源操作 No Password*******************/
                            NoPWDpowerOff();
                        }
                    }
                    break;
                default:
                    break;
            }
        };
    };
    /**
     * 带密码关闭小机电源
     * @param password
     */
    public void HavePWDpowerOff(String password){

        // 10203 is the request code handed to the socket thread together with the order text.
        String powerOff = socketOperateHolder.powerOffHavePWD(password);
        sendMessages(10203, powerOff);
        return;
    }
    /**
     * 无密码关闭小机电源
     */
    public void NoPWDpowerOff(){

        String powerOffNoPWD = socketOperateHolder.powerOffNoPWD();
        sendMessages(10203, powerOffNoPWD);
        return ;
    }

    /**
     * 通过Socket线程发送指令，结果回调到operateMusicControlHandler
     */
    private void sendMessages(int requestCode , String order) {
        // Each send starts a new thread and overwrites mSocketClient, so the field holds only the
        // most recent thread.
        mSocketClient= new UniversalSocketThread(operateMusicControlHandler, requestCode, order,"",true,false);
        mSocketClient.start();
    }


}
