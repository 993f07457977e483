/*
 * Sends account, profile, password, verification-code and collection requests to a backend over
 * HTTP and turns each JSON reply into a Message for the Handler passed to the constructor. Most
 * public methods build form parameters, attach an anonymous JsonHttpResponseHandler and hand both
 * to HttpGetPostUtil or HttpFileUtil. The callback typically reads the boolean "result" field and
 * picks a what code, sometimes with extra data in obj or arg1. Password and third-party login
 * store the user through the static getUserInfo into AboutPreferences, while registration and
 * profile fetch fill the shared userEntity field and save it with AboutPreferences.setUser. The
 * what codes differ from method to method, so a handler must know which request it started before
 * reading them.
 */
package com.drametro.android.kone.httputil;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.sharesdk.framework.Platform;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drametro.android.kone.R;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.common.value.Constant;
import com.drametro.android.kone.log.Logger;
import com.drametro.android.kone.model.user.UserEntity;
import com.drametro.android.kone.util.HttpFileUtil;
import com.drametro.android.kone.util.HttpGetPostUtil;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.util.ToolUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

/**
 * 功能：服务器端交互<br>
 */
public class ServerUtil {

    // Application Context
    private Context mContext;
    // 用以发送异步消息
    private Handler handler;
    // 用户实体
    private UserEntity userEntity;

    /**
     * Leaves mContext and handler null, so this instance suits only calls whose callbacks touch
     * neither, such as addCollect or the static getUserInfo.
     */
    public ServerUtil() {
    }

    /**
     * The handler receives the result Messages of these requests, and the context is used for
     * toasts, SharedPreferences, broadcasts and AboutPreferences.setUser; both are read later,
     * inside callbacks that run when responses arrive.
     */
    public ServerUtil(Context context, Handler handler) {
        this.mContext = context;
        this.handler = handler;
    }

    /**
     * 注册到服务器端
     *
     * @param account    登录账号
     * @param type       账号类型
     * @param password   用户密码
     * @param deviceId   设备号
     */

    public void addUser(String account, final String type, final String password, String deviceId) {
        try {
            // The entity is kept in the field, not a local, because handleRegisterResponseJson
            // fills in the session key and user id on it once the server answers; calling addUser
            // again before then replaces it.
            userEntity = new UserEntity();
            Map<String, String> map;

            // Only the exact text "email" selects the email key; any other type, "mobile"
            // included, sends the account as a mobile number. A null type throws here and the
            // outer catch swallows it, so no request is sent and the handler gets no message.
            if (type.equals("email")) {
                map = new HashMap<>();
                userEntity.setEmail(account);
                map.put("email", account);
            } else {
                map = new HashMap<>();
                userEntity.setMobile(account);
                map.put("mobile", account);
            }
            map.put("password", password);
            userEntity.setPassword(password);
            map.put("device_id", deviceId);
            // The device type is fixed to "Android" whatever device sends it, and deviceId is
            // passed through unchanged, null included.
            map.put("device_type", "Android");
            // The map becomes loopj form parameters, so each entry goes out as a key=value field
            // of the POST body.
            RequestParams requestParams = new RequestParams(map);
            String url = "http://media-server.example/api/register";
            JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
                // One Message is obtained per request and shared by the success and both failure
                // callbacks of this handler object, which set its what field before sending it.
                Message msg = Message.obtain();

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // A null JSON body is only logged, so in that case the handler gets no message
                    // at all.
                    if (response != null) {
                        // The register helper sets what to the server error code or
                        // REGISTER_SUCCESS and sends the same msg itself.
                        handleRegisterResponseJson(response, password, msg);

                        Logger.d("Robin", response.toString());
                    } else {
                        Logger.d("Robin", "返回Json对象为空！");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // 提示注册失败
                    ToastUtil.showToastAndCancel(mContext, R.string.register_error);

                    // The JSON-failure overload also shows a toast, unlike the overload below,
                    // before reporting REGISTER_FAILED.
                    msg.what = Constant.REGISTER_FAILED;
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // 请求失败则通知注册失败
                    msg.what = Constant.REGISTER_FAILED;
                    // This overload runs when the body could not be read as JSON; it reports the
                    // same failure code but shows no toast.
                    handler.sendMessage(msg);
                }
            };

            // 发送Post请求
            HttpGetPostUtil.post(url, requestParams, jsonHttpResponseHandler);
        } catch (Exception e) {

        }

    }

    /**
     * 登录到服务器端
     *
     * @param username 登录账号
     * @param password 用户密码
     */
    public void signIn(String username, final String password) {
        try {
            // The username is sent under the "mobile" key in every case, so an email address typed
            // here is still posted as a mobile number.
            Map<String, String> map = new HashMap<>();
            map.put("mobile", username);
            map.put("password", password);

            RequestParams requestParams = new RequestParams(map);
            String url = "http://media-server.example/web.php?r=expand/login";
            JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
                // Only the two failure overloads send this Message; the success path hands off to
                // handleLoginResponseJson, which obtains and sends its own.
                Message msg = Message.obtain();

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    if (response != null) {

                        // Parsing, storing the user and notifying the handler all happen in the
                        // helper, which keeps this callback short.
                        handleLoginResponseJson(password, response);

                        Logger.d("Robin", response.toString());
                    } else {
                        Logger.d("Robin", "返回Json对象为空！");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Transport or body failures report what 2, distinct from 0 for a malformed
                    // JSON reply, 1 for success and 20001 for a refused login sent by the helper.
                    msg.what = 2;
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            };

            // 发送Post请求
            HttpGetPostUtil.post(url, requestParams, jsonHttpResponseHandler);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 成功登录后处理返回的Json对象
     *
     * @param response JsonObject对象
     */
    private void handleLoginResponseJson(String password, JSONObject response) {
        // A fresh Message is used here rather than the one owned by the signIn callback, so
        // exactly one message comes out of this method on each path.
        Message msg = Message.obtain();

        try {
            // A missing or non-boolean result field throws JSONException and ends in the catch
            // below with what 0.
            boolean result = response.getBoolean("result");
            // When the server refuses the login, data.notice is handed to the handler as obj with
            // what 20001 and nothing is stored; a missing notice throws and falls through to what
            // 0.
            if (!result) {
                JSONObject dataJson = response.getJSONObject("data");
                String notice = dataJson.getString("notice");
                msg.obj = notice;
                msg.what = 20001;
                handler.sendMessage(msg);
                return;
            }
            // getUserInfo catches its own JSONException, so a malformed user object still lets
            // this method continue and report success below.
            getUserInfo(response);

            // 更新user登录状态
            AppConfig.IS_LOGIN = true;
            // 账号密码登录，更新第三方登录状态为false
            SharedPreferences ksp = mContext.getSharedPreferences("kone_config", Context.MODE_PRIVATE);
            // The third-party flag is cleared because this is a password login; commit writes
            // synchronously, so the flag is on disk before the handler is told.
            SharedPreferences.Editor konedit = ksp.edit();
            konedit.putBoolean("kone_is_thrid_login", false);//将键为kone_is_thrid_login存储为false
            konedit.commit();
            // The handler hears of success before the broadcast is sent, so screens listening for
            // the broadcast may update after the handler runs.
            msg.what = 1;
            handler.sendMessage(msg);

            // The same action string is broadcast by handleGetProfileResponseJson, so one receiver
            // can refresh user info after either call.
            Intent intent = new Intent();
            intent.setAction("login_success_ok_show_my_info");
            // 发送一条广播，信息更新完毕
            mContext.sendBroadcast(intent);

        } catch (JSONException e) {
            // Any JSON error on the success path also arrives as what 0, the same code used for a
            // missing result field.
            msg.what = 0;
            handler.sendMessage(msg);
            e.printStackTrace();
        }

    }

    /**
     * 个人资料管理
     */
    public static void getUserInfo(JSONObject response) {

        try {
            // Everything is read from data.user; if either object is missing the exception is
            // caught at the bottom and nothing at all is saved.
            JSONObject userJsonObject = response.getJSONObject("data").getJSONObject("user");

            // The id is stored first and is required, so a reply without it leaves every stored
            // field unchanged.
            AboutPreferences.savePreference("user_id", userJsonObject.getString("id"));
            String userName = userJsonObject.getString("name");
            // Android's org.json getString turns a JSON null into the text "null", so that text is
            // stored as an empty name instead.
            if ("null".equals(userName) || userName == null) {
                AboutPreferences.savePreference("user_name", "");
            } else {
                AboutPreferences.savePreference("user_name", userName);
            }

            String avatar = userJsonObject.getString("avatar");
            if ("null".equals(avatar) || avatar == null) {
                AboutPreferences.savePreference("user_avatar", "");
            } else {
                // A relative avatar path is prefixed with the server's base address, e.g.
                // "upload/a.jpg" becomes base plus "upload/a.jpg"; values that already contain
                // http are stored as they are.
                boolean isHaveHttp = ToolUtil.isHaveHttp(avatar);
                if (isHaveHttp) {
                    AboutPreferences.savePreference("user_avatar", avatar);
                } else {
                    AboutPreferences.savePreference("user_avatar", "http://media-server.example/" + avatar);
                }
            }

            // Sex must be numeric; getInt throws on any other value, which skips every later save,
            // including IS_LOGIN and user_all_info.
            AboutPreferences.saveIntPreference("user_sex", userJsonObject.getInt("sex"));
            AboutPreferences.savePreference("user_mobile", userJsonObject.getString("mobile"));
            String address = userJsonObject.getString("address");
            if ("null".equals(address) || address == null) {
                AboutPreferences.savePreference("user_address", "");
            } else {
                AboutPreferences.savePreference("user_address", address);
            }
            // These five fields and sort and wechat below are required: the first one missing
            // aborts the rest, leaving the earlier saves in place.
            AboutPreferences.savePreference("user_store_t", userJsonObject.getString("store_t"));
            AboutPreferences.savePreference("user_store_b", userJsonObject.getString("store_b"));
            AboutPreferences.savePreference("user_store_u", userJsonObject.getString("store_u"));
            AboutPreferences.savePreference("user_add_time", userJsonObject.getString("add_time"));
            AboutPreferences.savePreference("user_access_token", userJsonObject.getString("access_token"));
            // up_time is optional and is stored as empty text when the field is absent.
            try {
                AboutPreferences.savePreference("user_up_time", userJsonObject.getString("up_time"));

            } catch (JSONException e) {
                AboutPreferences.savePreference("user_up_time", "");
                e.printStackTrace();
            }
            AboutPreferences.savePreference("user_sort", userJsonObject.getString("sort"));
            AboutPreferences.savePreference("user_wechat", userJsonObject.getString("wechat"));
            // The three cb_ fields are optional too, but on a missing field nothing is written, so
            // any value saved by an earlier login stays.
            try {
                AboutPreferences.savePreference("cb_openid", userJsonObject.getString("cb_openid"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                AboutPreferences.savePreference("cb_token", userJsonObject.getString("cb_token"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                AboutPreferences.savePreference("cb_status", userJsonObject.getString("cb_status"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 更新user登录状态
            AppConfig.IS_LOGIN = true;
            // The full reply is stored as text, so callers can read fields that are not copied
            // into their own keys above.
            AboutPreferences.savePreference("user_all_info", response.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 第三方账号登录，成功后保存用户信息
     */
    public void signInByBinding(Map<String, String> params, final Platform platform) {
        // The caller supplies every form field for this third-party login; nothing is added here.
        RequestParams requestParams = new RequestParams(params);
        String url = "http://media-server.example/web.php?r=expand/Tripartite";
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            Message msg = Message.obtain();

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // A null body throws here and the broad catch below turns it into a toast and
                    // what 0; a false result sends nothing to the handler.
                    boolean b = response.getBoolean("result");

                    if(b){
                        // The reply has the same data.user shape as a password login, so the same
                        // static parser stores it.
                        ServerUtil.getUserInfo(response);

                        msg.what = 1;
                        // obj is set to true alongside what 1 for the handler to read.
                        msg.obj = true;
                        handler.sendMessage(msg);
                    }

                } catch (Exception e) {

                    // Shows the login error text before the failure message is sent.
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.login_error), true);

                    e.printStackTrace();
                    msg.what = 0;
                    handler.sendMessage(msg);

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Both failure overloads report what 0, the same code as a bad reply above.
                msg.what = 0;
                handler.sendMessage(msg);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                msg.what = 0;
                handler.sendMessage(msg);
            }
        };

        // 发送Post请求
        HttpGetPostUtil.post(url, requestParams, jsonHttpResponseHandler);
    }

    /**
     * 获取用户资料
     *
     * @param key 与服务器端交互的key
     */
    public void getProfile(final String key) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("key", key);
            String url = "http://media-server.example/api/get_profile";
            // The key is URL-encoded into a query string, e.g. key "a b" yields
            // "...get_profile?key=a+b".
            String getUrl = parseUrl(url, params);

            JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // All parsing and storing happen in the helper; a success reply sends no
                    // message to the handler here.
                    handleGetProfileResponseJson(key, response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Failures only toast a network error; no message reaches the handler from
                    // this request.
                    ToastUtil.showToastAndCancel(mContext, R.string.network_error);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    ToastUtil.showToastAndCancel(mContext, R.string.network_error);
                }
            };

            // 发送Get请求
            HttpGetPostUtil.get(getUrl, jsonHttpResponseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取用户资料后处理返回的Json对象
     *
     * @param key      与服务器端交互的key
     * @param response JsonObject对象
     */
    private void handleGetProfileResponseJson(String key, JSONObject response) {
        try {
            boolean result = response.getBoolean("result");
            if (result) {
                // A new entity replaces whatever the field held, including one still waiting on a
                // registration reply.
                userEntity = new UserEntity();

                // data
                JSONObject dataJson = response.getJSONObject("data");
                userEntity.setSessionKey(key);
                // Each field is read twice and the JSON null text "null" becomes empty; a field
                // that is absent throws and aborts the whole update.
                userEntity.setUserId(dataJson.getString("id").equals("null") ? "" : dataJson.getString("id"));
                userEntity.setUsername(dataJson.getString("name").equals("null") ? "" : dataJson.getString("name"));
                userEntity.setRoleId(dataJson.getString("type").equals("null") ? "" : dataJson.getString("type"));
                userEntity.setMobile(dataJson.getString("mobile").equals("null") ? "" : dataJson.getString("mobile"));
                userEntity.setEmail(dataJson.getString("email").equals("null") ? "" : dataJson.getString("email"));
                userEntity.setStatus(dataJson.getString("status").equals("null") ? "" : dataJson.getString("status"));

                // profile
                JSONObject profileJson = dataJson.getJSONObject("profile");
                userEntity.setPhoto(profileJson.getString("avatar").equals("null") ? "" : profileJson.getString("avatar"));
                userEntity.setNickname(profileJson.getString("nickname").equals("null") ? "" : profileJson.getString("nickname"));
                userEntity.setAddress(profileJson.getString("address").equals("null") ? "" : profileJson.getString("address"));
                userEntity.setSign(profileJson.getString("sign").equals("null") ? "" : profileJson.getString("sign"));
                userEntity.setSex(profileJson.getString("sex").equals("null") ? "" : profileJson.getString("sex"));

                // 创建或更新用户信息
                AboutPreferences.setUser(mContext, userEntity, 3);
                Intent intent=new Intent();
                intent.setAction("login_success_ok_show_my_info");
                // 发送一条广播，信息更新完毕
                mContext.sendBroadcast(intent);

                // Clearing the field after it is saved keeps a later call from reusing this
                // entity.
                userEntity = null;
            }

            // A false result is only logged; the handler is not notified either way.
            Logger.d("Robin", response.toString());

        } catch (JSONException e) {
            Logger.e("Robin", "JSON解析异常！");
            e.printStackTrace();
        }
    }


    /**
     * 绑定邮箱
     */
    public void bindEmail(final UserEntity user) {
        try {
            Map<String, String> params = new HashMap<>();
            // The email is sent under "name", with type "email" telling the server which account
            // field to change.
            params.put("key", user.getSessionKey());
            params.put("name", user.getEmail());
            params.put("type", "email");

            RequestParams requestParams = new RequestParams(params);
            String url = "http://media-server.example/api/update";
            JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
                Message msg = Message.obtain();

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        if (response != null) {
                            boolean result = response.getBoolean("result");
                            if (result) {
                                // what 1 is sent at once, before the profile refresh triggered
                                // below has answered, so stored user data may still be the old one
                                // when the handler runs.
                                msg.what = 1;

                                // 更新服务器端资料，保存修改后的信息
                                getProfile(user.getSessionKey());

                            } else {
                                msg.what = 2;
                            }

                            Logger.d("Robin", response.toString());
                        } else {
                            // With a null body what keeps the value 0 from Message.obtain, and
                            // that message is still sent below.
                            Logger.d("Robin", "返回Json对象为空！");
                        }
                    } catch (JSONException e) {
                        msg.what = 2;
                        e.printStackTrace();
                    }

                    // One send covers success, a false result, a JSON error and a null body.
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    msg.what = 2;
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // 请求失败则修改失败
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            };

            // 发送Post请求
            HttpGetPostUtil.post(url, requestParams, jsonHttpResponseHandler);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改密码
     */
    public void updatePassword(Map<String, String> params, final UserEntity user) {
        // The caller builds all request fields, so the expected parameter names live with the
        // callers.
        RequestParams requestParams = new RequestParams(params);
        String url = "http://media-server.example/api/update_password";
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            Message msg = Message.obtain();

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response != null) {

                        boolean result = response.getBoolean("result");
                        // A refused change reports the server's data.error_code as what; a missing
                        // code throws and the catch reports 0.
                        if (!result) {

                            JSONObject dataJson = response.getJSONObject("data");
                            int errorCode = dataJson.getInt("error_code");

                            msg.what = errorCode;

                            handler.sendMessage(msg);

                            return;

                        }

                        user.setPassword(user.getPassword());
                        // 创建或更新用户信息
                        AboutPreferences.setUser(mContext, user, 4);

                        msg.what = 1;

                    } else {
                        // A null body reports what 0, the same code as a failed request.
                        msg.what = 0;
                    }

                } catch (Exception e) {

                    msg.what = 0;
                }

                // Sent once for success, null body and exceptions; the refused case above sends
                // and returns early instead.
                handler.sendMessage(msg);

                if (response != null) {
                    Logger.d("Robin", response.toString());
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                msg.what = 0;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                msg.what = 0;
                handler.sendMessage(msg);
            }
        };

        // 发送Post请求
        HttpGetPostUtil.post(url, requestParams, jsonHttpResponseHandler);

    }

    /**
     * 重设密码
     *
     * @param params 请求参数
     */
    public void resetPassword(Map<String, String> params) {
        try {

            RequestParams requestParams = new RequestParams(params);
            String url = "http://media-server.example/api/reset_password";
            JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {

                Message message = Message.obtain();

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    if (response != null) {
                        // Starts at 0 so that code is used if parsing fails before error_code is
                        // read.
                        int errorCode = 0;
                        try {
                            boolean result = response.getBoolean("result");
                            // A refused reset sends the server's error_code as what and returns;
                            // success sends 1.
                            if (!result) {
                                JSONObject dataJson = response.getJSONObject("data");
                                errorCode = dataJson.getInt("error_code");

                                message.what = errorCode;

                                handler.sendMessage(message);

                                return;
                            }


                            message.what = 1;
                            handler.sendMessage(message);

                        } catch (Exception e) {
                            e.printStackTrace();

                            message.what = errorCode;
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Both failure overloads report what 0.
                    message.what = 0;

                    handler.sendMessage(message);

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    message.what = 0;

                    handler.sendMessage(message);

                }
            };

            // 发送Post请求
            HttpGetPostUtil.post(url, requestParams, jsonHttpResponseHandler);

        } catch (Exception e) {

        }
    }

    /**
     * 更新Profile数据
     */
    public void updateBaseProfile(Map<String, String> params) {

        RequestParams requestParams = new RequestParams(params);
        // Text profile fields go to the same route used for avatar uploads in updateImageProfile.
        String url = "http://media-server.example/web.php?r=expand/updata";
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            Message msg = Message.obtain();

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The shared msg is handed to the helper, which chooses what 2 or 3 and sends it.
                handleModifyUserInfoResponseJson(response, msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Failures report 3, the same as a false result, so the handler cannot tell them
                // apart.
                msg.what = 3;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                msg.what = 3;
                handler.sendMessage(msg);
            }
        };

        // 发送Post请求
        HttpGetPostUtil.post(url, requestParams, jsonHttpResponseHandler);


    }


    /**
     * 修改用户资料后处理返回的Json对象
     *
     * @param response JsonObject对象
     */
    private void handleModifyUserInfoResponseJson(JSONObject response, Message msg) {
        try {
            // A true result gives what 2; false or a missing field gives 3; the single send at the
            // end covers every case.
            boolean result = response.getBoolean("result");
            if (result) {
                msg.what = 2;
            } else {
                msg.what = 3;
            }

        } catch (JSONException e) {
            msg.what = 3;
            e.printStackTrace();
        }

        handler.sendMessage(msg);
    }

    /**
     * 更新头像数据
     */
    public void updateImageProfile(RequestParams requestParams) {

        // Same route as updateBaseProfile but sent through HttpFileUtil.upLoadFile with the
        // caller's RequestParams, which may carry the image.
        String url = "http://media-server.example/web.php?r=expand/updata";
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            Message msg = Message.obtain();

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                // With a null body what keeps its default 0 and is still sent at the end.
                if (response != null) {
                    try {
                        boolean result = response.getBoolean("result");
                        // A refused upload reports 5 and returns before anything is stored.
                        if (!result) {
                            msg.what = 5;
                            handler.sendMessage(msg);
                            return;
                        }

                        // Success is assumed here; a parse error below resets what to 5, yet a
                        // stored avatar is not rolled back.
                        msg.what = 4;

                        // The new avatar is prefixed with the server base address the same way
                        // getUserInfo does, unless it already contains http.
                        JSONObject userJSONObject = response.getJSONObject("data").getJSONObject("user");
                        String avatar = userJSONObject.getString("avatar");
                        boolean isHaveHttp = ToolUtil.isHaveHttp(avatar);
                        if (isHaveHttp) {
                            AboutPreferences.savePreference("user_avatar", avatar);
                        } else {
                            AboutPreferences.savePreference("user_avatar", "http://media-server.example/" + avatar);
                        }
                        // 更新用户accesstoken
                        AboutPreferences.savePreference("user_access_token", userJSONObject.getString("access_token"));
                    } catch (Exception e) {
                        msg.what = 5;
                        e.printStackTrace();
                    }
                }

                handler.sendMessage(msg);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                msg.what = 5;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                msg.what = 5;
                handler.sendMessage(msg);
            }
        };

        // 上传文件
        HttpFileUtil.upLoadFile(url, requestParams, jsonHttpResponseHandler);

    }


    /**
     * 获取短信验证码
     */
    public void getCode(String phone, String lang, String code) {

        // Builds the request with xUtils RequestParams; the parameters below are appended to this
        // base address as a query string.
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams("http://media-server.example/web.php");

        // The route is chosen by the "r" parameter, the same way as the other web.php addresses in
        // this class.
        params.addParameter("r", "audio/Sendsms");
        params.addParameter("phone", phone);
        params.addParameter("lang", lang);
        params.addParameter("code", code);

        // The reply arrives as a raw String and is parsed by hand in onSuccess below.
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {

                try {
                    // A body that is not JSON throws here and is only logged, so the handler gets
                    // no message.
                    JSONObject jsonObject = new JSONObject(result);
                    Message message = Message.obtain();

                    Boolean b = jsonObject.getBoolean("result");
                    // The two opposite ifs cover both result values; in each, a missing data field
                    // throws before any send.
                    if (b) {
                        JSONObject dataobject = jsonObject.getJSONObject("data");
                        String key = dataobject.getString("code");

                        // what 1 carries the code string from data.code in obj.
                        message.what = 1;
                        message.obj = key;
                        handler.sendMessage(message);
                    }

                    if (!b) {
                        JSONObject dataobject = jsonObject.getJSONObject("data");
                        String key = dataobject.getString("error");

                        // what 2 carries the server's error text from data.error in obj.
                        message.what = 2;
                        message.obj = key;
                        handler.sendMessage(message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Errors and cancellation are only logged; no message reaches the handler.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("", "BBBBBBBBBBB");

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                Log.e("", "AAAAAAAAAAA");
            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * 获取重设密码的验证码
     *
     * @param name 账号
     * @param type 账号类型
     */
    public void getResetPasswordCode(final String name, final String type) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("name", name);
            params.put("type", type);

            RequestParams requestParams = new RequestParams(params);
            String url = "http://media-server.example/api/get_reset_password_code";
            JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
                Message message = Message.obtain();

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // Stays 0 unless error_code is read, so a null body or a parse error before
                    // that sends what 0.
                    int errorCode = 0;

                    try {
                        // A null body is turned into an exception so it ends in the same catch as
                        // a bad reply.
                        if (response == null) {
                            throw new Exception();
                        }

                        boolean result = response.getBoolean("result");
                        // A refused request sends the server's error_code and returns early.
                        if (!result) {
                            JSONObject dataJson = response.getJSONObject("data");
                            errorCode = dataJson.getInt("error_code");
                            message.what = errorCode;

                            handler.sendMessage(message);

                            return;
                        }

                        JSONObject userJsonObject = response.getJSONObject("data");
                        int timeOut = userJsonObject.getInt("timeout");
                        int addTime = userJsonObject.getInt("add_time");
                        String md5Str = userJsonObject.getString("code");

                        message.what = 1;
                        // Fields are joined with the token "_kone_", e.g. code "c", name "n", type
                        // "email", add_time 100, timeout 60 gives
                        // "c_kone_n_kone_email_kone_100_kone_60"; the receiver splits on that
                        // token.
                        message.obj = md5Str
                                + "_kone_" + name
                                + "_kone_" + type
                                + "_kone_" + String.valueOf(addTime)
                                + "_kone_" + String.valueOf(timeOut);

                    } catch (Exception e) {
                        message.what = errorCode;
                    }

                    // Sent once for success and every exception path; the refused case above has
                    // already sent and returned.
                    handler.sendMessage(message);

                    if (response != null) {
                        Logger.d("Robin", response.toString());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    message.what = 0;
                    handler.sendMessage(message);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    message.what = 0;
                    handler.sendMessage(message);
                }
            };


            // 发送Get请求
            HttpGetPostUtil.get(url, requestParams, jsonHttpResponseHandler);

        } catch (Exception e) {

        }

    }


    /**
     * 收藏操作
     *
     * @param memberId 会员ID
     * @param songId   歌曲ID
     */
    public void addCollect(String memberId, String songId) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("member_id", memberId);
            params.put("song_id", songId);

            RequestParams requestParams = new RequestParams(params);
            String url = "http://media-server.example/web.php?r=expand/collect_create";
            // On every outcome no message is sent; a reply is at most logged, so callers get no
            // feedback.
            JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    if (response != null) {
                        try {
                            response.getBoolean("result");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if (response != null) {
                        Logger.d("Robin", response.toString());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                }
            };

            // 发送Post请求
            HttpGetPostUtil.post(url, requestParams, jsonHttpResponseHandler);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取用户 收藏列表
     *
     * @param token 用户token
     */
    public void getCollectList(String token) {
        try {
            // The list request carries only the token.
            com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
            String url = "http://media-server.example/web.php?r=expand/collect";

            params.put("token", token);

            JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // The whole reply goes to the handler as obj with what 2004, without checking
                    // result, so the handler must read it.
                    Message message = new Message();
                    message.what = 2004;
                    message.obj = response;
                    handler.sendMessage(message);
                }

                // Both failure overloads do nothing, so the handler never hears of a failed list
                // request.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                }

            };

            HttpGetPostUtil.post(url, params, jsonHttpResponseHandler);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取录音详情
     *
     * @param id 录音ID
     */
    public void getRecordInfo(int id) {
        Map<String, String> params = new HashMap<>();
        // The numeric id is sent as its decimal text.
        params.put("id", String.valueOf(id));

        RequestParams requestParams = new RequestParams(params);
        String url = "http://media-server.example/api/get_audio_detail";
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            Message msg = Message.obtain();

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // A true result sends what 10 with the data object; a false result or a JSON
                    // error sends the message with what still 0.
                    boolean result = response.getBoolean("result");
                    if (result) {

                        msg.what = 10;
                        msg.obj = response.getJSONObject("data");

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                handler.sendMessage(msg);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Transport failures report -1, distinct from the 0 of a bad reply.
                msg.what = -1;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                msg.what = -1;
                handler.sendMessage(msg);
            }
        };

        // 发送Get请求
        HttpGetPostUtil.get(url, requestParams, jsonHttpResponseHandler);
    }

    /**
     * 删除收藏
     *
     * @param token    用户token
     * @param songId   歌曲ID
     * @param position 列表位置
     */
    public void deleteCollect(String token, String songId, final int position) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("song_id", songId);

        RequestParams requestParams = new RequestParams(params);
        String url = "http://media-server.example/web.php?r=expand/collect_delete";
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            Message msg = Message.obtain();

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    boolean result = response.getBoolean("result");
                    if (result) {
                        // arg1 carries the list position and obj the song id, so the handler can
                        // drop the matching row.
                        msg.what = 2301;
                        msg.arg1 = position;
                        msg.obj = songId;
                        // The data object is only looked up; if it is missing the exception leaves
                        // what at 2301, so success is still reported.
                        response.getJSONObject("data");
                    }else{
                        // A false result reports 2302; a missing result field sends what 0.
                        msg.what = 2302;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                handler.sendMessage(msg);

                // Logging runs after the send, so a null body makes the earlier getBoolean throw
                // outside the JSONException catch.
                Logger.d("Robin", response.toString());

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Both failure overloads report -1.
                msg.what = -1;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                msg.what = -1;
                handler.sendMessage(msg);
            }
        };

        // 发送Post请求
        HttpGetPostUtil.post(url, requestParams, jsonHttpResponseHandler);
    }

    /**
     * 检查APP版本更新
     *
     * @return 版本更新信息，当前始终为null
     */
    public JSONObject checkVersion(int versionCode) {
        JSONObject jsonObject = null;
        try {
            Map<String, String> params = new HashMap<>();
            params.put("versionCode", String.valueOf(versionCode));
            params.put("type", String.valueOf(1));

        } catch (Exception e) {

        }
        return jsonObject;
    }

    /**
     * 根据请求url和参数得到完整的Url 用于Get请求
     *
     * @param url    基础地址
     * @param params 请求参数
     * @return 完整的Url
     * @throws Exception 参数编码失败时抛出
     */
    private String parseUrl(String url, Map<String,String> params) throws Exception {
        // Builds url?k1=v1&k2=v2 in HashMap order, e.g. url "u" with key "a&b" gives
        // "u?key=a%26b"; a null value becomes an empty one, as in "key=".
        StringBuilder value = new StringBuilder();
        value.append(url + "?");
        for (Map.Entry<String,String> param : params.entrySet()) {
            String k = param.getKey();
            String v = param.getValue();
            value.append(k);
            value.append("=");
            if (v == null) {
                v = "";
            }
            // Encoding with UTF-8 makes spaces "+" and reserved characters %XX escapes, so values
            // cannot break the query.
            value.append(URLEncoder.encode(v, "UTF-8"));
            value.append("&");
        }
        // The trailing "&" is cut only when there are entries; an empty map returns "u?" with
        // nothing after it.
        if (params.size() > 0) {
            return value.substring(0, value.length() - 1);
        } else {
            return value.toString();
        }
    }

    /**
     * 成功注册后处理返回的Json对象
     *
     * @param response JsonObject对象
     */
    private void handleRegisterResponseJson(JSONObject response, String password, Message msg) {
        // The caller has already checked for null, so this guard only keeps direct calls from
        // throwing; nothing is sent on null.
        if (response != null) {
            // Starts at 0 so the catch reports 0 whenever parsing fails before error_code is read.
            int errorCode = 0;
            try {
                boolean result = response.getBoolean("result");
                // A refused registration passes the server's error_code through as what.
                if (!result) {
                    JSONObject dataJson = response.getJSONObject("data");
                    errorCode = dataJson.getInt("error_code");
                    msg.what = errorCode;
                } else {
                    JSONObject dataJson = response.getJSONObject("data");
                    // Key and user id from the reply complete the entity that addUser created; the
                    // password from the request is set again before saving.
                    userEntity.setSessionKey(dataJson.getString("key"));
                    userEntity.setUserId(dataJson.getString("user_id"));
                    userEntity.setPassword(password);

                    // 创建或更新用户信息
                    AboutPreferences.setUser(mContext, userEntity, 1);

                    userEntity = null;

                    msg.what = Constant.REGISTER_SUCCESS;

                    /**
                     * 更新本地SharedPreferences验证文件中是否为第三方方式登录或注册的布尔值为false
                     */
                    SharedPreferences ksp = mContext.getSharedPreferences("kone_config", Context.MODE_PRIVATE);
                    SharedPreferences.Editor konedit = ksp.edit();
                    konedit.putBoolean("kone_is_thrid_login", false);//将键为kone_is_thrid_login存储为false
                    konedit.commit();
                }

                // One send covers both the refused and the successful case.
                handler.sendMessage(msg);

            } catch (Exception e) {
                // An exception in either branch sends the last errorCode read, e.g. 0 if data or
                // key was missing.
                msg.what = errorCode;
                handler.sendMessage(msg);

                e.printStackTrace();
            }


        }
    }


    /**
     * 注销当前用户后处理返回的Json对象
     *
     * @param response JsonObject对象
     */
    private void handleLogoutResponseJson(JSONObject response, Message msg) {
        try {
            boolean result = response.getBoolean("result");
            if (result) {
                msg.what = 1;
                handler.sendMessage(msg);
            } else {
                msg.what = 0;
                handler.sendMessage(msg);
            }

            Logger.d("Robin", response.toString());
        } catch (JSONException e) {
            Logger.e("Robin", "Json解析异常");
            e.printStackTrace();
        }
    }


}
