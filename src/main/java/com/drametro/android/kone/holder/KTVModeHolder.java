/*
 * Static switches for the connected device model. Each one saves the model name under
 * "kone_drametro_model". A55 and V5 also point UDPClient and AppConfig.FTP_URL at a fixed address.
 * H3, minik, A55 and V5 set AppConfig.IS_SINGLE and save it under "mode_alone_or_net". Q10 sets
 * IS_SINGLE to true without saving it and records when it was bound.
 */
package com.drametro.android.kone.holder;

import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.socket.UDPClient;

public class KTVModeHolder {
	/**
	 * 设置是H5系列
	 */
	public static void setisH5() {
		AboutPreferences.savePreference("kone_drametro_model", "H5");
	}
	public static void setisA55() {
		// A55 and Q10 are the only models that set single mode to true.
		AppConfig.IS_SINGLE = true;
		UDPClient.ADDRESS="203.0.113.1";
	    UDPClient.OTHERADDRESS="203.0.113.1";
	    AppConfig.FTP_URL="203.0.113.1";
		AboutPreferences.savePreference("kone_drametro_model", "A55");
		AboutPreferences.saveBooleanPreference("mode_alone_or_net", AppConfig.IS_SINGLE);
	}
	public static void setisV5() {
		AppConfig.IS_SINGLE = false;
		UDPClient.ADDRESS="203.0.113.1";
	    UDPClient.OTHERADDRESS="203.0.113.1";
	    AppConfig.FTP_URL="203.0.113.1";
		AboutPreferences.savePreference("kone_drametro_model", "V5");
		AboutPreferences.saveBooleanPreference("mode_alone_or_net", AppConfig.IS_SINGLE);
	}
	public static void setisH3() {
		AppConfig.IS_SINGLE = false;
		AboutPreferences.savePreference("kone_drametro_model", "H3");
		AboutPreferences.saveBooleanPreference("mode_alone_or_net", AppConfig.IS_SINGLE);
	}
	public static void setMiNiK() {
		AppConfig.IS_SINGLE = false;
		AboutPreferences.savePreference("kone_drametro_model", "minik");
		AboutPreferences.saveBooleanPreference("mode_alone_or_net", AppConfig.IS_SINGLE);
	}
	public static void setQ10() {
		AppConfig.IS_SINGLE = true;
		AboutPreferences.savePreference("kone_drametro_model", "Q10");
		// Stores the current wall-clock time in milliseconds as the Q10 bind time.
		AboutPreferences.saveLongPreference("bind_q10_now_time",System.currentTimeMillis());
	}
}
