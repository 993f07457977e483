/*
 * Runs PaymentActivity with the extras BindActivity would pass for a mini K bill, fills Stripe's
 * multiline card widget and presses pay. The charge cannot complete here, so the test waits for
 * Stripe's error dialog fragment. It then checks that no success toast appeared and that the
 * screen is still open.
 */
package com.drametro.android.kone.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.stub.web.WebStub;
import com.stripe.android.PaymentConfiguration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Paying a box bill by card: no payment service can be reached here, so the bill stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

	@After
	public void stop() {
		WebStub.stop();
	}

	/**
	 * Types only into fields that exist and are shown, so a field the widget leaves out or hides
	 * is skipped instead of failing the test.
	 */
	private static void type(View widget, int id, String text) {
		EditText field = (EditText) widget.findViewById(id);
		if (field != null && field.isShown()) {
			field.setText(text);
		}
	}

	@Test
	public void cardPaymentEndsUnpaid() throws Exception {
		WebStub.start();
		PaymentConfiguration.init("pk_live_YOUR_PUBLISHABLE_KEY"); // as SplashActivity does
		// what BindActivity hands over for the scanned "MiNiK_Pay#id#price#detail"
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class)
				.putExtra("to_minik_bill_payment", "MiNiK_Pay#7#9.90#Room 3, 2 hours".split("#"));
		// The whole split array is passed with MiNiK_Pay at index 0; the price 9.90 is its third
		// element and appears after the label prefix.
		PaymentActivity a = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
		assertEquals(a.getString(R.string.payment_bill_price) + "9.90",
				((TextView) a.findViewById(R.id.tv_bill_price)).getText().toString());

		View card = a.findViewById(R.id.stripe_card_multiline_widget);
		type(card, com.stripe.android.R.id.et_add_source_card_number_ml, "4242424242424242");
		type(card, com.stripe.android.R.id.et_add_source_expiry_ml, "1230");
		type(card, com.stripe.android.R.id.et_add_source_cvc_ml, "123");
		type(card, com.stripe.android.R.id.et_add_source_postal_ml, "12345");
		a.findViewById(R.id.tv_payment_yes).performClick();

		// The error is matched by the fragment's simple class name; the wait allows 20 s for the
		// request to fail.
		assertTrue(BoxTests.await(() -> {
			for (Fragment f : a.getSupportFragmentManager().getFragments()) {
				if (f.getClass().getSimpleName().equals("ErrorDialogFragment")) {
					return true;
				}
			}
			return false;
		}, 20000));
		assertNotEquals(a.getString(R.string.payment_success), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}
}
