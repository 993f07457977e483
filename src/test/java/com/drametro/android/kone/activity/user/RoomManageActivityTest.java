package com.drametro.android.kone.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.main.BoxTests;
import com.drametro.android.kone.service.GetRoomService;
import com.drametro.android.kone.stub.box.KtvBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Rooms: list, open with the room password, add time, close; a wrong password is refused. */
@RunWith(RobolectricTestRunner.class)
public class RoomManageActivityTest {
	private KtvBox box;
	private RoomManageActivity screen;
	/**
	 * The room search service now running; null until the first tapRoom call.
	 */
	private ServiceController<GetRoomService> service;

	@Before
	public void listRooms() throws Exception {
		// The box must be listening and the Wi-Fi pointed at loopback before setup, because
		// building the screen starts the room search that tapRoom runs.
		box = KtvBox.start();
		BoxTests.onLoopbackWifi();
		screen = Robolectric.buildActivity(RoomManageActivity.class).setup().get();
		tapRoom(screen.getString(R.string.text_no_open_room));
	}

	/** Runs the room search the screen started, waits for the room in the given state and taps it. */
	private void tapRoom(String status) throws Exception {
		// Takes the oldest service start not yet taken, so each call runs the search begun since
		// the previous tap.
		Intent started = shadowOf(screen).getNextStartedService();
		if (service != null) {
			service.destroy();
		}
		// Robolectric only records service starts, so the service is built here by hand from the
		// recorded intent.
		service = Robolectric.buildService(GetRoomService.class, started).create();
		GridView grid = (GridView) screen.findViewById(R.id.lst_room_info);
		// getView with a null convert view builds a fresh row from the adapter, so the status can
		// be read before the grid has any laid-out children; the wait is up to 12 s.
		assertTrue(BoxTests.await(() -> grid.getAdapter().getCount() == 1
				&& status.equals(((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_room_status)).getText().toString()), 12000));
		// getChildAt returns nothing until the grid is measured and laid out; 480 by 800 gives the
		// first cell room to exist.
		grid.measure(0, 0);
		grid.layout(0, 0, 480, 800);
		assertEquals(box.name, ((TextView) grid.getChildAt(0).findViewById(R.id.tv_room_name)).getText().toString());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
	}

	@After
	public void stop() {
		service.destroy();
		KtvBox.stop();
	}

	/** Types into the latest dialog's field and presses its OK. */
	private void answer(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edt_input_room_info)).setText(text);
		d.findViewById(R.id.btn_commit_ok).performClick();
	}

	/** Types into the latest dialog's field key by key, as on a keyboard, and presses its OK. */
	private void type(String keys) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Each character becomes the key events a virtual keyboard would send, so the field's own
		// input handling applies, unlike answer, which sets the text directly.
		for (KeyEvent e : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(keys.toCharArray())) {
			d.findViewById(R.id.edt_input_room_info).dispatchKeyEvent(e);
		}
		d.findViewById(R.id.btn_commit_ok).performClick();
	}

	private void press(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	@Test
	public void openAddTimeAndCloseTheRoom() throws Exception {
		// The password for the dialog opened by the tap in setUp.
		answer("1234");
		press(R.id.tv_room_manage_open);
		type("half an hour 30"); // the minutes field takes the digits only
		assertTrue(BoxTests.await(() -> "开房成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
		// The box must have received exactly this line, newline included, among its recorded
		// commands.
		assertTrue(box.commands().contains("openRoom=>1800<=MTIzNA==\n"));

		// After the open the room's status must read as open, and the screen must have started a
		// fresh search for tapRoom to run.
		tapRoom(screen.getString(R.string.text_have_open_room));
		answer("1234");
		press(R.id.tv_room_manage_continue);
		// The amount of time to add, typed into the dialog the continue action opens.
		answer("10");
		assertTrue(BoxTests.await(() -> "续时成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
		tapRoom(screen.getString(R.string.text_have_open_room));
		answer("1234");
		press(R.id.tv_room_manage_close);
		assertTrue(BoxTests.await(() -> "关房成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
	}

	@Test
	public void wrongRoomPasswordIsRefused() throws Exception {
		// Any password other than the 1234 accepted in the other test.
		answer("9999");
		assertEquals(screen.getString(R.string.toast_room_manage_password_error), ShadowToast.getTextOfLatestToast());
		// No command beginning openRoom reached the box.
		assertTrue(box.commands().stream().noneMatch(c -> c.startsWith("openRoom")));
	}
}
