/*
 * Keeps message codes and app-wide mutable state, such as update flags, the location choice and
 * record lists, as static fields. The lists are single shared instances that any class can fill or
 * clear.
 */
package com.drametro.android.kone.common.value;

import java.util.ArrayList;
import java.util.List;

import com.drametro.android.kone.model.kfriend.RecordEntity;

/**
 * 运行时共享的常量与状态
 */
public class Constant {

	/** 注册结果的Handler消息码（注册失败时消息码为服务器返回的error_code） */
	public static final int REGISTER_SUCCESS = 1100;
	public static final int REGISTER_FAILED = 1101;

	/**
	 * Empty until the box reports its server version.
	 */
	public static String SERVER_VERSION = "";//盒子服务端版本 VER3/VER5

	public static boolean UPDATE_DB_STATUS_IS_UPDATING = false;//歌曲库是否正在更新
	public static boolean UPDATE_MUSIC_DB_SUCCESS = false;//歌曲库是否更新成功

	public static boolean USER_WHETHER_SELECTED_LOCATION = false;//用户是否已选择城市
	public static String AUTO_LOCATION_CITY_CODE;//定位得到的城市编码

	public static int screenWidthInPixels;

	/**
	 * Plain ArrayLists with no locking; every caller shares the same instance.
	 */
	public static List<RecordEntity> PingfenRecords = new ArrayList<RecordEntity>();//评分榜作品
	public static List<RecordEntity> FriendDynamicList = new ArrayList<RecordEntity>();//好友动态
}
