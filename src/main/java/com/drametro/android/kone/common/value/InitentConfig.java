package com.drametro.android.kone.common.value;

/**
 * Intent 常量
 * 
 */
public class InitentConfig {

	/**
	 * Request codes only need to differ within the activity that receives the results. They reuse
	 * the numbers of HandleWhatConfig message codes 1001-1003 without clashing, because activity
	 * results and Handler messages are separate channels.
	 */
	public static final int REQUEST_CODE_SCAN_MP3 = 1001;//扫描mp3
	public static final int REQUEST_CODE_SCAN_MP4 = 1002;//扫描mp4
	public static final int REQUEST_CODE_BIND_PHONE = 1003;//绑定手机


	public static final String KEY_INITENT_USER_ID = "key_Intent_user_id";//KEY 用户id
	
	public static final String KEY_SINGER_SONG_TYPE = "key_singer_song_type";//KEY 点歌类型
	public static final String KEY_INTENT_TOPIC_ENTITY = "key_Intent_topic_entity";//KEY 话题
	public static final String KEY_INTENT_TYPE = "key_Intent_type";
	public static final String KEY_INTENT_YICHANG_ENTITY = "key_Intent_yichang_entity";//KEY 异常点歌参数
	public static final String KEY_INTENT_H3_SINGER = "key_Intent_h3_singer";//KEY 全部歌手ID(H3点歌使用)
	public static final String KEY_INTENT_H3_CLASS_SINGER = "key_Intent_h3_class_singer";//KEY 分类歌手
	
	public static final String KEY_INTENT_H3_KEYWORD_SEARCH = "key_Intent_h3_keyword_search";//KEY 热搜关键字

	
	/**
	 * This key uses a "to_" prefix instead of "key_", as do the page keys below. All strings here
	 * still differ, so any of them can share one Intent.
	 */
	public static final String KEY_MINIK_BILL_PAYMENT = "to_minik_bill_payment";//KEY MINIK账单支付
	
	public static final String KEY_INTENT_AUDIO_ID = "key_Intent_audio_id";//KEY 原唱
	public static final String KEY_INTENT_PARENT_ID = "key_Intent_parent_id";//KEY 子唱列表
	public static final String KEY_INTENT_RANK_ENTITY = "key_Intent_rank_entity";//KEY 榜单
	public static final String KEY_INTENT_RANK_POSITION = "key_Intent_rank_position";//KEY 榜单位置
	public static final String KEY_INTENT_SIGN = "key_Intent_sign";//KEY 星座
	
	public static final String KEY_INTENT_AVATAR = "key_Intent_avatar";//KEY 头像
	public static final String KEY_INTENT_NICKNAME = "key_Intent_nickname";//KEY 昵称
	
	
	public static final String KEY_INTENT_JUBAO_TYPE = "key_Intent_jubao_type";//KEY 举报TYPE
	public static final String KEY_INTENT_JUBAO_COMMENT_ID = "key_Intent_jubao_comment_id";//KEY 举报评论ID
	
	public static final String KEY_INTENT_IS_FIND_SINGER = "key_Intent_is_find_singer";//KEY 查找歌手

	
	public static final String KEY_TO_YIDIAN_PAGE = "to_yidian_page";//KEY 转到一点页面
	
	public static final String KEY_TO_PHOTO_FROM_WHERE = "to_photo_from_where";//KEY 转到拍照选择从哪个页面来
	
	
	public static final String KEY_STORAGE_TYPE = "key_storage_type";//更换储存设备
	public static final String KEY_STORAGE_TOKEN = "key_storage_token";//授权
	public static final String KEY_EDIT_MV_SONG_ENTITY = "key_edit_mv_song_entity";//编辑视频SEG
	public static final String KEY_SEND_MV_SONG_ENTITY = "key_send_mv_song_entity";//发布视频SEG
	public static final String KEY_SEND_MV_PHOTOLIST = "key_send_mv_photolist";//发布视频PAHTLIST

}
