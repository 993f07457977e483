package com.drametro.android.kone.activity.user;

import static com.drametro.android.kone.activity.user.UserTests.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.main.BoxTests;
import com.drametro.android.kone.activity.main.ChangbaLoginActivity;
import com.drametro.android.kone.activity.main.FeedbackActivity;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.holder.UpdateAppHolder;
import com.drametro.android.kone.service.UpdateVersionService;
import com.drametro.android.kone.stub.web.WebStub;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Settings against the web stand-in: the Changba link, cache, switches, new version, feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Gives the tests the stub's recorded data, such as the SMS codes it sent, its pushes and the
	 * feedback it received, and lets them publish a version.
	 */
	private WebStub web;

	@Before
	public void setUp() throws Exception {
		cleanPhone();
		web = WebStub.start();
	}

	@After
	public void stop() {
		WebStub.stop();
	}

	/**
	 * Sets the text directly, with no key events.
	 */
	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Presses OK on the latest alert, then waits 50 ms with a condition that never holds, which
	 * simply lets the main looper run.
	 */
	private static void confirm() throws InterruptedException {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		BoxTests.await(() -> false, 50);
	}

	/** Link a Changba account by its SMS code (a bad number is refused), then unlink it from the settings. */
	@Test
	public void changbaLinkAndUnlink() throws Exception {
		loggedIn();
		// Before any link the stored Changba status is 1; a successful link turns it into 2.
		assertEquals("1", AboutPreferences.getPreference("cb_status"));
		ChangbaLoginActivity c = start(ChangbaLoginActivity.class, intent(ChangbaLoginActivity.class));
		// Five digits do not pass as a mobile number, so the check fails before any code is
		// requested.
		type(c, R.id.register_mobile_edit, "12345");
		tap(c, R.id.register_get_mobile_code_again);
		assertTrue(toast(R.string.util_mobile_format_error));
		type(c, R.id.register_mobile_edit, PHONE);
		tap(c, R.id.register_get_mobile_code_again);
		// The send button is disabled once a code has gone out, so its state shows that the
		// request was answered.
		assertTrue(BoxTests.await(() -> !c.findViewById(R.id.register_get_mobile_code_again).isEnabled(), 10000));
		type(c, R.id.gpv_normal, "000000"); // not the code sent
		tap(c, R.id.tv_register_next);
		BoxTests.await(() -> false, 1000);
		assertFalse(c.isFinishing());
		assertEquals("1", AboutPreferences.getPreference("cb_status"));
		// The code the stub actually sent to this number.
		type(c, R.id.gpv_normal, web.code(PHONE));
		tap(c, R.id.tv_register_next);
		assertTrue(toast(R.string.setting_bind_dialog_2code_bindRoomSuccess));
		assertTrue(c.isFinishing());
		assertEquals("2", AboutPreferences.getPreference("cb_status"));
		// The stub derives the openid from the number, so for this number the stored value is
		// cb13800000001.
		assertEquals("cb" + PHONE, AboutPreferences.getPreference("cb_openid"));
		// The link also makes the server push a USER_LOGIN message, which the stub records.
		assertTrue(BoxTests.await(() -> !web.pushed.isEmpty(), 5000));
		assertEquals("USER_LOGIN", web.pushed.get(0).getString("type"));

		AppSetActivity set = start(AppSetActivity.class, intent(AppSetActivity.class));
		tap(set, R.id.layout_authorize_changba);
		// In the dialog that opens, this button carries out the unlink.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_choice_cancel).performClick();
		assertTrue(toast(R.string.get_server_success));
		assertEquals("1", AboutPreferences.getPreference("cb_status"));
		// A fresh login shows that the server stored the unlink too, not just the phone.
		assertEquals("1", login(PHONE, PASSWORD).getJSONObject("data").getJSONObject("user").getString("cb_status"));
	}

	/** Clear the cache, the 4G and pinyin switches, about, a new version checked and downloaded, feedback. */
	@Test
	public void settings() throws Exception {
		AppSetActivity set = start(AppSetActivity.class, intent(AppSetActivity.class));
		File cached = new File(set.getCacheDir(), "old.img");
		// A 10-byte file in the cache directory; clearing the cache must delete it.
		Files.write(cached.toPath(), new byte[10]);
		tap(set, R.id.layout_qingli_huancun);
		assertTrue(toast(R.string.user_info_qingli_success));
		assertFalse(cached.exists());

		// Set to true first, so the assertion below shows that the switch reset it.
		AppConfig.IS_BIND = true;
		tap(set, R.id.imgbtn_swithc_4g);
		confirm();
		assertTrue(AboutPreferences.getBoolean4GOpenPreference("is_set_4g"));
		assertFalse(AppConfig.IS_BIND); // the box must be bound again over the new link
		// The switch announces the change of bind status with this broadcast; get(0) is the first
		// broadcast the application has sent.
		assertEquals("com.broadcast.about_bind_status",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		// Toggled twice, so the stored preference is seen flipping both ways.
		tap(set, R.id.imgbtn_pinyin_switch);
		assertTrue(AboutPreferences.getBooleanPreference("language_is_pinyin"));
		tap(set, R.id.imgbtn_pinyin_switch);
		assertFalse(AboutPreferences.getBooleanPreference("language_is_pinyin"));

		tap(set, R.id.layout_about_kone);
		Intent about = next(set);
		AboutKoneActivity a = start(AboutKoneActivity.class, about);
		TextView newest = (TextView) a.findViewById(R.id.tv_new_version);
		assertTrue(BoxTests.await(() -> newest.getText().length() > 0, 10000));
		// No newer version has been published yet, so the newest version shown equals the one
		// installed.
		assertEquals(((TextView) a.findViewById(R.id.tv_current_version)).getText().toString(), newest.getText().toString());
		tap(a, R.id.tv_upapp_button);
		assertTrue(toast(R.string.app_client_update_noversion_message));

		// Publishing the version already in use must still make the check answer that there is
		// nothing new.
		web.publishVersion(newest.getText().toString(), "the same", new byte[] {1}); // the version in use: no offer
		new UpdateAppHolder(set).checkNewVersion(false);
		assertTrue(toast(R.string.app_client_update_noversion_message));
		byte[] apk = "new kone apk".getBytes("UTF-8");
		web.publishVersion("9.9", "Faster search", apk);
		new UpdateAppHolder(set).checkNewVersion(false); // the check the song hub makes at start
		// Another dialog may be the latest, so the wait is for one that contains the update text.
		assertTrue(BoxTests.await(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_content) != null, 10000));
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("Faster search", ((TextView) offer.findViewById(R.id.tv_update_content)).getText().toString());
		offer.findViewById(R.id.tvbtn_update_determine).performClick();
		// Accepting the offer starts the download service with the URL the stub made for version
		// 9.9.
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("http://update.example/kone-9.9.apk", download.getStringExtra("apkUrl"));

		// A new About screen from the same intent now reads 9.9 as the newest version.
		a = start(AboutKoneActivity.class, about);
		TextView offered = (TextView) a.findViewById(R.id.tv_new_version);
		assertTrue(BoxTests.await(() -> "9.9".equals(offered.getText().toString()), 10000));
		tap(a, R.id.tv_upapp_button);
		assertTrue(toast(R.string.app_client_downloading));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The download service is built and run by hand from the start the About screen recorded.
		Robolectric.buildService(UpdateVersionService.class, shadowOf(a).getNextStartedService()).create().startCommand(0, 1);
		// When the download finishes, an install screen is started for the APK type, and the saved
		// file holds exactly the published bytes.
		assertTrue(BoxTests.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(AppConfig.DOWNLOAD_APP_FILE_PATH).toPath()));

		tap(set, R.id.layout_yijian_fankui);
		FeedbackActivity f = start(FeedbackActivity.class, next(set));
		type(f, R.id.feedback_message_edit, "More songs please");
		// Text that is neither a phone number nor an address sets an error on the field.
		type(f, R.id.feedback_call_edit, "not a contact");
		tap(f, R.id.feedback_submit_bt);
		assertEquals(f.getString(R.string.feedback_format_not_right), ((EditText) f.findViewById(R.id.feedback_call_edit)).getError());
		type(f, R.id.feedback_call_edit, "ann@mail.example");
		tap(f, R.id.feedback_submit_bt);
		assertTrue(toast(R.string.feedback_success));
		JSONObject sent = web.feedback.get(0);
		assertEquals("More songs please", sent.getString("content"));
		assertEquals("ann@mail.example", sent.getString("contact"));
	}
}
