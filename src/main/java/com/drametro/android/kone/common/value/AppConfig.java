/*
 * Holds the app's runtime settings as public static fields that any class reads and writes
 * directly: bind and login flags, box connection values, screen size and storage paths. The paths
 * are built once, when the class loads, from the external storage directory. Values set here are
 * seen by every class that reads the same field.
 */
package com.drametro.android.kone.common.value;

import android.os.Environment;

/**
 * 应用运行时配置：绑定/登录状态、盒子连接参数、屏幕尺寸与本地存储路径
 */
public class AppConfig {

	/** 本地存储根目录 */
	private static final String SD_ROOT = Environment.getExternalStorageDirectory().getPath() + "/Kone/";

	public static boolean IS_BIND = false;//是否已绑定包房
	public static boolean IS_SINGLE = false;//是否单机(独立)模式
	public static boolean IS_LOGIN = false;//是否已登录
	/**
	 * Written by NetWorkConfig.setNetWorkStatus: true means the box is reached through the push
	 * server rather than directly over Wi-Fi.
	 */
	public static boolean IS_GETUI_4G_MODE = false;//个推4G模式
	public static boolean IS_HAS_TYPE = false;//歌曲库中是否已有分类数据

	/** 盒子指令前缀：校验码前8位 + "#" */
	public static String MD5 = "";
	public static String FTP_URL = "";//盒子IP
	public static String FTP_USERNAME = "<ftp-user>";
	public static String FTP_PASSWORD = "<ftp-password>";
	public static String BOX_MAC_VALUE = "";//盒子唯一标识
	public static String GE_TUI_BOX_ID = "";//个推盒子ID
	public static String GE_TUI_QR_CODE = "";//个推二维码

	public static String LOCATION_CITY = "";
	public static String LOCATION_PROVINCE = "";

	public static int widthPixels;
	public static int heightPixels;

	public static final String AVATAR_PATH = SD_ROOT + "avatar/";//头像
	public static final String PERSIONAL_AVATAR_PATH = SD_ROOT + "personal/";//歌手、电影模糊背景图
	public static final String PATH_OF_UPDATE = SD_ROOT + "upload/";//上传前压缩的图片
	public static final String TEMP_DB_PATH = SD_ROOT + "temp/";//从盒子下载的歌曲库文件
	public static final String DOWNLOAD_APP_PATH = SD_ROOT + "download/";
	/**
	 * The downloaded installer's full path, SD_ROOT followed by "download/Kone.apk".
	 */
	public static final String DOWNLOAD_APP_FILE_PATH = DOWNLOAD_APP_PATH + "Kone.apk";
	/** 图片缓存目录，相对于外部存储根目录 */
	public static final String LAST_CACHE_PATH = "Kone/cache";
}
