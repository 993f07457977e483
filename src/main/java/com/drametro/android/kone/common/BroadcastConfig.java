/*
 * Holds the intent action strings the app broadcasts, plus one Handler message code.
 * KoneApplication's push handler uses the GETUI_ actions: the first group for values of the
 * payload's "type" field and the H3 group for its "action" field. Each broadcast pairs an action
 * with the matching extra key from BroadcastIntent.
 */
package com.drametro.android.kone.common;

public class BroadcastConfig {

	
	/**
	 * A receiver's IntentFilter must match these exact strings, prefixes included.
	 */
	public static final String DDPUSH_BROADCAST_TO_YICHANG = "broadcast.ddpush_to_yichang";
	public static final String LUYIN_EDIT_WORKS_OK = "com.broadcast.luyin_edit_ok";
	public static final String MINIK_EDIT_WORKS_OK = "com.broadcast.minik_edit_ok";
	public static final String YIDIAN_DALUAN = "com.broadcast.yidian_daluan";
	
	
	/**
	 * 个推
	 */
	public static final String GETUI_BROADCAST_PLAYING_LENGTH = "broadcast.getui_playing_length";
	/**
	 * These are the broadcast actions of the push handler's first pass. UPLOAD_REC maps to
	 * GETUI_BROADCAST_END_LUYIN, which is sent with no extra.
	 */
	public static final String GETUI_BROADCAST_PLAYING_PROGRESS = "broadcast.getui_playing_progress";
	public static final String GETUI_BROADCAST_YC_SONG_LIST = "broadcast.getui_yc_song_list";
	public static final String GETUI_BROADCAST_YD_SONG_LIST = "broadcast.getui_yd_song_list";
	public static final String GETUI_BROADCAST_REC_LIST = "broadcast.getui_yc_song_list";
	public static final String GETUI_BROADCAST_END_LUYIN = "broadcast.getui_end_luyin";
	public static final String GET_ROOM_INFO = "broadcast.get_room_info";
	
	/**
	 * h3
	 */
	public static final String GETUI_BROADCAST_H3_SINGER_SEARCH = "broadcast.getui_h3_singer_search";
	/**
	 * Sent by the push handler's second pass, keyed on "action". SIGER_SONG is spelt that way both
	 * in the constant and in the payload value it answers.
	 */
	public static final String GETUI_BROADCAST_H3_SONG_SEARCH = "broadcast.getui_h3_song_search";
	public static final String GETUI_BROADCAST_H3_CLASSIFY_SONG = "broadcast.getui_h3_classify_song";
	public static final String GETUI_BROADCAST_H3_LANGUAGE_SONG = "broadcast.getui_h3_language_song";
	public static final String GETUI_BROADCAST_H3_HOT_SINGER = "broadcast.getui_h3_hot_singer";
	public static final String GETUI_BROADCAST_H3_SIGER_SONG = "broadcast.getui_h3_singer_song";
	public static final String GETUI_BROADCAST_H3_HOT_SONG = "broadcast.getui_h3_hot_song";
	public static final String GETUI_BROADCAST_H3_SINGER_CLASSIFY = "broadcast.getui_h3_singer_clasify";
	
	/**
	 * A Handler message code, not a broadcast action.
	 */
	public static final int HANDLE_WHAT_UPDEATA_MOVIE_DATA = 100;
	
	
	public static final String LOCATION_SERVICE_GET_POSITION = "com.broadcast.location_service_get_position";
	public static final String ABOUT_BIND_STATAUS = "com.broadcast.about_bind_status";
	public static final String INTENT_SINGER_ACTIVITY = "com.broadcast.SingerActivity";
	public static final String H61_SOCKET_GET_CID = "com.broadcast.h61_socket_get_cid";
	public static final String H3_SOCKET_GET_IP = "com.broadcast.h3_socket_get_ip";
	public static final String H61_BIND_GET_BOX_INFO = "broadcast.h61_bind_get_box_info";

	
}
