/*
 * Binds to a box by scan before each test and opens the remote control panel on it, stopping the
 * box after. The press helper clicks a view, then waits for a box command ending in "#" plus the
 * expected key and for the matching toast, so each check covers both the send and the panel's
 * reading of the answer. Dialog keys go through the newest dialog's window and expect the generic
 * success toast. The tests cover the playback keys and seek bar, every panel dialog, the service
 * keys of a box bound in network mode, and a box address that gives no answer.
 */
package com.drametro.android.kone.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.main.BoxTests;
import com.drametro.android.kone.holder.KTVControlHolder;
import com.drametro.android.kone.model.music.SongEntity;
import com.drametro.android.kone.stub.box.KtvBox;
import com.drametro.android.kone.util.ToolUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The remote control and its dialogs: each key reaches the box and the panel shows the box's answer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayControlActivityTest {
	private KtvBox box;
	private PlayControlActivity panel;

	@Before
	public void open() throws Exception {
		box = BoxTests.bindByScan();
		panel = Robolectric.buildActivity(PlayControlActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PlayControlActivity.class)).setup().get();
	}

	@After
	public void stop() {
		KtvBox.stop();
	}

	/** Clicks the view and waits for the box to get the command and the answer's toast. */
	private void press(android.view.View root, int id, String command, int toast) throws Exception {
		// Cleared so awaitToast sees the toast from this press, not an earlier one.
		ShadowToast.reset();
		root.findViewById(id).performClick();
		// Only the part after '#' is matched, and the message names the command when the wait
		// times out.
		assertTrue(command, BoxTests.await(() -> box.commands().stream().anyMatch(c -> c.endsWith("#" + command)), 8000));
		assertTrue(command, BoxTests.awaitToast(toast));
	}

	private void pressInDialog(int id, String command) throws Exception {
		press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id, command, R.string.get_server_success);
	}

	@Test
	public void playbackKeysReachTheBox() throws Exception {
		// One song is ordered straight through the holder so the playback keys act on a song.
		new KTVControlHolder(panel).AddSongToOrderList(new SongEntity("100001", 1, "月亮代表我的心", 80, 1, 1, 0, "邓丽君", "X", 1, 1));
		assertTrue(BoxTests.await(() -> box.orderedIds().size() == 1, 8000));
		android.view.View v = panel.getWindow().getDecorView();
		press(v, R.id.img_contorl_cutsong, "NEXT==>", R.string.control_next_success);
		press(v, R.id.img_contorl_play, "ZT", R.string.control_play_pause_success);
		press(v, R.id.img_contorl_repeat, "REPEAT", R.string.control_replay_success);
		press(v, R.id.img_contorl_yc, "YCBC", R.string.control_accompany_original_success);
		press(v, R.id.img_contorl_mute, "V5_SOUND_S_MUTE", R.string.get_server_success);
		press(v, R.id.rl_voice_up, "VOL+", R.string.control_musicplus_success);
		press(v, R.id.rl_voice_down, "VOL-", R.string.control_musicminus_success);
		press(v, R.id.rl_micro_voice_up, "MIC+", R.string.control_micplus_success);
		press(v, R.id.rl_micro_voice_down, "MIC-", R.string.control_micminus_success);
		press(v, R.id.layout_hdmi, "SOUND_HDMI", R.string.get_server_success);
		press(v, R.id.layout_pingfen_btn, "ENABLE_SCORE", R.string.get_server_success);

		// the panel asks for the song's length and progress by itself
		TextView length = (TextView) panel.findViewById(R.id.tv_movie_length);
		// The panel asks the box for the length by itself; up to 12 s is allowed for 240 seconds
		// to show as secToTime formats it.
		assertTrue(BoxTests.await(() -> ToolUtil.secToTime(240).equals(length.getText().toString()), 12000));
		SeekBar bar = (SeekBar) panel.findViewById(R.id.sbr_movie_playprogress);
		long t = SystemClock.uptimeMillis();
		// The middle of the track: with width 400 and paddings of 16 each, x = 16 + (400 - 32) / 2
		// = 200.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		// A tap, down then up 50 ms later at the same point, moves the bar to that point.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 10, 0));
		// The progress is read after the tap, and the box must get exactly that value.
		String seek = "SEEK_" + bar.getProgress();
		assertTrue(BoxTests.await(() -> box.commands().stream().anyMatch(c -> c.endsWith("#" + seek)), 8000));
	}

	@Test
	public void panelDialogsReachTheBox() throws Exception {
		android.view.View v = panel.getWindow().getDecorView();
		// Each panel button opens its dialog; the keys inside it are then pressed through
		// pressInDialog.
		v.findViewById(R.id.layout_music_control_lighting).performClick();
		pressInDialog(R.id.lamp_soft_ll, "NET_RH");
		pressInDialog(R.id.layout_light_all_close, "V5_LIGHT_OFF");
		v.findViewById(R.id.layout_music_control_sound).performClick();
		pressInDialog(R.id.layout_reverberation_add, "V5_ECHO_ADD");
		pressInDialog(R.id.layout_music_control_rock, "V5_YX_ROCK");
		v.findViewById(R.id.layout_yin_yuan).performClick();
		pressInDialog(R.id.layout_btn_guangqian, "SOUND_GX");
		v.findViewById(R.id.layout_music_fabiaoqing).performClick();
		pressInDialog(R.id.layout_guzhang, "GZ");
		v.findViewById(R.id.layout_music_guanying).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_change_subtitle).performClick();
		// The subtitle key answers with a toast built from the language name.
		String english = panel.getString(R.string.toast_switch_to, "English");
		assertTrue(BoxTests.await(() -> english.equals(ShadowToast.getTextOfLatestToast()), 8000));

		v.findViewById(R.id.layout_music_fadanmu).performClick();
		Dialog barrage = ShadowDialog.getLatestDialog();
		barrage.findViewById(R.id.tv_send_submit).performClick();
		// Submitting an empty barrage shows the hint text at once and sends nothing.
		assertEquals(panel.getString(R.string.barrage_edit_text), ShadowToast.getTextOfLatestToast());
		((EditText) barrage.findViewById(R.id.barrage_edit_text)).setText("Happy birthday!");
		press(barrage.getWindow().getDecorView(), R.id.tv_send_submit, "0113#Happy birthday!", R.string.get_server_success);
		// The barrage text reaches the box on its own, as its first barrage.
		assertEquals("Happy birthday!", box.barrages().get(0));

		v.findViewById(R.id.layout_music_fatuya).performClick();
		Dialog tuya = ShadowDialog.getLatestDialog();
		ShadowToast.reset();
		tuya.findViewById(R.id.tv_graffiti_send).performClick();
		// The wait's result is not asserted; the toast checked below decides the outcome.
		BoxTests.await(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
		assertEquals(panel.getString(R.string.get_server_success), ShadowToast.getTextOfLatestToast());
		assertTrue(box.commands().contains("HTTP / httpCmd_pushPicture"));

		// single mode: the service key is the power key
		assertEquals(panel.getString(R.string.setting_poweroff),
				((TextView) v.findViewById(R.id.tv_poweroff_or_server)).getText().toString());
		v.findViewById(R.id.layout_music_control_service).performClick();
		Dialog off = ShadowDialog.getLatestDialog();
		((EditText) off.findViewById(R.id.et_message_to_tv)).setText("Good night");
		// The message typed in the power-off dialog travels with the halt command.
		press(off.getWindow().getDecorView(), R.id.btn_commit_powerok, "HALT==>Good night", R.string.setting_power_off_success);
	}

	@Test
	public void serviceCallsReachABoxInNetworkMode() throws Exception {
		// A fresh box for a new binding, since the setup already bound one in single mode.
		KtvBox.stop();
		box = KtvBox.start();
		BoxTests.scan(KtvBox.DEFAULT_ROOM_CODE + "\n" + KtvBox.HOST + "\nX#QR2#BOX2\n"); // a V5 box
		panel = Robolectric.buildActivity(PlayControlActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PlayControlActivity.class)).setup().get();
		android.view.View v = panel.getWindow().getDecorView();
		// In network mode the same key is the service key, not the power key.
		assertEquals(panel.getString(R.string.text_control_server),
				((TextView) v.findViewById(R.id.tv_poweroff_or_server)).getText().toString());
		v.findViewById(R.id.layout_music_control_service).performClick();
		pressInDialog(R.id.layout_music_control_clean, "V5_SERVER_CLEAN");
		pressInDialog(R.id.layout_music_control_checkout, "V5_SERVER_PAY");
		pressInDialog(R.id.layout_music_control_tuner, "V5_SERVER_TY");
		pressInDialog(R.id.layout_music_control_other, "V5_SERVER_OTHER");
	}

	@Test
	public void boxThatDoesNotAnswerEndsInFailure() throws Exception {
		com.drametro.android.kone.socket.UDPClient.ADDRESS = "127.0.0.2"; // nothing answers there
		panel.findViewById(R.id.img_contorl_play).performClick();
		// With nothing answering, the play key must end in its failure toast.
		assertTrue(BoxTests.awaitToast(R.string.control_play_pause_failed));
	}
}
