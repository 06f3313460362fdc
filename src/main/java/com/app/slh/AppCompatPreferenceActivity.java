/*
 * Routes a PreferenceActivity's lifecycle and content through one AppCompatDelegate, so settings
 * screens get AppCompat theming and its action bar. Each lifecycle override forwards to the
 * delegate in the order AppCompat expects.
 */
package com.app.slh;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import androidx.appcompat.app.AppCompatDelegate;

// A PreferenceActivity whose content goes through an AppCompatDelegate, for the AppCompat action bar.
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {
	private AppCompatDelegate mDelegate;

	/**
	 * Made on first use, so every override shares one delegate; the null argument means no
	 * AppCompat callback is supplied.
	 */
	private AppCompatDelegate getDelegate() {
		if (mDelegate == null) {
			mDelegate = AppCompatDelegate.create(this, null);
		}
		return mDelegate;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The view factory has to be installed before super.onCreate inflates anything, or
		// AppCompat widgets won't replace the framework ones.
		getDelegate().installViewFactory();
		getDelegate().onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		getDelegate().onPostCreate(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutResID) {
		getDelegate().setContentView(layoutResID);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		getDelegate().onPostResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		getDelegate().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getDelegate().onDestroy();
	}

	@Override
	public void invalidateOptionsMenu() {
		getDelegate().invalidateOptionsMenu();
	}
}
