/*
 * Runs a phone-number login screen in two server steps. Tapping resend sends the number to a
 * phonecode endpoint, and an "ok" reply posts to mTimeHandler, which starts a countdown on the
 * resend button. Tapping next sends the number and the digits in the grid to a checkcode endpoint.
 * On code 0, the returned openid and token are posted with the stored user_id to a second server.
 * That call stores the user info, sends a login push and closes the screen. The three request
 * methods are static and chained through callbacks, so the static thePage lets the last callback
 * find the screen to finish.
 */
package com.drametro.android.kone.activity.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jungly.gridpasswordview.GridPasswordView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.holder.CodeTimeHolder;
import com.drametro.android.kone.httputil.PushJsonUtil;
import com.drametro.android.kone.httputil.ServerUtil;
import com.drametro.android.kone.util.HttpGetPostUtil;
import com.drametro.android.kone.util.MD5Util;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.util.phoneUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangbaLoginActivity extends Activity {
    /**
     * Set in onCreate and cleared in onDestroy only while it still holds the same instance.
     * GetKoneNewUser uses it to finish the screen when the context it was given is not an
     * Activity.
     */
    private static Activity thePage;
    private Context mContext;

    private GridPasswordView gpv_normal;

    /**
     * titleBar
     */
    private LinearLayout register_title_back_ll;
    private TextView register_title_tv;
    private EditText register_mobile_edit; // 手机号码
    private Button register_get_mobile_code_again; // 重发验证码

    private TextView tv_register_next; // 下一步
    private TextView tv_register_submit; // 提交

    /**
     * Overwritten from the phone field on each resend or next tap, so every request uses the text
     * as it is at that moment.
     */
    private String mMobile; // 根据用户输入赋值

    /**
     * Page name passed to MobclickAgent.onPageStart and onPageEnd. The two calls must use the same
     * string to pair up.
     */
    private final String mPageName = "ChangbaLoginActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mContext = this;
        // Stored before initView, so thePage is already set by the time any click can start a
        // request.
        thePage = this;
        initView();
    }

    /**
     * 初始化视图组件
     */
    private void initView() {
        register_title_back_ll = (LinearLayout) findViewById(R.id.register_title_back_ll);
        // Each clickable view gets its own myonclick instance. They all share one switch on the
        // view id.
        register_title_back_ll.setOnClickListener(new myonclick());
        register_title_tv = (TextView) findViewById(R.id.register_title_tv);
        register_title_tv.setText(mContext
                .getString(R.string.text_bind_changba));
        register_mobile_edit = (EditText) findViewById(R.id.register_mobile_edit); // 手机号码
        gpv_normal = (GridPasswordView) findViewById(R.id.gpv_normal);// 密码框
        // Shows the typed verification digits as plain characters instead of masking them.
        gpv_normal.setPasswordVisibility(true);

        register_get_mobile_code_again = (Button) findViewById(R.id.register_get_mobile_code_again); // 重发验证码
        register_get_mobile_code_again.setOnClickListener(new myonclick());

        tv_register_next = (TextView) findViewById(R.id.tv_register_next); // 下一步
        tv_register_next.setOnClickListener(new myonclick());

        tv_register_submit = (TextView) findViewById(R.id.tv_register_submit); // 提交
        // The submit view is given a listener, but myonclick has no case for its id, so a tap
        // falls to default and does nothing.
        tv_register_submit.setOnClickListener(new myonclick());
    }

    /**
     * 获取手机验证码
     */
    public static void getPhoneCode(final Context context, final Handler timeHandler,
            String phoneNumber) {
        // The appid sent here must match the appid written into sign_parm. The server can only
        // recompute the same sign if every value agrees.
        String appid = "YOUR_CHANGBA_APPID";
        String phone = phoneNumber;
        String sign_source = "/api/phonecode";// 请求接口地址
        String sign_parm = "appid=YOUR_CHANGBA_APPID&phone=" + phoneNumber;
        String sign_key = "YOUR_CHANGBA_SIGN_KEY";// 即app_id对应的key

        // The signed text is the API path, then the query-style parameter string, then the key,
        // joined with no separators. For phone 13800000000 it is "/api/phonecode" +
        // "appid=…&phone=13800000000" + key. MD5Util then hashes that text.
        String sign_public_source = sign_source + sign_parm + sign_key;
        String sign = MD5Util.getMD5Str(sign_public_source);// MD5加密过程
        RequestParams params = new RequestParams();
        params.put("appid", appid);
        params.put("phone", phone);
        params.put("sign", sign); // 加密sign
        params.put("sign_type", "md5");

        HttpGetPostUtil.get("http://203.0.113.10:80/api/phonecode", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            JSONObject response) {
                        try {
                            String result = response.getString("result");
                            // Only the exact string "ok" starts the countdown. Any other result is
                            // ignored silently and leaves the resend button enabled. A missing
                            // "result" field throws and is only printed.
                            if ("ok".equals(result)) {
                                // The message carries no data. Its arrival alone tells
                                // mTimeHandler to start a countdown on the main thread.
                                Message message = new Message();
                                timeHandler.sendMessage(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable,
                            org.json.JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                    };
                });
    }

    /**
     * 根据手机号检查验证码
     * 
     * @param phoneNumber
     *            手机号
     * @param phoneCode
     *            手机验证码
     */
    public static void CheckPhoneCode(final Context context,String phoneNumber, String phoneCode) {
        String appid = "YOUR_CHANGBA_APPID";
        String phone = phoneNumber;
        String code = phoneCode;
        String sign_source = "/api/checkcode";// 请求接口地址
        // The parameters appear in the order appid, code, phone, which differs from the put order
        // below. The sign is computed only over this string, so its order and values must stay in
        // step with what the server expects.
        String sign_parm = "appid=YOUR_CHANGBA_APPID" + "&code=" + code + "&phone="
                + phoneNumber;
        String sign_key = "YOUR_CHANGBA_SIGN_KEY";// 即app_id对应的key
        String sign_public_source = sign_source + sign_parm + sign_key;
        String sign = MD5Util.getMD5Str(sign_public_source);// MD5加密过程
        RequestParams params = new RequestParams();
        params.put("appid", appid);
        params.put("phone", phone);
        params.put("code", code); // 验证码
        params.put("sign", sign); // 加密sign
        params.put("sign_type", "md5");

        HttpGetPostUtil.get("http://203.0.113.10:80/api/checkcode", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            JSONObject response) {
                        try {
                        	//当code值是0时才执行后面流程
                            int resultCode = response.getInt("code");
                            // A non-zero code ends the flow with no message to the user. Only a
                            // missing or badly typed field reaches the catch and shows the
                            // server-failure toast.
                            if (resultCode==0) {
                                JSONObject resultObj = response.getJSONObject("result");
                                String openid = resultObj.getString("openid");
                                String token = resultObj.getString("token");
                                // Passes the same context on, so GetKoneNewUser can finish it if
                                // it is an Activity.
                                GetKoneNewUser(context,openid,token);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showToastAndCancel(context, R.string.get_server_failed);
                        }
                    }
                    
                    public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable,
                            org.json.JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                    };
                });
    }
    
    /**
     * 新用户通过验证码登录
     * 
     * @param context
     * @param openid
     *            用户openid
     * @param token
     *            用户token
     */
    public static void GetKoneNewUser(final Context context,String openid,String token) {
        // Sends the already stored user_id, so the server can link the verified openid and token
        // to that user.
        String userId = AboutPreferences.getPreference("user_id");
        RequestParams params = new RequestParams();
        params.put("user_id", userId);
        params.put("openid", openid);
        params.put("token", token);
        HttpGetPostUtil.post("http://app.example/web.php?r=expand/changba",
        	params,new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            JSONObject response) {
                        try {
                            boolean isSuccess = response.getBoolean("result");
                            // A false result does nothing visible and leaves the screen open.
                            // Success first stores the returned user info, then sends the push,
                            // then shows the toast, then closes the screen.
                            if (isSuccess) {
                               //分析返回的用户信息
                                ServerUtil.getUserInfo(response);
                                //登录信息推送
                                PushJsonUtil
                                        .postLoginJsonString(
                                                "https://push.example/TP/Frontend//Weixin/Push",
                                                "USER_LOGIN", null);
                                
                                ToastUtil.showToastAndCancel(context, context.getResources()
                                        .getString(
                                                R.string.setting_bind_dialog_2code_bindRoomSuccess));
                                // Prefers the context that was handed in. It falls back to
                                // thePage, which is null once the screen has been destroyed, and
                                // in that case nothing is finished.
                                Activity page = context instanceof Activity ? (Activity) context : thePage;
                                if (page != null) {
                                    page.finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showToastAndCancel(context, R.string.get_server_failed);
                        }
                    }
                    
                    public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable,
                            org.json.JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        // Of the three requests, only this one tells the user about a network
                        // failure. The two verification-code requests just call the base handler.
                        ToastUtil.showToastAndCancel(context, R.string.network_error);
                    };
                });
    }

    // /点击事件类
    private class myonclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.register_title_back_ll: // 返回
                finish();
                break;
            case R.id.register_get_mobile_code_again: // 获取验证码
                // Reads the number fresh on each tap. The request is sent only if
                // phoneUtil.checkMobile accepts it.
                mMobile = register_mobile_edit.getText().toString();
                if (phoneUtil.checkMobile(mContext, mMobile)) {
                    getPhoneCode(mContext, mTimeHandler, mMobile);
                }
                break;

            case R.id.tv_register_next: // 下一步
                
                mMobile = register_mobile_edit.getText().toString();
                // Sends the field text and the grid contents as they are, with no phone check on
                // this path.
                String phoneCode = gpv_normal.getPassWord();
                CheckPhoneCode(mContext,mMobile, phoneCode);

                break;

            default:
                break;
            }
        }
    }

    /**
     * 验证码倒计时回调,更新重发验证码按钮
     */
    private class MyCodeTime implements CodeTimeHolder.CodeTimeListener {

        @Override
        public void onStartTime(int time) {
            // time is the number of seconds left. It is put in front of the localized suffix, so
            // 60 shows as "60" plus that suffix.
            register_get_mobile_code_again.setText(time
                    + getResources().getString(R.string.sent_code_second));
            // Disables the button while the countdown runs, so no new code request can start until
            // onEndTime turns it back on.
            register_get_mobile_code_again.setEnabled(false);
            register_get_mobile_code_again.setTextColor(getResources()
                    .getColor(R.color.white));
        }

        @Override
        public void onEndTime() {
            register_get_mobile_code_again.setTextColor(getResources().getColor(
                    R.color.white));
            // Turns the button back on and restores its resend label once the countdown finishes.
            register_get_mobile_code_again.setEnabled(true);
            register_get_mobile_code_again
                    .setText(getResources()
                            .getString(R.string.forget_send_code_again));
        }
    }

    // 创建一个handler来将消息传递到主线程main thread中
    private Handler mTimeHandler = new Handler() {
        // 当有消息发送出来的时候就执行Handler的这个方法
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 开始验证码倒计时
            new CodeTimeHolder(mContext).setCodeTimeListener(new MyCodeTime());
        }
    };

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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check keeps an older instance from clearing a newer screen that has already replaced
        // it in thePage.
        if (thePage == this) {
            thePage = null;
        }
    }
}
