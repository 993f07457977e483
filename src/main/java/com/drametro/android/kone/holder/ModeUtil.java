/*
 * Two static guards that read AppConfig flags and show a toast when a feature is blocked. Their
 * return values point in opposite directions: isBind returns true when the action may proceed,
 * while isHome returns true when it must be blocked.
 */
package com.drametro.android.kone.holder;

import android.content.Context;

import com.drametro.android.kone.R;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.util.ToastUtil;

public class ModeUtil {

    /**
     * 判断是否绑定
     * @param mContext
     * @return
     */
    public static boolean isBind( Context mContext) {
        boolean isBind = true;
        // When no device is bound, the method shows the no-binding toast and returns false.
        if (!AppConfig.IS_BIND) {
            isBind = false;
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.no_binding_box));
        }
        return isBind;
    }

    /**
     * 判断是否在Home模式中
     *
     * @param mContext
     * @return
     */
    public static boolean isHome(Context mContext) {
        // In single mode, the method shows the not-available toast and returns true, so callers
        // stop.
        if (AppConfig.IS_SINGLE) {
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.home_not_have_the_function));
            return true;
        }
        return false;
    }
}
