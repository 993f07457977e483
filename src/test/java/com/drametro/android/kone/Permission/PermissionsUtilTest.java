/*
 * Each round requests the camera permission, opens PermissionActivity from the intent the request
 * started, checks it asked for the camera, and then feeds it the given answer as the permission
 * result. Denying first and granting second, the shared log must read in that order, so each
 * answer reaches the listener once.
 */
package com.drametro.android.kone.Permission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A permission request ends in the listener's granted or denied callback, as the user answered. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsUtilTest {

	/**
	 * Shared by both rounds, so its text records the callbacks in the order they came.
	 */
	private final StringBuilder calls = new StringBuilder();

	private void requestAndAnswer(int answer) {
		Application app = RuntimeEnvironment.getApplication();
		PermissionsUtil.requestPermission(app, new PermissionListener() {
			public void permissionGranted(String[] permissions) { calls.append("granted;"); }
			public void permissionDenied(String[] permissions) { calls.append("denied;"); }
		}, Manifest.permission.CAMERA);
		// The request works by starting an activity; its intent is what builds the screen below.
		Intent intent = shadowOf(app).getNextStartedActivity();
		PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
		assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		// The answer is handed to the activity as the user's reply for the single camera
		// permission.
		activity.onRequestPermissionsResult(64, new String[] {Manifest.permission.CAMERA}, new int[] {answer});
	}

	@Test
	public void grantAndDenyReachTheListener() {
		requestAndAnswer(PackageManager.PERMISSION_DENIED);
		requestAndAnswer(PackageManager.PERMISSION_GRANTED);
		assertEquals("denied;granted;", calls.toString());
	}
}
