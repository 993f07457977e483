/*
 * Exercises KTVControlHolder's song commands against a KtvBox started once for the class:
 * ordering, ordering first and deleting, checked through the box's resulting order list. Before
 * each test, the static UDPClient.ADDRESS and AppConfig.MD5 are set as a bind by room code leaves
 * them, so commands reach the box with the prefix it accepts. The user sees results only as toasts
 * posted to the main looper. So awaitToast idles that looper until the expected text appears, or
 * ten seconds pass.
 */
package com.drametro.android.kone.holder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.drametro.android.kone.R;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.model.music.SongEntity;
import com.drametro.android.kone.socket.UDPClient;
import com.drametro.android.kone.stub.box.KtvBox;
import com.drametro.android.kone.util.ToolUtil;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Ordering, ordering first, deleting and their failure paths, against the box stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KTVControlHolderTest {
	private static KtvBox box;
	private Application app;

	@BeforeClass
	public static void startBox() throws Exception {
		box = KtvBox.start();
	}

	@AfterClass
	public static void stopBox() {
		KtvBox.stop();
	}

	@Before
	public void bindToBox() {
		app = RuntimeEnvironment.getApplication();
		// what binding by the room code leaves behind (BindActivity.ManualBindResult)
		UDPClient.ADDRESS = "127.0.0.1";
		// The prefix is the first eight characters of the MD5 of the room code plus a fixed
		// suffix, followed by '#'. The refusal test swaps in one built from another room code.
		AppConfig.MD5 = ToolUtil.MD5(KtvBox.DEFAULT_ROOM_CODE + "xgsnetwork-2012").trim().substring(0, 8) + "#";
	}

	private static SongEntity song(String id, String name) {
		// Only the id and name vary, and every other constructor field is fixed.
		return new SongEntity(id, 1, name, 80, 1, 1, 0, "邓丽君", "X", 1, 1);
	}

	private void awaitToast(int resId) throws InterruptedException {
		String want = app.getString(resId);
		BooleanSupplier shown = () -> want.equals(ShadowToast.getTextOfLatestToast());
		// Each round idles the main looper so toasts posted from the network side get shown. If
		// time runs out, the final assert reports whatever toast came last.
		for (long end = System.currentTimeMillis() + 10000; !shown.getAsBoolean() && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(want, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void orderOrderFirstAndDeleteChangeTheBoxList() throws Exception {
		KTVControlHolder holder = new KTVControlHolder(app);
		holder.AddSongToOrderList(song("100001", "月亮代表我的心"));
		awaitToast(R.string.control_order_song_success);
		holder.AddSongToOrderList(song("100002", "甜蜜蜜"));
		awaitToast(R.string.control_order_song_success);
		// Recorded toasts are cleared before the priority command, so only its own toast is
		// checked.
		ShadowToast.reset();
		holder.InsertSongToOrderList(song("100003", "朋友"));
		awaitToast(R.string.control_priority_song_success);
		// The prioritised song goes to the head of the list, ahead of the two ordered before it.
		assertEquals(Arrays.asList("100003", "100001", "100002"), box.orderedIds());

		holder.deleteOrderSong("100001");
		awaitToast(R.string.control_delete_order_song_success);
		assertEquals(Arrays.asList("100003", "100002"), box.orderedIds());
	}

	@Test
	public void commandWithoutTheBoxPrefixIsRefused() throws Exception {
		// This prefix comes from a different room code, so the box rejects the command and its
		// list size stays the same.
		AppConfig.MD5 = ToolUtil.MD5("87654321" + "xgsnetwork-2012").substring(0, 8) + "#";
		int before = box.orderedIds().size();
		new KTVControlHolder(app).AddSongToOrderList(song("100004", "海阔天空"));
		awaitToast(R.string.control_order_song_failed);
		assertEquals(before, box.orderedIds().size());
	}

	@Test
	public void unansweredCommandEndsAsFailure() throws Exception {
		UDPClient.ADDRESS = "127.0.0.2"; // nothing listens there: the box never answers
		new KTVControlHolder(app).deleteOrderSong("100002");
		awaitToast(R.string.control_delete_order_song_failed);
		// The delete command never reached the box's command log.
		assertTrue(box.commands().stream().noneMatch(c -> c.endsWith("DELETE==>100002")));
	}
}
