/*
 * Feeds MyPurchasingListener with responses built from the IAP SDK's model builders, then checks
 * what it stores. The stored state is an "Amazon" flag in a preferences file named by the user id,
 * plus the price kept by MyApplication. CountingActivity stands in for the screen that the
 * listener updates. The listener's work runs on other threads, so each test polls with waitFor
 * while idling the main looper. The tests read the SDK's own log to see which requests it has
 * sent.
 */
package com.obrevio.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.amazon.device.iap.internal.model.*;
import com.amazon.device.iap.model.*;
import com.obrevio.tinyscanfree.BaseActivity;
import com.obrevio.tinyscanfree.MyApplication;

import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyPurchasingListenerTest {
	/**
	 * The product id used in both the receipts and the product data.
	 */
	private static final String SKU = "OBREVIO-IAP-TinyScan";
	/**
	 * The store user whose preferences file the tests check.
	 */
	private static final String USER = "amzn1.account.X";

	/** A screen that counts the listener's update() calls. */
	public static class CountingActivity extends BaseActivity {
		/**
		 * Number of update() calls received so far.
		 */
		int updates;

		@Override
		public void update() {
			updates++;
		}
	}

	private CountingActivity activity;
	private MyPurchasingListener listener;
	private SharedPreferences user;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(CountingActivity.class).setup().get();
		// The counting screen is passed for both constructor arguments.
		listener = new MyPurchasingListener(activity, activity);
		// Preferences file named by the user id, where the listener keeps this user's Amazon flag.
		user = activity.getSharedPreferences(USER, Context.MODE_PRIVATE);
	}

	/** Runs the main looper until the condition holds; the listener's tasks run on real threads. */
	private void waitFor(Callable<Boolean> done) throws Exception {
		// Waits up to 120 seconds and fails with "timed out" once that passes; the main looper is
		// idled between checks.
		long end = System.currentTimeMillis() + 120000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/** Whether the SDK has sent this request to the store (its log names each one). */
	private boolean sdkSent(String request) {
		// The SDK logs under the tag Kiwi, one message per request sent, each ending in ": "
		// followed by the request name.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Kiwi")) {
			if (item.msg.endsWith(": " + request)) {
				return true;
			}
		}
		return false;
	}

	private UserData userData(String userId) {
		return new UserDataBuilder().setUserId(userId).setMarketplace("US").build();
	}

	@Test
	public void noStoreAnswersFailedAndNothingIsSet() throws Exception {
		// With no store present, a UserDataResponse log appears without any call from the test;
		// the loop waits for it.
		waitFor(() -> !ShadowLog.getLogsForTag("UserDataResponse").isEmpty());
		// Runs any main-thread work that followed the response before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		// The first logged status is FAILED, and neither the flag nor the price has been set.
		assertEquals("FAILED", ShadowLog.getLogsForTag("UserDataResponse").get(0).msg);
		assertFalse(user.getBoolean("Amazon", false));
		assertEquals("", MyApplication.getApplication(activity).getPrice());
	}

	private PurchaseUpdatesResponse entitledReceipt(String userId) {
		// A successful, complete purchase-updates response that carries one entitled receipt for
		// the product and the given user.
		return new PurchaseUpdatesResponseBuilder().setRequestId(new RequestId())
				.setRequestStatus(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL).setUserData(userData(userId))
				.setReceipts(Collections.singletonList(new ReceiptBuilder().setReceiptId("r1").setSku(SKU)
						.setProductType(ProductType.ENTITLED).setPurchaseDate(new Date()).build()))
				.setHasMore(false).build();
	}

	// The store's user is kept; its purchase updates land in that user's preferences, another user's do not.
	@Test
	public void userDataThenRestoredPurchaseSetsThatUsersAmazon() throws Exception {
		// No purchase-updates request goes out before user data arrives.
		assertFalse(sdkSent("sendGetPurchaseUpdates"));
		listener.onUserDataResponse(new UserDataResponseBuilder().setRequestId(new RequestId())
				.setRequestStatus(UserDataResponse.RequestStatus.SUCCESSFUL).setUserData(userData(USER)).build());
		// Successful user data makes the listener ask for purchase updates.
		waitFor(() -> sdkSent("sendGetPurchaseUpdates"));
		// An update for a different user comes first and must set nothing; the update for the kept
		// user then sets that user's flag.
		listener.onPurchaseUpdatesResponse(entitledReceipt("amzn1.account.Y"));
		listener.onPurchaseUpdatesResponse(entitledReceipt(USER));
		waitFor(() -> user.getBoolean("Amazon", false));
		assertFalse(activity.getSharedPreferences("amzn1.account.Y", Context.MODE_PRIVATE).getBoolean("Amazon", false));
	}

	@Test
	public void failedPurchaseClearsAmazon() throws Exception {
		// Starts with the flag set, so that clearing it can be seen.
		user.edit().putBoolean("Amazon", true).commit();
		PurchaseResponse response = new PurchaseResponseBuilder().setRequestId(new RequestId())
				.setRequestStatus(PurchaseResponse.RequestStatus.FAILED).setUserData(userData(USER)).build();
		listener.onPurchaseResponse(response);
		// A FAILED purchase response clears the user's flag.
		waitFor(() -> !user.getBoolean("Amazon", true));
	}

	@Test
	public void productDataStoresPriceAndUpdates() throws Exception {
		Product product = new ProductBuilder().setSku(SKU).setProductType(ProductType.ENTITLED).setDescription("d")
				.setTitle("t").setSmallIconUrl("u").setPrice("$2.99").build();
		ProductDataResponse response = new ProductDataResponseBuilder().setRequestId(new RequestId())
				.setRequestStatus(ProductDataResponse.RequestStatus.SUCCESSFUL)
				.setProductData(Collections.singletonMap(SKU, product))
				.setUnavailableSkus(Collections.<String>emptySet()).build();
		listener.onProductDataResponse(response);
		// Successful product data calls update() once and stores the product's price in the
		// application.
		waitFor(() -> activity.updates == 1);
		assertEquals("$2.99", MyApplication.getApplication(activity).getPrice());
	}
}
