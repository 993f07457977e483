/*
 * Lays out a 30 by 270 px side bar and collects every letter its listener reports. A TextView
 * serves as the pop-up that shows the current letter. Touch events are sent down the normal view
 * dispatch path, so the bar's own touch handling maps y to a row.
 */
package com.drametro.android.kone.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListSideBarTest {
	private final List<String> letters = new ArrayList<String>();
	private final TextView dialog = new TextView(RuntimeEnvironment.getApplication());

	private ListSideBar bar(ListSideBar bar) {
		// 270 / 27 rows gives 10 px a row, so a touch at y lands in row y / 10.
		bar.layout(0, 0, 30, 270); // 27 letters, 10 px each
		bar.setTextView(dialog);
		bar.setOnTouchingLetterChangedListener(letters::add);
		return bar;
	}

	private void touch(View v, int action, float y) {
		// x = 15 is the middle of the bar's 30 px width.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 15, y, 0));
	}

	@Test
	public void reportsTheLetterUnderTheFingerAndShowsIt() {
		ListSideBar bar = bar(new ListSideBar(RuntimeEnvironment.getApplication()));
		touch(bar, MotionEvent.ACTION_DOWN, 5);
		touch(bar, MotionEvent.ACTION_MOVE, 8);   // same letter: not reported again
		// 125 / 10 = 12.5 gives row 12, M, counting A as row 0.
		touch(bar, MotionEvent.ACTION_MOVE, 125); // row 12
		// 265 gives row 26, the last one, "#".
		touch(bar, MotionEvent.ACTION_MOVE, 265);
		assertEquals("[A, M, #]", letters.toString());
		assertEquals("#", dialog.getText().toString());
		assertEquals(View.VISIBLE, dialog.getVisibility());
		// Lifting the finger hides the pop-up.
		touch(bar, MotionEvent.ACTION_UP, 265);
		assertEquals(View.INVISIBLE, dialog.getVisibility());
	}

	@Test
	public void hotBarPutsTheHotMarkFirst() {
		HotTopListSideBar bar = (HotTopListSideBar) bar(new HotTopListSideBar(RuntimeEnvironment.getApplication()));
		touch(bar, MotionEvent.ACTION_DOWN, 5);
		touch(bar, MotionEvent.ACTION_MOVE, 15);
		touch(bar, MotionEvent.ACTION_MOVE, 265);
		// In the hot bar, "*" takes row 0, so y 15 falls on A and the last row is Z.
		assertEquals("[*, A, Z]", letters.toString());
	}
}
