package com.drametro.android.kone.activity.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared by the start tests and the start command: the app launched as Android launches it. */
public final class StartTests {
	private StartTests() {
	}

	/** The launcher intent from the manifest (MAIN/LAUNCHER). */
	public static Intent launcher() {
		Context app = RuntimeEnvironment.getApplication();
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	/** Starts the screen the intent names, as Android would. */
	public static Activity open(Intent intent) throws ClassNotFoundException {
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	/** The screen that from starts within ms, the main looper running (its clock at least as fast as real time), or null. */
	public static Intent next(Activity from, long ms) throws InterruptedException {
		Intent next = null;
		for (long end = System.currentTimeMillis() + ms; next == null && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			next = shadowOf(from).getNextStartedActivity();
		}
		return next;
	}

	/** A later launch (the guide already seen): from the launcher through the splash to the hub. */
	public static Activity hub() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("kone_config", 0).edit()
				.putBoolean("kone_isfirst_running", false).commit();
		return open(next(open(launcher()), 15000));
	}
}
