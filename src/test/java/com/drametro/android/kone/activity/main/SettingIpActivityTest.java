/*
 * Types an address into SettingIpActivity and presses confirm. A valid IP becomes
 * UDPClient.ADDRESS, is saved in kone_config as the offline-mode IP, and the screen closes with
 * result code 1. A three-octet address only shows the illegal-IP toast.
 */
package com.drametro.android.kone.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;

import com.drametro.android.kone.R;
import com.drametro.android.kone.socket.UDPClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Setting the box IP by hand; an address that is not an IP is refused. */
@RunWith(RobolectricTestRunner.class)
public class SettingIpActivityTest {

	/**
	 * Builds a fresh screen on each call, so each test sees only its own typing.
	 */
	private SettingIpActivity typeAndConfirm(String ip) {
		SettingIpActivity a = Robolectric.buildActivity(SettingIpActivity.class).setup().get();
		((EditText) a.findViewById(R.id.inputip_pw_email_et)).setText(ip);
		a.findViewById(R.id.inputip_pw_commit_bt).performClick();
		return a;
	}

	@Test
	public void typedIpBecomesTheBoxAddress() {
		SettingIpActivity a = typeAndConfirm("127.0.0.1");
		assertEquals("127.0.0.1", UDPClient.ADDRESS);
		assertEquals("127.0.0.1", a.getSharedPreferences("kone_config", Context.MODE_PRIVATE)
				.getString("kone_offlinemodel_nowip", ""));
		assertEquals(1, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void malformedIpIsRefused() {
		// Preset so the check below can show that a refused address leaves the old one in place.
		UDPClient.ADDRESS = "127.0.0.1";
		SettingIpActivity a = typeAndConfirm("127.0.0");
		assertEquals(a.getString(R.string.setting_inputip_illegal), ShadowToast.getTextOfLatestToast());
		assertEquals("127.0.0.1", UDPClient.ADDRESS);
		assertFalse(a.isFinishing());
	}
}
