/*
 * Runs third-party sign-in through ShareSDK and then signs the user in to the app's own server.
 * Each public login method records a source tag and a platform, and authorize requests that
 * platform's user info. When the request succeeds, the listener saves the profile into the
 * "kone_config" preferences and stores the token. It then posts to mThirdLoginCompleteHandler,
 * which builds a form from those preferences and calls ServerUtil.signInByBinding with
 * _loginHandler. _loginHandler turns the server's response code into LoginListener calls or
 * toasts. A LoginListener must be set before any login finishes, because both handler callbacks
 * call it without a null check.
 */
package com.drametro.android.kone.holder;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.line.Line;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.mob.tools.utils.UIHandler;
import com.drametro.android.kone.R;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.httputil.ServerUtil;
import com.drametro.android.kone.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/*
 * 三方登录Holder
 */
public class LoginHolder {
    /**
     * Used for the preferences, the toasts, string lookups and the ServerUtil request.
     */
    private Context mContext;
    private Dialog progressDialog;
    /**
     * The preferences are shared between the two steps: onComplete writes the profile keys here,
     * and the completion handler reads them back to build the server form.
     */
    private SharedPreferences mPrefs;

    /**
     * Called without a null check by ThirdLoginCompleteHandlerCallback and mLoginHandlerCallback.
     */
    private LoginListener mLoginListener;
    /**
     * The platform from the most recent login call; it is passed on to signInByBinding.
     */
    private Platform mPlatform;

    /**
     * Set by each login method. It picks which platform id fills the "wechat" form field and is
     * handed to writeAccessToken.
     */
    private String thirdPartyType = "";// 三方登录来源

    public LoginHolder(Context pContext) {
        mContext = pContext;
        mPrefs = mContext.getSharedPreferences("kone_config", mContext.MODE_PRIVATE);
    }

    /**
     * QQ授权
     */
    public void QQLogin() {
        thirdPartyType = "qq";
        mPlatform = ShareSDK.getPlatform(QZone.NAME);
        authorize(mPlatform);
    }

    /**
     * 微信授权
     */
    public void WeiXinLogin() {
        thirdPartyType = "weixin";
        mPlatform = ShareSDK.getPlatform(Wechat.NAME);
        authorize(mPlatform);
    }

    /**
     * 微博授权
     */
    public void WEIBOLogin() {
        thirdPartyType = "sina";
        mPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
        authorize(mPlatform);
    }

    /**
     * FaceBook授权
     */
    public void FaceBookLogin() {
        thirdPartyType = "facebook";
        mPlatform = ShareSDK.getPlatform(Facebook.NAME);
        authorize(mPlatform);
    }

    /**
     * Line授权
     */
    public void LineLogin() {
        thirdPartyType = "line";
        mPlatform = ShareSDK.getPlatform(Line.NAME);
        authorize(mPlatform);
    }

    /**
     * 执行授权,获取用户信息
     *
     * @param plat
     */
    private void authorize(Platform plat) {
        // A new listener is attached on every call, so only the latest login's callbacks reach
        // this holder.
        plat.setPlatformActionListener(new myPlatformAction());
        plat.SSOSetting(false);
        // 直接登陆验证授权
        plat.showUser(null);
    }

    /***
     * 设置登录监听
     *
     * @param pListener
     */
    public void setLoginListener(LoginListener pListener) {
        mLoginListener = pListener;
    }

    /***
     * listener
     */
    public interface LoginListener {
        /**
         * Called when the server sign-in request starts.
         */
        void showProgressDialog();

        /**
         * Called first for every server response, whatever its code.
         */
        void dismissProgressDialog();

        /**
         * Receives msg.obj cast to Boolean, and only for response code 1.
         */
        void isLoginSuccess(Boolean result);

        /**
         * Receives the platform id just before the server request; it is "" for QQ and Weibo.
         */
        void WxUnionid(String pDeviceToken);
    }

    /**************************************************** 三方授权监听回调 *****************************************************/

    /**
     * 分享及授权回调监听
     */
    private static final int MSG_AUTH_CANCEL = 3;
    private static final int MSG_AUTH_ERROR = 4;
    private static final int MSG_AUTH_COMPLETE = 5;

    private Handler thirdAuthHandler = new Handler(new ThirdAuthHandlerCallback());

    private class ThirdAuthHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // Each known code shows its own toast; any other what value is ignored, and true marks
            // the message handled.
            switch (msg.what) {
                case MSG_AUTH_CANCEL: {
                    ToastUtil.showToastAndCancel(mContext, R.string.auth_cancel, true);
                }
                break;
                case MSG_AUTH_ERROR: {
                    ToastUtil.showToastAndCancel(mContext, R.string.auth_error, true);
                }
                break;
                case MSG_AUTH_COMPLETE: {
                    ToastUtil.showToastAndCancel(mContext, R.string.auth_complete, true);
                }
                break;
            }
            return true;
        }
    }

    /**
     * 仅仅是授权回调
     */
    class myPlatformAction implements PlatformActionListener {

        @Override
        public void onError(Platform plat, int action, Throwable t) {
            // Only failures of the user-info request show a toast; the stack trace is printed for
            // every action.
            if (action == Platform.ACTION_USER_INFOR) {
                UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, new ThirdAuthHandlerCallback());
            }
            t.printStackTrace();
        }

        @Override
        public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
            // Callbacks for any other action are ignored.
            if (action == Platform.ACTION_USER_INFOR) {
                Message msg = new Message();

                PlatformDb platDB = plat.getDb();// 获取数据库中数据

                msg.obj = platDB.getUserId();

                SharedPreferences.Editor mEditor = mPrefs.edit();
                mEditor.putBoolean("kone_is_thrid_login", true);
                mEditor.putString("kone_thrid_login_name", platDB.getUserName());
                mEditor.putString("kone_thrid_login_imgurl", platDB.getUserIcon());

                // 用于保存用户三方信息
                String sex = platDB.getUserGender();
                // The gender is mapped to a server code: "m" becomes "1", "f" becomes "2", and
                // anything else removes the key, so the later read falls back to "".
                if ("m".equals(sex)) {
                    sex = "1";
                    mEditor.putString("kone_thrid_login_sex", sex);
                } else if ("f".equals(sex)) {
                    sex = "2";
                    mEditor.putString("kone_thrid_login_sex", sex);
                } else {
                    mEditor.remove("kone_thrid_login_sex");
                }
                // commit writes synchronously before the message is sent, so the handler's
                // preference reads see these values.
                mEditor.commit();

                // Hands control to ThirdLoginCompleteHandlerCallback on the looper this holder was
                // built on.
                mThirdLoginCompleteHandler.sendMessage(msg);

                UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, new ThirdAuthHandlerCallback());
                // 保存授权
                AboutPreferences.writeAccessToken(mContext, platDB, thirdPartyType);
            }

        }

        @Override
        public void onCancel(Platform arg0, int arg1) {
            if (arg1 == Platform.ACTION_USER_INFOR) {
                // 取消
                UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, new ThirdAuthHandlerCallback());
            }
            Log.e("LoginActivity", "onCancel");
        }

    }

    /************************************************************* 三方登录回调 ***************************************************************/
    /**
     * 三方登录完结，服务器判断是绑定还是登录的回调监听
     */
    private Handler mThirdLoginCompleteHandler = new Handler(new ThirdLoginCompleteHandlerCallback());

    private class ThirdLoginCompleteHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            String pUserName = (String) msg.obj;
            mLoginListener.showProgressDialog();
            try {
                ServerUtil mServerUtil = new ServerUtil(mContext, _loginHandler);
                Map<String, String> map = new HashMap<String, String>();
                String wechat = "";
                // Chooses the id sent as "wechat": the unionid for WeChat, and the db "userID" for
                // Facebook and Line; QQ and Weibo leave it "".
                if (thirdPartyType == "weixin") {
                    wechat = ShareSDK.getPlatform(Wechat.NAME).getDb().get("unionid");
                } else if (thirdPartyType == "facebook") {
                    String uid = ShareSDK.getPlatform(Facebook.NAME).getDb().get("userID");
                    wechat = uid;
                } else if (thirdPartyType == "line") {
                    String uid = ShareSDK.getPlatform(Line.NAME).getDb().get("userID");
                    wechat = uid;
                }
                // The form keys are wechat, name, avatar, sex and address; name, avatar and sex
                // come from the preferences saved in onComplete.
                map.put("wechat", wechat);
                map.put("name", mPrefs.getString("kone_thrid_login_name", ""));
                map.put("avatar", mPrefs.getString("kone_thrid_login_imgurl", ""));
                map.put("sex", mPrefs.getString("kone_thrid_login_sex", ""));
                map.put("address", "");

                mLoginListener.WxUnionid(wechat);
                // The server's reply comes back through _loginHandler, with the response code in
                // msg.what.
                mServerUtil.signInByBinding(map, mPlatform);
            } catch (Exception e) {
                // Any exception while building or sending the request shows the generic
                // login-error toast.
                ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.login_error));
            }
            return true;
        }
    }

    private class mLoginHandlerCallback implements Handler.Callback {
        public boolean handleMessage(android.os.Message msg) {
            int responseCode = msg.what;
            // The progress dialog is dismissed for every code; codes not listed below do nothing
            // else.
            mLoginListener.dismissProgressDialog();
            if (responseCode == 1) {
                mLoginListener.isLoginSuccess((Boolean) msg.obj);
            } else if (responseCode == 999) {
                ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.auth_cancel));
            } else if (responseCode == 2) {
                ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.login_error));
            } else if (responseCode == 1000) {
                ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.public_system_error));
            } else if (responseCode == 1022) {
                ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.login_no_account));
            } else if (responseCode == 1008) {
                ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.login_up_error));
            }
            return true;
        }
    }

    /**
     * Public so it can be handed to ServerUtil, which posts the sign-in result to it.
     */
    public Handler _loginHandler = new Handler(new mLoginHandlerCallback());

}
