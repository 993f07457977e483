/*
 * Calls phoneUtil.checkMobile with good and bad numbers. Through ShadowToast it also checks which
 * message the user is shown for a bad format and for empty input.
 */
package com.drametro.android.kone.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.drametro.android.kone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The mobile-number check used by login, register and password screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhoneUtilTest {

	@Test
	public void mobileCheckAcceptsOnlyElevenDigitMobiles() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(phoneUtil.checkMobile(app, "13800138000"));
		// Eleven digits starting with 12 are refused, so the check looks at more than length.
		assertFalse(phoneUtil.checkMobile(app, "12800138000"));
		assertEquals(app.getString(R.string.util_mobile_format_error), ShadowToast.getTextOfLatestToast());
		// Ten digits are refused.
		assertFalse(phoneUtil.checkMobile(app, "1380013800"));
		assertFalse(phoneUtil.checkMobile(app, ""));
		// Empty input shows its own message, not the format error.
		assertEquals(app.getString(R.string.util_mobile_null), ShadowToast.getTextOfLatestToast());
	}
}
