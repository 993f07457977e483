/*
 * Checks that the active connection type decides the static flag AppConfig.IS_GETUI_4G_MODE: a
 * mobile connection sets it and a Wi-Fi connection clears it. The helper makes a connected network
 * of the given type the active one through Robolectric's ConnectivityManager shadow, then has
 * NetWorkConfig read it.
 */
package com.drametro.android.kone.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drametro.android.kone.common.value.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** A bound box is talked to directly over Wi-Fi and through the 4G push otherwise. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkConfigTest {

	private static void network(int type) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
		// The flag is read only after this call, so the shadow's active network has to be in place
		// before it.
		NetWorkConfig.setNetWorkStatus(app);
	}

	@Test
	public void wifiTalksDirectlyMobileDataUsesPush() {
		// Mobile comes first and Wi-Fi second, so the static flag is seen both set and cleared and
		// cannot pass by just holding one value.
		network(ConnectivityManager.TYPE_MOBILE);
		assertTrue(AppConfig.IS_GETUI_4G_MODE);
		network(ConnectivityManager.TYPE_WIFI);
		assertFalse(AppConfig.IS_GETUI_4G_MODE);
	}
}
