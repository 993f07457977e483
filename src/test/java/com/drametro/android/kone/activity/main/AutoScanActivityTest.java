/*
 * Drives AutoScanActivity end to end: a KtvBox is started, Wi-Fi is faked on loopback, and the
 * activity is set up. The broadcaster service the activity asked for is then built by hand from
 * its recorded intent. The test waits for the scan list to fill, lays the list out so its rows
 * exist, taps the first row and checks the binding globals the tap set.
 */
package com.drametro.android.kone.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.service.UdpH61BroadcasterService;
import com.drametro.android.kone.socket.UDPClient;
import com.drametro.android.kone.stub.box.KtvBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Finding boxes on the LAN: the box stand-in answers the broadcast, the list shows it, a tap binds it. */
@RunWith(RobolectricTestRunner.class)
public class AutoScanActivityTest {
	/**
	 * Kept so stop() can destroy the broadcaster built in the test; it stays null if the test
	 * fails before building it.
	 */
	private ServiceController<UdpH61BroadcasterService> service;

	@After
	public void stop() {
		if (service != null) {
			service.destroy();
		}
		KtvBox.stop();
	}

	@Test
	public void boxAnswersTheBroadcastAndATapBindsIt() throws Exception {
		KtvBox box = KtvBox.start();
		BoxTests.onLoopbackWifi();
		AutoScanActivity a = Robolectric.buildActivity(AutoScanActivity.class).setup().get();
		// Robolectric only records the start request, so the intent is read back here and the
		// service is built from it below.
		Intent started = shadowOf(a).getNextStartedService();
		assertEquals(UdpH61BroadcasterService.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(UdpH61BroadcasterService.class, started).create();

		ListView list = (ListView) a.findViewById(R.id.lst_auto_scan);
		assertTrue(BoxTests.await(() -> list.getAdapter().getCount() == 1, 10000));
		assertEquals(a.getString(R.string.text_auto_scan_ok_search),
				((TextView) a.findViewById(R.id.tv_search_auto_scan)).getText().toString());
		// A ListView has no child views until it is measured and laid out; without these two calls
		// getChildAt(0) returns null.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		TextView ip = (TextView) list.getChildAt(0).findViewById(R.id.tv_aloneip_item_ip);
		assertTrue(ip.getText().toString().endsWith("127.0.0.1"));

		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("127.0.0.1", UDPClient.ADDRESS);
		assertEquals(box.mac, AppConfig.BOX_MAC_VALUE);
		assertTrue(AppConfig.IS_BIND && AppConfig.IS_SINGLE);
		assertEquals(4103, shadowOf(a).getNextStartedService().getIntExtra("update", 0));
		assertTrue(a.isFinishing());
	}
}
