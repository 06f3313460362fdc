/*
 * Lets the user buy one of two one-time products through Google Play billing and shows which one
 * they own. onCreate first reads a locally stored purchase through PurchaseProvider. Unless that
 * is OVERRIDE_FULL, the screen waits for onBillingInitialized, which asks the BillingProcessor for
 * owned products and picks the visible panel. A purchase started from the buy action completes in
 * onProductPurchased, which records it through PurchaseProvider and refreshes the panels.
 * setVisibility also marks loading as finished and rebuilds the menu, so the OK or buy action
 * appears only after the state is known.
 */
package com.app.slh;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.app.slh.contentprovider.PurchaseProvider;

public class PurchaseActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {
    private static final String DB_INITIALIZED = "db_initialized";
    // Debug tag, for logging
    private static final String TAG = "PurchaseActivity";

    // The helper object
    BillingProcessor bp;

    // Which product the user owns
    Consts.PurchasedProduct mPurchasedProduct = Consts.PurchasedProduct.NONE;
    private MyApplication mApp;
    private RadioGroup mRadioGroup;

    // Activity result code for purchase
    static final int RC_REQUEST = 10001;

    View mBasicView;
    View mFullView;
    View mPurchasedView;
    View mScrollView;
    View mLoadingView;
    View mInvalidPlaystoreView;
    boolean mFinishedLoading = false;

    public static final int BUY_FULL_REQUEST_CODE = 111;
    public static final int BUY_BASIC_REQUEST_CODE = 112;

    // constants for dialog IDs
	private static final int DIALOG_CANNOT_CONNECT_ID = 1;
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
    private static final int DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID = 3;

    private ProgressDialog mProgressDialog;
    private Handler mHandler;

    public void onCreate(Bundle savedInstanceState) {
        mApp = (MyApplication)getApplication();
        mApp.initTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        mRadioGroup = findViewById(R.id.radio_subscribe);
        mPurchasedView = findViewById(R.id.purchased_view);
        mScrollView = findViewById(R.id.scroll_view);
        mBasicView = findViewById(R.id.basic_subscription_owned);
        mFullView = findViewById(R.id.full_subscription_owned);
        mLoadingView = findViewById(R.id.loading_view);
        mInvalidPlaystoreView = findViewById(R.id.google_play_na);

        mHandler = new Handler();

        // Create the helper, passing it our context and the public key to verify signatures with
        bp = BillingProcessor.newBillingProcessor(this, Consts.base64EncodedPublicKey, this);
        // Initialization connects asynchronously; onBillingInitialized runs once it completes.
        bp.initialize();
		Log.d(this.getClass().getName(), "Creating IAB helper.");

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
    	Log.d(this.getClass().getName(), "Starting setup.");

        // The stored purchase only changes the screen when it is OVERRIDE_FULL; in every case
        // mPurchasedProduct is replaced by Google Play's answer in onBillingInitialized.
        mPurchasedProduct = PurchaseProvider.getPurchasedItem(getContentResolver());
        if (mPurchasedProduct == Consts.PurchasedProduct.OVERRIDE_FULL)
            setVisibility(mPurchasedProduct);
    }

    /**
     * Chooses the panel for the given state: the basic or full owned panel, the Google Play
     * unavailable panel, or the purchase options scroll view for NONE and any other value.
     */
    private void setVisibility(Consts.PurchasedProduct purchasedProduct) {
        if (purchasedProduct == Consts.PurchasedProduct.BASIC) {
            mPurchasedView.setVisibility(View.VISIBLE);
            mBasicView.setVisibility(View.VISIBLE);
            mScrollView.setVisibility(View.GONE);
            mFullView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.GONE);
        } else if (purchasedProduct == Consts.PurchasedProduct.FULL ||
                purchasedProduct == Consts.PurchasedProduct.OVERRIDE_FULL) {
            mPurchasedView.setVisibility(View.VISIBLE);
            mFullView.setVisibility(View.VISIBLE);
            mScrollView.setVisibility(View.GONE);
            mBasicView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.GONE);
        }
        else if (purchasedProduct == Consts.PurchasedProduct.INVALID_PLAY_STORE) {
            mPurchasedView.setVisibility(View.VISIBLE);
            mInvalidPlaystoreView.setVisibility(View.VISIBLE);
            mScrollView.setVisibility(View.GONE);
            mBasicView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.GONE);
        }
        else {
            mScrollView.setVisibility(View.VISIBLE);
            mBasicView.setVisibility(View.GONE);
            mFullView.setVisibility(View.GONE);
            mPurchasedView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.GONE);
        }

        // Setting the flag before invalidateOptionsMenu makes the rebuilt menu include its action.
        mFinishedLoading = true;
        super.invalidateOptionsMenu();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor consumes results of its own purchase flow; anything else goes to
        // the superclass.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop()
	{
        super.onStop();
	}

	@Override
	protected void onDestroy() {
        // Releasing the processor disconnects it from the billing service before the activity goes
        // away.
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int theTheme = mApp.getTheTheme();
        boolean lightTheme = theTheme == Consts.THEME_LIGHT;

        // If the user already owns a product, show the OK button
        if (mFinishedLoading) {
            // OVERRIDE_FULL and every state other than FULL or BASIC get the buy action instead of
            // OK.
            if (mPurchasedProduct == Consts.PurchasedProduct.FULL ||
                mPurchasedProduct == Consts.PurchasedProduct.BASIC) {
                MenuItem actOk = menu.add(Menu.NONE, R.id.menu_ok, Menu.NONE, android.R.string.ok);
                actOk.setIcon(lightTheme ? R.drawable.ic_accept : R.drawable.ic_accept_dark);
                actOk.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            } else {
                // Show the upgrade button
                MenuItem actBuy = menu.add(Menu.NONE, R.id.menu_buy, Menu.NONE, R.string.buy);
                actBuy.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

            }
        }

        // Returning true displays the menu even while it is still empty before loading finishes.
        return true;
    }

    //Handle navigation and various action button clicks
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            case R.id.menu_buy: {
                // Defaults to the first catalog entry and the BASIC state; the full radio button
                // switches both to the second entry and FULL.
                Consts.CatalogEntry selectedSku = Consts.CATALOG[0];
                mPurchasedProduct = Consts.PurchasedProduct.BASIC;
                int checkedRadioBtn = mRadioGroup.getCheckedRadioButtonId();
                if (checkedRadioBtn == R.id.radio_full) {
                    selectedSku = Consts.CATALOG[1];
                    mPurchasedProduct = Consts.PurchasedProduct.FULL;
                }
                // launch the purchase UI flow.
                // We will be notified of completion via onProductPurchased
                if (bp.isOneTimePurchaseSupported())
                    bp.purchase(this, selectedSku.sku);
            }
                break;

            case R.id.menu_cancel:
                // Cancel and OK both return to MainActivity and close this screen.
                startActivityForResult(new Intent(getApplicationContext(), MainActivity.class), 0);
                finish();
                break;

            case R.id.menu_ok:
                startActivityForResult(new Intent(getApplicationContext(), MainActivity.class), 0);
                finish();
        }
        return true;
    }

    /**
     * Builds a plain message dialog with a single OK button.
     */
    void alert(String message) {
        try {
            AlertDialog.Builder bld = new AlertDialog.Builder(this);
            bld.setMessage(message);
            bld.setNeutralButton("OK", null);

                AlertDialog dlg = bld.create();
                if (dlg != null) {
                    dlg.show();
                }
        } catch (Exception ignored) {
            // Fails if the activity has already been destroyed
        }
    }

    @Override
    public void onBillingInitialized() {
        // Google Play's answer replaces the state read from PurchaseProvider in onCreate.
        mPurchasedProduct = readPurchaseStateFromGooglePlay(bp);
        setVisibility(mPurchasedProduct);
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // The state derived from the purchase drives the panels directly; mPurchasedProduct keeps
        // the value set when the buy action was pressed.
        setVisibility(updateAppPurchaseState(getContentResolver(), productId, details));
    }

    //Refresh the products purchased from Google Play
    public static Consts.PurchasedProduct  readPurchaseStateFromGooglePlay(BillingProcessor bp)
    {
        // The full product is checked last, so it wins: owning both "setlist" and
        // "lyricandsetlist" gives FULL, owning only "setlist" gives BASIC, and owning neither, or
        // lacking one-time purchase support, gives NONE.
        Consts.PurchasedProduct product = Consts.PurchasedProduct.NONE;
        Log.d(TAG, "onBillingInitialized: ");

        if (bp.isOneTimePurchaseSupported()) {
            //Get the basic product version or Full version if Full was purchased
            product = Consts.PurchasedProduct.NONE;
            TransactionDetails purchase = bp.getPurchaseTransactionDetails("setlist");
            if (purchase != null)
            {
                product = Consts.PurchasedProduct.BASIC;
            }

            purchase = bp.getPurchaseTransactionDetails("lyricandsetlist");
            if (purchase != null)
            {
                product = Consts.PurchasedProduct.FULL;
            }

        }

        return product;
    }

    /**
     * Maps a completed purchase to a product state and records it through PurchaseProvider. Null
     * details yield NONE and write nothing; non-null details with an unknown product id yield NONE
     * and are recorded as CANCELED. The stored product id, order id and time come from the
     * purchase data rather than from productId.
     */
    public static Consts.PurchasedProduct updateAppPurchaseState(ContentResolver cr, String productId, TransactionDetails details)
    {
        Log.d(TAG, "onProductPurchased: ");
        Consts.PurchasedProduct product = Consts.PurchasedProduct.NONE;
        Consts.PurchaseState purchaseState = Consts.PurchaseState.CANCELED;
        if (details != null && productId.equals("lyricandsetlist"))
        {
            product = Consts.PurchasedProduct.FULL;
            purchaseState = Consts.PurchaseState.PURCHASED;
        }
        else if (details != null && productId.equals("setlist"))
        {
            product = Consts.PurchasedProduct.BASIC;
            purchaseState = Consts.PurchaseState.PURCHASED;
        }
        if (details != null)
        {
            PurchaseProvider.updatePurchasedItems(cr, details.purchaseInfo.purchaseData.productId, purchaseState, details.purchaseInfo.purchaseData.orderId, details.purchaseInfo.purchaseData.purchaseTime.getTime());
        }
        return  product;
    }

    @Override
    public void onPurchaseHistoryRestored() {
        // Only logged; ownership is read in onBillingInitialized instead.
        Log.d(TAG, "onPurchaseHistoryRestored: ");
    }

    @Override
    public void onBillingError(final int errorCode, Throwable error) {
        Log.d(TAG, String.format("onBillingError:%d ", errorCode));
        // Any positive error code shows a declined toast; runOnUiThread posts it to the UI thread
        // whichever thread delivered the callback.
        if (errorCode >= 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PurchaseActivity.this, R.string.error_payment_declined, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

}
