/*
 * Handles one permission request per launch. onCreate reads the permission array and the listener
 * key from the intent and asks the system right away. The result callback takes out the listener
 * that PermissionsUtil stored under that key, reports granted or denied to it, and then closes the
 * screen.
 */
package com.drametro.android.kone.Permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

/**
 * 无界面的权限申请页：向系统申请权限，把结果交给PermissionsUtil登记的回调后关闭
 */
public class PermissionActivity extends Activity {

	private static final int REQUEST_CODE = 64;

	private String[] permissions;
	private String key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		permissions = getIntent().getStringArrayExtra(PermissionsUtil.KEY_PERMISSIONS);
		key = getIntent().getStringExtra(PermissionsUtil.KEY_LISTENER);
		ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		PermissionListener listener = PermissionsUtil.listenerMap.remove(key);
		// Granted needs one result per requested permission, and every one of them must be
		// granted. An empty result array, as on a cancelled request, with two permissions asked
		// gives 0 != 2, so the result is denied.
		boolean granted = grantResults.length == permissions.length;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				granted = false;
			}
		}
		// With no listener stored under the key the result is dropped, but the screen still
		// finishes.
		if (listener != null) {
			if (granted) {
				listener.permissionGranted(permissions);
			} else {
				listener.permissionDenied(permissions);
			}
		}
		finish();
	}
}
