/*
 * Wraps the app's account, profile and favorites web calls: the request methods build parameters,
 * send them asynchronously through HttpGetPostUtil or HttpFileUtil with a JsonHttpResponseHandler,
 * and most report the outcome to the Handler given at construction as a Message whose what field
 * carries a status or the server's error code. Responses that change the signed-in user go through
 * the private handle methods, which fill the shared userEntity field, persist it with
 * AppConfig.setUser and then null the field. Password login, social binding and email binding
 * chain into getProfile, and adding a favorite chains into getCollectList, which mirrors the
 * server list into the local database and broadcasts the change. Calls whose callbacks touch the
 * activity or handler need the two-argument constructor.
 */
package com.drametro.android.kone.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drametro.android.kone.R;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.common.AppConfig;
import com.drametro.android.kone.common.Constant;
import com.drametro.android.kone.common.KoneApplication;
import com.drametro.android.kone.dao.kfriend.FavoriteMusicDao;
import com.drametro.android.kone.log.Logger;
import com.drametro.android.kone.model.user.UserEntity;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerUtil {
	/**
	 * Scratch user for the request in flight: addUser fills it before sending and
	 * handleRegisterResponseJson completes it on reply, so on one instance no login, binding or
	 * profile response should replace it in between. Every save path sets it back to null after
	 * AppConfig.setUser.
	 */
	private UserEntity userEntity;
	/**
	 * Used from callbacks for toasts, shared preferences, AppConfig, the favorites DAO and
	 * broadcasts.
	 */
	private Activity activity;
	/**
	 * Receives at most one Message per finished request; the what values are set in each callback
	 * below.
	 */
	private Handler handler;
	/**
	 * Recreated from the activity on each use in getCollectList and deleteCollect.
	 */
	private FavoriteMusicDao favoriteDao;

	/**
	 * Leaves activity and handler null, so only calls whose callbacks touch neither can run on
	 * such an instance.
	 */
	public ServerUtil() {
	}

	public ServerUtil(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	/**
	 * 注册功能
	 * <p>
	 * 注册：http://www.yourdomain.com/api/register?name=[用户名]&password=[密码
	 * ]&device_id=[设备唯一识别码]&device_type=[设备类型：IOS/Android]
	 * 
	 * @param password
	 * @param deviceId
	 */
	public void addUser(String userName, final String registType,
			final String password, String deviceId) {
		// Any exception while building or sending the request, such as a null registType, is
		// swallowed here and the handler receives nothing.
		try {
			Map<String, String> signParams = new HashMap<String, String>();

			// The entity stays in the field so the response handler can add the session key and
			// user id to it later.
			userEntity = new UserEntity();
			// Only the exact value "email" selects email registration; any other value, including
			// "Email", sends the name as a mobile number.
			if (registType.equals("email")) { // 邮箱注册
				signParams.put("email", userName);
				userEntity.setEmail(userName);
			} else { // 手机注册
				signParams.put("mobile", userName);
				userEntity.setMobile(userName);
			}
			signParams.put("password", password);
			userEntity.setPassword(password);
			signParams.put("device_id", deviceId);
			signParams.put("device_type", "Android");

			RequestParams params = new RequestParams(signParams);
			HttpGetPostUtil.post("https://kone.example/api/register", params,
					new JsonHttpResponseHandler() {
						// Created when the handler object is built, so each request owns one
						// Message and each callback path below sends it at most once.
						Message msg = Message.obtain();

						public void onSuccess(int statusCode, Header[] headers,
								JSONObject jsonObjectResponse) {
							// A null body only logs, and the handler gets no message for this
							// request.
							if (jsonObjectResponse != null) {
								// Parses the result, saves the user on success and sends msg with
								// REGISTER_SUCCESS or the server's error_code.
								handleRegisterResponseJson(
										jsonObjectResponse, password, msg);
								Logger.d("Morgan",
										jsonObjectResponse.toString());
							} else {
								Logger.d("Morgan", "返回Json对象为空！");
							}
						};

						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable,
								JSONObject errorResponse) {
							// Only this overload, used when the error body parsed as JSON, shows a
							// toast; the string-body overload below just reports REGISTER_FAILED.
							ToastUtil.showToastAndCancel(activity,
									R.string.register_error);
							msg.what = Constant.REGISTER_FAILED;
							handler.sendMessage(msg);
						};

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							msg.what = Constant.REGISTER_FAILED;
							handler.sendMessage(msg);
						}
					});
		} catch (Exception e) {

		}
	}

	/**
	 * 用户登陆
	 * <p>
	 * 登陆：http://www.yourdomain.com/api/login?name=[用户名]&password=[密码
	 * ]&device_id=[设备唯一识别码]&device_type=[设备类型：IOS/Android]
	 * 
	 * @param username
	 * @param password
	 * @param deviceId
	 */
	public void signIn(final String username, final String password,
			String deviceId) {
		try {
			Map<String, String> signParams = new HashMap<String, String>();
			// The user name goes out as name, unlike addUser, which splits it into email or
			// mobile.
			signParams.put("name", username);
			signParams.put("password", password);
			signParams.put("device_id", deviceId);
			signParams.put("device_type", "Android");
			RequestParams params = new RequestParams(signParams);
			HttpGetPostUtil.post("https://kone.example/api/login", params,
					new JsonHttpResponseHandler() {
						Message msg = Message.obtain();

						public void onSuccess(int statusCode, Header[] headers,
								JSONObject jsonObjectResponse) {
							// A null body only logs; handleLoginResponseJson obtains its own
							// Message, so the msg field here is sent only on failure.
							if (jsonObjectResponse != null) {
								handleLoginResponseJson(password,
										jsonObjectResponse);
								Logger.d("Morgan",
										jsonObjectResponse.toString());
							} else {
								Logger.d("Morgan", "返回Json对象为空！");
							}
						};

						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable,
								JSONObject errorResponse) {
							// Both failure overloads report what = 2, whether or not the error
							// body was JSON.
							msg.what = 2;
							handler.sendMessage(msg);
						};

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							msg.what = 2;
							handler.sendMessage(msg);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注册：http://www.yourdomain.com/api/bind?type=[类型：QQ/Sina/WX]&openid
	 * =openid&access_token=access_token&name=[用户名]&device_id=[设备唯一识别码
	 * ]&device_type=[设备类型：IOS/Android]
	 * 
	 * @param signInParams
	 */
	public void signInByBinding(Map<String, String> signInParams,
			final Platform platform) {

		// The caller's map is posted unchanged; nothing is added or checked here.
		RequestParams params = new RequestParams(signInParams);
		HttpGetPostUtil.post("http://kone.example/api/bind", params,
				new JsonHttpResponseHandler() {
					Message msg = Message.obtain();

					public void onSuccess(int statusCode, Header[] headers,
							JSONObject jsonObjectResponse) {
						// Any failure in this block, including a null body or a missing data
						// field, reaches the catch below, which toasts, removes the platform
						// account and reports 0.
						try {
							jsonObjectResponse.getBoolean("result");
							if (jsonObjectResponse.getBoolean("result")) {
								JSONObject dataObj = jsonObjectResponse
										.getJSONObject("data");
								String sessionKey = dataObj.getString("key");
								// Requests the full profile with the new key; that callback builds
								// and saves its own entity, while this one stores only the key and
								// user id.
								getProfile(sessionKey);
								userEntity = new UserEntity();
								userEntity.setSessionKey(sessionKey);
								userEntity.setUserId(dataObj.getString("user_id"));
								// Saved with the same mode value 2 as password login, then the
								// field is cleared.
								AppConfig.setUser(activity, userEntity, 2);
								userEntity = null;
								msg.what = 1;
								handler.sendMessage(msg);
							} else { // 登陆失败
								// A refusal forwards the server's data.error_code as what instead
								// of a fixed status.
								int error_code = jsonObjectResponse.getJSONObject("data").getInt("error_code");
								msg.what = error_code;
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							ToastUtil.showToastAndCancel(activity, activity.getString(R.string.login_error), true);
							if (platform != null) {
								// A null platform skips this step; otherwise its stored account is
								// removed.
								platform.removeAccount();
							}
							e.printStackTrace();
							msg.what = 0;
							handler.sendMessage(msg);
						}
					};

					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable,
							JSONObject errorResponse) {
						// Both transport failure overloads report 0, the same value as a parse
						// failure.
						msg.what = 0;
						handler.sendMessage(msg);
					};

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						msg.what = 0;
						handler.sendMessage(msg);
					}
				});
	}

	/**
	 * 获取用户详情：http://www.yourdomain.com/api/get_profile?key=[key]
	 * 
	 * @param key
	 */
	public void getProfile(final String key) {
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("key", key);

			// The key is encoded into the URL by parseUrl instead of passed as RequestParams;
			// parseUrl's checked exception is why this block sits in a try.
			final String getProfileUrl = parseUrl(
					"http://kone.example/api/get_profile", params);
			HttpGetPostUtil.get(getProfileUrl,
					new JsonHttpResponseHandler() {
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject jsonObjectResponse) {
							// No Message is sent for profiles; success shows only as the saved
							// user and the show_my_info broadcast from
							// handleGetProfileResponseJson.
							handleGetProfileResponseJson(key,
									jsonObjectResponse);
						};

						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable,
								JSONObject errorResponse) {
							// Failures only toast, so callers that chained here (login, binding,
							// bindEmail) have already reported their own result.
							ToastUtil.showToastAndCancel(activity,
									R.string.network_error);
						};

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							ToastUtil.showToastAndCancel(activity,
									R.string.network_error);
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新用户邮箱信息 :
	 * http://www.yourdomain.com/api/update?key=[登陆key]&name=[新电子邮箱地址]
	 * &type = email
	 * 
	 * @param entity
	 */
	public void bindEmail(final UserEntity entity) {
		try {
			// The new address is read from entity.getEmail() and sent as name with type email; the
			// entity itself is not saved here.
			Map<String, String> pram = new HashMap<String, String>();
			pram.put("key", entity.getSessionKey());
			pram.put("name", entity.getEmail());
			pram.put("type", "email");
			final RequestParams params = new RequestParams(pram);
			HttpGetPostUtil.post("http://kone.example/api/update", params,
					new JsonHttpResponseHandler() {
						Message msg = Message.obtain();

						public void onSuccess(int statusCode, Header[] headers,
								JSONObject jsonObjectResponse) {
							try {
								if (jsonObjectResponse != null) {
									boolean result = jsonObjectResponse
											.getBoolean("result");
									// Success re-fetches the profile so the stored user picks up
									// the new email from the server.
									if (result) {
										msg.what = 1;
										getProfile(entity.getSessionKey());
									} else
										msg.what = 2;
									Logger.d("Morgan",
											jsonObjectResponse.toString());
								} else {
									Logger.d("Morgan", "返回Json对象为空！");
								}
							} catch (JSONException e) {
								msg.what = 2;
								e.printStackTrace();
							}
							// Sent on every success path: a null body leaves what at the 0 that
							// Message.obtain gives, and a missing result field gives 2.
							handler.sendMessage(msg);
						};

						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable,
								JSONObject errorResponse) {
							msg.what = 2;
							handler.sendMessage(msg);
						};

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							msg.what = 2;
							handler.sendMessage(msg);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登出系统：http://www.yourdomain.com/api/logout?key=登陆key
	 * 
	 * @param key
	 */
	public void signOut(final String key) {
		try {
			Map<String, String> param = new HashMap<String, String>();
			param.put("key", key);
			final RequestParams params = new RequestParams(param);
			HttpGetPostUtil.post("http://kone.example/api/logout", params,
					new JsonHttpResponseHandler() {
						Message msg = Message.obtain();

						public void onSuccess(int statusCode, Header[] headers,
								JSONObject jsonObjectResponse) {
							// Reports 1 or 0 from the result flag; see handleLogoutResponseJson
							// for the parse-failure case.
							handleLogoutResponseJson(jsonObjectResponse, msg);
						};

						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable,
								JSONObject errorResponse) {
							// Transport failure reports 0, the same as a server refusal, so the
							// handler cannot tell the two apart.
							msg.what = 0;
							handler.sendMessage(msg);
						};

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							msg.what = 0;
							handler.sendMessage(msg);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改用户密码：http://www.yourdomain.com/api/update_password?key=[
	 * 登陆key]&oldpassword=[老密码]&newpassword=[新密码]
	 * 
	 * @param param
	 * @param user
	 */
	public void updatePassword(final Map<String, String> param,
			final UserEntity user) {
		// param must already hold the key and both passwords; user is only used to persist after
		// success.
		RequestParams params = new RequestParams(param);
		HttpGetPostUtil.post("https://kone.example/api/update_password", params,
				new JsonHttpResponseHandler() {
					Message msg = Message.obtain();

					// 验证调用接口后返回数据
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject jsonObjectResponse) {
						// Starts at 0 so a null body or a parse failure reports 0.
						int error_code = 0;
						try {
							if (jsonObjectResponse != null) {
								boolean isSuccess = jsonObjectResponse
										.getBoolean("result");
								if (isSuccess) {
									user.setPassword(user.getPassword());
									// Persists the user with mode value 4 only when the server
									// accepted the change.
									AppConfig.setUser(activity, user, 4);
									msg.what = 1; // 修改成功
								} else { // 修改失败
									error_code = jsonObjectResponse.getJSONObject("data").getInt("error_code");
									msg.what = error_code;
									handler.sendMessage(msg);
									// Returns right after sending so the shared send below does
									// not send the same Message a second time.
									return;
								}
							} else {
								msg.what = error_code;
							}

						} catch (Exception e) {
							msg.what = error_code;
						}
						handler.sendMessage(msg);
						Logger.d("Morgan", String.valueOf(jsonObjectResponse));
					};

					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable,
							JSONObject errorResponse) {
						msg.what = 0;
						handler.sendMessage(msg);
					};

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						msg.what = 0;
						handler.sendMessage(msg);
					}
				});
	}

	/**
	 * 更新个人信息：http://www.yourdomain.com/api/update_profile?key=sessionKey=[
	 * 登陆key
	 * ]&nickname=[昵称]&email=[邮箱]&address=[地址]&sign=[签名]&gender=[性别]&age
	 * =[举例:170]&is_credible=[实名认证true/false]&avatar=[拍照/相册后生成的avatar]
	 * 
	 * @param param
	 */
	public void updateBaseProfile(Map<String, String> param) {
		// Profile fields arrive in the caller's map; success reports 2 and any failure 3, distinct
		// from the 4 and 5 used by updateImageProfile, so a handler shared by both can tell them
		// apart.
		RequestParams params = new RequestParams(param);
		HttpGetPostUtil.post("http://kone.example/api/update_profile", params,
				new JsonHttpResponseHandler() {
					Message msg = Message.obtain();

					public void onSuccess(int statusCode, Header[] headers,
							JSONObject jsonObjectResponse) {
						handleModifyUserInfoResponseJson(jsonObjectResponse,
								msg);
					};

					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable,
							JSONObject errorResponse) {
						msg.what = 3;
						handler.sendMessage(msg);
					};

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						msg.what = 3;
						handler.sendMessage(msg);
					}
				});
	}

	/**
	 * 更新图像信息：http://www.yourdomain.com/api/update_profile?key=sessionKey=[
	 * 登陆key
	 * ]&nickname=[昵称]&email=[邮箱]&address=[地址]&sign=[签名]&gender=[性别]&age
	 * =[举例:170]&is_credible=[实名认证true/false]&avatar=[拍照/相册后生成的avatar]
	 * 
	 * @param picParam
	 */
	public void updateImageProfile(RequestParams picParam) {
		// Sent through HttpFileUtil to the same update_profile endpoint; picParam is passed
		// through unchanged.
		HttpFileUtil.upLoadFile("http://kone.example/api/update_profile",
				picParam, new JsonHttpResponseHandler() {
					Message msg = Message.obtain();

					public void onSuccess(int statusCode, Header[] headers,
							JSONObject jsonObjectResponse) {
						// A null body skips parsing and still sends msg with what 0.
						if (jsonObjectResponse != null) {
							boolean isSuccess;
							try {
								isSuccess = jsonObjectResponse.getBoolean("result");
								if (isSuccess) {
									msg.what = 4;
								} else {
									msg.what = 5;
								}
							} catch (Exception e) {
								msg.what = 5;
								e.printStackTrace();
							}
						}
						handler.sendMessage(msg);
					};

					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable,
							JSONObject errorResponse) {
						msg.what = 5;
						handler.sendMessage(msg);
					};

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						msg.what = 5;
						handler.sendMessage(msg);
					}
				});
	}

	/**
	 * 获取验证码：http://www.yourdomain.com/api/get_code?name=[
	 * 邮箱地址或手机号]&type=[mobile/email]
	 * 
	 * @param username
	 * @param compileType
	 */
	public void getCode(final String username, final String compileType) {
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("name", username);
			paramsMap.put("type", compileType);
			RequestParams params = new RequestParams(paramsMap);

			HttpGetPostUtil.get("http://kone.example/api/get_code", params,
					new JsonHttpResponseHandler() {
						Message message = Message.obtain();

						public void onSuccess(int statusCode, Header[] headers,
								JSONObject jsonObjectResponse) {
							try {
								if (jsonObjectResponse != null) {
									boolean result = jsonObjectResponse
											.getBoolean("result");
									
									if (result) { // 验证码获取成功
										JSONObject object = jsonObjectResponse.getJSONObject("data");
										int timeout = object.getInt("timeout");
										int add_time = object.getInt("add_time");
										String key = object.getString("code");
										message.what = 1;
										message.obj = key + "_kone_"
												+ username + "_kone_"
												+ compileType + "_kone_"
												+ String.valueOf(add_time)
												+ "_kone_"
												+ String.valueOf(timeout);
									} else { // 获取验证码失败
										int error_code = jsonObjectResponse.getJSONObject("data").getInt("error_code");
										message.what = error_code;
										handler.sendMessage(message);
										// Returns so the shared send below does not send the
										// already sent Message again.
										return;
									}
								} else {
									// A null body is turned into an exception so it reports 0 like
									// a parse failure.
									throw new Exception();
								}
							} catch (Exception e) {
								message.what = 0;
							}
							handler.sendMessage(message);
							Logger.d("Morgan", String.valueOf(jsonObjectResponse));
						};

						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable,
								JSONObject errorResponse) {
							message.what = 0;
							handler.sendMessage(message);
						};

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							message.what = 0;
							handler.sendMessage(message);
						}
					});
		} catch (Exception e) {

		}

	}

	/**
	 * 获取重置验证码：
	 * http://www.yourdomain.com/api/get_reset_password_code?name=[邮箱地址或手机号
	 * ]&type=[mobile/email]
	 * 
	 * @param username
	 * @param compileType
	 */
	public void getResetPasswordCode(final String username,
			final String compileType) {
		// Same flow and same obj format as getCode, against the reset-code endpoint; only the path
		// differs.
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("name", username);
			paramsMap.put("type", compileType);
			RequestParams params = new RequestParams(paramsMap);

			HttpGetPostUtil.get("http://kone.example/api/get_reset_password_code", params,
					new JsonHttpResponseHandler() {
						Message message = Message.obtain();

						public void onSuccess(int statusCode, Header[] headers,
								JSONObject jsonObjectResponse) {
							try {
								if (jsonObjectResponse != null) {
									boolean result = jsonObjectResponse
											.getBoolean("result");
									if (result) { // 验证码获取成功
										JSONObject object = jsonObjectResponse.getJSONObject("data");
										int timeout = object.getInt("timeout");
										int add_time = object.getInt("add_time");
										String key = object.getString("code");
										message.what = 1;
										message.obj = key + "_kone_"
												+ username + "_kone_"
												+ compileType + "_kone_"
												+ String.valueOf(add_time)
												+ "_kone_"
												+ String.valueOf(timeout);
									} else { // 获取验证码失败
										int error_code = jsonObjectResponse.getJSONObject("data").getInt("error_code");
										message.what = error_code;
										handler.sendMessage(message);
										return;
									}
								} else {
									throw new Exception();
								}
							} catch (Exception e) {
								message.what = 0;
							}
							handler.sendMessage(message);
							Logger.d("Morgan", String.valueOf(jsonObjectResponse));
						};

						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable,
								JSONObject errorResponse) {
							message.what = 0;
							handler.sendMessage(message);
						};

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							message.what = 0;
							handler.sendMessage(message);
						}
					});
		} catch (Exception e) {

		}
	}

	/**
	 * 重置密码 :
	 * http://www.yourdomain.com/api/reset_password?name=[邮箱地址或手机号]&password
	 * =[新密码]&token=[令牌（get_reset_password_code函数获取）]
	 * 
	 * @param params
	 */
	public void resetPassword(Map<String, String> params) {
		try {
			RequestParams resetParams = new RequestParams(params);
			HttpGetPostUtil.post("https://kone.example/api/reset_password",
					resetParams, new JsonHttpResponseHandler() {
						Message message = Message.obtain();

						public void onSuccess(int statusCode, Header[] headers,
								JSONObject jsonObjectResponse) {
							// Each success branch sends once itself: 1 on acceptance, the server's
							// error_code on refusal, and 0 for a null body or a parse failure.
							int error_code = 0;
							try {
								if (jsonObjectResponse != null) {
									boolean result = jsonObjectResponse
											.getBoolean("result");
									if (!result) { // 重置密码失败
										error_code = jsonObjectResponse.getJSONObject("data").getInt("error_code");
										message.what = error_code;
										handler.sendMessage(message);
									} else {
										message.what = 1;
										handler.sendMessage(message);
									}
								} else {
									message.what = error_code;
									handler.sendMessage(message);
								}
							} catch (Exception e) {
								e.printStackTrace();
								message.what = error_code;
								handler.sendMessage(message);
							}
						};

						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable,
								JSONObject errorResponse) {
							message.what = 0;
							handler.sendMessage(message);
						};

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							message.what = 0;
							handler.sendMessage(message);
						}
					});
		} catch (Exception e) {

		}
	}

	/**
	 * 添加收藏: http://www.yourdomain.com/api/add_favorite?key=[登陆Key]&type=
	 * [0表示歌曲，1表示图片]&data=[歌曲或图片ID串]&split=[分隔符]
	 * 
	 * @param key
	 * @param data
	 */
	public void addCollect(final String key, final String data) {
		try {
			Map<String, String> param = new HashMap<String, String>();
			param.put("key", key);
			// data must use the same separator declared in split, for example "12,15,20".
			param.put("type", "0");
			param.put("data", data);
			param.put("split", ",");
			final RequestParams params = new RequestParams(param);
			HttpGetPostUtil.post("http://kone.example/api/add_favorite",
					params, new JsonHttpResponseHandler() {
						// No Message is sent for this call; the result reaches the UI through
						// getCollectList's broadcast.
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject jsonObjectResponse) {
							if (jsonObjectResponse != null) {
								try {
									boolean isAdded = jsonObjectResponse
											.getBoolean("result");
									if (isAdded) {
										// On acceptance the whole favorites list is reloaded
										// instead of inserting the new IDs locally, so local rows
										// carry the server's IDs.
										getCollectList(key);
									} else {
										// A refusal and both transport failures hand key and data
										// to AboutPreferences.failedUpdateFavorite; a malformed
										// body does neither and only logs.
										AboutPreferences.failedUpdateFavorite(key, data);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							Logger.d("Morgan", String.valueOf(jsonObjectResponse));
						};

						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable,
								JSONObject errorResponse) {
							AboutPreferences.failedUpdateFavorite(key, data);
						};

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							AboutPreferences.failedUpdateFavorite(key, data);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取收藏列表：http://www.yourdomain.com/api/get_favorite_list?key=[登陆Key]&
	 * type=[0表示歌曲，1表示图片]&limit=[最多显示的条目数]&page=[页码]
	 * 
	 * @param key
	 */
	public void getCollectList(final String key) {
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("key", key);
			paramsMap.put("type", "0");
			// Integer.MAX_VALUE, sent as "2147483647", together with page 1 asks for every
			// favorite in one page.
			paramsMap.put("limit", Integer.MAX_VALUE+"");	//limit 最大最客户端返回所有数据
			paramsMap.put("page", "1");
			RequestParams params = new RequestParams(paramsMap);

			HttpGetPostUtil.get("http://kone.example/api/get_favorite_list",
					params, new JsonHttpResponseHandler() {

						public void onSuccess(int statusCode, Header[] headers,
								JSONObject jsonObjectResponse) {
							// Preferences and the broadcast use the application context, but the
							// DAO below still takes the activity field.
							Context appContext = KoneApplication.getContext();
							try {
								if (jsonObjectResponse.getBoolean("result")) {
									SharedPreferences spf = appContext.getSharedPreferences(
											"kone_config",
											Context.MODE_PRIVATE);
									JSONArray array = jsonObjectResponse
											.getJSONArray("data");
									if (array != null) {
										Logger.d("Morgan", array.length());
										SharedPreferences.Editor mEditor = spf.edit();
										// The count is stored before syncing, so it includes any
										// rows skipped below.
										mEditor.putInt("pre_main_favorite_count", array.length());
										mEditor.commit();
										for (int i = 0; i < array.length(); i++) {
											favoriteDao = new FavoriteMusicDao(activity);
											JSONObject obj;
											try {
												obj = array.getJSONObject(i);
												// Each row's data and id are written for the
												// signed-in user's id; a malformed row is skipped
												// and the loop goes on.
												favoriteDao.syncFavoriteSong(
												                obj.getString("data"),
                                                                AppConfig.getUser(appContext).getUserId(),
																obj.getString("id"));
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
										// Sent once after all rows are processed, and only when
										// data was an array.
										Intent loveCountIntent = new Intent("com.drametro.kone.db_update_favorite_from_service");
										appContext.sendBroadcast(loveCountIntent);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Logger.d("Morgan", jsonObjectResponse.toString());
						};

						// Failures are ignored: the local favorites and the stored count stay as
						// they were.
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable,
								JSONObject errorResponse) {
						};

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 获取录音详情
	 * @param recordId
	 */
	public void getRecordInfo(final int recordId) {
		Map<String, String> params = new HashMap<String, String>();
		// recordId goes out as the id parameter.
		params.put("id", String.valueOf(recordId));
		
		HttpGetPostUtil.get("http://kone.example/api/get_audio_detail",
				new RequestParams(params), new JsonHttpResponseHandler() {
					Message msg = Message.obtain();
					
					public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObjectResponse) {
						try {
							// On success obj carries the data object and what is 1; a refusal or
							// parse failure leaves what at 0, and transport failures send -1.
							if (jsonObjectResponse.getBoolean("result")) {
								msg.what = 1;
								msg.obj = jsonObjectResponse.getJSONObject("data");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						handler.sendMessage(msg);
					};

					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						msg.what = -1;
						handler.sendMessage(msg);
					};

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						msg.what = -1;
						handler.sendMessage(msg);
					}
				});
	}
	
	/**
	 * 删除收藏:http://www.yourdomain.com/api/delete_favorite?key=[登陆Key]&ids=[要删除的音舞符ID，如：1,2,3,4]
	 * @param sessionKey
	 * @param ids
	 */
	public void deleteCollect(final String sessionKey, String ids, final int possition) {
		// possition is only echoed back in arg1 for the caller; it is not sent to the server.
		Map<String, String> param = new HashMap<String, String>();
		param.put("key", sessionKey);
		param.put("ids", ids);
		RequestParams params = new RequestParams(param);
		
		HttpGetPostUtil.post("http://kone.example/api/delete_favorite",
				params, new JsonHttpResponseHandler() {
					Message msg = Message.obtain();
					
					public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObjectResponse) {
						favoriteDao = new FavoriteMusicDao(activity);
						try {
							if (jsonObjectResponse.getBoolean("result")) {
								msg.what = 1;
								msg.arg1 = possition;
								JSONObject obj = jsonObjectResponse.getJSONObject("data");
								// Local rows are deleted using the ids string returned in data,
								// not the ids sent, for the current user.
								favoriteDao.deleteFavorite(obj.getString("ids"), AppConfig.getUser(activity).getUserId());
							} else {
								// A refusal sends -1 like a transport failure, while a parse
								// failure sends 0.
								msg.what = -1;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						handler.sendMessage(msg);
						Logger.d("Morgan", jsonObjectResponse.toString());
					};

					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						msg.what = -1;
						handler.sendMessage(msg);
					};

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						msg.what = -1;
						handler.sendMessage(msg);
					}
				});
	}

	/**
	 * 检查更新
	 */
	public JSONObject checkVersion(int version) {
	    JSONObject jsonObject = null;
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("versionCode", String.valueOf(version));
			paramsMap.put("type", String.valueOf(1));
		} catch (Exception e) {

		}
		return jsonObject;
	}

	/**
	 * 将参数拼接成url，方便get请求
	 * 
	 * @param url
	 * @param params
	 * @return
	 * @throws Exception
	 */
	private String parseUrl(String url, Map<String, String> params)
			throws Exception {
		// Builds url?k1=v1&k2=v2, URL-encoding each value as UTF-8 but not the keys; pair order
		// follows the map's iteration order.
		StringBuilder sb = new StringBuilder();
		sb.append(url + "?");
		for (Map.Entry<String, String> param : params.entrySet()) {
			String key = param.getKey();
			String value = param.getValue();

			sb.append(key);
			sb.append("=");
			// A null value becomes an empty one, giving "key=" instead of failing in URLEncoder.
			if (value == null) {
				value = "";
			}
			sb.append(URLEncoder.encode(value, "UTF-8"));
			sb.append("&");
		}
		// Trims the trailing '&': with {key: "a b"} the result is url + "?key=a+b", while an empty
		// map leaves url + "?".
		return params.size() > 0 ? sb.substring(0, sb.length() - 1) : sb
				.toString();
	}

	private void handleRegisterResponseJson(JSONObject jsonObjectResponse,
			String password, Message msg) {
		// Stays 0 unless the server refusal was parsed, so a parse failure reports 0.
		int error_code = 0;
		try {
			// A null body sends nothing.
			if (jsonObjectResponse != null) {
				boolean result = jsonObjectResponse.getBoolean("result");
				if (!result) { // 注册失败
					error_code = jsonObjectResponse.getJSONObject("data").getInt("error_code");
					msg.what = error_code;
				} else { // 注册成功
					JSONObject obj = jsonObjectResponse.getJSONObject("data");
					// Completes the entity addUser left in the field; if the field was nulled
					// meanwhile, the NullPointerException is caught below and reported as 0.
					userEntity.setSessionKey(obj.getString("key"));
					userEntity.setUserId(obj.getString("user_id"));
					userEntity.setPassword(password);
					// Saved with mode value 1, then the field is cleared.
					AppConfig.setUser(activity, userEntity, 1);
					userEntity = null;
					msg.what = Constant.REGISTER_SUCCESS;
				}
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			msg.what = error_code;
			handler.sendMessage(msg);
			e.printStackTrace();
		}
	}

	private void handleLoginResponseJson(String password, JSONObject jsonObjectResponse) {
		int error_code = 0;
		// Gets its own Message, so the one created in signIn's handler stays unused on this path.
		Message msg = Message.obtain();
		try {
			// Never reached with a null body, because signIn checks for it first.
			boolean isLogin = jsonObjectResponse.getBoolean("result");
			if (!isLogin) { // 登陆失败
				error_code = jsonObjectResponse.getJSONObject("data").getInt("error_code") ;
				msg.what = error_code;
				handler.sendMessage(msg);
			} else { // 登陆成功
				JSONObject dataObj = jsonObjectResponse.getJSONObject("data");
				String sessionKey = dataObj.getString("key");

				userEntity = new UserEntity();
				userEntity.setSessionKey(sessionKey);
				userEntity.setUserId(dataObj.getString("user_id"));
				userEntity.setPassword(password);
				AppConfig.setUser(activity, userEntity, 2);
				userEntity = null;
				// Starts the profile fetch after the minimal user is saved; that response fills in
				// the remaining fields.
				getProfile(sessionKey);

				// Set here only on password login; signInByBinding leaves this flag alone.
				AppConfig.IS_LOGIN = true;

				SharedPreferences spf = activity.getSharedPreferences(
						"kone_config", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = spf.edit();
				// Writes false under kone_is_thrid_login in kone_config; signInByBinding does not
				// touch this key.
				editor.putBoolean("kone_is_thrid_login", false);
				editor.commit();

				msg.what = 1;
				handler.sendMessage(msg);
			}
		} catch (JSONException e) {
			// Only JSONException is caught; what reports 0 unless error_code was read first.
			msg.what = error_code;
			handler.sendMessage(msg);
			e.printStackTrace();
		}
	}

	private void handleLogoutResponseJson(JSONObject jsonObjectResponse,
			Message msg) {
		try {
			if (jsonObjectResponse.getBoolean("result")) { // 退出成功
				msg.what = 1;
				handler.sendMessage(msg);
			} else {
				msg.what = 0;
				handler.sendMessage(msg);
			}
			Logger.d("Morgan", jsonObjectResponse.toString());
		} catch (JSONException e) {
			// A parse failure only logs, so the handler gets no message for that request.
			Logger.e("Morgan", "Json解析异常");
			e.printStackTrace();
		}
	}

	private void handleGetProfileResponseJson(String key,
			JSONObject jsonObjectResponse) {
		try {
			// A refusal only logs: nothing is saved and no broadcast is sent.
			if (jsonObjectResponse.getBoolean("result")) { // 获取数据成功
				userEntity = new UserEntity();
				JSONObject dataObj = jsonObjectResponse.getJSONObject("data");
				userEntity.setSessionKey(key);
				// getString returns the text "null" for JSON null, so each field maps that to an
				// empty string; a missing key throws and aborts the whole save.
				userEntity.setUserId(dataObj.getString("id").equals("null") ? "" : dataObj.getString("id"));
				userEntity.setUsername(dataObj.getString("name").equals("null") ? "" : dataObj.getString("name"));
				userEntity.setRoleId(dataObj.getString("type").equals("null") ? "" : dataObj.getString("type"));
				userEntity.setMobile(dataObj.getString("mobile").equals("null") ? "" : dataObj.getString("mobile"));
				userEntity.setEmail(dataObj.getString("email").equals("null") ? "" : dataObj.getString("email"));
				userEntity.setStatus(dataObj.getString("status").equals("null") ? "" : dataObj.getString("status"));
				
				// 获取用户信息
				JSONObject info = dataObj.getJSONObject("profile");
				// Avatar, nickname, address and sign come from the nested profile object, which
				// must be present.
				userEntity.setPhoto(info.getString("avatar").equals("null") ? "" : info.getString("avatar"));
				userEntity.setNickname(info.getString("nickname").equals("null") ? "" : info.getString("nickname"));
				userEntity.setAddress(info.getString("address").equals("null") ? "" : info.getString("address"));
				userEntity.setSign(info.getString("sign").equals("null") ? "" : info.getString("sign"));
				// Saved with mode value 3; the broadcast that follows tells show_my_info receivers
				// to refresh.
				AppConfig.setUser(activity, userEntity, 3);

				Intent intent = new Intent();
				intent.setAction("show_my_info");
				activity.sendBroadcast(intent);
				userEntity = null;
			}
			Logger.d("Morgan", jsonObjectResponse.toString());
		} catch (JSONException e) {
			Logger.e("Morgan", "JSON解析异常！");
			e.printStackTrace();
		}
	}

	private void handleModifyUserInfoResponseJson(
			JSONObject jsonObjectResponse, Message message) {
		try {
			// Reports 2 on acceptance and 3 on refusal or parse failure, the same 3 that
			// updateBaseProfile's transport failures send.
			if (jsonObjectResponse.getBoolean("result")) {
				message.what = 2;
			} else {
				message.what = 3;
			}
		} catch (JSONException e) {
			message.what = 3;
			e.printStackTrace();
		}
		handler.sendMessage(message);
	}
}
