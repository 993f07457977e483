package com.drametro.android.kone.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.main.BoxTests;
import com.drametro.android.kone.nouse.activity.dynamic.FansActivity;
import com.drametro.android.kone.nouse.activity.dynamic.OtherUserActivity;
import com.drametro.android.kone.nouse.activity.dynamic.SearchFriendActivity;
import com.drametro.android.kone.stub.web.WebStub;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The five-tab hub (feed, area top, music, find, me): its feed, its city ranking, and finding a friend through it. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentActivityTest {
	private static WebStub web;

	@BeforeClass
	public static void servers() throws Exception {
		web = WebStub.start();
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
		T a = Robolectric.buildActivity(screen, intent).setup().get();
		BoxTests.await(() -> false, 100);
		return a;
	}

	@Test
	public void feedTabShowsWorksAndFindTabFindsFriends() throws Exception {
		web.recordings.add(new JSONObject().put("id", "9001").put("title", "夜曲").put("nickname", "小红")
				.put("attach", "/records/9001.mp3").put("dianzan", "3"));
		MainFragmentActivity hub = open(MainFragmentActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class));
		ListView feed = hub.findViewById(R.id.list_find_dynamic);
		assertTrue(BoxTests.await(() -> feed.getAdapter().getCount() > 2, 5000)); // header + rows + footer
		hub.findViewById(R.id.layout_fragment_find).performClick();
		BoxTests.await(() -> false, 100);
		hub.findViewById(R.id.layout_find_search_friend).performClick();
		assertEquals(SearchFriendActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void areaTopTabRanksMyCitysWorksByScore() throws Exception {
		web.recordings.add(new JSONObject().put("id", "9101").put("attach", "/records/9101.mp3").put("title", "小城故事").put("area_id", "510100").put("score", "70"));
		web.recordings.add(new JSONObject().put("id", "9102").put("attach", "/records/9102.mp3").put("title", "甜蜜蜜").put("area_id", "510100").put("score", "90"));
		web.recordings.add(new JSONObject().put("id", "9103").put("attach", "/records/9103.mp3").put("title", "北京一夜").put("area_id", "110100").put("score", "99"));
		RuntimeEnvironment.getApplication().getSharedPreferences("kone_config", 0).edit().putString("l_city", "成都市").commit();
		MainFragmentActivity hub = open(MainFragmentActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class));
		hub.findViewById(R.id.layout_fragment_bangdan).performClick();
		BoxTests.await(() -> false, 100);
		ListView top = hub.findViewById(R.id.list_area_top);
		assertTrue(BoxTests.await(() -> top.getAdapter().getCount() == 2, 5000));
		assertEquals("成都市", ((TextView) hub.findViewById(R.id.tv_area_top_city)).getText().toString());
		assertEquals("甜蜜蜜", ((TextView) top.getAdapter().getView(0, null, top).findViewById(R.id.tv_dynamic_title)).getText().toString());
	}

	@Test
	public void findAFriendAndSeeTheirFans() throws Exception {
		String ming = web.addUser("小明");
		String hua = web.addUser("阿花");
		web.follows.add(new JSONObject().put("user_id", hua).put("rel_user_id", ming).put("nickname", "阿花").put("avatar", ""));
		SearchFriendActivity search = open(SearchFriendActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchFriendActivity.class));
		((TextView) search.findViewById(R.id.et_search_friend)).setText("小明");
		search.findViewById(R.id.tv_search_friend_go).performClick();
		ListView found = search.findViewById(R.id.lv_search_friend);
		assertTrue(BoxTests.await(() -> found.getAdapter().getCount() == 1, 5000));
		found.performItemClick(null, 0, 0);
		OtherUserActivity other = open(OtherUserActivity.class, shadowOf(search).getNextStartedActivity());
		assertEquals("小明", ((TextView) other.findViewById(R.id.tv_other_user_nickname)).getText().toString());
		other.findViewById(R.id.tv_other_user_fans).performClick();
		FansActivity fans = open(FansActivity.class, shadowOf(other).getNextStartedActivity());
		ListView list = fans.findViewById(R.id.lv_user_info);
		assertTrue(BoxTests.await(() -> list.getAdapter().getCount() == 1, 5000));
		assertEquals("阿花", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_fans_nickname)).getText().toString());
	}
}
