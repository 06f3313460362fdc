/*
 * Maps Dropbox paths into a dropbox folder under the app cache, so "[DROPBOX]/dir/setlists.db"
 * becomes <cache>/dropbox/dir/setlists.db.
 */
package com.app.slh.utility;

import android.content.Context;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class DropboxUtil {
	// The local copy of a "[DROPBOX]" file.
	public static String getDropboxPath(Context context, String dropboxPath) {
		return new File(context.getCacheDir(), "dropbox" + StringUtils.remove(dropboxPath, "[DROPBOX]")).getPath();
	}
}
