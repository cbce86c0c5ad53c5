package com.obrevio.tinyscanfree;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.amazon.device.iap.PurchasingService;
import com.obrevio.tools.MyPurchasingListener;

/**
 * Every screen extends this. It registers MyPurchasingListener with the store and asks for the
 * user's data, so the store's answers flow user data -> purchase updates -> product data ->
 * update().
 */
public class BaseActivity extends Activity {
	protected Context context;
	protected SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PurchasingService.registerListener(getApplicationContext(), new MyPurchasingListener(this, this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		PurchasingService.getUserData();
	}

	public String getCurrentUser() {
		return MyApplication.getApplication(this).getCurrentUser();
	}

	public void setCurrentUser(String currentUser) {
		MyApplication.getApplication(this).setCurrentUser(currentUser);
	}

	/**
	 * Called once the store has answered with product data or a purchase; a screen that shows
	 * what was bought overrides it.
	 */
	public void update() {
	}
}
