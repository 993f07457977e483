/*
 * Static helpers: checkMobile shows a toast naming the problem and returns false for an empty or
 * malformed number, and getLanguageEvn picks the SMS language from the default locale.
 */
package com.drametro.android.kone.util;

import android.content.Context;
import android.text.TextUtils;

import com.drametro.android.kone.R;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 手机号校验与语言环境
 */
public class phoneUtil {

	/**
	 * 校验11位手机号（1开头，第二位3-9），不合法时提示并返回false
	 */
	public static boolean checkMobile(Context context, String mobile) {
		if (TextUtils.isEmpty(mobile)) {
			ToastUtil.showToastAndCancel(context, context.getString(R.string.util_mobile_null));
			return false;
		}
		// Example: 13812345678 passes, and 12812345678 fails on its second digit; spaces or a +86
		// prefix also fail, because the pattern must match the whole string.
		if (!Pattern.matches("^1[3-9]\\d{9}$", mobile)) {
			ToastUtil.showToastAndCancel(context, context.getString(R.string.util_mobile_format_error));
			return false;
		}
		return true;
	}

	/** 短信语言：中文环境为"zh"，其他为"en" */
	public static String getLanguageEvn() {
		return "zh".equals(Locale.getDefault().getLanguage()) ? "zh" : "en";
	}
}
