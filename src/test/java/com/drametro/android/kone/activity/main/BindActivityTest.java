/*
 * Checks what BindActivity does with each kind of code. Every test goes through BoxTests.scan,
 * which renders the text as a QR image, feeds it to the camera and opens the screen. The tests
 * then assert on the static binding state (UDPClient.ADDRESS, the AppConfig flags, MAC and MD5)
 * and on the saved model preference. Some tests also start KtvBox or WebStub so that the bind's
 * network follow-ups (library update, TV login push, activation, mini K login) get an answer.
 * Static state carries over between tests, so setUp clears the bind flags and the address, and
 * tearDown drops the camera frame and stops both servers.
 */
package com.drametro.android.kone.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.user.LoginActivity;
import com.drametro.android.kone.activity.user.UserTests;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.common.value.H3Config;
import com.drametro.android.kone.dao.music.SongMusicDao;
import com.drametro.android.kone.service.UpdateService;
import com.drametro.android.kone.socket.UDPClient;
import com.drametro.android.kone.stub.box.KtvBox;
import com.drametro.android.kone.stub.web.WebStub;
import com.drametro.android.kone.util.ToolUtil;
import com.higgses.ktv.zxing.camera.CameraManager;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Binding to a box by scanning its QR code in each form BindActivity reads, or by typing its code or IP. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BindActivityTest {
	/**
	 * Expected AppConfig.MD5 for room code 88888888: the first 8 characters of ToolUtil.MD5 of the
	 * code joined to the fixed suffix, then "#". The same rule gives the 5678, 4321 and
	 * default-room values checked below.
	 */
	private static final String SINGLE_MD5 = ToolUtil.MD5("88888888xgsnetwork-2012").substring(0, 8) + "#";

	@Before
	public void setUp() {
		BoxTests.onLoopbackWifi();
		// These statics outlive each test; without the reset, a bind left by an earlier test would
		// make the no-bind checks depend on test order.
		AppConfig.IS_BIND = false;
		AppConfig.IS_GETUI_4G_MODE = false;
		UDPClient.ADDRESS = "";
	}

	@After
	public void tearDown() {
		// Clears the frame set by BoxTests.scan so the camera does not go on reading an old QR
		// image.
		CameraManager.setFrameFile(null);
		KtvBox.stop();
		WebStub.stop();
	}

	/**
	 * Missing keys read as "", so an unset model fails the equals checks rather than throwing.
	 */
	private static String pref(String key) {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, "");
	}

	@Test
	public void h5CodeBindsTheBoxInSingleMode() throws Exception {
		BindActivity a = BoxTests.scan("00:0a:eb:00:00:01H5#127.0.0.1#QR7#BOX7");
		assertEquals("127.0.0.1", UDPClient.ADDRESS);
		assertEquals("00:0a:eb:00:00:01", AppConfig.BOX_MAC_VALUE);
		assertEquals(SINGLE_MD5, AppConfig.MD5);
		assertEquals("H5", pref("kone_drametro_model"));
		assertTrue(AppConfig.IS_BIND && AppConfig.IS_SINGLE);
		assertEquals(4103, shadowOf(a).getNextStartedService().getIntExtra("update", 0));
		assertTrue(a.isFinishing());
	}

	@Test
	public void koneappCodesBindH5A70AndQ10() throws Exception {
		// stb=a70 is saved as model V5, and the code's own code=5678 becomes the MD5 source,
		// unlike the H5 code above, which gets the 88888888 value.
		BoxTests.scan("koneapp://konekg/bind/?code=5678&ip=127.0.0.1&mac=M1&cid=C1&stb=a70&type=bind");
		assertEquals("V5", pref("kone_drametro_model"));
		assertEquals("127.0.0.1", UDPClient.ADDRESS);
		assertEquals(ToolUtil.MD5("5678xgsnetwork-2012").substring(0, 8) + "#", AppConfig.MD5);

		// Drops the update service started by the first bind, so the null check at the end sees
		// only what the q10 bind started.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		// Taken before the scan so the saved q10 bind time can be checked as not older than it.
		long before = System.currentTimeMillis();
		BindActivity q10 = BoxTests.scan("koneapp://konekg/bind/?code=5678&ip=127.0.0.1&mac=M2&cid=C2&stb=q10&type=q10");
		assertEquals("Q10", pref("kone_drametro_model"));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(q10).getLong("bind_q10_now_time", 0) >= before);
		assertTrue(AppConfig.IS_GETUI_4G_MODE && AppConfig.IS_BIND);
		assertEquals("M2", AppConfig.BOX_MAC_VALUE);
		assertEquals(null, shadowOf(q10).getNextStartedService()); // no library update over 4G
	}

	@Test
	public void roomCodeFormsA55V5H3AndMiniK() throws Exception {
		// Newline-separated room code, IP and tail: with 88888888 the model is A55 with the
		// single-mode MD5. With 4321 and a trailing newline (next scan) it is V5, with the code's
		// own MD5 and the last #-field as the MAC.
		BoxTests.scan("88888888\n127.0.0.1\nX#QR1#BOX1");
		assertEquals("A55", pref("kone_drametro_model"));
		assertEquals("127.0.0.1", UDPClient.ADDRESS);
		assertEquals(SINGLE_MD5, AppConfig.MD5);

		BoxTests.scan("4321\n127.0.0.1\nX#QR2#BOX2\n");
		assertEquals("V5", pref("kone_drametro_model"));
		assertEquals(ToolUtil.MD5("4321xgsnetwork-2012").substring(0, 8) + "#", AppConfig.MD5);
		assertEquals("BOX2", AppConfig.BOX_MAC_VALUE);

		String h3 = android.util.Base64.encodeToString("KONE_H3#QR3#BOX3#127.0.0.1:8080".getBytes(), android.util.Base64.NO_WRAP);
		assertTrue(BoxTests.scan(h3).isFinishing());
		assertEquals("H3", pref("kone_drametro_model"));
		assertEquals("http://127.0.0.1:8080/", H3Config.H3_BASE_URL);
		assertEquals("127.0.0.1", H3Config.H3_BOX_IP);

		// An H5-style code whose second field is minik_bind binds in 4G mode with model minik, as
		// the q10 code does.
		assertTrue(BoxTests.scan("MAC9H5#minik_bind#QR9#BOX9").isFinishing());
		assertEquals("minik", pref("kone_drametro_model"));
		assertTrue(AppConfig.IS_GETUI_4G_MODE && AppConfig.IS_BIND);
	}

	@Test
	public void v5CodeRefreshesTheSongLibraryFromTheBoxThroughTheRelay() throws Exception {
		WebStub.start(); // its relay carries the network-mode box's fixed address 203.0.113.1
		KtvBox.start(); // the box's own small library: four songs
		StartTests.hub();
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		BindActivity a = BoxTests.scan(KtvBox.DEFAULT_ROOM_CODE + "\n127.0.0.1\nX#QR2#BOX2\n");
		assertEquals("203.0.113.1", AppConfig.FTP_URL);
		// The bind only requests UpdateService; the test builds it from that intent and runs one
		// start command so the download really happens.
		Robolectric.buildService(UpdateService.class, shadowOf(a).getNextStartedService()).create().startCommand(0, 1);
		assertTrue(BoxTests.awaitToast(R.string.update_music_db_success));
		// Both queries read the local song database, so they pass only if the update wrote the
		// box's four songs into it.
		assertEquals(4, new SongMusicDao(a).getHotTopListSong(0, 50).size());
		assertEquals("海阔天空", new SongMusicDao(a).getSongBySingerName("Beyond", 0, 50).get(0).getSONG());
	}

	@Test
	public void unknownCodeBindsNothing() throws Exception {
		// Text that matches no known form leaves the binding globals as setUp left them, and the
		// screen stays open for another scan.
		BindActivity a = BoxTests.scan("hello world");
		assertFalse(AppConfig.IS_BIND);
		assertEquals("", UDPClient.ADDRESS);
		assertFalse(a.isFinishing());
	}

	@Test
	public void tvLoginByScanWantsALoginThenSendsTheUserToTheTv() throws Exception {
		WebStub web = WebStub.start();
		String code = "koneapp://konekg/bind/?code=1&ip=127.0.0.1&mac=M3&cid=C3&stb=h5&type=login";
		// With nobody logged in, the login code first opens LoginActivity. The same code scanned
		// again after UserTests.loggedIn() binds and pushes a USER_LOGIN message with that user's
		// id through WebStub.
		BindActivity a = BoxTests.scan(code);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		String me = UserTests.loggedIn();
		assertTrue(BoxTests.scan(code).isFinishing());
		assertTrue(BoxTests.await(() -> web.pushed.size() == 1, 5000));
		assertEquals("USER_LOGIN", web.pushed.get(0).getString("type"));
		assertEquals(me, web.pushed.get(0).getString("user_id"));
		assertTrue(AppConfig.IS_BIND && AppConfig.IS_SINGLE);
		assertEquals("127.0.0.1", UDPClient.ADDRESS);

		// The H6 login form carries the MAC in its second field and the IP last; it pushes too, so
		// the count goes to two.
		assertTrue(BoxTests.scan("H6LoginRequest#M4#QR4#BOX4#127.0.0.1").isFinishing());
		assertTrue(BoxTests.await(() -> web.pushed.size() == 2, 5000));
		assertEquals("M4", AppConfig.BOX_MAC_VALUE);
	}

	@Test
	public void setTopBoxActivationIsRefusedByTheServer() throws Exception {
		WebStub.start();
		// WebStub refuses the activation, so the screen shows the error toast, closes, and starts
		// no activity.
		BindActivity a = BoxTests.scan("KONE_Activate_STB#stb-user#QR5#BOX5");
		assertTrue(BoxTests.awaitToast(R.string.text_activate_error));
		assertTrue(a.isFinishing());
		assertEquals(null, shadowOf(a).getNextStartedActivity()); // no activation notice
	}

	@Test
	public void miniKLoginBindsOnlyAKnownUser() throws Exception {
		WebStub.start();
		// Scanned with no user logged in, the bind fails and the screen stays open; after a login
		// the same code succeeds and closes it.
		BindActivity a = BoxTests.scan("MiNiK_Login#MAC6");
		assertTrue(BoxTests.awaitToast(R.string.setting_bind_dialog_2code_bindRoomFailed));
		assertFalse(a.isFinishing());
		UserTests.loggedIn();
		BindActivity b = BoxTests.scan("MiNiK_Login#MAC6");
		assertTrue(BoxTests.awaitToast(R.string.setting_bind_dialog_2code_bindRoomSuccess));
		assertTrue(b.isFinishing());
		assertEquals("minik", pref("kone_drametro_model"));
	}

	/**
	 * Opens the input dialog from the code row, types into the EditText the dialog holds as its
	 * view, and confirms. It then idles the main looper so work posted by the confirm runs before
	 * the caller asserts.
	 */
	private static void typeCode(BindActivity a, String code) {
		a.findViewById(R.id.layout_input_code).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(code);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void typedRoomCodeAsksTheBoxOnItsFirstStartNetwork() throws Exception {
		KtvBox.start();
		BoxTests.onLoopbackWifi(0x0101a9c0); // the box's first-start network 192.169.1.1 (only the gateway the phone sees)
		// The unknown code only opens the screen so a code can be typed.
		BindActivity a = BoxTests.scan("hello world");
		typeCode(a, KtvBox.DEFAULT_ROOM_CODE);
		// A typed room code is checked with the box over the network, so the bind lands
		// asynchronously and is polled for up to 8 s.
		assertTrue(BoxTests.await(() -> AppConfig.IS_BIND, 8000));
		assertEquals("127.0.0.1", UDPClient.ADDRESS);
		assertEquals(ToolUtil.MD5(KtvBox.DEFAULT_ROOM_CODE + "xgsnetwork-2012").substring(0, 8) + "#", AppConfig.MD5);
	}

	@Test
	public void typedRoomCodeOffAnyBoxNetworkAsksAgainEvenWithTheCameraClosed() throws Exception {
		BindActivity a = BoxTests.bindScreen(); // no preview surface: the camera never opened
		Thread.sleep(850); // past the double-tap guard
		typeCode(a, KtvBox.DEFAULT_ROOM_CODE); // no gateway: "not in a room", scan again?
		// Confirms the dialog's scan-again choice; the screen must stay open and unbound even
		// though the camera has no preview to restart.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.isFinishing());
		assertFalse(AppConfig.IS_BIND);
	}

	@Test
	public void typedIpBinds() throws Exception {
		// A typed IP binds at once, with no box answering, and gets the single-mode MD5.
		typeCode(BoxTests.scan("hello world"), "127.0.0.1");
		assertTrue(AppConfig.IS_BIND);
		assertEquals("127.0.0.1", UDPClient.ADDRESS);
		assertEquals(SINGLE_MD5, AppConfig.MD5);
	}

	@Test
	public void malformedTypedIpIsRefused() throws Exception {
		BindActivity a = BoxTests.scan("hello world");
		// Three octets fail the IP check: the format toast shows and nothing binds.
		typeCode(a, "127.0.0");
		assertEquals(a.getString(R.string.The_IP_format_is_incorrect), ShadowToast.getTextOfLatestToast());
		assertFalse(AppConfig.IS_BIND);
	}
}
