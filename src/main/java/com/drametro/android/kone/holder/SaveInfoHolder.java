/*
 * Copies binding, push and connection settings between static fields of AppConfig and UDPClient
 * and an Android Bundle, so they survive the activity being recreated. putSaveInfo writes the
 * values under fixed "save_" keys and getSaveInfo reads them back, so a key string must match in
 * both methods for its value to round-trip.
 */
package com.drametro.android.kone.holder;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.socket.UDPClient;

public class SaveInfoHolder {
    public static void getSaveInfo(@Nullable Bundle mSavedInstanceStare){
        // A null Bundle means nothing was saved, so the static fields keep whatever values they
        // already hold.
        if (mSavedInstanceStare != null){
            // A key missing from the Bundle comes back as false for a boolean or null for a
            // string, and that overwrites the static field.
            AppConfig.IS_BIND = mSavedInstanceStare.getBoolean("save_is_bind");
            AppConfig.IS_SINGLE = mSavedInstanceStare.getBoolean("save_is_single");
            AppConfig.GE_TUI_QR_CODE = mSavedInstanceStare.getString("save_getui_qr_code");
            AppConfig.GE_TUI_BOX_ID = mSavedInstanceStare.getString("save_getui_box_id");
            AppConfig.IS_GETUI_4G_MODE = mSavedInstanceStare.getBoolean("save_getui_4g_mode");
            UDPClient.ADDRESS = mSavedInstanceStare.getString("save_udp_addr");
            // The same saved address key feeds ADDRESS, OTHERADDRESS and FTP_URL, so after a
            // restore all three hold what UDPClient.ADDRESS held at save time.
            UDPClient.OTHERADDRESS = mSavedInstanceStare.getString("save_udp_addr");
            AppConfig.FTP_URL = mSavedInstanceStare.getString("save_udp_addr");
            AppConfig.MD5 = mSavedInstanceStare.getString("save_udp_md5");
            AppConfig.BOX_MAC_VALUE = mSavedInstanceStare.getString("save_box_mac");
        }
    }

    /**
     * 保存参数
     */
    public static void putSaveInfo(Bundle saveDataToSavedInstance){
        // saveDataToSavedInstance is written to directly, so it must be non-null.
        saveDataToSavedInstance.putBoolean("save_is_bind",AppConfig.IS_BIND);
        saveDataToSavedInstance.putBoolean("save_is_single",AppConfig.IS_SINGLE);
        saveDataToSavedInstance.putString("save_getui_qr_code",AppConfig.GE_TUI_QR_CODE);
        saveDataToSavedInstance.putString("save_getui_box_id",AppConfig.GE_TUI_BOX_ID);
        saveDataToSavedInstance.putBoolean("save_getui_4g_mode",AppConfig.IS_GETUI_4G_MODE);
        saveDataToSavedInstance.putString("save_udp_addr", UDPClient.ADDRESS);
        saveDataToSavedInstance.putString("save_udp_md5", AppConfig.MD5);
        saveDataToSavedInstance.putString("save_box_mac",AppConfig.BOX_MAC_VALUE);
    }
}
