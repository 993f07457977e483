/*
 * String keys for saved settings: single mode, binding, box MAC, UDP address and MD5 value, and
 * push box ID, QR image and 4G mode. Each string is its constant's name in lower case.
 */
package com.drametro.android.kone.common.value;

public class SaveInfoConfig {
	
	public static final String SAVE_IS_SINGLE    =   "save_is_single"   ;
	
	public static final String SAVE_IS_BIND         =  "save_is_bind" ;
	public static final String SAVE_BOX_MAC         =  "save_box_mac"   ;
	
	public static final String SAVE_UDP_ADDR = "save_udp_addr";//UDP IP
	public static final String SAVE_UDP_MD5 = "save_udp_md5";//UDP MD5


	public static final String SAVE_GETUI_BOX_ID = "save_getui_box_id";//个推盒子ID
	public static final String SAVE_GETUI_QR_CODE = "save_getui_qr_code";//个推二维码图片
	public static final String SAVE_GETUI_4G_MODE = "save_getui_4g_mode";//个推4G模式

}
