package com.drametro.android.kone.common.value;

/**
 * H3盒子的连接地址，绑定或局域网广播发现后设置
 */
public class H3Config {

	public static String H3_BASE_URL = "";//H3接口地址 http://ip:port/
	public static String H3_BOX_IP = "";//H3盒子IP
}
