/*
 * Holds the app-wide theme choice and reads shared settings: the storage root and the stored
 * Dropbox token.
 */
package com.app.slh;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

public class MyApplication extends Application {
	public static final String DROPBOX_ACCESS_TOKEN = "dropbox_access_token";

	private int mTheme = Consts.THEME_LIGHT;

	// Applies the stored theme choice; call before super.onCreate.
	public void initTheme(Activity activity) {
		// The preference stores the theme as a string. The default "0" gives the light theme, any
		// other number gives the dark one, and a non-numeric value makes parseInt throw.
		mTheme = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("theme", "" + Consts.THEME_LIGHT));
		activity.setTheme(mTheme == Consts.THEME_LIGHT ? R.style.AppTheme_Light : R.style.AppTheme_Dark);
	}

	/**
	 * Returns the value read by the latest initTheme call, or light until then.
	 */
	public int getTheTheme() {
		return mTheme;
	}

	public static String getSetlistHelperDirectory(Context context) {
		return Environment.getExternalStorageDirectory().getPath();
	}

	// The Dropbox token stored after sign-in, or null.
	public static String getAccessToken(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(DROPBOX_ACCESS_TOKEN, null);
	}
}
