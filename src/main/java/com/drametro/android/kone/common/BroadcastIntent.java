/*
 * Extra keys under which KoneApplication's push handler attaches the raw JSON payload to each
 * broadcast. Each key pairs with one action in BroadcastConfig, and a receiver must read the extra
 * under the same key.
 */
package com.drametro.android.kone.common;

/**
 * 广播的key
 */
public class BroadcastIntent {
	public static final String BROADCASTPLAY_PLAYING_LENGTH_VALUE = "broadcast_playing_length_value";
	public static final String BROADCASTPLAY_PLAYING_PROGRESS_VALUE = "broadcast_playing_progress_value";
	public static final String BROADCASTPLAY_YD_SONG_LIST_VALUE = "broadcast_yd_song_list_value";
	public static final String BROADCASTPLAY_YC_SONG_LIST_VALUE = "broadcast_yc_song_list_value";
	public static final String BROADCASTPLAY_REC_LIST_VALUE = "broadcast_rec_list_value";
	/**
	 * The shown push handler fills none of SHOW_IP, GET_SHARE_LUYIN, ROOM_INFO or DDPUSH.
	 */
	public static final String BROADCASTPLAY_SHOW_IP_VALUE = "broadcast_show_ip_value";
	public static final String BROADCASTPLAY_GET_SHARE_LUYIN_VALUE = "broadcast_get_share_luyin_value";
	public static final String BROADCASTPLAY_ROOM_INFO_VALUE = "broadcast_room_info_value";
	public static final String BROADCASTPLAY_DDPUSH_YC_SONG_LIST_VALUE = "broadcast_ddpush_yc_song_list_value";
	
	/**
	 * Keys for the H3 group. The value is the whole payload string, so the receiver parses the
	 * results out of it itself.
	 */
	public static final String BROADCASTPLAY_H3_SINGER_SEARCH_VALUE = "broadcast_h3_singer_search_value";
	public static final String BROADCASTPLAY_H3_SONG_SEARCH_VALUE = "broadcast_h3_song_search_value";
	public static final String BROADCASTPLAY_H3_CLASSIFY_SONG_VALUE = "broadcast_h3_classify_song_value";
	public static final String BROADCASTPLAY_H3_LANGUAGE_SONG_VALUE = "broadcast_h3_language_song_value";
	public static final String BROADCASTPLAY_H3_HOT_SINGER_VALUE = "broadcast_h3_hot_singer_value";
	public static final String BROADCASTPLAY_H3_SIGER_SONG_VALUE = "broadcast_h3_singer_song_value";
	public static final String BROADCASTPLAY_H3_HOT_SONG_VALUE = "broadcast_h3_hot_song_value";
	public static final String BROADCASTPLAY_H3_SINGER_CLASSIFY_VALUE = "broadcast_h3_singer_clasify_value";
	
	
	
	
}
