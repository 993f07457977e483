package com.drametro.android.kone.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.stub.box.KtvBox;
import com.drametro.android.kone.stub.web.WebStub;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README "Start"), not a test: the box and web stand-ins come up on 127.0.0.1,
 * the app is launched by its launcher intent, and each screen it reaches is printed with its
 * visible text, from the splash (and the guide on a first launch) into the hub.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		KtvBox.start();
		WebStub.start();
		BoxTests.onLoopbackWifi();
		try {
			Intent intent = StartTests.launcher();
			while (intent != null) {
				Activity a = StartTests.open(intent);
				BoxTests.await(() -> false, 1500); // let it load (network answers, the song list)
				print(a);
				if (a.getClass().getSimpleName().equals("MusicActivity")) {
					break; // the hub
				}
				if (a instanceof GuideActivity) { // swipe to the last page and press its button
					ViewPager pager = a.findViewById(R.id.guide_vp);
					pager.setCurrentItem(pager.getAdapter().getCount() - 1);
					print(a);
					a.findViewById(R.id.guide_last_btn).performClick();
				}
				intent = StartTests.next(a, 15000); // the splash waits its delay and the song library import
			}
		} finally {
			WebStub.stop();
			KtvBox.stop();
		}
	}

	private static void print(Activity a) {
		List<String> out = new ArrayList<>();
		texts(a.getWindow().getDecorView(), out);
		System.out.println("== " + a.getClass().getSimpleName() + " ==\n  " + String.join("\n  ", out));
	}

	/** Visible text, one line each; a list row on one line; a pager's page number. */
	private static void texts(View v, List<String> out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewPager) {
			out.add("[page " + (((ViewPager) v).getCurrentItem() + 1) + "/" + ((ViewPager) v).getAdapter().getCount() + "]");
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			List<String> row = v instanceof AdapterView ? new ArrayList<>() : out;
			texts(((ViewGroup) v).getChildAt(i), row);
			if (row != out && !row.isEmpty()) {
				out.add("- " + String.join("  ", row));
			}
		}
	}
}
