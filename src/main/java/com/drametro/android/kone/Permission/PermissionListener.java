/*
 * Receives the outcome of one PermissionsUtil request, with the permission array that came back
 * with the result.
 */
package com.drametro.android.kone.Permission;

import android.support.annotation.NonNull;

/**
 * 运行时权限申请结果回调
 */
public interface PermissionListener {

	void permissionGranted(@NonNull String[] permissions);

	void permissionDenied(@NonNull String[] permissions);
}
