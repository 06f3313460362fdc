package com.app.slh.fileExplorer;

import android.content.Context;
import android.preference.PreferenceManager;

import com.app.slh.MyApplication;
import com.app.slh.R;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;

public class DropboxClientFactory {
	private static DbxClientV2 sDbxClient;

	public static void init(String accessToken) {
		sDbxClient = new DbxClientV2(DbxRequestConfig.newBuilder("slh-android").build(), accessToken);
	}

	public static DbxClientV2 getClient() {
		return sDbxClient;
	}

	// With a stored token the work goes on at once; without one, Dropbox sign-in starts.
	public static void startAuthOrUpdateAccessToken(Context context, IDropboxRefresh refresh) {
		if (MyApplication.getAccessToken(context) != null) {
			refresh.completeDropboxRefresh();
		} else {
			Auth.startOAuth2Authentication(context, context.getString(R.string.dropbox_app_key));
		}
	}

	// After sign-in, stores the new token and lets the pending work go on.
	public static void saveAccessTokenAfterAuth(Context context, IDropboxRefresh refresh) {
		String accessToken = Auth.getOAuth2Token();
		if (accessToken != null && !accessToken.equals(MyApplication.getAccessToken(context))) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString(MyApplication.DROPBOX_ACCESS_TOKEN, accessToken).commit();
			refresh.completeDropboxRefresh();
		}
	}
}
