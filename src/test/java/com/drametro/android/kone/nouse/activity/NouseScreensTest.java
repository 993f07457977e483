/*
 * Drives screens under nouse.activity with Robolectric: the black list, phone binding, cloud
 * download, a work's edit page, and the box address picker. Most run against WebStub, and the
 * picker also uses a KtvBox. Tests sign in through RecordingTests.loggedIn with their own number,
 * seed the stub's lists, and open the screen with a short fixed pause. They then poll with await
 * for asynchronous results. Checks cover both the screen and the stub's stored data afterwards.
 */
package com.drametro.android.kone.nouse.activity;

import static com.drametro.android.kone.activity.main.BoxTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.luyin.RecordingTests;
import com.drametro.android.kone.activity.main.BoxTests;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.model.box.AloneIpEntity;
import com.drametro.android.kone.model.kfriend.RecordEntity;
import com.drametro.android.kone.nouse.activity.user.BindPhoneActivity;
import com.drametro.android.kone.nouse.activity.user.BlacklistActivity;
import com.drametro.android.kone.nouse.activity.user.CloudDownloadActivity;
import com.drametro.android.kone.service.HttpLoadRecordService;
import com.drametro.android.kone.stub.box.KtvBox;
import com.drametro.android.kone.stub.web.WebStub;
import com.drametro.android.kone.util.ToolUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The user pages nothing in the app opens (black list, phone binding, cloud download boxes, a work's edit page) and the box address picker. */
@RunWith(RobolectricTestRunner.class)
public class NouseScreensTest {
	/**
	 * Started once for the class, and its lists persist across tests.
	 */
	private static WebStub web;

	@BeforeClass
	public static void servers() throws Exception {
		web = WebStub.start();
	}

	/**
	 * An await on a condition that is never true waits the full 100 ms, a fixed pause after setup.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
		T a = Robolectric.buildActivity(screen, intent).setup().get();
		await(() -> false, 100);
		return a;
	}

	private static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	@Test
	public void blackListShowsMyBlockedUsersAndRemovesOne() throws Exception {
		String me = RecordingTests.loggedIn("13900000301");
		web.blacks.add(new JSONObject().put("user_id", me).put("id", "b1").put("nickname", "阿坏").put("avatar", ""));
		// The second row belongs to another user, so the screen must show one row, and that other
		// row is what stays in the stub.
		web.blacks.add(new JSONObject().put("user_id", "someone").put("id", "b2").put("nickname", "别人的").put("avatar", ""));
		BlacklistActivity a = open(BlacklistActivity.class, intent(BlacklistActivity.class));
		ListView list = a.findViewById(R.id.lst_black_list);
		assertTrue(await(() -> list.getAdapter().getCount() == 1, 5000));
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("阿坏", ((TextView) row.findViewById(R.id.tv_black_nickname)).getText().toString());
		row.findViewById(R.id.tv_black_delete).performClick();
		assertTrue(await(() -> list.getAdapter().getCount() == 0, 5000));
		assertEquals(1, web.blacks.size());
	}

	@Test
	public void aPhoneIsBoundWithTheCodeSentToIt() throws Exception {
		RecordingTests.loggedIn("13900000302");
		BindPhoneActivity a = open(BindPhoneActivity.class, intent(BindPhoneActivity.class));
		((TextView) a.findViewById(R.id.et_bind_phone)).setText("13900000399");
		for (String typed : new String[] {"zzzz", null}) { // a wrong picture code is refused, the one shown is taken
			a.findViewById(R.id.btn_get_phone_code_again).performClick();
			Dialog picture = ShadowDialog.getLatestDialog();
			// Waits until the dialog has loaded its picture before a code is typed.
			assertTrue(await(() -> ((android.widget.ImageView) picture.findViewById(R.id.img_show_code)).getDrawable() != null, 5000));
			((TextView) picture.findViewById(R.id.edt_input_code)).setText(typed != null ? typed : web.pictureCode("13900000399"));
			picture.findViewById(R.id.tvbtn_code_determine).performClick();
			// The first pass types a wrong code and expects the error toast. The second types the
			// code the stub holds for the number and expects success.
			assertTrue(BoxTests.awaitToast(typed != null ? R.string.text_get_code_error : R.string.text_get_code_success));
		}
		((TextView) a.findViewById(R.id.et_input_phone_code)).setText("000000");
		a.findViewById(R.id.tv_bind_phone_submit).performClick();
		// A made-up SMS code is refused and the screen stays open.
		assertTrue(BoxTests.awaitToast(R.string.lr_forgetpwd_code_error));
		((TextView) a.findViewById(R.id.et_input_phone_code)).setText(web.code("13900000399"));
		a.findViewById(R.id.tv_bind_phone_submit).performClick();
		assertTrue(await(a::isFinishing, 5000));
		// Reads the profile back with the stored token, to confirm the server now holds the bound
		// number.
		JSONObject user = RecordingTests.post("http://api.example/web.php?r=expand/login_self",
				"token=" + AboutPreferences.getPreference("user_access_token")).getJSONObject("data").getJSONObject("user");
		assertEquals("13900000399", user.getString("mobile"));
	}

	@Test
	public void cloudDownloadListsMyBoxesAndUnbindsOne() throws Exception {
		String me = RecordingTests.loggedIn("13900000303");
		// The device is bound directly through the API, so the list has exactly one box to show.
		RecordingTests.post("http://api.example/web.php?r=expand/minik_bind", "mac=MAC7&user_id=" + me); // as BindActivity binds a MiniK
		CloudDownloadActivity a = open(CloudDownloadActivity.class, intent(CloudDownloadActivity.class));
		ListView list = a.findViewById(R.id.lst_cloud_download);
		assertTrue(await(() -> list.getAdapter().getCount() == 1, 5000));
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("MAC7", ((TextView) row.findViewById(R.id.tv_equipment_name)).getText().toString());
		row.findViewById(R.id.layout_jiechu_bangding).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(await(() -> list.getAdapter().getCount() == 0, 5000));
		// Both the list and the stub's devices end up empty.
		assertTrue(web.devices.isEmpty());
	}

	@Test
	public void aRecordingIsPublishedFromItsEditPage() throws Exception {
		RecordingTests.loggedIn("13900000304");
		// Storage is marked mounted before the 4096-byte recording is written under RECORDS_PATH,
		// where the entity's local name points.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File f = new File(com.drametro.android.kone.common.AppConfig.RECORDS_PATH, "夏夜.mp3");
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[4096]);
		}
		RecordEntity r = new RecordEntity();
		r.setTitle("夏夜");
		r.setLocal_name(f.getName());
		EditWorkActivity a = open(EditWorkActivity.class, intent(EditWorkActivity.class).putExtra("key_recordentity", r));
		((TextView) a.findViewById(R.id.et_edit_work_description)).setText("第一次唱");
		a.findViewById(R.id.tv_send_work).performClick();
		Intent upload;
		// Started services are taken in order until the HttpLoadRecordService intent comes up, and
		// any others are skipped.
		while (!(upload = shadowOf(a).getNextStartedService()).getComponent().getClassName().equals(HttpLoadRecordService.class.getName())) {
		}
		int before = web.recordings.size();
		// Robolectric does not run started services itself, so the upload intent is delivered by
		// hand. The new work lands at index before.
		Robolectric.buildService(HttpLoadRecordService.class, upload).create().startCommand(0, 1);
		assertTrue(await(() -> web.recordings.size() == before + 1, 5000));
		assertEquals("第一次唱", web.recordings.get(before).getString("record_description"));
		assertTrue(await(a::isFinishing, 5000));
	}

	@Test
	public void aTappedBoxAddressBecomesTheTargetAndGivesItsPushIds() throws Exception {
		KtvBox box = KtvBox.start();
		// Set before the tap so the box accepts the prefixed info command that follows.
		AppConfig.MD5 = ToolUtil.MD5("88888888" + "YOUR_BOX_SECRET").substring(0, 8) + "#"; // as AutoScanActivity sets it
		AloneIpEntity ip = new AloneIpEntity();
		ip.setBoxip(KtvBox.HOST);
		ip.setBoxmac(box.mac);
		ArrayList<AloneIpEntity> found = new ArrayList<>();
		found.add(ip);
		DialogAloneIpAcitity a = open(DialogAloneIpAcitity.class, intent(DialogAloneIpAcitity.class).putExtra("broadcast_show_ip_value", found));
		ListView list = a.findViewById(R.id.lst_alone_ip_list);
		// The row shows the box host at the end of its text.
		assertTrue(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_aloneip_item_ip)).getText().toString().endsWith(KtvBox.HOST));
		assertFalse(a.isFinishing());
		list.performItemClick(null, 0, 0);
		// The tap finishes the picker at once, but the push code arrives later. So GE_TUI_QR_CODE
		// is polled until it equals the box's name, and the box's log must then hold the prefixed
		// KONE_GT_INFO command.
		assertTrue(a.isFinishing());
		assertTrue(await(() -> box.name.equals(AppConfig.GE_TUI_QR_CODE), 5000));
		assertTrue(box.commands().contains(AppConfig.MD5 + "KONE_GT_INFO"));
	}
}
