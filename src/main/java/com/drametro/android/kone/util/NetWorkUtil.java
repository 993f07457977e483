/*
 * Classifies the active network as none, WiFi or other through ConnectivityManager. isWifi builds
 * on getCurrentNetType.
 */
package com.drametro.android.kone.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前网络类型
 */
public class NetWorkUtil {

	private static final int NETTYPE_NONE = 0;
	private static final int NETTYPE_WIFI = 1;
	private static final int NETTYPE_MOBILE = 2;

	/** 0 无网络，1 WiFi，2 移动网络 */
	public static int getCurrentNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A missing ConnectivityManager, no active network or a network that is not yet connected
		// all count as 0.
		if (info == null || !info.isConnected()) {
			return NETTYPE_NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NETTYPE_WIFI;
		}
		// Any connected type other than WiFi, not only cellular, returns 2.
		return NETTYPE_MOBILE;
	}

	public static boolean isWifi(Context context) {
		return getCurrentNetType(context) == NETTYPE_WIFI;
	}
}
