package de.syritia.haxe.android.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.util.IabHelper;
import com.android.vending.util.SkuDetails;
import com.cyrolio.us.epaper.m.Launcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.velritor.nme.HaxeObject;

/** Billing through the running main activity, with the billing stand-in as the store. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	private final List<String> calls = new ArrayList<String>();
	/**
	 * Each callback is recorded as "function: arg0, arg1[, arg2]", so null arguments show as the
	 * text null.
	 */
	private final HaxeObject game = new HaxeObject() {
		public void call2(String function, Object arg0, Object arg1) {
			calls.add(function + ": " + arg0 + ", " + arg1);
		}

		public void call3(String function, Object arg0, Object arg1, Object arg2) {
			calls.add(function + ": " + arg0 + ", " + arg1 + ", " + arg2);
		}
	};
	private InAppPurchaseActivity activity;

	@Before
	public void launch() throws Exception {
		activity = (InAppPurchaseActivity) Launcher.launch().get();
		// listProducts replaces the static product list, so each test starts with only issue_1,
		// whatever earlier tests listed.
		IabHelper.listProducts(new SkuDetails("inapp", "issue_1", "Issue 1", "The first issue", "0.99 EUR"));
	}

	@Test
	public void productDetailsComeOnlyForListedProducts() {
		activity.queryProductDetailsAsync("issue_1", "inapp", game);
		activity.queryProductDetailsAsync("issue_2", "inapp", game);
		// Both answers are posted to the main looper, and calls stays empty until it is idled.
		shadowOf(Looper.getMainLooper()).idle();

		// issue_2 is not listed, so its inventory lacks details. The activity reports this as
		// ERROR with a null third argument.
		assertEquals(Arrays.asList("call: Issue 1, The first issue, 0.99 EUR", "call: ERROR, Missing sku details!, null"), calls);
		assertEquals("0.99 EUR", activity.queryProductDetails("issue_1", "inapp").getSkuDetails("issue_1").getPrice());
		assertNull(activity.restorePurchasedItems().getSkuDetails("issue_1"));
	}

	@Test
	public void purchasesEndUnpaidAndOneAtATime() {
		activity.purchaseItem("issue_1", "inapp", 1, "", game);
		activity.purchaseItem("issue_1", "inapp", 2, "", game);
		// The second request arrives while the first flow is pending and is refused at once with
		// -1. The first answer, unpaid with code 1, comes only when the looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		activity.purchaseItem("abo", "subs", 3, "", game);
		// The type "book" is refused at once with code 6, before the "subs" purchase answers. That
		// is why its line precedes the final unpaid one.
		activity.purchaseItem("issue_1", "book", 4, "", game);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("notify: Async Operation in progress, ignore request, -1",
				"notify: Purchase not paid, 1", "notify: Unknown product type book, 6", "notify: Purchase not paid, 1"), calls);
	}
}
