/*
 * Runs the uploads on a background thread and shows one toast on the main thread. The toast says
 * backup complete if every file was sent, or backup failed at the first error, after which the
 * remaining files are skipped.
 */
package com.app.slh.fileExplorer;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.app.slh.R;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

// Uploads each local file into the remote directory, replacing a file of the same name.
public class DropboxFileUploader extends AsyncTask<Void, Void, Boolean> {
	private final Context mContext;
	private final DbxClientV2 mClient;
	private final ArrayList<String> mFiles;
	private final String mRemoteDirectory;

	public DropboxFileUploader(Context context, DbxClientV2 client, ArrayList<String> files, String remoteDirectory) {
		mContext = context.getApplicationContext();
		mClient = client;
		mFiles = files;
		mRemoteDirectory = remoteDirectory;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			for (String path : mFiles) {
				File file = new File(path);
				try (InputStream in = new FileInputStream(file)) {
					// The remote name is the directory plus the local file name, so "/dir" and a
					// local .../setlists.db give "/dir/setlists.db". OVERWRITE replaces an
					// existing copy instead of failing.
					mClient.files().uploadBuilder(mRemoteDirectory + "/" + file.getName()).withMode(WriteMode.OVERWRITE).uploadAndFinish(in);
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		Toast.makeText(mContext, result ? R.string.backup_complete : R.string.backup_failed, Toast.LENGTH_LONG).show();
	}
}
