package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.FileNotFoundException;

import org.robolectric.Robolectric;

/**
 * Stand-in for the system picker's storage provider, which can't be had here. A document id is a
 * file's path. It answers createDocument in a tree, and opening a document to read or write.
 */
public class DocumentsProviderStandIn extends ContentProvider {
	public static final String AUTHORITY = "com.android.externalstorage.documents";

	public static void register() {
		Robolectric.setupContentProvider(DocumentsProviderStandIn.class, AUTHORITY);
	}

	// What the picker returns for a chosen folder.
	public static Uri tree(File folder) {
		return DocumentsContract.buildTreeDocumentUri(AUTHORITY, folder.getPath());
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Uri parent = extras.getParcelable("uri");
		File file = new File(DocumentsContract.getDocumentId(parent), extras.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME));
		extras.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(parent, file.getPath()));
		return extras;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(new File(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
