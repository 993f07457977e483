/*
 * Drives MainFragmentActivity and the friend screens it leads to under Robolectric, against
 * WebStub's in-memory lists of recordings, users and follows. Each test seeds those lists before
 * opening a screen. Results arrive asynchronously, so checks poll adapter counts with
 * BoxTests.await for up to five seconds. The feed test checks paging of twenty works between a
 * header and a footer. The friends-feed and area-top tests check that only followed members'
 * works, or only the chosen city's works, are shown. The last test goes from search to profile to
 * fans.
 */
package com.drametro.android.kone.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.luyin.RecordingTests;
import com.drametro.android.kone.activity.main.BoxTests;
import com.drametro.android.kone.model.kfriend.RecordEntity;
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
	/**
	 * Started once for the class, so its lists carry over between tests unless a test clears them.
	 */
	private static WebStub web;

	@BeforeClass
	public static void servers() throws Exception {
		web = WebStub.start();
	}

	/**
	 * A condition that is always false makes await wait its full 100 ms, which gives the new
	 * screen a fixed pause after setup.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
		T a = Robolectric.buildActivity(screen, intent).setup().get();
		BoxTests.await(() -> false, 100);
		return a;
	}

	@Test
	public void feedTabLoadsMoreAndFindTabFindsFriends() throws Exception {
		// Twenty-five works fill a first page of 20 and leave 5 for the second page.
		works(25, "9");
		MainFragmentActivity hub = open(MainFragmentActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class));
		ListView feed = hub.findViewById(R.id.list_find_dynamic);
		assertTrue(BoxTests.await(() -> feed.getAdapter().getCount() == 22, 5000)); // header + a page of 20 + footer
		feed.getAdapter().getView(21, null, feed).performClick(); // load more: page 2
		// The second page adds works 20 to 24, so the count becomes header + 25 + footer = 27.
		assertTrue(BoxTests.await(() -> feed.getAdapter().getCount() == 27, 5000));
		// Position 0 is the header, so position 25 holds the last work, 歌24.
		assertEquals("歌24", ((RecordEntity) feed.getAdapter().getItem(25)).getTitle());
		// The friend-search entry lives on the find tab, so that tab is opened first.
		hub.findViewById(R.id.layout_fragment_find).performClick();
		BoxTests.await(() -> false, 100);
		hub.findViewById(R.id.layout_find_search_friend).performClick();
		// Clicking only starts SearchFriendActivity, which Robolectric records as the next started
		// activity instead of running it.
		assertEquals(SearchFriendActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
	}

	/** n works of the member, titled 歌0, 歌1, ... (the only works the service holds). */
	private static void works(int n, String member) throws Exception {
		// Clearing first makes these the only works the service holds, so feed counts and titles
		// are exact.
		web.recordings.clear();
		for (int i = 0; i < n; i++) {
			// Ids are "90" followed by the index, and each work has its own attach path.
			web.recordings.add(new JSONObject().put("id", "90" + i).put("title", "歌" + i).put("user_id", member)
					.put("attach", "/records/90" + i + ".mp3").put("dianzan", "0"));
		}
	}

	@Test
	public void friendsFeedShowsTheWorksOfWhomIFollow() throws Exception {
		String me = RecordingTests.loggedIn("13900000401");
		String friend = web.addUser("小明");
		web.follows.add(new JSONObject().put("user_id", me).put("rel_user_id", friend));
		works(3, "someone");
		// Only 歌1 moves to the followed friend, and the other two stay with a member nobody
		// follows.
		web.recordings.get(1).put("user_id", friend);
		MainFragmentActivity hub = open(MainFragmentActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class));
		hub.findViewById(R.id.layout_find_dynamic_title).performClick();
		// The feed title opens a popup. The friend-feed entry is taken from the latest popup
		// window Robolectric tracked.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_dynamic_friend_dynamic).performClick();
		ListView feed = hub.findViewById(R.id.list_find_dynamic);
		// Count 3 is the header, the friend's single work and the footer, so item 1 is that work.
		assertTrue(BoxTests.await(() -> feed.getAdapter().getCount() == 3, 5000));
		assertEquals("歌1", ((RecordEntity) feed.getAdapter().getItem(1)).getTitle());
	}

	@Test
	public void areaTopTabRanksMyCitysWorksByScore() throws Exception {
		// Two works are in area 510100 with scores 70 and 90. A third, elsewhere, has the higher
		// score of 99 and must not appear.
		web.recordings.add(new JSONObject().put("id", "9101").put("attach", "/records/9101.mp3").put("title", "小城故事").put("area_id", "510100").put("score", "70"));
		web.recordings.add(new JSONObject().put("id", "9102").put("attach", "/records/9102.mp3").put("title", "甜蜜蜜").put("area_id", "510100").put("score", "90"));
		web.recordings.add(new JSONObject().put("id", "9103").put("attach", "/records/9103.mp3").put("title", "北京一夜").put("area_id", "110100").put("score", "99"));
		// The city name is stored in the kone_config preferences before the hub opens, and the tab
		// shows and ranks for it.
		RuntimeEnvironment.getApplication().getSharedPreferences("kone_config", 0).edit().putString("l_city", "成都市").commit();
		MainFragmentActivity hub = open(MainFragmentActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class));
		hub.findViewById(R.id.layout_fragment_bangdan).performClick();
		BoxTests.await(() -> false, 100);
		ListView top = hub.findViewById(R.id.list_area_top);
		// This list counts only the two works, with no header or footer, unlike the feed.
		assertTrue(BoxTests.await(() -> top.getAdapter().getCount() == 2, 5000));
		assertEquals("成都市", ((TextView) hub.findViewById(R.id.tv_area_top_city)).getText().toString());
		// Score 90 ranks first, so row 0 is 甜蜜蜜 and not 小城故事 (score 70).
		assertEquals("甜蜜蜜", ((TextView) top.getAdapter().getView(0, null, top).findViewById(R.id.tv_dynamic_title)).getText().toString());
	}

	@Test
	public void findAFriendAndSeeTheirFans() throws Exception {
		String ming = web.addUser("小明");
		String hua = web.addUser("阿花");
		// The second user follows the first, so the first user's fans list must contain exactly
		// that follower.
		web.follows.add(new JSONObject().put("user_id", hua).put("rel_user_id", ming).put("nickname", "阿花").put("avatar", ""));
		SearchFriendActivity search = open(SearchFriendActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchFriendActivity.class));
		((TextView) search.findViewById(R.id.et_search_friend)).setText("小明");
		search.findViewById(R.id.tv_search_friend_go).performClick();
		ListView found = search.findViewById(R.id.lv_search_friend);
		assertTrue(BoxTests.await(() -> found.getAdapter().getCount() == 1, 5000));
		// The tapped row only records an intent for OtherUserActivity, which open then builds for
		// real.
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
