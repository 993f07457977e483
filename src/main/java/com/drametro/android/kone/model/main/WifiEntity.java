package com.drametro.android.kone.model.main;

import java.io.Serializable;

/**
 * A Wi-Fi network the box sees (WIFI#{"WifiGetResult":[...]}, Gson).
 */
public class WifiEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String wifiName;

	public String getWifiName() {
		return wifiName;
	}
}
