/*
 * Key names for values kept in the app's preferences. USER_ID and USER_ACCESS_TOKEN equal the
 * default-preference keys that AboutPreferences.getUser falls back to, so changing either string
 * would break that fallback.
 */
package com.drametro.android.kone.common;

public class PreferenceValue {

	/**
	 * 用户的相关信息
	 */
	public static final String USER_NAME = "user_name";
	public static final String USER_STORE_U = "user_store_u";
	public static final String USER_STORE_T = "user_store_t";
	public static final String USER_STORE_B = "user_store_b";
	public static final String USER_ID = "user_id";
	public static final String USER_ACCESS_TOKEN = "user_access_token";

	public static final String USER_MOBILE = "user_mobile";
	public static final String USER_WECHAT = "user_wechat";
	public static final String USER_AVATAR = "user_avatar";
	public static final String USER_ADDRESS = "user_address";
	public static final String USER_SORT = "user_sort";
	public static final String USER_SEX = "user_sex";
	public static final String USER_ALL_INFO = "user_all_info";
	
	//用户登录绑定设备的时间
	public static final String USER_ADD_TIME = "user_add_time";
	//用户绑定设备的时限
	public static final String USER_UP_TIME = "user_up_time";
	
	public static final String HAVE_H3_BIND_STATUS = "have_h3_bind_status";
	
	
	/***
	 * 是否设置4G传输
	 */
	public static final String IS_SET_4G = "is_set_4g";
	/**
	 * The constant's name and its stored key differ, so code should always go through the
	 * constant.
	 */
	public static final String CD_STATUS = "cb_status";
	public static final String CB_OPENID = "cb_openid";
	public static final String CB_TOKEN = "cb_token";


	public static final String QINIU_ACCESS_TOKEN = "qiniu_access_token";
	public static final String PIN_YIN_SETTING = "language_is_pinyin";
	
	/**
	 * 轮播图的数据
	 */
	public static final String CAROUSEL_DATA = "carousel_dada";
	
	/**
	 * 是否扫描的歌曲
	 */
	public static final String HAVE_SCAN_AUDIO = "have_scan_audio";
	/**
	 * Boolean flags like these read as false through getBooleanPreference until they are saved.
	 */
	public static final String HAVE_SCAN_VIDEO = "have_scan_video";
	
}
