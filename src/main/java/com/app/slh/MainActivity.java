/*
 * Shows every stored setlist in a ListView backed by the setlist provider, and opens SetlistEdit
 * for a tapped row. The list's cursor starts empty in onCreate and is replaced on each onResume,
 * so returning from the editor shows its changes. Menu item ids double as indices into
 * MENU_ACTIVITIES and MENU_TITLES.
 */
package com.app.slh;

import android.content.ContentUris;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.app.slh.contentprovider.SetlistProvider;
import com.app.slh.data.SetlistDBAdapter;

// The launcher: the stored setlists, and a menu of new setlist, settings and purchase.
public class MainActivity extends AppCompatActivity {
	/**
	 * Kept in the same order as MENU_TITLES: item id i opens MENU_ACTIVITIES[i], so a new entry
	 * goes in at the same index in both arrays.
	 */
	private static final Class<?>[] MENU_ACTIVITIES = { SetlistEdit.class, PreferencesActivity.class, PurchaseActivity.class };
	private static final int[] MENU_TITLES = { R.string.new_setlist, R.string.settings, R.string.purchase };

	private SimpleCursorAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		((MyApplication)getApplication()).initTheme(this);
		super.onCreate(savedInstanceState);
		mAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null,
				new String[] { SetlistDBAdapter.KEY_NAME }, new int[] { android.R.id.text1 }, 0);
		ListView list = new ListView(this);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MainActivity.this, SetlistEdit.class);
				// The row id comes from the _id column, which allColumnsProjection includes;
				// SetlistEdit gets both the item Uri and the bare id.
				intent.putExtra("vnd.android.cursor.item/setlist", ContentUris.withAppendedId(SetlistProvider.CONTENT_URI, id));
				intent.putExtra("_id", id);
				startActivity(intent);
			}
		});
		setContentView(list);
	}

	// Reloads the list, so it shows what SetlistEdit saved.
	@Override
	protected void onResume() {
		super.onResume();
		// changeCursor closes the previous cursor as it swaps in the new one.
		mAdapter.changeCursor(getContentResolver().query(SetlistProvider.CONTENT_URI, SetlistDBAdapter.allColumnsProjection, null, null, null));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		for (int i = 0; i < MENU_TITLES.length; i++) {
			menu.add(Menu.NONE, i, i, MENU_TITLES[i]);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		startActivity(new Intent(this, MENU_ACTIVITIES[item.getItemId()]));
		return true;
	}
}
