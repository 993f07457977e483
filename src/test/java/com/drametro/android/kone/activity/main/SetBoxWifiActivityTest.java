/*
 * Tests SetBoxWifiActivity against KtvBox after a QR bind. setUp binds, opens the screen and waits
 * for the box's two Wi-Fi networks to fill the list, then lays the list out so its rows can be
 * tapped. Each check reads the commands KtvBox recorded, matching on the end of each one because
 * the bind's MD5 prefixes them. The last test stops the box, closes the screen, and listens on the
 * box port itself to check that no further scan requests go out.
 */
package com.drametro.android.kone.activity.main;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.drametro.android.kone.R;
import com.drametro.android.kone.socket.UDPClient;
import com.drametro.android.kone.stub.box.KtvBox;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The box's Wi-Fi: scan, switch, connect (an empty password sends nothing), forget; closing the screen ends the scan. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetBoxWifiActivityTest {
	/**
	 * Set in every setUp, since each test starts its own KtvBox.
	 */
	private KtvBox box;
	private ListView list;

	@Before
	public void scan() throws Exception {
		box = BoxTests.bindByScan();
		SetBoxWifiActivity a = Robolectric.buildActivity(SetBoxWifiActivity.class).setup().get();
		list = (ListView) a.findViewById(R.id.lst_show_wifi_data);
		// The list fills only after the box answers the scan, so this waits up to 15 s for its two
		// networks.
		assertTrue(BoxTests.await(() -> list.getAdapter().getCount() == 2, 15000));
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
	}

	@After
	public void stop() {
		KtvBox.stop();
	}

	private boolean boxGot(String command) throws InterruptedException {
		// endsWith skips the MD5 prefix the phone puts on every command; polls for up to 8 s
		// because the screen sends them asynchronously.
		return BoxTests.await(() -> box.commands().stream().anyMatch(c -> c.endsWith(command)), 8000);
	}

	/**
	 * Taps the first network's row, which opens the password dialog, then types the password and
	 * confirms.
	 */
	private void connectWith(String password) {
		list.getChildAt(0).findViewById(R.id.layout_wifi_item).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(password);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void switchConnectAndForget() throws Exception {
		((ToggleButton) list.getRootView().findViewById(R.id.togbtn_wifi_setting_WLAN_switching)).performClick();
		// The toggle turns the box's Wi-Fi on with flag 1; connecting to the first row then sends
		// its SSID with the password, and the box's reply brings the connected toast.
		assertTrue(boxGot("H5S#setting#setWIFIOnOFF#1"));
		connectWith("secret1");
		assertTrue(boxGot("H5S#setting#connectToWIFI#KTV-5G#secret1"));
		assertTrue(BoxTests.await(() -> "Wi-Fi connected".equals(ShadowToast.getTextOfLatestToast()), 8000));
		// Forgetting needs a confirm in its own dialog before the command goes out.
		list.getChildAt(0).findViewById(R.id.imgbtn_re_set_connect).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(boxGot("H5S#setting#forgetWIFI#KTV-5G"));
	}

	@Test
	public void emptyPasswordSendsNothing() throws Exception {
		// Cleared so a toast from setUp cannot satisfy the wait below.
		ShadowToast.reset();
		// Whitespace counts as empty: the warning toast shows and no connect command is recorded.
		connectWith("  ");
		assertTrue(BoxTests.awaitToast(R.string.text_wifi_connect_dialog_title2));
		assertTrue(box.commands().stream().noneMatch(c -> c.contains("connectToWIFI")));
	}

	@Test
	public void closingTheScreenStopsTheScanOfABoxThatDoesNotAnswer() throws Exception {
		// With KtvBox stopped, no answer comes back, so the screen keeps rescanning, and the box
		// address and port are free for the socket below.
		KtvBox.stop();
		ActivityController<SetBoxWifiActivity> screen = Robolectric.buildActivity(SetBoxWifiActivity.class).setup();
		BoxTests.await(() -> false, 500); // its first scan request has gone out
		screen.pause().stop().destroy();
		// Binding the box's own address and port catches any request the closed screen still
		// sends; only the timeout lets the test pass.
		try (DatagramSocket boxPort = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(UDPClient.ADDRESS), UDPClient.BOX_PORT))) {
			boxPort.setSoTimeout(6000); // the scan repeats every 4 s
			boxPort.receive(new DatagramPacket(new byte[2048], 2048));
			fail("the closed screen still asks the box for its Wi-Fi list");
		} catch (SocketTimeoutException expected) {
		}
	}
}
