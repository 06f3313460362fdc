/*
 * Answers billing calls from the public owned list.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play's billing service, which can't be had here. It answers unpaid: nothing
 * is owned and every buy is refused as cancelled (1). Only a test's own call adds to owned.
 */
public class PlayBillingService extends IInAppBillingService.Stub {
	public final ArrayList<String> owned = new ArrayList<>();
	public String lastBuySku;

	// Binds the billing library's service intent to a new stand-in.
	public static PlayBillingService register(Application application) {
		PlayBillingService service = new PlayBillingService();
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "InAppBillingService"), service);
		return service;
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
		Bundle bundle = response(0);
		ArrayList<String> data = new ArrayList<>();
		for (String sku : owned) {
			data.add(String.format("{'productId':'%s','orderId':'order.%1$s','purchaseToken':'%1$s','purchaseTime':%d}", sku, System.currentTimeMillis()));
		}
		// Each purchase gets the current time and no signature list is sent, unlike Play's signed
		// data with the real purchase time.
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		return bundle;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
		lastBuySku = sku;
		// Refuses every buy as cancelled without a BUY_INTENT, where Play answers 0 with a pending
		// intent.
		return response(1);
	}

	public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String payload, Bundle extra) {
		return getBuyIntent(apiVersion, packageName, sku, type, payload);
	}

	public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String sku, String type, String payload) {
		return getBuyIntent(apiVersion, packageName, sku, type, payload);
	}

	public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String token, Bundle extra) {
		return getPurchases(apiVersion, packageName, type, token);
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
		return response(0);
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return 0;
	}

	public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extra) {
		return 0;
	}

	public int consumePurchase(int apiVersion, String packageName, String token) {
		return owned.remove(token) ? 0 : 8;
	}

	public int stub(int apiVersion, String packageName, String type) {
		return 0;
	}
}
