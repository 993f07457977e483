/*
 * Binds an email address to the signed-in user. The submit button reads the address, stores it on
 * the user entity loaded from preferences, and hands that entity to ServerUtil together with this
 * activity's handler. A modal progress dialog stays up while the request runs.
 * BindEmailHandlerCallback dismisses it when a result code arrives, shows a toast, and closes the
 * screen only on success. Saved state goes through SaveInfoHolder, and page analytics are opened
 * in onResume and closed in onPause under the same page name.
 */
package com.drametro.android.kone.nouse.activity.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.main.BaseActivity;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.httputil.ServerUtil;
import com.drametro.android.kone.model.user.UserEntity;
import com.drametro.android.kone.util.ToastUtil;

public class BindEmailActivity extends BaseActivity implements View.OnClickListener {

    private AlertDialog.Builder alertDialog;
    private String verificationCode, email;

    /**
     * Results from ServerUtil come back through this handler, created with the activity on the
     * main thread, so the callback can work with views and the dialog directly.
     */
    private Handler handler = new Handler(new BindEmailHandlerCallback());
    private Context mContext;
    private UserEntity userEntity;
    private EditText etBindEmail, etBindEmailCode;
    private Button btnBindEmailSendCode, btnBindEmailSubmit;
    private LinearLayout llTitleBack, llInputEmail, llInputCode, llSubmit;
    /**
     * Passed to both onPageStart and onPageEnd, so the analytics library pairs them into one page
     * visit.
     */
    private final  String  mPageName ="BindEmailActivity";
    /**
     * Held as a field because the request and its reply run in different methods; the handler
     * callback needs it to close the dialog.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_email_activity_layout);
        mContext = this;
        // On a first launch savedInstanceState is null and is passed on as it is.
        SaveInfoHolder.getSaveInfo(savedInstanceState);

        initview();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SaveInfoHolder.putSaveInfo(outState);
    }

    private void initview() {
        // The user is read once here; bindEmail later changes this same instance rather than
        // loading it again.
        userEntity = AboutPreferences.getUser(this);
        llTitleBack = (LinearLayout) this.findViewById(R.id.bind_email_title_back_ll);
        llTitleBack.setOnClickListener(this);
        etBindEmail = (EditText) this.findViewById(R.id.et_bind_email_input_email);
        etBindEmailCode = (EditText) this.findViewById(R.id.et_bind_email_input_code);
        btnBindEmailSendCode = (Button) this.findViewById(R.id.btn_get_bind_email_code);
        btnBindEmailSendCode.setOnClickListener(this);
        btnBindEmailSubmit = (Button) this.findViewById(R.id.btn_bind_email_submit);
        btnBindEmailSubmit.setOnClickListener(this);
        llSubmit = (LinearLayout) this.findViewById(R.id.ll_bind_email_submit);

        llInputEmail = (LinearLayout) this.findViewById(R.id.ll_bind_email_input_email);
    }

    @Override
    public void onClick(View v) {
        // Only the back area and the submit button are handled; any other click routed here does
        // nothing.
        switch (v.getId()) {
            case R.id.bind_email_title_back_ll:
                finish();
                break;
            case R.id.btn_bind_email_submit:
                bindEmail();
                break;

        }
    }

    private void bindEmail() {
        // Only surrounding spaces are removed and no format check is made, so an empty field sends
        // an empty string.
        email = etBindEmail.getText().toString().trim();
        userEntity.setEmail(email);
        ServerUtil serverUtil = new ServerUtil(BindEmailActivity.this, handler);
        progressDialog = getNewProgressDialog(getString(R.string.code_is_sending));
        progressDialog.show();
        // Touches outside cannot close the dialog, so it stays until the handler dismisses it.
        progressDialog.setCanceledOnTouchOutside(false);
        // If the call throws here, the trace is printed and the dialog is left showing, because no
        // reply reaches the handler.
        try {
            serverUtil.bindEmail(userEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen and the event is consumed, so the default handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(mContext);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(mContext);
    }
    private class BindEmailHandlerCallback implements Handler.Callback{


        @Override
        public boolean handleMessage(Message msg) {
        int tag = msg.what;
        // Dismissed before the code is checked, so any reply, including an unknown code, clears
        // the dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // 1000: timeout, 1: success, 2: failure
        if (tag == 1000){
            ToastUtil.showToastAndCancel(BindEmailActivity.this, BindEmailActivity.this.getString(R.string.public_system_error));
        }else if (tag == 1) {
            ToastUtil.showToastAndCancel(BindEmailActivity.this,BindEmailActivity.this. getString(R.string.bind_email_success));
            // Only a successful bind closes the screen; timeout and failure keep it open so the
            // user can try again.
            finish();
        } else if (tag == 2) {
            ToastUtil.showToastAndCancel(BindEmailActivity.this,BindEmailActivity.this. getString(R.string.bind_email_failed));
        }
        return true;
    }
    }

}
