package com.drametro.android.kone.activity.user;

import static com.drametro.android.kone.activity.user.UserTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.main.BoxTests;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.dialog.DialogPayment;
import com.drametro.android.kone.stub.web.WebStub;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My works, cloud photo storage and buying more of it, against the web stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudAndWorksTest {
	private WebStub web;
	private String id;

	@Before
	public void setUp() throws Exception {
		cleanPhone();
		AppConfig.IS_BIND = false;
		web = WebStub.start();
		id = loggedIn();
	}

	@After
	public void stop() {
		WebStub.stop();
	}

	private static View row(AdapterView<?> list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return row.findViewById(id);
	}

	/** My works listed from the server, one deleted after the confirmation, one opened. */
	@Test
	public void myWorks() throws Exception {
		for (String name : new String[] {"First song", "Second song"}) {
			post("http://media.example/web.php?r=expand/Making", "member_id=" + id + "&record_name=" + name.replace(' ', '+'));
		}
		UserMainActivity u = start(UserMainActivity.class, intent(UserMainActivity.class));
		tap(u, R.id.user_info_my_works);
		MyKoneWorksActivity w = start(MyKoneWorksActivity.class, next(u));
		ListView list = (ListView) w.findViewById(R.id.list_my_kone_work);
		assertTrue(BoxTests.await(() -> list.getAdapter().getCount() == 4, 10000)); // header and footer around two works
		assertEquals("First song", ((TextView) row(list, 1, R.id.tv_my_kone_works_name)).getText().toString());

		row(list, 1, R.id.imgbtn_my_kone_works_delete).performClick();
		BoxTests.await(() -> false, 50);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(toast(R.string.fav_delete_success));
		assertEquals(1, web.works.size());
		assertEquals("Second song", ((TextView) row(list, 1, R.id.tv_my_kone_works_name)).getText().toString());

		list.performItemClick(null, 1, 1);
		Intent open = next(w);
		assertEquals(web.works.get(0).getString("id"), open.getStringExtra("my_worksid"));
		MyWorksDetailsActivity d = start(MyWorksDetailsActivity.class, open);
		assertEquals("http://kone.example/web.php?r=expand/Inside&id=" + web.works.get(0).getString("id") + "&share=1",
				shadowOf((android.webkit.WebView) d.findViewById(R.id.main_news_wv)).getLastLoadedUrl());

		WebStub.stop(); // the list cannot be fetched: the screen says so
		start(MyKoneWorksActivity.class, intent(MyKoneWorksActivity.class));
		assertTrue(toast(R.string.network_error));
	}

	private File photo(int bytes) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p" + bytes + ".jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[bytes]);
		}
		return f;
	}

	private void pick(CloudStorageActivity c, File photo) {
		GridView grid = (GridView) c.findViewById(R.id.gv_cloud_storage_photo);
		row(grid, 0, R.id.img_show_photo).performClick(); // the add tile
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent pick = next(c);
		ArrayList<String> chosen = new ArrayList<String>();
		chosen.add(photo.getPath());
		shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("intent_selected_picture", chosen));
	}

	/** The space shown, a photo uploaded and listed, then deleted; the quota refuses a photo larger than the free space. */
	@Test
	public void cloudStorage() throws Exception {
		UserMainActivity u = start(UserMainActivity.class, intent(UserMainActivity.class));
		tap(u, R.id.layout_cloud_storage);
		Intent open = next(u);
		assertEquals(1, open.getIntExtra("key_storage_type", 0));
		CloudStorageActivity c = start(CloudStorageActivity.class, open);
		TextView free = (TextView) c.findViewById(R.id.tv_cloud_storage_surplus_size);
		assertTrue(BoxTests.await(() -> free.getText().length() > 0, 10000));
		GridView grid = (GridView) c.findViewById(R.id.gv_cloud_storage_photo);

		pick(c, photo(4096));
		assertTrue(BoxTests.await(() -> web.files.size() == 1 && grid.getAdapter().getCount() == 2, 20000));
		assertEquals(id, web.files.get(0).getString("uid"));
		assertEquals("4096", web.files.get(0).getString("fsize"));

		c.findViewById(R.id.tv_cloud_storage_guanli).performClick();
		row(grid, 1, R.id.img_delete_photo).performClick();
		assertTrue(BoxTests.await(() -> web.files.isEmpty() && grid.getAdapter().getCount() == 1, 10000)); // the last photo gone, the add tile stays

		web.setStorage(id, 8); // 8 KB: a 20 KB photo does not fit
		c = start(CloudStorageActivity.class, open);
		CloudStorageActivity screen = c;
		assertTrue(BoxTests.await(() -> ((TextView) screen.findViewById(R.id.tv_cloud_storage_space_size)).getText().length() > 0, 10000));
		pick(c, photo(20 * 1024));
		assertTrue(toast(R.string.toast_have_no_space));
		assertTrue(web.files.isEmpty());

		WebStub.stop(); // a photo that fits, but the upload fails: the wait ends and the user is told
		pick(c, photo(4096));
		assertTrue(toast(R.string.text_upload_rec_error_title));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private static void tapIn(Dialog d, int id) {
		d.findViewById(id).performClick();
	}

	/** Buying a cloud renewal or more storage; a plan and a way to pay must be chosen, and both ways end unpaid. */
	@Test
	public void paymentEndsUnpaid() throws Exception {
		CloudStorageActivity c = start(CloudStorageActivity.class, intent(CloudStorageActivity.class).putExtra("key_storage_type", 1));
		for (int whoPay : new int[] {1, 2}) { // 1 cloud download renewal, 2 more storage
			new DialogPayment(c, c, id, whoPay); // as the cloud download list opens it
			Dialog d = ShadowDialog.getLatestDialog();
			TextView year = (TextView) d.findViewById(R.id.tv_1_price);
			assertTrue(BoxTests.await(() -> year.getText().length() > 0, 10000));
			tapIn(d, R.id.tv_payment_btn);
			assertEquals(c.getString(R.string.toast_select_payment_type), ShadowToast.getTextOfLatestToast());
			tapIn(d, R.id.layout_payment_weixin);
			tapIn(d, R.id.tv_payment_btn);
			assertEquals(c.getString(R.string.toast_select_payment_set_meal), ShadowToast.getTextOfLatestToast());
			tapIn(d, R.id.layout_year_money);
			tapIn(d, R.id.tv_payment_btn); // WeChat: the order is refused, nothing is paid
			BoxTests.await(() -> false, 1000);
			tapIn(d, R.id.layout_payment_zhifubao);
			tapIn(d, R.id.tv_payment_btn);
			assertTrue(toastText("支付失败"));
			ShadowToast.reset();
		}
	}
}
