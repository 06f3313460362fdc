/*
 * Exposes the setlist table at one authority, for the whole table and for single rows addressed by
 * a trailing numeric id. query, update and delete pass their selection and arguments through where
 * and whereArgs. These add an _id clause and its value only for a row Uri; any other Uri acts on
 * the whole table.
 */
package com.app.slh.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.app.slh.data.SetlistDBAdapter;
import com.app.slh.data.SetlistHelperDatabase;

public class SetlistProvider extends ContentProvider {
	public static final String AUTHORITY = "com.app.slh.setlists";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + SetlistDBAdapter.TABLE_SETLIST);

	private static final int SETLISTS = 1;
	private static final int SETLIST_ID = 2;
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sUriMatcher.addURI(AUTHORITY, SetlistDBAdapter.TABLE_SETLIST, SETLISTS);
		sUriMatcher.addURI(AUTHORITY, SetlistDBAdapter.TABLE_SETLIST + "/#", SETLIST_ID);
	}

	private SetlistHelperDatabase mDatabase;

	@Override
	public boolean onCreate() {
		mDatabase = new SetlistHelperDatabase(getContext());
		return true;
	}

	// An item Uri narrows the selection to its row.
	private String where(Uri uri, String selection) {
		// For .../setlist/7 with a null selection this gives "_id=?"; with a selection, the two
		// are joined by AND. The clause goes last, matching the argument that whereArgs appends
		// last.
		return sUriMatcher.match(uri) == SETLIST_ID ? DatabaseUtils.concatenateWhere(selection, SetlistDBAdapter.KEY_ROWID + "=?") : selection;
	}

	private String[] whereArgs(Uri uri, String[] selectionArgs) {
		return sUriMatcher.match(uri) == SETLIST_ID
				? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { "" + ContentUris.parseId(uri) }) : selectionArgs;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mDatabase.getReadableDatabase().query(SetlistDBAdapter.TABLE_SETLIST, projection, where(uri, selection),
				whereArgs(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The returned Uri ends in the new row id, or in -1 when SQLite's insert fails.
		return ContentUris.withAppendedId(CONTENT_URI, mDatabase.getWritableDatabase().insert(SetlistDBAdapter.TABLE_SETLIST, null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mDatabase.getWritableDatabase().update(SetlistDBAdapter.TABLE_SETLIST, values, where(uri, selection), whereArgs(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mDatabase.getWritableDatabase().delete(SetlistDBAdapter.TABLE_SETLIST, where(uri, selection), whereArgs(uri, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		// Row Uris get the item type, whose string MainActivity also uses as its extra's key; any
		// other Uri gets the directory type.
		return sUriMatcher.match(uri) == SETLIST_ID ? "vnd.android.cursor.item/setlist" : "vnd.android.cursor.dir/setlist";
	}
}
