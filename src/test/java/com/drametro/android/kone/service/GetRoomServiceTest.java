/*
 * Starts a fake box before each test and stops it after. It also gives the shadowed WifiManager
 * DHCP info that places the phone at loopback. The test then creates GetRoomService, waits until
 * the box has seen its room request twice, and runs the main looper. Finally it checks that the
 * newest app broadcast carries the box's room.
 */
package com.drametro.android.kone.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.drametro.android.kone.model.box.RoomEntity;
import com.drametro.android.kone.stub.box.KtvBox;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Room discovery: the broadcast goes to the Wi-Fi network's broadcast address, here 127.0.0.1/32. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GetRoomServiceTest {
	private KtvBox box;

	@Before
	public void start() throws Exception {
		box = KtvBox.start();
		Application app = RuntimeEnvironment.getApplication();
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0100007f; // 127.0.0.1, in the byte order WifiManager reports
		// With every mask bit set, the broadcast address ip | ~mask equals the ip itself, so the
		// broadcast stays on 127.0.0.1.
		dhcp.netmask = 0xffffffff;
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
	}

	@After
	public void stop() {
		KtvBox.stop();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void broadcastFindsTheBoxRoom() throws Exception {
		Robolectric.buildService(GetRoomService.class).create();
		// the first answer may come before the service listens on 7002; it broadcasts each second
		for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end
				&& box.commands().stream().filter("getSTBListInfo"::equals).count() < 2; ) {
			Thread.sleep(20);
		}
		// A short extra wait gives the box's answer to the second request time to reach the
		// service before the looper is run.
		Thread.sleep(300);
		// Moving the main looper's clock six seconds ahead lets posted and delayed work run,
		// including the broadcast of the room list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Only the newest broadcast is checked, since earlier ones may come from rounds before the
		// box answered.
		Intent rooms = sent.get(sent.size() - 1);
		assertEquals("broadcast.get_room_info", rooms.getAction());
		List<RoomEntity> list = (List<RoomEntity>) rooms.getSerializableExtra("broadcast_room_info_value");
		assertEquals(box.name, list.get(0).getName());
		assertEquals("127.0.0.1", list.get(0).getIp());
		assertEquals(0, list.get(0).getStatus());
	}
}
