/*
 * Holds int codes that tag kinds of results and events, such as likes, comments, follows, photo
 * uploads, records and queue actions, so code handling them can tell them apart by number. Codes
 * are grouped by value range, mostly one block of a hundred per feature, and no two constants in
 * the class share a value. As compile-time constants they are copied into every class that reads
 * them, so a changed value takes effect only once those classes are recompiled.
 */
package com.drametro.android.kone.common.value;

public class HandleWhatConfig {
	
	/**
	 * Work likes and shares take 100 to 103: the list fetch is 100, then add, cancel and share
	 * follow in order.
	 */
	public static final int GET_WORK_DIANZAN_LIST   =   100 ;
	
	public static final int ADD_WORK_DIANZAN      =   101   ;
	public static final int CANSEL_WORK_DIANZAN         =  102 ;
	public static final int ADD_WORK_SHARE         =  103   ;
	
	/**
	 * The 110 block holds comment, play-count and delete actions, running 110 through 114 without
	 * a gap.
	 */
	public static final int GET_WORK_COMMENT_LIST    =  110 ;
	public static final int ADD_WORK_COMMENT   =  111   ;
	public static final int ADD_PLAYER_NUM         =  112   ;
	public static final int DELETE_WORK_COMMENT  =   113 ;
	public static final int DELETE_WORK_LAHEI       = 114  ;
	
	/**
	 * Follow actions share the 130s with the follow check at 130 and the user info and token error
	 * codes at 134 and 135, though these are declared apart.
	 */
	public static final int ADD_FOLLOW_USER    =   131   ;
	public static final int CANSEL_FOLLOW_USER    =   132 ;
	
	public static final int GET_USER_FANS_FOLLOW    =   133  ;
	
	public static final int HANDLE_ACTION_ADD_DIANZAN    =   120  ;
	
	/**
	 * At 10 this is the lowest code in the class and sits outside every hundred block.
	 */
	public static final int GET_WORK_ALL_INFO    =   10  ;
	
	public static final int SHOW_USER_INFO    =   134  ;
	
	public static final int SHOW_USER_TOKEN_ERROR    =   135  ;
	
	public static final int GET_HOT_MUSIC    =   136;
	
	public static final int CHECK_FOLLOW_USER    =   130  ;
	
	public static final int WORKS_ACTIVITY_IMG_Animation    =   141   ;
	
	public static final int WORKS_ACTIVITY_SHOW_IMG    =   142   ;
	
	public static final int GET_THIS_USRE_FOLLOW_WHO_LIST   =  151   ;
	
	public static final int GET_THIS_USRE_WHO_FANS_LIST   =   152  ;
	
	/**
	 * Paging codes 1101 and 1102 form a pair: the first page here, all pages further down.
	 */
	public static final int HANDLE_WHAT_ONE_PAGE = 1101;//弹窗时处理第一页
	
	public static final int HANDLE_WHAT_MOVIE_DOUBAN = 1001;//获取电影信息

	public static final int HANDLE_WHAT_QINIU_JSON = 1002;//处理电影路径
	public static final int HANDLE_WHAT_QINIU_JSON_ERROR = 1003;//ERROR

	public static final int HANDLE_WHAT_ALL_PAGE = 1102;//加载所有页面
	
	
	public static final int HANDLE_NEAR_BY_PEOPLE_WORKS= 1401;//邻近用户
	
	/**
	 * Queue actions run 1701 to 1703 in the order prior, delete, add.
	 */
	public static final int HANDLE_WHAT_YIDIAN_PRIOR= 1701;// 插队
	public static final int HANDLE_WHAT_YIDIAN_DELETE= 1702;// 删除
	public static final int HANDLE_WHAT_YIDIAN_ADD= 1703;// 点歌

	
	public static final int HANDLE_BIND_MINIK= 1601;//绑定MINIK
	
	public static final int HANDLE_BIND_PHONE= 1501;//绑定手机

	public static final int HANDLE_COMMENT_ADAPTER_SEND = 1301;//评论列表适配器
	public static final int HANDLE_COMMENT_ADAPTER_JUBAO = 1302;//评论列表适配器
	
	public static final int HANDLE_DYNAMIC_SEAECH_FRIEND = 1201;//动态消息
	public static final int HANDLE_USER_NEWS = 1202;//消息
	public static final int HANDLE_USER_THUMB = 1203;//新点赞
	public static final int HANDLE_USER_COMMENT = 1204;//新评论
	
	public static final int HANDLE_WHAT_SCAN_FILE = 1801;//扫描文件
	public static final int HANDLE_WHAT_END_SCAN_FILE = 1802;//结束扫描文件
	
	public static final int HANDLE_JUBAO_SUCCESS = 1901;//举报成功
	public static final int HANDLE_JUBAO_FAIL = 1902;//举报失败
	
	
	public static final int HANDLE_ACTIVATE_KTVBOX = 2701;//激活KTV盒子
	public static final int HANDLE_DELETE_MY_KONE_WORKS = 2601;//删除我的作品
	
	
	public static final int HANDLE_WEB_SOCKET_INFO = 2001;//WebSocket信息
	
	public static final int SERVER_CLOSE_CONNECT = 2002;//关闭连接

	public static final int HANDLE_WHAT_SEND_UDP_BROADCAST = 2003;//发送UDP广播

	public static final int HANDLE_WHAT_GET_LOVE_DATA = 2004;//最爱H3 K点歌获取数据

	public static final int HANDLE_WHAT_SEND_LUYIN = 2005;//K点歌录音
	public static final int HANDLE_WHAT_DDPUSH_SEND_LUYIN = 2006;//ddpush 录音
	
	/**
	 * 2200 opens the 22xx block, which also holds the box push and often-sung codes at 2201 and
	 * 2202.
	 */
	public static final int HANDLE_PHOTO_MV_ONE_PAGE = 2200;//相册，拍照加载第一页
	
	
	/**
	 * Photo and storage codes fill 2100 to 2114 with no gap, though they are declared out of
	 * order, for example 2102 before 2101.
	 */
	public static final int HANDLE_TO_ADD_PHOTO = 2104;//增加照片
	public static final int HANDLE_TO_DELETE_PHOTO = 2105;//删除照片
	public static final int HANDLE_DELETE_PHOTO_END = 2106;//删除照片结束
	public static final int HANDLE_QINIU_UPLOAD_PHOTO_NEXT = 2107;//上传七牛下一页
	public static final int HANDLE_QINIU_UPLOAD_PHOTO_END = 2108;//上传七牛结束
	public static final int HANDLE_GET_QINIU_PHOTO_LIST = 2109;//获得七牛照片列表
	public static final int HANDLE_QINIU_PHOTO_ITEM = 2110;//七牛照片item点击
	public static final int HANDLE_KTV_BOX_UP_FILE = 2111;//上传K点歌推送数据 + 上传空照片
	public static final int HANDLE_UP_OR_DELETE_PHOTO = 2112;//上传或删除照片
	
	public static final int HANDLE_Q10_CHANGE_ROOM_SIZE = 2113;//更换大小房


	public static final int HANDLE_Q10_ROOM_INFO = 2114;//获得房卡号信息


	public static final int HANDLE_GETUI_GET_DATA = 2100;//个推送数据
	public static final int HANDLE_DELETE_YUN_DEVICE_LIST = 2102;//删除七牛数据成功
	public static final int HANDLE_GET_YUN_DEVICE_LIST = 2101;//获得七牛数据

	public static final int HANDLE_GET_YUN_STORAGE_INFO = 2103;



	public static final int HANDLE_GET_BOX_GETUI_INFO = 2201;//获得盒子推送信息

	public static final int HANDLE_GET_OFTEN_INFO = 2202;//获得常唱数据

	public static final int HANDLE_LOVE_DELETE_OK = 2301;// 删除最爱成功
	public static final int HANDLE_LOVE_DELETE_ERROR = 2302;// 删除最爱失败
	public static final int HANDLE_OFTEN_DELETE_OK = 2303;// 删除常唱成功
	public static final int HANDLE_OFTEN_DELETE_ERROR = 2304;// 删除常唱失败


	public static final int HANDLE_GET_RECORD_LIST = 2401;// 获得记录列表
	public static final int HANDLE_DELETE_RECORD_OK = 2402;// 删除记录成功
	public static final int HANDLE_DELETE_RECORD_ERROR = 2403;// 删除记录失败

	/**
	 * The MV codes are declared progress first, so 2502 comes before 2501.
	 */
	public static final int HANDLE_MAKE_MV_PROGRESS = 2502;// 制作MV进度条
	public static final int HANDLE_SEND_MV = 2501;// 发布MV

	/**
	 * The 29xx block mixes USB play at 2901 with the recording notice at 2902 and room info at
	 * 2903.
	 */
	public static final int HANDLE_WHAT_USB_PLAY=2901;//USB播放

	public static final int HANDLE_DDPUSH_YIDIAN= 2801;// 一点通知
	public static final int HANDLE_DDPUSH_YICHANG= 2802;// 异常通知

	public static final int HANDLE_DDPUSH_LUYIN= 2902;// 次歌录音完成通知

	public static final int HANDLE_GET_ROOM_INFO= 2903;//获得房卡信息

}
