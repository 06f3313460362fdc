/*
 * Browses local storage and Dropbox in one list and returns a path. browse rebuilds the list for a
 * path: the fixed rows come first, then local entries at once. Dropbox entries are added later by
 * completeDropboxRefresh, once a token is in place, which may need a sign-in first and then
 * onResume. onListItemClick decides by the row's text whether to move up, enter a folder or
 * finish.
 */
package com.app.slh.fileExplorer;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.app.slh.MyApplication;
import com.app.slh.R;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

/**
 * Returns the chosen file, or in isDirectory mode the current folder, as extra "filepath"; Dropbox
 * paths start with "[DROPBOX]". Folders are listed with a trailing "/".
 */
public class FileChooserActivity extends ListActivity implements IDropboxRefresh {
	public static final String DROPBOX = "[DROPBOX]";

	private boolean mIsDirectory;
	private boolean mSdCardOnly;
	/**
	 * Either "[DROPBOX]" or the external storage root, chosen by the dropBoxOnly extra; ".." is
	 * never shown at this path.
	 */
	private String mRoot;
	private String mPath;
	private ArrayAdapter<String> mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		((MyApplication)getApplication()).initTheme(this);
		super.onCreate(savedInstanceState);
		mIsDirectory = getIntent().getBooleanExtra("isDirectory", false);
		mSdCardOnly = getIntent().getBooleanExtra("sdCardOnly", false);
		mRoot = getIntent().getBooleanExtra("dropBoxOnly", false) ? DROPBOX : MyApplication.getSetlistHelperDirectory(this);
		mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
		setListAdapter(mAdapter);
		browse(mRoot);
	}

	@Override
	protected void onResume() {
		super.onResume();
		DropboxClientFactory.saveAccessTokenAfterAuth(getApplicationContext(), this);
	}

	private void browse(String path) {
		mPath = path;
		mAdapter.clear();
		if (mIsDirectory) {
			// In directory mode this row is always at position 0, which onListItemClick relies on.
			mAdapter.add(getString(R.string.select_directory));
		}
		if (!path.equals(mRoot)) {
			mAdapter.add("..");
		}
		if (path.startsWith(DROPBOX)) {
			DropboxClientFactory.startAuthOrUpdateAccessToken(this, this);
			return;
		}
		if (path.equals(mRoot) && !mSdCardOnly) {
			mAdapter.add(DROPBOX + "/");
		}
		// listFiles returns null for a folder that can't be read, which leaves only the fixed
		// rows. Files sort by path name.
		File[] files = new File(path).listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				mAdapter.add(file.getName() + (file.isDirectory() ? "/" : ""));
			}
		}
	}

	// Lists the current Dropbox folder off the main thread.
	@Override
	public void completeDropboxRefresh() {
		DropboxClientFactory.init(MyApplication.getAccessToken(getApplicationContext()));
		// The path is captured so that results arriving after the user has moved to another folder
		// are dropped, not mixed in.
		final String path = mPath;
		new Thread(new Runnable() {
			public void run() {
				final ArrayList<String> names = new ArrayList<>();
				try {
					for (Metadata entry : DropboxClientFactory.getClient().files().listFolder(StringUtils.remove(path, DROPBOX)).getEntries()) {
						names.add(entry.getName() + (entry instanceof FolderMetadata ? "/" : ""));
					}
				} catch (Exception e) {
				}
				// A failed listing adds nothing, and the adapter is changed only on the main
				// thread.
				runOnUiThread(new Runnable() {
					public void run() {
						if (path.equals(mPath)) {
							mAdapter.addAll(names);
						}
					}
				});
			}
		}).start();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String name = mAdapter.getItem(position);
		if (mIsDirectory && position == 0) {
			finishWith(mPath);
		} else if (name.equals("..")) {
			// From the Dropbox top level, ".." returns to the local root. Otherwise the last
			// segment is cut, so "[DROPBOX]/dir" gives "[DROPBOX]".
			browse(mPath.equals(DROPBOX) ? mRoot : mPath.substring(0, mPath.lastIndexOf('/')));
		} else if (name.equals(DROPBOX + "/")) {
			browse(DROPBOX);
		} else if (name.endsWith("/")) {
			// Joins the name without its trailing slash: in "[DROPBOX]", the row "dir/" leads to
			// "[DROPBOX]/dir".
			browse(mPath + "/" + StringUtils.removeEnd(name, "/"));
		} else if (!mIsDirectory) {
			// Reached only outside directory mode; in directory mode, a file row does nothing.
			finishWith(mPath + "/" + name);
		}
	}

	private void finishWith(String path) {
		setResult(RESULT_OK, new Intent().putExtra("filepath", path));
		finish();
	}
}
