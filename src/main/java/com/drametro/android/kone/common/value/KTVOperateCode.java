/*
 * Collects int operation codes for a KTV box, grouped by range: 101xx for playback control, 102xx
 * for settings, 103xx for song ordering, 104xx for atmosphere, lights, records and server actions,
 * and 2000xx for features such as tracks, Wi-Fi and disk playback. Every value in the class is
 * distinct, so one switch over them can hold all cases. As compile-time constants they are inlined
 * into callers, and a changed value needs those callers recompiled.
 */
package com.drametro.android.kone.common.value;

/**
 *	ktv操作code
 *
 */
public class KTVOperateCode {

	/**
	 * At 20000 this has five digits, so it cannot be mistaken for the six-digit 2000xx codes below
	 * such as 200001.
	 */
	public static final int WHAT_HANDLE_CONTROL = 20000;
	

	/**
	 * The 2000xx codes run 200001 to 200015 without a gap across the class, though they are
	 * declared out of order.
	 */
	public static final int NEW_YIDIAN_ORDER_LIST  = 200001;


	public static final int NEW_YICHANG_ORDER_LIST  = 200002;
	
	/**
	 * Upload is declared before fetch here, so 200008 comes ahead of 200007.
	 */
	public static final int UPLOAD_LUYIN_ORDER  = 200008;

	public static final int GET_LUYIN_DATE  = 200007;

	
	//获得指令
	//一点点歌流程 10 XX
	/** 控制-【重唱】*/
	public static final int CONTROL_REPLAY = 10101;
	/** 控制-【切歌】*/
	public static final int CONTROL_NEXT = 10102;
	/** 控制-【播放状态】*/
	public static final int CONTROL_PLAY_STATE = 10103;
	/** 控制-【播放】*/
	public static final int CONTROL_PLAY = 10104;
	/** 控制-【播放/暂停】*/
	public static final int CONTROL_PLAY_PAUSE = 1010511;
	/** 控制-【暂停】*/
	public static final int CONTROL_PAUSE = 10105;
	/** 控制-【原伴唱】*/
	public static final int CONTROL_YCBC = 10106;
	/** 控制-【原唱】*/
	public static final int CONTROL_ORIGINAL = 10107;
	/** 控制-【伴奏】*/
	public static final int CONTROL_ACCOMPANY = 10108;
	/** 控制-【音量-】*/
	public static final int CONTROL_MUSIC_MINUS = 10109;
	/** 控制-【音量+】*/
	public static final int CONTROL_MUSIC_PLUS = 10110;
	/** 控制-【话筒-】*/
	public static final int CONTROL_MIC_MINUS = 10111;
	/** 控制-【话筒+】*/
	public static final int CONTROL_MIC_PLUS = 10112;

	/**
	 * 最爱
	 */
	public static final int ORDER_FAVORIT_ALL_ORDER = 10301;
	/**
	 * 点歌列表
	 */
	public static final int ORDER_LIST = 10302;
	/**
	 * 点歌
	 */
	public static final int ORDER_SONG = 10303;
	/**
	 * 插队
	 */
	public static final int PRIORITY_SONG = 10304;
	/**
	 * 删除
	 */
	public static final int ORDER_DELETE = 10305;
	/**
	 * 获取服务状态
	 */
	public static final int GET_SERVER_SUATUS = 10410;
	/**
	 * 灯光-【柔和】
	 */
	public static final int LIGHT_SOFT = 10411;
	/**
	 * 灯光-【明亮】
	 */
	public static final int LIGHT_BRIGHT = 10412;
	/**
	 * 灯光-【高亮】
	 */
	public static final int LIGHT_HIGH = 10413;
	/**
	 * 灯光-【动感】
	 */
	public static final int LIGHT_MOTION = 10414;

	/**
	 * EXIT takes 10417, between REFRESH_DATABASE at 10416 and ORDER_MOVIE at 10418.
	 */
	public static final int EXIT = 10417;


	/**
	 * 获得电影单个任务长度
	 */
	public static final int ORDER_GET_MOVIE_LENGTH = 10419;
	/**
	 * 获得电影播放长度
	 */
	 public static final int ORDER_GET_MOVIE_PROGRESS = 10420;
	
	/**
	 * Declared after the movie length and progress codes 10419 and 10420, yet it holds the smaller
	 * value 10418.
	 */
	public static final int ORDER_MOVIE = 10418;

	//五个气泡代码
	/**
	 * 气氛-【鼓掌】
	 */
	public static final int ATMOSPHERE_CLAP = 10401;
	/**
	 * 气氛-【口哨】
	 */
	public static final int ATMOSPHERE_WHISTLE = 10402;
	/**
	 * 气氛-【喜欢】
	 */
	public static final int ATMOSPHERE_LIKE = 10403;
	/**
	 * 气氛-【不喜欢】
	 */
	public static final int ATMOSPHERE_DISLIKE = 10404;
	/**
	 * 气氛-【留言】
	 */
	public static final int ATMOSPHERE_MESSAGE = 10405;
	/**
	 * Record codes follow the five atmosphere codes, so 10401 to 10405 are atmosphere effects and
	 * 10406 and 10407 are record list and replay.
	 */
	public static final int RECORD_LIST = 10406;
	public static final int RECORD_REPLAY = 10407;
	/**
	 * 服务器操作（获取服务器列表，和删除服务器记录）
	 */
	public static final int SERVER_OPERATION = 10408;

	/**
	 * 设置 - WIFI信息
	 */
	public static final int SETTING_WIFI_INFO = 200009;

	/**
	 * 加歌
	 */
	public static final int ADD_MOVE_TO_MUSIC = 200003;

	/**
	 * 加碟
	 */
	public static final int ADD_PLAY_TO_MUSIC = 200004;

	/**
	 * 切换字幕
	 */
	public static final int CHANGE_SUBTITLE = 200005;

	/**
	 * 切轨
	 */
	public static final int CHANGE_TRACK = 200006;

	/**
	 * 服务器版本
	 */
	public static final int SERVER_VERSION = 10415;
	/**
	 * 刷新数据库
	 */
	public static final int REFRESH_DATABASE = 10416;


	/** 获取KWIFI列表 */
	public static final int GET_WIFI_INFO = 200010;

	/** 移动硬盘读取歌曲 */
	public static final int GET_U_DISK_DATA = 200014;


	/** 播放移动硬盘选中歌曲 */
	public static final int PALY_TO_U_DISK_SONG = 200015;


	/**
	 * 设置-【WIFI绑定】
	 */
	public static final int SETTING_WIFI_BIND = 10202;
	/**
	 * 设置-【关机】
	 */
	public static final int SETTING_POWER_OFF = 10203;
	/**
	 * 设置-【绑定】
	 */
	public static final int SETTING_BIND = 10201;


	/**
	 * 设置-【获取ROCKEY6信息】
	 */
	public static final int SETTING_GET_ROCKEY6_INFO = 10204;

	/**
	 * h3 获得K歌号
	 */
	public static final int SETTING_GET_KONE_CODE = 10205;
	/**
	 * 设置-【获取KTV信息】
	 */
	public static final int SETTING_GET_KTV_INFO = 10206;


	/**
	 * 空指令
	 */
	public static final int ORDER_NULL = 999999;
	/**
	 * 开启录音可用性
	 */
	public static final int RECORDING_ENABLE_DISABILITY = 200013;
	/**
	 * 获得录音状态
	 */
	public static final int GET_RECORD_STATUS = 200012;

	/**
	 * 无线路由连接成功
	 */
	public static final int CONNECT_WIFI = 200011;

}
