/*
 * Stores purchase records in their own SQLite file, one row per product id, and reports which
 * product unlocks the most. updatePurchasedItems writes through the content resolver into insert,
 * which replaces any earlier row of that product. getPurchasedItem reads back the purchased rows
 * and ranks them by PurchasedProduct enum order. Uris are not matched: every call works on the one
 * purchase table.
 */
package com.app.slh.contentprovider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.app.slh.Consts;

// Purchases recorded from Google Play, kept apart from the setlist database that imports replace.
public class PurchaseProvider extends ContentProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.app.slh.purchases/purchase");
	// A purchased row of this product unlocks the full version without Google Play.
	public static final String OVERRIDE_FULL_ID = "override_full";

	private SQLiteOpenHelper mDatabase;

	@Override
	public boolean onCreate() {
		mDatabase = new SQLiteOpenHelper(getContext(), "purchases.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// product_id is the primary key, which lets CONFLICT_REPLACE in insert keep one
				// row per product, the latest one.
				db.execSQL("CREATE TABLE purchase (product_id TEXT PRIMARY KEY, purchase_state TEXT, order_id TEXT, purchase_time INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	// The best of the purchased products.
	public static Consts.PurchasedProduct getPurchasedItem(ContentResolver cr) {
		Consts.PurchasedProduct product = Consts.PurchasedProduct.NONE;
		// Only rows whose state is the PURCHASED enum name count, so a later CANCELED or REFUNDED
		// row for the same product takes that product out of the result.
		Cursor cursor = cr.query(CONTENT_URI, new String[] { "product_id" }, "purchase_state=?",
				new String[] { Consts.PurchaseState.PURCHASED.name() }, null);
		while (cursor.moveToNext()) {
			String productId = cursor.getString(0);
			Consts.PurchasedProduct owned = productId.equals(OVERRIDE_FULL_ID) ? Consts.PurchasedProduct.OVERRIDE_FULL
					: productId.equals(Consts.CATALOG[1].sku) ? Consts.PurchasedProduct.FULL
					: productId.equals(Consts.CATALOG[0].sku) ? Consts.PurchasedProduct.BASIC : Consts.PurchasedProduct.NONE;
			// Enum order NONE < BASIC < FULL < OVERRIDE_FULL decides. Rows for setlist and
			// lyricandsetlist give FULL, and an unknown id maps to NONE, so it never lowers the
			// result.
			if (owned.ordinal() > product.ordinal()) {
				product = owned;
			}
		}
		cursor.close();
		return product;
	}

	public static void updatePurchasedItems(ContentResolver cr, String productId, Consts.PurchaseState purchaseState,
			String orderId, long purchaseTime) {
		ContentValues values = new ContentValues();
		values.put("product_id", productId);
		// Stored by enum name, matching the PURCHASED filter in getPurchasedItem.
		values.put("purchase_state", purchaseState.name());
		values.put("order_id", orderId);
		values.put("purchase_time", purchaseTime);
		cr.insert(CONTENT_URI, values);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mDatabase.getReadableDatabase().query("purchase", projection, selection, selectionArgs, null, null, sortOrder);
	}

	// Replaces the product's earlier row.
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		mDatabase.getWritableDatabase().insertWithOnConflict("purchase", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		// Returns the table Uri, not a row Uri.
		return uri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mDatabase.getWritableDatabase().update("purchase", values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mDatabase.getWritableDatabase().delete("purchase", selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/purchase";
	}
}
