/*
 * Wraps Android SharedPreferences with typed getters and savers over the default preferences. It
 * also keeps a list of song ids waiting for a retry, a ShareSDK token record, and the signed-in
 * user's profile in the "kone_config" file. The typed helpers and getPreference reach storage
 * through KoneApplication.getContext(), so they work only after the application's onCreate has set
 * that context. getUser, setUser and deleteUser share the "kone_config" keys and also change
 * AppConfig.IS_LOGIN, so reading or writing the user also updates the global login flag.
 */
package com.drametro.android.kone.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.sharesdk.framework.PlatformDb;

import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.model.user.UserEntity;
import com.drametro.android.kone.util.TimeUtil;

public class AboutPreferences {
	/**
	 * Name of the separate preferences file that writeAccessToken fills; the KEY_ constants below
	 * are its keys.
	 */
	public static final String PREFERENCES_NAME = "com_share_access_data";
	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_WRITE_TIME = "write_time";
	private static final String KEY_EXPIRES_IN = "expires_in";
	/**
	 * Modes for setUser; each one picks which profile keys get written. Any other value writes
	 * nothing but still sets the login flag.
	 */
	public static final int SETUSER_REGISTER = 1;
	public static final int SETUSER_LOGIN = 2;
	public static final int SETUSER_GET_PROFILE = 3;
	public static final int SETUSER_MODIFY_PASSWORD = 4;

	/**
	 * 获取int类型数据
	 * @param name
	 * @return
	 */
	public static int getIntPreference(String name){
		// Returns 0 when the key is absent, so callers cannot tell a stored 0 from a missing
		// value.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(KoneApplication.getContext());
	    return sp.getInt(name, 0);
	}
	
	/**
	 * 保存int类型数据
	 * @param name
	 * @param value
	 */
	public static void saveIntPreference(String name,int value){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(KoneApplication.getContext()).edit();
		// commit() writes synchronously on the calling thread, and its success result is ignored;
		// the same holds for every saver in this class.
		editor.putInt(name, value).commit();
	}

	/**
	 * 获取String类型数据
	 * @param name
	 * @return
	 */
	public static String getPreference(String name){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(KoneApplication.getContext());
	    // A missing key comes back as the empty string, never null; getUser relies on this to
	    // detect a missing token.
	    return sp.getString(name, "");
	}

	/**
	 * 保存 String类型数据
	 * @param key
	 * @param bitiko
	 */
	public static void savePreference(String key, String bitiko){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(KoneApplication.getContext()).edit();
		editor.putString(key, bitiko).commit();
	}
	
	/**
	 * 保存 boolean类型数据
	 * @param key
	 * @param bitiko
	 */
	public static void saveBooleanPreference(String key, boolean bitiko){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(KoneApplication.getContext()).edit();
		editor.putBoolean(key, bitiko).commit();
	}
	
	/**
	 * 获取 boolean类型数据
	 * @param key
	 */
	public static Boolean getBooleanPreference(String key){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(KoneApplication.getContext());
	    // Returns false when the key was never saved.
	    return sp.getBoolean(key, false);
	}
	
	/**
	 * 获取4G开关状态
	 * @param key 设置开启4G传输值状态
	 */
	public static Boolean getBoolean4GOpenPreference(String key){
		// Reads exactly like getBooleanPreference, with false as the default.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(KoneApplication.getContext());
	    return sp.getBoolean(key, false);
	}
	
	/**
	 * 保存 long类型数据
	 * @param key
	 * @param bitiko
	 */
	public static void saveLongPreference(String key, long bitiko){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(KoneApplication.getContext()).edit();
		editor.putLong(key, bitiko).commit();
	}
	
	/**
	 * 获取 long类型数据
	 * @param key
	 */
	public static long getLongPreference(String key){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(KoneApplication.getContext());
	    return sp.getLong(key, 0);
	}
	
	/**
	 * 当没有获得歌曲信息的歌曲ID，保存以供下次更新歌曲信息
	 * @param lastTime 保存更新相关数据的时间戳
	 * @param id
	 */
	public static void failedUpdateFavorite(String lastTime,String id){
		// Uses its own "failed_update_ids" file rather than the default preferences, keyed by the
		// timestamp plus the suffix "ids".
		SharedPreferences preferences =
				KoneApplication.getContext().getSharedPreferences("failed_update_ids",
						Context.MODE_PRIVATE);
		// The literal string "null" marks an absent entry here, not a Java null.
		String preId = preferences.getString(lastTime + "ids", "null");
		SharedPreferences.Editor editor = preferences.edit();
		if (!preId.equals("null")) { // 说明之前换取的有保存的数据没有更新过歌曲信息
			// Appends to the comma-separated list: stored "12,15" plus id "20" becomes "12,15,20".
			// With nothing stored, the list starts as just "20".
			id = preId + "," + id;
		}
		editor.putString(lastTime+"ids", id);
		editor.commit();
	}

	/**
	 * 写入AccessToken到SharedPreferences
	 */
	public static void writeAccessToken(Context context, PlatformDb platDB,
			String bind_type){
		// Does nothing when either argument is null, so no partial record is written.
		if (context == null || platDB == null) {
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_APPEND);

		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_UID, platDB.getUserId());
		editor.putString(KEY_ACCESS_TOKEN, platDB.getToken());
		editor.putLong(KEY_EXPIRES_IN, platDB.getExpiresTime());
		editor.putString("bind_type", bind_type);
		// Stores the time of writing next to the expiry value, so both are needed to judge how old
		// the token is.
		editor.putString(KEY_WRITE_TIME, TimeUtil.getCurTime());
		editor.commit();
	}
	
	/**
	 * 读取用户信息
	 * 
	 * @param ctx
	 * @return
	 */
	public static UserEntity getUser(Context ctx) {
		UserEntity user = new UserEntity();
		SharedPreferences sp = ctx.getSharedPreferences("kone_config", ctx.MODE_PRIVATE);
		// Prefers the "key" entry in kone_config, then user_access_token in the default
		// preferences, then the empty string.
		user.setSessionKey(sp.getString("key", getPreference("user_access_token")));
		// No token in either place means no signed-in user: returns null and leaves
		// AppConfig.IS_LOGIN untouched.
		if ("".equals(user.getSessionKey())) {
			return null;
		}
		// user_id uses the same two-file fallback as the token; every other field defaults to an
		// empty string.
		user.setUserId(sp.getString("user_id", getPreference("user_id")));
		user.setSessionKey(sp.getString("key", getPreference("user_access_token")));
		user.setUsername(sp.getString("name", ""));
		user.setPassword(sp.getString("password", ""));
		user.setMobile(sp.getString("mobile", ""));
		user.setEmail(sp.getString("email", ""));
		user.setStatus(sp.getString("status", ""));
		user.setRoleId(sp.getString("role_type", ""));
		user.setNickname(sp.getString("nickname", ""));
		user.setAddress(sp.getString("address", ""));
		user.setPhoto(sp.getString("photo", ""));
		user.setSign(sp.getString("sign", ""));
		user.setSex(sp.getString("sex", ""));
		// Reading a user successfully also marks the app as logged in.
		AppConfig.IS_LOGIN = true;
		return user;
	}
	
	/**
	 * 清空用户信息
	 * 
	 * @param ctx
	 */
	public static void deleteUser(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences("kone_config", ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Removes every key that setUser can write. The default-preference fallbacks are not
		// touched, so getUser still returns a user if user_access_token is set there.
		editor.remove("user_id");
		editor.remove("key");
		editor.remove("name");
		editor.remove("password");
		editor.remove("mobile");
		editor.remove("email");
		editor.remove("sex");
		editor.remove("status");
		editor.remove("nickname");
		editor.remove("role_type");
		editor.remove("address");
		editor.remove("photo");
		editor.remove("sign");
		editor.commit();
		AppConfig.IS_LOGIN = false;
	}
	
	public static void setUser(Context ctx, UserEntity user, int type) {
		SharedPreferences sp = ctx.getSharedPreferences("kone_config", ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Only GET_PROFILE writes the full profile. REGISTER and LOGIN store just the keys shown
		// and leave older profile fields as they were.
		switch (type) {
		case SETUSER_REGISTER:
			editor.putString("key", user.getSessionKey());
			editor.putString("user_id", user.getUserId());
			editor.putString("name", user.getUsername());
			editor.putString("mobile", user.getMobile());
			editor.putString("email", user.getEmail());
			editor.remove("password"); // no password is kept on the phone
			break;
		case SETUSER_LOGIN:
			editor.putString("key", user.getSessionKey());
			editor.putString("user_id", user.getUserId());
			editor.remove("password"); // no password is kept on the phone
			break;
		case SETUSER_GET_PROFILE:
			editor.putString("key", user.getSessionKey());
			editor.putString("user_id", user.getUserId());
			editor.putString("name", user.getUsername());
			editor.putString("mobile", user.getMobile());
			editor.putString("email", user.getEmail());
			editor.putString("status", user.getStatus());
			editor.putString("role_type", user.getRoleId());
			editor.putString("nickname", user.getNickname());
			editor.putString("address", user.getAddress());
			editor.putString("photo", user.getPhoto());
			editor.putString("sign", user.getSign());
			editor.putString("sex", user.getSex());
			editor.commit();
			break;
		case SETUSER_MODIFY_PASSWORD:
			editor.remove("password"); // no password is kept on the phone
			break;
		default:
			break;
		}
		// One commit covers all branches, and the login flag is set for every type, including
		// unknown ones.
		editor.commit();
		AppConfig.IS_LOGIN = true;
	}
}
