/*
 * Binds to a box by scan, opens the USB song screen and waits up to 10 s for its two rows. The
 * list is measured and laid out by hand so that it creates child rows to read and tap. Tapping a
 * row must show the order-success toast, and the file name becomes the first id in the box's
 * ordered list. The box is stopped after each test.
 */
package com.drametro.android.kone.activity.Upan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.main.BoxTests;
import com.drametro.android.kone.stub.box.KtvBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Songs on a USB stick in the box: the box's list is shown, a tap orders the song on the box. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpanActivityTest {

	@After
	public void stop() {
		KtvBox.stop();
	}

	@Test
	public void listAndOrderUsbSongs() throws Exception {
		KtvBox box = BoxTests.bindByScan();
		UpanActivity a = Robolectric.buildActivity(UpanActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UpanActivity.class)).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lst_u_pan_list);
		assertTrue(BoxTests.await(() -> list.getAdapter().getCount() == 2, 10000));
		// Without a measure and layout pass the list has no child rows for getChildAt to return.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		assertEquals("甜蜜蜜.mpg", ((TextView) list.getChildAt(1).findViewById(R.id.tv_top_music_name)).getText().toString());
		list.getChildAt(1).findViewById(R.id.layout_u_pan_item).performClick();
		assertTrue(BoxTests.awaitToast(R.string.control_order_song_success));
		// The file name itself serves as the ordered id.
		assertEquals("甜蜜蜜.mpg", box.orderedIds().get(0));
	}
}
