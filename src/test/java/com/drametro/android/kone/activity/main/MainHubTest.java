/*
 * Exercises MainActivity and the screens it opens, with WebStub started once for the whole class.
 * Each test builds its activity and lets posted work run through BoxTests.await. Any service a
 * screen requested is built from its recorded intent, because started services are only recorded.
 * The checks cover the pager and the K-space venue list, choosing a city, the news list, skins,
 * the version check, and a power-off command that reaches KtvBox after a QR bind.
 */
package com.drametro.android.kone.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.common.Constant;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.service.LocationService;
import com.drametro.android.kone.service.UpdateService;
import com.drametro.android.kone.stub.box.KtvBox;
import com.drametro.android.kone.stub.web.WebStub;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The MainActivity hub (K-friends, music and K-space pages with the settings panel) and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the bind scans a QR code
public class MainHubTest {
	/**
	 * The same kone_config file the app reads the city and skin from; writing l_city here before
	 * building the hub sets the city it searches in.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("kone_config", 0);

	@BeforeClass
	public static void servers() throws Exception {
		WebStub.start();
	}

	/**
	 * Builds and resumes the hub, then runs the main looper for 100 ms so work posted during
	 * startup is done before the test reads views.
	 */
	private MainActivity hub() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
		BoxTests.await(() -> false, 100);
		return a;
	}

	@Test
	public void kspacePageListsNearbyVenuesAndOpensADeal() throws Exception {
		prefs.edit().putString("l_city", "成都市").commit();
		MainActivity a = hub();
		ViewPager pager = a.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		// Three pages, opening on index 1; tapping the K-space title moves the pager to index 2.
		assertEquals(1, pager.getCurrentItem());
		a.findViewById(R.id.main_title_kspace_ll).performClick();
		assertEquals(2, pager.getCurrentItem());
		Intent poi;
		// Skips the UpdateService requests the hub made on start until another request appears. If
		// the queue empties first, getNextStartedService returns null and the loop throws.
		while ((poi = shadowOf(a).getNextStartedService()).getComponent().getClassName().endsWith("UpdateService")) {
		}
		assertEquals(8212, poi.getIntExtra("update", 0));
		Robolectric.buildService(LocationService.class, poi).create().startCommand(0, 1);
		// The venues arrive in the static Constant.KTVListEntities; WebStub returns two, and the
		// extra 100 ms lets the list adapter pick them up.
		assertTrue(BoxTests.await(() -> Constant.KTVListEntities.size() == 2, 5000));
		BoxTests.await(() -> false, 100);
		ListView list = a.findViewById(R.id.kspace_list_lv);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(((TextView) a.findViewById(R.id.kspace_title_count_tv)).getText().toString().contains("2"));
		// Position 1 is the second venue; its deal URL becomes the data of the started activity.
		list.performItemClick(null, 1, 1);
		assertEquals("http://dianping-api.example/deal?id=1", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void chooseACity() throws Exception {
		SelectCityActivity a = Robolectric.buildActivity(SelectCityActivity.class, new Intent(app, SelectCityActivity.class)).setup().get();
		ListView list = a.findViewById(R.id.select_city_content_lv);
		assertTrue(BoxTests.await(() -> list.getAdapter().getCount() > 4, 5000));
		// the four hot cities come first
		assertEquals("*", ((com.drametro.android.kone.model.kspace.CityEntity) list.getAdapter().getItem(0)).getSortLetters());
		a.findViewById(R.id.select_city_search_ll).performClick();
		((TextView) a.findViewById(R.id.select_city_title_et)).setText("重庆");
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertEquals("重庆市", prefs.getString("l_city", ""));
		assertEquals("重庆市", AppConfig.LOCATION_CITY);
		assertTrue(a.isFinishing());
	}

	@Test
	public void newsOnTheMusicPageAndOneRead() throws Exception {
		MainActivity hub = hub();
		Robolectric.buildService(UpdateService.class, shadowOf(hub).getNextStartedService()).create().startCommand(0, 1);
		android.widget.LinearLayout news = hub.findViewById(R.id.music_news_container_ll);
		assertTrue(BoxTests.await(() -> news.getChildCount() == 2, 10000));
		assertEquals("新歌上架", ((TextView) news.getChildAt(0).findViewById(R.id.music_news_item_title_tv)).getText().toString());
		assertEquals("本周新增十首歌", ((TextView) news.getChildAt(0).findViewById(R.id.music_news_item_summary_tv)).getText().toString());
		news.getChildAt(0).performClick();
		NewsActivity a = Robolectric.buildActivity(NewsActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
		assertEquals("http://portal.example/site/get_news_detail?id=61",
				shadowOf((android.webkit.WebView) a.findViewById(R.id.main_news_wv)).getLastLoadedUrl());
	}

	@Test
	public void pickASkin() {
		AppConfig.widthPixels = 1080; // as the splash sets it
		SettingSkinActivity a = Robolectric.buildActivity(SettingSkinActivity.class, new Intent(app, SettingSkinActivity.class)).setup().get();
		GridView grid = a.findViewById(R.id.setting_skin_gridview);
		assertEquals(Constant.SKINS_COUNT, grid.getAdapter().getCount());
		// Laid out at full size so each grid cell exists as a child view; position 2 is the third
		// skin, saved as drawable setting_skin_3.
		grid.measure(1080, 1920);
		grid.layout(0, 0, 1080, 1920);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		assertEquals(R.drawable.setting_skin_3, prefs.getInt("kone_skin_nowskin", -1));
		assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.setting_skin_item_selected_sign_iv).getVisibility());
		// The choice is also sent as an app-wide broadcast with the skin-update action.
		assertTrue(shadowOf((android.app.Application) app).getBroadcastIntents().stream().anyMatch(i -> "com.drametro.kone.setting_skin_update".equals(i.getAction())));
	}

	@Test
	public void aboutUsChecksForANewVersion() throws Exception {
		AboutUsActivity a = Robolectric.buildActivity(AboutUsActivity.class, new Intent(app, AboutUsActivity.class)).setup().get();
		// The version label starts with the fixed prefix string; WebStub reports no newer version,
		// so the check ends in the no-version toast.
		assertTrue(((TextView) a.findViewById(R.id.about_versions_tv)).getText().toString()
				.startsWith(a.getString(R.string.about_version_num)));
		a.findViewById(R.id.about_updata_btn).performClick();
		assertTrue(BoxTests.awaitToast(R.string.app_client_update_noversion_message));
	}

	@Test
	public void powerOffFromThePanelAfterABind() throws Exception {
		KtvBox box = KtvBox.start("88888888", null);
		BoxTests.onLoopbackWifi();
		// An A55 code for room 88888888, which matches the KtvBox started above; after this bind
		// the settings panel shows power off.
		BoxTests.scan("88888888\n" + KtvBox.HOST + "\nX#QR1#BOX1"); // an A55 box's code
		MainActivity a = hub();
		View powerOff = a.findViewById(R.id.setting_power_off_rl);
		assertEquals(View.VISIBLE, powerOff.getVisibility());
		powerOff.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The confirmed dialog makes the app send HALT prefixed with the bind's MD5, which KtvBox
		// records.
		assertTrue(BoxTests.await(() -> box.commands().contains(AppConfig.MD5 + "HALT"), 5000));
		// Stopped here because this class has no @After.
		KtvBox.stop();
	}
}
