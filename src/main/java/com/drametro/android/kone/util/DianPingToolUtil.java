/*
 * Opens a deal's web page in whatever app handles the link; an empty or null link does nothing.
 */
package com.drametro.android.kone.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 附近 KTV 团购：打开团购的 H5 页面
 */
public class DianPingToolUtil {

	public static void goToGetSales(Context context, String dealH5Url) {
		if (dealH5Url == null || "".equals(dealH5Url)) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(dealH5Url));
		// Needed when context is not an Activity, such as an application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
