// Stand-in for the in-app billing library's helper: this host has no billing service, so it
// answers unpaid. Only the members that main calls are here.
package com.b.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class c {
	public c(Context context, String licenseKey, e handler) {
	}

	/** Whether the billing service can be used. */
	public static boolean a(Context context) {
		return true;
	}

	/** Whether the product is owned: never, here. */
	public boolean a(String productId) {
		return false;
	}

	/** Asks for the purchase of the product: nothing is bought here. */
	public boolean a(Activity activity, String productId) {
		return false;
	}

	/** Handles a purchase flow's activity result: there is none here. */
	public boolean a(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** Releases the billing service. */
	public void c() {
	}
}
