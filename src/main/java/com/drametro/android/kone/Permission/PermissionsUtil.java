/*
 * Checks runtime permissions. For a request it parks the listener in a static map under a fresh
 * key and launches PermissionActivity with that key; that screen later removes the listener and
 * reports to it.
 */
package com.drametro.android.kone.Permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;

/**
 * 运行时权限：检查，以及通过PermissionActivity申请并把结果交给PermissionListener
 */
public class PermissionsUtil {

	static final String KEY_PERMISSIONS = "permissions";
	static final String KEY_LISTENER = "listener_key";

	/** 等待申请结果的回调，以申请的key区分 */
	static final HashMap<String, PermissionListener> listenerMap = new HashMap<>();

	/**
	 * Returns true only if every listed permission is granted; with no permissions passed the loop
	 * is skipped and it returns true.
	 */
	public static boolean hasPermission(Context context, String... permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public static void requestPermission(Context context, PermissionListener listener, String... permissions) {
		// The nanosecond clock value serves as the map key, so each request gets its own listener
		// entry.
		String key = String.valueOf(System.nanoTime());
		listenerMap.put(key, listener);
		Intent intent = new Intent(context, PermissionActivity.class);
		intent.putExtra(KEY_PERMISSIONS, permissions);
		intent.putExtra(KEY_LISTENER, key);
		// This flag is needed because the context may not be an Activity, and a non-Activity
		// context cannot otherwise start one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
