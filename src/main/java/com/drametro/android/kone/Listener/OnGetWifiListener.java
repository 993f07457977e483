package com.drametro.android.kone.Listener;

/**
 * 盒子返回WiFi列表时回调
 */
public interface OnGetWifiListener {

	/** @param str 盒子返回的内容，"WIFI#"之后为WiFi列表的JSON */
	void putJson(String str);
}
