package com.app.slh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.app.slh.contentprovider.PurchaseProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import stubs.PlayBillingService;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	final PlayBillingService play = PlayBillingService.register(RuntimeEnvironment.getApplication());

	static boolean shown(PurchaseActivity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	// Opens the screen and waits until billing has set it up.
	static PurchaseActivity open() throws InterruptedException {
		PurchaseActivity activity = Robolectric.setupActivity(PurchaseActivity.class);
		Host.waitFor(() -> activity.mFinishedLoading);
		return activity;
	}

	// The action that the menu shows.
	static int action(PurchaseActivity activity) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return menu.getItem(0).getItemId();
	}

	// J11, J12: unpaid, the buy options; Buy with full asks Play for CATALOG[1], whose refusal shows the declined message.
	@Test
	public void unpaidShowsBuyOptionsAndBuys() throws Exception {
		PurchaseActivity activity = open();
		assertTrue(shown(activity, R.id.scroll_view) && !shown(activity, R.id.loading_view) && !shown(activity, R.id.purchased_view));
		assertEquals(R.id.menu_buy, action(activity));
		activity.findViewById(R.id.radio_full).performClick();
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_buy));
		assertEquals(Consts.CATALOG[1].sku, play.lastBuySku);
		assertEquals(activity.getString(R.string.error_payment_declined), ShadowToast.getTextOfLatestToast());
	}

	// J11, J14: a basic product owned on Play shows the basic panel and OK.
	@Test
	public void ownedOnPlayShowsItsPanel() throws Exception {
		play.owned.add("setlist");
		PurchaseActivity activity = open();
		assertTrue(shown(activity, R.id.basic_subscription_owned) && !shown(activity, R.id.full_subscription_owned));
		assertEquals(R.id.menu_ok, action(activity));
	}

	// J11: a recorded override shows the full panel before billing answers.
	@Test
	public void overrideShowsFullAtOnce() {
		PurchaseProvider.updatePurchasedItems(RuntimeEnvironment.getApplication().getContentResolver(), PurchaseProvider.OVERRIDE_FULL_ID,
				Consts.PurchaseState.PURCHASED, "", 0);
		assertTrue(shown(Robolectric.buildActivity(PurchaseActivity.class).create().get(), R.id.full_subscription_owned));
	}

	// J14: a completed purchase is recorded, a product that isn't sold is recorded as not bought.
	@Test
	public void purchaseIsRecorded() {
		android.content.ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		PurchaseActivity.updateAppPurchaseState(cr, "other", details("other"));
		assertEquals(Consts.PurchasedProduct.NONE, PurchaseProvider.getPurchasedItem(cr));
		assertEquals(Consts.PurchasedProduct.FULL, PurchaseActivity.updateAppPurchaseState(cr, "lyricandsetlist", details("lyricandsetlist")));
		PurchaseActivity.updateAppPurchaseState(cr, "setlist", details("setlist"));
		assertEquals(Consts.PurchasedProduct.FULL, PurchaseProvider.getPurchasedItem(cr));
	}

	static TransactionDetails details(String sku) {
		return new TransactionDetails(new PurchaseInfo("{\"productId\":\"" + sku + "\",\"orderId\":\"1\",\"purchaseToken\":\"t\",\"purchaseTime\":5}", ""));
	}

	// J13: home leaves for the launcher.
	@Test
	public void homeOpensMain() throws Exception {
		PurchaseActivity activity = open();
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
