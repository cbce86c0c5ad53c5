/*
 * Connects the Amazon in-app purchasing callbacks to the app's stored entitlement state. Each
 * callback hands its response to its own AsyncTask: doInBackground reads it and writes
 * preferences, then onPostExecute acts on the main thread. A successful user-data response caches
 * the user ID in BaseActivity and requests purchase updates. Successful updates set per-user flags
 * and then request product data for the single SKU, whose prices go to MyApplication before the
 * activity is refreshed. The cached user ID is shared state: it names the preferences file and
 * filters purchase updates, so it must be set before updates are applied.
 */
package com.obrevio.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.obrevio.tinyscanfree.BaseActivity;
import com.obrevio.tinyscanfree.MyApplication;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyPurchasingListener implements PurchasingListener {

	private static final String OFFSET = "offset";
	/**
	 * Application object that receives product prices and supplies the request-ID map.
	 */
	private MyApplication mapp;

	private final BaseActivity baseActivity;

	/**
	 * The context is used only to look up MyApplication; the activity supplies the current user,
	 * the preferences and update().
	 */
	public MyPurchasingListener(final BaseActivity baseActivity,Context mcontext) {
		this.baseActivity = baseActivity;
		mapp = MyApplication.getApplication(mcontext);
	}

	// Callback method when information about one or more SKUs is received
	@Override
	public void onProductDataResponse(final ProductDataResponse response) {
		// The callback returns at once; the response is processed in doInBackground and followed
		// by onPostExecute.
		new ItemDataAsyncTask().execute(response);
	}

	// Callback method when a purchase request has completed
	@Override
	public void onPurchaseResponse(final PurchaseResponse response) {
		new PurchaseAsyncTask().execute(response);
	}

	// Callback method when your previous purchases are being restored
	@Override
	public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
		new PurchaseUpdatesAsyncTask().execute(response);
	}

	// Callback method for when a user ID is retrieved
	@Override
	public void onUserDataResponse(final UserDataResponse response) {
		new GetUserIdAsyncTask().execute(response);
	}

	/**
	 * Maps a SKU to its preference key: only "OBREVIO-IAP-TinyScan" maps to "Amazon", the same key
	 * that failed purchases clear. The SKU also serves as its own log tag.
	 */
	private String getKey(final String sku) {

		Log.e(sku, sku);
		String purchaseKey = "";

		if (sku.equals("OBREVIO-IAP-TinyScan")) {
			purchaseKey = "Amazon";
		}

		return purchaseKey;
	}

	/**
	 * The file is named after the cached user ID, so each user gets separate flags, and a
	 * setCurrentUser call redirects every later read and write.
	 */
	private SharedPreferences getSharedPreferencesForCurrentUser() {
		final SharedPreferences settings = baseActivity.getSharedPreferences(baseActivity.getCurrentUser(),
				Context.MODE_PRIVATE);
		return settings;
	}

	private SharedPreferences.Editor getSharedPreferencesEditor() {
		return getSharedPreferencesForCurrentUser().edit();
	}

	private class GetUserIdAsyncTask extends AsyncTask<UserDataResponse, Void, Boolean> {
		@Override
		protected Boolean doInBackground(final UserDataResponse... params) {
			final UserDataResponse getUserIdResponse = params[0];
			boolean getUserIdResponseBoolean = false;
			// If the request was successful, extract the user ID
			if (getUserIdResponse.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL) {
				final String userId = getUserIdResponse.getUserData().getUserId();
				Log.e("UserDataResponse", "SUCCESSFUL");
				// Cache current user ID
				baseActivity.setCurrentUser(userId);
				// Only a successful lookup reports true, and only then does onPostExecute request
				// purchase updates.
				getUserIdResponseBoolean = true;
			} else {
				// Log error
				Log.e("UserDataResponse", "FAILED");
			}
			return getUserIdResponseBoolean;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Boolean userData) {
			super.onPostExecute(userData);
			// Passing false asks the service for updates since the last call rather than the full
			// purchase history.
			if (userData == true) {
				// Call getPurchaseUpdates to make sure all the purchases are processed
				PurchasingService.getPurchaseUpdates(false);
			}
		}
	}

	private class ItemDataAsyncTask extends AsyncTask<ProductDataResponse, Void, Boolean> {

		@Override
		protected Boolean doInBackground(final ProductDataResponse... params) {
			final ProductDataResponse itemDataResponse = params[0];

			boolean itemDataResponseBoolean = false;
			// Any status not listed leaves the result false, so the activity is not refreshed.
			switch (itemDataResponse.getRequestStatus()) {
				case SUCCESSFUL:
					// Get the item data from the response
					final Map<String, Product> items = itemDataResponse.getProductData();

					// Store the price of each returned item
					for (final String key : items.keySet()) {
						final Product item = items.get(key);
						// Every product writes the same field, so with several products the price
						// kept is from whichever key is iterated last.
						mapp.setPrice(item.getPrice());
					}
					itemDataResponseBoolean = true;
					break;
				case FAILED:
					itemDataResponseBoolean = false;
					break;
				case NOT_SUPPORTED:
					itemDataResponseBoolean = false;
					break;
			}
			if (itemDataResponseBoolean) {

				return true;
			} else {
				return false;
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			if (success == true) {
				// Refreshes the activity only after prices were stored.
				baseActivity.update();
			}
		}
	}

	/**
	 * This task is run when a purchase request has completed. If the request was successful, the purchase is
	 * stored in the current user's preferences; on failure the purchase flag is cleared.
	 *
	 */
	private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean> {

		@Override
		protected Boolean doInBackground(final PurchaseResponse... params) {
			final PurchaseResponse purchaseResponse = params[0];
			// Update the current user being used
			final String userId = baseActivity.getCurrentUser();

			// When the purchase belongs to a different user than the cached one, the cache is
			// switched first so that the editor obtained below writes into that user's file.
			// Updates are also requested for that user.
			if (!purchaseResponse.getUserData().getUserId().equals(userId)) {

				baseActivity.setCurrentUser(purchaseResponse.getUserData().getUserId());

				// Call getPurchaseUpdates to make sure all the purchases are processed
				PurchasingService.getPurchaseUpdates(false);
			}

			boolean purchaseResponseBoolean = true;
			// Taken after the possible user switch so it targets the purchasing user's
			// preferences.
			final SharedPreferences.Editor editor = getSharedPreferencesEditor();
			switch (purchaseResponse.getRequestStatus()) {

				case SUCCESSFUL:

					// Grant entitlement to the user.
					final Receipt receipt = purchaseResponse.getReceipt();
					String purchaseKey;
					// Consumable, entitled and subscription receipts are treated alike: the flag
					// under the SKU's key becomes true.
					switch (receipt.getProductType()) {
						case CONSUMABLE:
							// Update and persist data.

							purchaseKey = getKey(receipt.getSku());
							Log.e("true1","true1");
							editor.putBoolean(purchaseKey, true);
							break;
						case ENTITLED:
							// Update and persist data.
							purchaseKey = getKey(receipt.getSku());
							Log.e("true1","true1");
							editor.putBoolean(purchaseKey, true);
							break;
						case SUBSCRIPTION:
							purchaseKey = getKey(receipt.getSku());
							Log.e("true1","true1");
							editor.putBoolean(purchaseKey, true);
							break;
					}
					// commit writes synchronously, which is acceptable here because this runs on
					// the background thread.
					editor.commit();
					purchaseResponseBoolean = true;
					break;
				case FAILED:

					// Failures write the "Amazon" key directly instead of going through getKey.
					editor.putBoolean("Amazon", false);
					editor.commit();
					purchaseResponseBoolean = false;
					break;
				case INVALID_SKU:
					editor.putBoolean("Amazon", false);
					editor.commit();
					purchaseResponseBoolean = false;
					break;
				case ALREADY_PURCHASED:

					final String requestId = purchaseResponse.getUserData().getUserId();
					editor.putBoolean(mapp.getRequestIds().get(requestId), true);
					editor.commit();
					purchaseResponseBoolean = true;
					break;
				// Statuses not listed report failure without writing anything.
				default:
					purchaseResponseBoolean = false;
					break;
			}

			if (purchaseResponseBoolean) {

				return true;
			} else {
				return false;
			}

		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			if (success == true) {
				baseActivity.update();
			}
		}
	}

	private class PurchaseUpdatesAsyncTask extends AsyncTask<PurchaseUpdatesResponse, Void, Boolean> {

		@Override
		protected Boolean doInBackground(final PurchaseUpdatesResponse... params) {
			final PurchaseUpdatesResponse purchaseUpdatesResponse = params[0];
			boolean purchaseUpdatesResponseBoolean = false;
			final SharedPreferences.Editor editor = getSharedPreferencesEditor();
			final String userId = baseActivity.getCurrentUser();
			// Responses for a user other than the cached one change nothing and return false, so
			// no product-data request follows.
			if (!purchaseUpdatesResponse.getUserData().getUserId().equals(userId)) {
				purchaseUpdatesResponseBoolean = false;
			} else {
				switch (purchaseUpdatesResponse.getRequestStatus()) {
					case SUCCESSFUL:
						Log.e("purchaseUpdatesResponse", "SUCCESSFUL");
						final List<String> receiptDates = new LinkedList<String>();

						for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
							// Parse receipts

							final String sku = receipt.getSku();
							final String fetchedSku = getKey(sku);
							switch (receipt.getProductType()) {
								// Only ENTITLED receipts set flags; consumable and subscription
								// receipts write nothing here.
								case CONSUMABLE:
									break;
								case ENTITLED:
									// Grant the user access to the purchased SKU
									Log.e("true2","true2");
									editor.putBoolean(fetchedSku, true);
									// Committed once per entitled receipt, so flags already
									// written persist even if a later receipt fails.
									editor.commit();
									break;
								case SUBSCRIPTION:
									receipt.getPurchaseDate();
									break;
							}
						}

						// If we have more data, then kick off another request
						if (purchaseUpdatesResponse.hasMore()) {
							// The next page arrives through another onPurchaseUpdatesResponse and
							// is handled by a new task; this page still counts as a success.
							PurchasingService.getPurchaseUpdates(false);
						}
						purchaseUpdatesResponseBoolean = true;
						break;
					case FAILED:
						Log.e("purchaseUpdatesResponse", "FAILED");
						purchaseUpdatesResponseBoolean = false;
						break;
				}
			}
			if (purchaseUpdatesResponseBoolean) {
				return true;
			} else {
				return false;
			}

		}
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			if (success == true) {
				// Product data is requested only for this one SKU, and its response ends in
				// ItemDataAsyncTask refreshing the activity.
				final Set<String> skus = new HashSet<String>();
				skus.add("OBREVIO-IAP-TinyScan");
				// Retrieve the product data
				PurchasingService.getProductData(skus);
			}
		}
	}

}
