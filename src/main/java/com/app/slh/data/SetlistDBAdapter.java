/*
 * Names the setlist table and its columns and builds the table's CREATE statement. Also converts a
 * cursor row into a SetlistItem and field values into ContentValues for the stored columns.
 */
package com.app.slh.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.app.slh.model.SetlistItem;

import java.util.Date;

public class SetlistDBAdapter {
	public static final String TABLE_SETLIST = "setlist";
	public static final String KEY_ROWID = "_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_CREATION_DATE = "creation_date";
	public static final String KEY_SETLIST_ID = "setlist_id";
	public static final String KEY_NOTES = "notes";
	public static final String KEY_GIG_LOCATION = "gig_location";
	// Milliseconds since the epoch, so the gig date and time come back unchanged.
	public static final String KEY_GIG_DATE = "gig_date";
	public static final String KEY_DEPRECATED = "deprecated";
	public static final String KEY_DURATION = "duration";

	/**
	 * Starts with _id, which cursor list adapters need to give each row its id.
	 */
	public static final String[] allColumnsProjection = { KEY_ROWID, KEY_NAME, KEY_CREATION_DATE, KEY_SETLIST_ID,
			KEY_NOTES, KEY_GIG_LOCATION, KEY_GIG_DATE, KEY_DEPRECATED, KEY_DURATION };

	/**
	 * Used by SetlistHelperDatabase.onCreate; gig_date and deprecated are INTEGER columns, so they
	 * hold the long values written by getSetlistContentValues.
	 */
	static final String CREATE_SETLIST = "CREATE TABLE " + TABLE_SETLIST + " (" + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ KEY_NAME + " TEXT, " + KEY_CREATION_DATE + " TEXT, " + KEY_SETLIST_ID + " INTEGER, " + KEY_NOTES + " TEXT, "
			+ KEY_GIG_LOCATION + " TEXT, " + KEY_GIG_DATE + " INTEGER, " + KEY_DEPRECATED + " INTEGER, " + KEY_DURATION + " INTEGER)";

	public static SetlistItem getSetlistItemFromCursor(Cursor cursor) {
		// Columns are found by name, so the cursor's projection needs name, gig_location, gig_date
		// and deprecated, or getColumnIndexOrThrow throws.
		return new SetlistItem(cursor.getString(cursor.getColumnIndexOrThrow(KEY_NAME)),
				cursor.getString(cursor.getColumnIndexOrThrow(KEY_GIG_LOCATION)),
				new Date(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_GIG_DATE))),
				cursor.getLong(cursor.getColumnIndexOrThrow(KEY_DEPRECATED)));
	}

	public static ContentValues getSetlistContentValues(String name, String creationDate, Long setlistId, String notes,
			String gigLocation, Date gigDate, Long deprecated, Long duration) {
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, name);
		values.put(KEY_CREATION_DATE, creationDate);
		values.put(KEY_SETLIST_ID, setlistId);
		values.put(KEY_NOTES, notes);
		values.put(KEY_GIG_LOCATION, gigLocation);
		// gigDate must be non-null. The boxed Long arguments may be null, and are then stored as
		// NULL.
		values.put(KEY_GIG_DATE, gigDate.getTime());
		values.put(KEY_DEPRECATED, deprecated);
		values.put(KEY_DURATION, duration);
		return values;
	}
}
