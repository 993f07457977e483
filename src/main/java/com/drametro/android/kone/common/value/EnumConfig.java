/*
 * Holds one mutable static string that callers set and read directly.
 */
package com.drametro.android.kone.common.value;

public class EnumConfig {

	/** 包房密码（Base64编码），验证通过后设置，随包房管理指令发给盒子 */
	public static String ROOM_PASSWORD = "";
}
