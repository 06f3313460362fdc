/*
 * Runs the downloads in list order on a background thread, then reports one result on the main
 * thread through the delegate. The delegate must be set before the task finishes; with none, the
 * result is dropped. The first failure stops the loop, leaves earlier downloads in place and
 * passes the exception's text as the message. On success the message is empty.
 */
package com.app.slh.fileExplorer;

import android.content.Context;
import android.os.AsyncTask;

import com.app.slh.utility.DropboxUtil;
import com.dropbox.core.v2.DbxClientV2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

// Downloads each file to its local copy at DropboxUtil.getDropboxPath, then tells the delegate.
public class DropboxFileDownloader extends AsyncTask<Void, Void, Boolean> {
	public interface IDropboxDownloader {
		void onFinishDownloading(Boolean result, String message);
	}

	public IDropboxDownloader delegate;
	private final Context mContext;
	private final DbxClientV2 mClient;
	private final ArrayList<DbxFile> mFiles;
	private String mMessage = "";

	public DropboxFileDownloader(Context context, DbxClientV2 client, ArrayList<DbxFile> files) {
		// The application context outlives any activity that started the task.
		mContext = context.getApplicationContext();
		mClient = client;
		mFiles = files;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			for (DbxFile file : mFiles) {
				File local = new File(DropboxUtil.getDropboxPath(mContext, file.getFilePath()));
				local.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(local)) {
					// Dropping the prefix gives the Dropbox path: "[DROPBOX]/dir/setlists.db"
					// becomes "/dir/setlists.db".
					mClient.files().download(StringUtils.remove(file.getFilePath(), "[DROPBOX]")).download(out);
				}
			}
			return true;
		} catch (Exception e) {
			mMessage = e.toString();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (delegate != null) {
			delegate.onFinishDownloading(result, mMessage);
		}
	}
}
