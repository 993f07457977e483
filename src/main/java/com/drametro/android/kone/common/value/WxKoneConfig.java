/*
 * Builds the song-service endpoint URLs by appending a fixed path to one base address, so all of
 * them move together when that base changes. The concatenations are compile-time constants, so
 * classes that use them keep the old strings until they are recompiled.
 */
package com.drametro.android.kone.common.value;

public class WxKoneConfig {
	/**
	 * Has no trailing slash because every path below starts with one; adding a slash here would
	 * give a doubled separator in all URLs.
	 */
	public static final String URL_ADDRESS =  "http://songs-api.example";
	
	/**
	 * Every endpoint but the last shares the same two-segment prefix after the base, followed by
	 * one feature segment, such as Sort here.
	 */
	public static final String GET_CLASS_SONG_LIST_URL =  URL_ADDRESS+"/TP/Frontend/Kone/Sort";
	public static final String GET_H3_HOT_SINGER_URL =  URL_ADDRESS+"/TP/Frontend/Kone/Singer";
	
	public static final String GET_H3_HOT_SIONG_URL =  URL_ADDRESS+"/TP/Frontend/Kone/Point";
	
	public static final String GET_HOT_SINGER_URL =  URL_ADDRESS+"/TP/Frontend/Kone/Star";
	public static final String GET_HOT_SONG_URL =  URL_ADDRESS+"/TP/Frontend/Kone/Home";
	public static final String GET_LANGUAGE_SONG_LIST_URL =  URL_ADDRESS+"/TP/Frontend/Kone/mandarin";
	public static final String GET_LANGUAGE_K_SONG_LIST_URL =  URL_ADDRESS+"/TP/Frontend/Kone/K_index";
	
	public static final String GET_LANGUAGE_K_SONG_SEARCH_LIST_URL =  URL_ADDRESS+"/TP/Frontend/Kone/k_search";
	
	public static final String GET_NAW_SONG_LIST_URL =  URL_ADDRESS+"/TP/Frontend/Kone/New_song";
	public static final String GET_RANK_ITEM_SONG_URL =  URL_ADDRESS+"/TP/Frontend/Kone/Carousel_Click";
	public static final String GET_RANK_LIST_URL =  URL_ADDRESS+"/TP/Frontend/Kone/Chart";
	public static final String GET_RANK_SONG_LIST_URL =  URL_ADDRESS+"/TP/Frontend/Kone/ncloud";
	public static final String GET_RANK_SONG_URL =  URL_ADDRESS+"/TP/Frontend/Kone/Carousel";
	
	public static final String GET_SEARCH_SINGER_LIST_URL =  URL_ADDRESS+"/TP/Frontend/Kone/Singer_search";
	public static final String GET_SEARCH_SINGER_SONG_LIST_URL =  URL_ADDRESS+"/TP/Frontend/Kone/StarSearch";
	public static final String GET_SEARCH_SONGE_LIST_URL =  URL_ADDRESS+"/TP/Frontend/Kone/Song_search";
	
	public static final String GET_SINGER_ALL_SONG_URL =  URL_ADDRESS+"/TP/Frontend/Kone/Singer_all";
	public static final String GET_SINGER_INFO_URL =  URL_ADDRESS+"/TP/Frontend/Kone/Singer_info";
	
	public static final String GET_SOMG_LETTER_SINGER_URL =  URL_ADDRESS+"/TP/Frontend/Kone/Letter";
	public static final String GET_SOMG_SINGER_URL =  URL_ADDRESS+"/TP/Frontend/Kone/Malesinger";
	
	public static final String POST_PHOTO_URL =  URL_ADDRESS+"/TP/Frontend/Kone/Img";


	/**
	 * Unlike the rest, this path uses a different second-level segment under the same frontend
	 * prefix.
	 */
	public static final String POST_UP_MV_PHOTO_URL =  URL_ADDRESS+"/TP/Frontend/Weixin/photos";
	
}
