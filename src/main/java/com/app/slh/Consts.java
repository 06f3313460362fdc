package com.app.slh;

public class Consts {
	public static final int THEME_LIGHT = 0;

	public enum PurchasedProduct { NONE, BASIC, FULL, OVERRIDE_FULL, INVALID_PLAY_STORE }

	public enum PurchaseState { PURCHASED, CANCELED, REFUNDED }

	public static class CatalogEntry {
		public final String sku;

		public CatalogEntry(String sku) {
			this.sku = sku;
		}
	}

	// Basic first, then full.
	public static final CatalogEntry[] CATALOG = { new CatalogEntry("setlist"), new CatalogEntry("lyricandsetlist") };

	// The app's Google Play licence key goes here; purchases don't verify against this placeholder.
	public static final String base64EncodedPublicKey = "PLACEHOLDER";
}
