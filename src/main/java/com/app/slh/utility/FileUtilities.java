/*
 * Builds the ways of choosing a file: a dialog that asks for the source, and system picker intents
 * for a file or a folder.
 */
package com.app.slh.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.app.slh.R;

public class FileUtilities {
	public interface IFileSelector {
		void onSelect(int fileSource, int requestCode);
	}

	// Asks for the file source (R.array.file_sources: 0 Dropbox, 1 the system picker, 2 the chooser).
	public static void promptForSelectFile(Activity activity, final int requestCode, final IFileSelector selector) {
		new AlertDialog.Builder(activity).setItems(R.array.file_sources, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// which is the index of the tapped row, passed back with the caller's request code
				// unchanged.
				selector.onSelect(which, requestCode);
			}
		}).show();
	}

	public static Intent selectAnyFile(Context context) {
		// CATEGORY_OPENABLE limits the picker to documents that can be opened as a stream.
		return new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
	}

	public static Intent selectDirectory(Context context) {
		return new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
	}
}
