/*
 * Drives phone-number registration in two stages on one screen. First it asks the server for a key
 * for the entered mobile, trades that key for an SMS code and starts a countdown on the resend
 * button. Once the code typed into the grid matches the code the server returned, it swaps to the
 * password panel and posts the mobile and password to register. The returned code is kept in a
 * static field that the static request helpers write and the instance checks read; it is cleared
 * in onCreate and before each new request. On success the new user id is saved in preferences, the
 * profile editing screen opens and this page finishes.
 */
package com.drametro.android.kone.activity.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jungly.gridpasswordview.GridPasswordView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.main.BaseActivity;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.holder.CodeTimeHolder;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.util.HttpGetPostUtil;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.util.phoneUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    private Context mContext;
    private final String PAGE_NAME = "RegisterActivity";

    private LinearLayout register_title_back_ll;
    private Button register_get_mobile_code_again;
    private EditText register_mobile_edit;
    private TextView tv_register_next,tv_register_submit;
    private EditText register_psw_edit;
    private EditText register_rs_psw_edit;

    private LinearLayout layout_send_code;
    private LinearLayout layout_post_password;

    private String mMobile;
    /**
     * Static so the static getPhoneCode callback can store it; null means no code has arrived for
     * the current request, which blocks the next step.
     */
    private static String mVerificationCode;
    private GridPasswordView gpv_normal;

    // 声明一个静态 Activity
    private static Activity thePage = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mContext = this;
        // Lets RegisteredUser finish this page when the context it was given is not an Activity.
        thePage = this;
        // Resetting the static code means a code received by an earlier instance cannot pass the
        // check on this one.
        mVerificationCode = null;

        initview();

        // 从销毁前保存的 Bundle 中读取信息
        SaveInfoHolder.getSaveInfo(savedInstanceState);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SaveInfoHolder.putSaveInfo(outState);
    }

    private void initview(){

        register_title_back_ll = (LinearLayout)findViewById(R.id.register_title_back_ll);
        register_title_back_ll.setOnClickListener(new myonclick());

        layout_send_code = (LinearLayout)findViewById(R.id.layout_send_code);
        layout_post_password = (LinearLayout)findViewById(R.id.layout_post_password);

        register_mobile_edit = (EditText)findViewById(R.id.register_mobile_edit);

        gpv_normal = (GridPasswordView) findViewById(R.id.gpv_normal);
        gpv_normal.setPasswordVisibility(true);// 可见

        register_psw_edit = (EditText) findViewById(R.id.register_psw_edit);
        register_rs_psw_edit = (EditText) findViewById(R.id.register_rs_psw_edit);

        register_get_mobile_code_again = (Button) findViewById(R.id.register_get_mobile_code_again);
        register_get_mobile_code_again.setOnClickListener(new myonclick());

        tv_register_next = (TextView)findViewById(R.id.tv_register_next);
        tv_register_next.setOnClickListener(new myonclick());

        tv_register_submit = (TextView) findViewById(R.id.tv_register_submit);
        tv_register_submit.setOnClickListener(new myonclick());

    }

    private class myonclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            switch (v.getId()){
                case R.id.register_title_back_ll:
                    finish();
                    break;
                case R.id.register_get_mobile_code_again:


                    // Kept raw and untrimmed, so the next step can require the field to still hold
                    // exactly the number the code was sent to.
                    mMobile = register_mobile_edit.getText().toString();

                    if (phoneUtil.checkMobile(mContext, mMobile)){
                            // Cleared before the request, so until the new code arrives the next
                            // step refuses and an older code cannot pass.
                            mVerificationCode = null;
                            getPhoneKey(mContext,mTimeHandler,mMobile);
                    }
                    break;
                case R.id.tv_register_next:

                    // Two gates: a code must have arrived, and the mobile field must be unchanged
                    // since sending. For example, sending to one number and then editing a digit
                    // shows the reminder toast instead of checking the code.
                    if (mVerificationCode!=null && register_mobile_edit.getText().toString().equals(mMobile)) {
                         if (!checkVerification()) return;
                        // Only hides the code panel and shows the password panel; nothing is sent
                        // here.
                        layout_send_code.setVisibility(View.GONE);
                        layout_post_password.setVisibility(View.VISIBLE);
                    }else {
                        ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.register_remind_send_code));
                    }
                    break;
                case R.id.tv_register_submit:
                        registerBt();
                    break;
            }
        }
    }

    // get register phone key
    public static void getPhoneKey(final Context context,final Handler timeHandler,String mMobile){

        // First of two chained requests, a GET with the mobile. When result is true, the
        // data.notice value is used as the key for getPhoneCode. Otherwise the notice is shown,
        // except that one specific notice text is replaced by the text_phone_have_register string.
        // A JSONException is only printed, so the user sees nothing.
        RequestParams  params =new RequestParams();
        params.put("mobile",mMobile);

        HttpGetPostUtil.get("http://api.example/web.php?r=expand/Member_session", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                try {
                    Boolean result = response.getBoolean("result");
                    if (result){

                        String key = response.getJSONObject("data").getString("notice");
                        getPhoneCode(context,timeHandler,key);
                    }else if ("用户已注册".equals(response.getJSONObject("data").getString("notice"))){
                        Toast.makeText(context,context.getString(R.string.text_phone_have_register),Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(context,response.getJSONObject("data").getString("notice"),Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Any HTTP failure, whatever its status, ends in the same network-error toast, and
                // no countdown starts.
                ToastUtil.showToastAndCancel(context, R.string.network_error);
            }
        });
    }

    // get register phone code
    public static void getPhoneCode(final Context context,final Handler timeHandler,String mKey){

        // Second request, which posts the key. On a true result it stores data.code in the static
        // field and sends an empty message to the handler to start the countdown. On a false
        // result only a pending toast shows and the stored code is left as it was.
        RequestParams  params =new RequestParams();
        params.put("key",mKey);

        HttpGetPostUtil.post("http://api.example/web.php?r=expand/sendsms", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Boolean result = response.getBoolean("result");
                    if (result){

                         mVerificationCode = response.getJSONObject("data").getString("code");
                        Toast.makeText(context,context.getString(R.string.toast_get_phone_code),Toast.LENGTH_SHORT).show();

                        // The handler ignores the message contents; only its arrival matters.
                        Message msg = new Message();
                        timeHandler.sendMessage(msg);

                    }else{

                        Toast.makeText(context,context.getString(R.string.text_get_code_pending),Toast.LENGTH_SHORT).show();

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ToastUtil.showToastAndCancel(context, R.string.network_error);
            }
        });
    }

    // 验证验证码
    private boolean checkVerification() {

        // Compares the grid entry with the stored code exactly, with no trimming. The stored code
        // must be non-null first, which the next-step click ensures. An empty entry and a wrong
        // entry give different toasts, and both return false.
        String mVerCode = gpv_normal.getPassWord();
        if ("".equals(mVerCode)){
            ToastUtil.showToastAndCancel(this, getString(R.string.lr_forgetpwd_code_null));
        }else if(mVerificationCode.equals(mVerCode)){
            return true;
        }else {
            ToastUtil.showToastAndCancel(this, getString(R.string.lr_forgetpwd_code_error));
        }
        return false;
    }

    // 短信验证码倒计时控件
    Handler mTimeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A new CodeTimeHolder with a new listener is made for each message, that is, for each
            // successful code request. The listener's callbacks update the resend button.
            CodeTimeHolder mTimeHolder = new CodeTimeHolder(mContext);
            mTimeHolder.setCodeTimeListener(new MyCodeTime());
        }
    };

    // 注册验证码倒计时
    private class MyCodeTime implements CodeTimeHolder.CodeTimeListener{

        /**
         * onStartTime disables the resend button and shows the remaining count followed by the
         * seconds suffix; for example, num 60 gives "60" plus that string. onEndTime re-enables
         * the button with the resend label, and both set white text.
         */
        @Override
        public void onStartTime(int num) {
            register_get_mobile_code_again.setText(num+getResources().getString(R.string.sent_code_second));
            register_get_mobile_code_again.setEnabled(false);
            register_get_mobile_code_again.setTextColor(getResources().getColor(R.color.white));
        }

        @Override
        public void onEndTime() {
            register_get_mobile_code_again.setTextColor(getResources().getColor(R.color.white));
            register_get_mobile_code_again.setEnabled(true);
            register_get_mobile_code_again.setText(getResources().getString(R.string.forget_send_code_again));
        }
    }

    private void registerBt() {

        // Both fields are trimmed before the comparison, so surrounding spaces in either entry are
        // ignored.
        String mPsw = register_psw_edit.getText().toString().trim();
        String mRePwd = register_rs_psw_edit.getText().toString().trim();
        if ("".equals(mPsw)) {
            ToastUtil.showToastAndCancel(mContext, R.string.lr_forgetpwd_newpwd_null);
            return;
        }
        if (!mPsw.equals(mRePwd)){
            ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.register_mobile_not_re));
            return;
        }
        // The mobile is read again from the field, trimmed and validated again, so the number
        // registered is whatever the field holds at submit time.
        mMobile = register_mobile_edit.getText().toString().trim();

        if(!phoneUtil.checkMobile(mContext,mMobile)) return;

        // 注册用户
        RegisteredUser(mContext,mRePwd,mMobile);

    }

    /**
     * 用户注册
     */
    public static void RegisteredUser(final Context context,String mPsw, String mobile) {

        // registerBt passes the confirmation value as the password; after its equality check this
        // is identical to the first entry.
        RequestParams params = new RequestParams();
        params.put("password",mPsw);
        params.put("mobile",mobile);

        HttpGetPostUtil.post("https://api.example/web.php?r=expand/registered", params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // On success the user_id is saved and the profile screen opens with isneededit
                    // set to true. Then the page finishes: the context itself if it is an
                    // Activity, otherwise the static thePage if it is still set.
                    if (response.getBoolean("result")){
                        ToastUtil.showToastAndCancel(context,context.getString(R.string.register_success));
                        String user_id = response.getJSONObject("data").getString("user_id");
                        AboutPreferences.savePreference("user_id",user_id);
                        Intent intent = new Intent(context, ModifyUserInfoActivity.class);
                        intent.putExtra("isneededit",true);
                        context.startActivity(intent);
                        Activity page = context instanceof Activity ? (Activity) context : thePage;
                        if (page != null) page.finish();

                    }else {
                        String notice = response.getJSONObject("data").getString("notice");
                        ToastUtil.showToastAndCancel(context,notice);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unlike the code requests, a malformed reply here shows a registration-error
                    // toast.
                    ToastUtil.showToastAndCancel(context, R.string.register_error);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ToastUtil.showToastAndCancel(context, R.string.network_error);
            }
        });
    }

    // 页面统计
    @Override
    public void onResume(){
        super.onResume();
        // The page and session calls here are paired with the matching end and pause calls in
        // onPause.
        MobclickAgent.onPageStart(PAGE_NAME);
        MobclickAgent.onResume(mContext);
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd(PAGE_NAME);
        MobclickAgent.onPause(mContext);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only when it still refers to this instance, so a newer instance that replaced it
        // keeps its reference.
        if (thePage == this) thePage = null;
    }
}
