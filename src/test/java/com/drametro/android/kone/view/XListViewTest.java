/*
 * Puts a three-item XListView in an activity, with both pull directions enabled. A listener writes
 * each refresh and load-more call into a string. drag() replays a down, two moves and an up, then
 * idles the looper. The tests count the calls across repeated drags, stop calls and disabling.
 */
package com.drametro.android.kone.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XListViewTest {
	private XListView list;
	private final StringBuilder calls = new StringBuilder();

	@Before
	public void setUp() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		list = new XListView(a);
		list.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
		list.setPullLoadEnable(true);
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				calls.append("refresh ");
			}

			@Override
			public void onLoadMore() {
				calls.append("more ");
			}
		});
		a.setContentView(list);
		// Idling runs the layout pass, so the list has a size before any touch arrives.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void drag(float fromY, float toY) {
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		// The middle move gives the list a step between down and the final position, as a real
		// drag would.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, toY, 0));
		// Idling lets posted work started by the release, such as scrolling back, finish before
		// the next drag.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pullDownPastTheHeaderRefreshesOnceUntilStopped() {
		// A 20 px pull does not uncover the whole header, so no refresh starts.
		drag(100, 120); // too short: no refresh
		drag(100, 400);
		drag(100, 400); // still refreshing
		// stopRefresh ends the running refresh, so the next long pull starts another one.
		list.stopRefresh();
		drag(100, 400);
		assertEquals("refresh refresh ", calls.toString());
		list.stopRefresh();
		// With pull refresh off, a long pull adds no call.
		list.setPullRefreshEnable(false);
		drag(100, 400);
		assertEquals("refresh refresh ", calls.toString());
	}

	@Test
	public void pullUpAtTheEndLoadsMoreOnceUntilStopped() {
		// Pulling up 20 px is too little to trigger loading.
		drag(400, 380); // too short
		// A 300 px pull up at the end of the three items starts one load-more.
		drag(400, 100);
		drag(400, 100); // still loading
		list.stopLoadMore();
		drag(400, 100);
		assertEquals("more more ", calls.toString());
		list.stopLoadMore();
		list.setPullLoadEnable(false);
		drag(400, 100);
		assertEquals("more more ", calls.toString());
	}
}
