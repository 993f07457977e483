/*
 * Picks how the app talks to the box from the current network by setting the shared
 * AppConfig.IS_GETUI_4G_MODE flag. Callers must run it again after the connection changes.
 */
package com.drametro.android.kone.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drametro.android.kone.common.value.AppConfig;

/**
 * 根据当前网络设置与盒子的通讯方式：手机连在WiFi上时直接与盒子通讯，否则走4G推送
 */
public class NetWorkConfig {

	public static void setNetWorkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// True unless there is a connected Wi-Fi network; no ConnectivityManager, no active
		// network, a network that is not connected, or mobile data all give 4G mode.
		AppConfig.IS_GETUI_4G_MODE = info == null || !info.isConnected()
				|| info.getType() != ConnectivityManager.TYPE_WIFI;
	}
}
