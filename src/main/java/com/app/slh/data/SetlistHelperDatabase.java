/*
 * Opens the setlist database file and copies it to and from a backup location. The constructor
 * records itself and the file path in static fields, so backupDatabase and importDatabase work on
 * whichever helper was built last. Before any helper exists, both just report failure. They report
 * the outcome only as a toast, so they must run on a thread with a looper.
 */
package com.app.slh.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.widget.Toast;

import com.app.slh.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class SetlistHelperDatabase extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "setlists.db";
	private static final int DATABASE_VERSION = 1;

	// The one that SetlistProvider opens when the app starts.
	private static SetlistHelperDatabase sInstance;
	private static String sDatabasePath;

	public SetlistHelperDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		sInstance = this;
		sDatabasePath = context.getDatabasePath(DATABASE_NAME).getPath();
	}

	// The live database file.
	public static String getDatabasePath() {
		return sDatabasePath;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SetlistDBAdapter.CREATE_SETLIST);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// Copies the live database into a directory: a path, or the system picker's tree Uri.
	public static void backupDatabase(Context context, String backupPath) {
		boolean done = false;
		// Opening the database for writing makes sure the file exists before it is read byte for
		// byte.
		try (InputStream in = new FileInputStream(sInstance.getWritableDatabase().getPath())) {
			OutputStream out;
			if (backupPath.startsWith("content:")) {
				Uri tree = Uri.parse(backupPath);
				// The picker's tree Uri names a folder; this turns it into the folder's document
				// Uri, so a new setlists.db can be created inside it.
				Uri dir = DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree));
				out = context.getContentResolver().openOutputStream(DocumentsContract.createDocument(
						context.getContentResolver(), dir, "application/octet-stream", DATABASE_NAME));
			} else {
				// mkdirs creates any missing folders; if it can't, the FileOutputStream below
				// throws and the failure toast shows.
				new File(backupPath).mkdirs();
				out = new FileOutputStream(new File(backupPath, DATABASE_NAME));
			}
			copy(in, out);
			done = true;
		} catch (Exception e) {
		}
		Toast.makeText(context, done ? R.string.backup_complete : R.string.backup_failed, Toast.LENGTH_LONG).show();
	}

	// Replaces the live database with a file: a path or a content Uri.
	public static void importDatabase(Context context, String importPath) {
		boolean done = false;
		// The source is opened first, so a missing or unreadable file fails before the live
		// database is closed or touched.
		try (InputStream in = importPath.startsWith("content:")
				? context.getContentResolver().openInputStream(Uri.parse(importPath)) : new FileInputStream(importPath)) {
			// Closed here, the helper opens the new file on its next use.
			sInstance.close();
			copy(in, new FileOutputStream(sDatabasePath));
			done = true;
		} catch (Exception e) {
		}
		Toast.makeText(context, done ? R.string.import_complete : R.string.import_failed, Toast.LENGTH_LONG).show();
	}

	private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buffer = new byte[8192];
		// read returns -1 at the end of the stream, ending the loop. Only the output is closed
		// here; the input is closed by the caller's try.
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		out.close();
	}
}
