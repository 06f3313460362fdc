package com.app.slh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;

import com.app.slh.data.SetlistHelperDatabase;
import com.app.slh.fileExplorer.FileChooserActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.DocumentsProviderStandIn;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	final File root = Environment.getExternalStorageDirectory();

	// Clicks a preference, and in the dialog that asks for the file source, the given one.
	static Preference click(PreferencesActivity settings, String key, int source) {
		Preference preference = settings.findPreference(key);
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
		if (source >= 0) {
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
		}
		return preference;
	}

	// Follows the chooser that settings started, picks the entries in it and hands its result back.
	static void choose(PreferencesActivity settings, String... names) throws Exception {
		Intent intent = shadowOf(settings).getNextStartedActivity();
		FileChooserActivity chooser = Host.follow(intent);
		@SuppressWarnings("unchecked")
		ArrayAdapter<String> entries = (ArrayAdapter<String>)chooser.getListAdapter();
		for (String name : names) {
			Host.waitFor(() -> entries.getPosition(name) >= 0);
			shadowOf(chooser.getListView()).performItemClick(entries.getPosition(name));
		}
		shadowOf(settings).receiveResult(intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
	}

	static byte[] database() throws Exception {
		return Files.readAllBytes(new File(SetlistHelperDatabase.getDatabasePath()).toPath());
	}

	// J3, J4, J9: the summary is the default dir, then the folder chosen in the chooser, which is stored.
	@Test
	public void documentsDirectory() throws Exception {
		new File(root, "songs").mkdir();
		PreferencesActivity settings = Robolectric.setupActivity(PreferencesActivity.class);
		assertNull(settings.findPreference("zoom_with_word_wrap"));
		Preference preference = click(settings, "documents_directory", -1);
		assertEquals(root + "/SetlistHelper/", preference.getSummary());
		choose(settings, "songs/", settings.getString(R.string.select_directory));
		assertEquals(root + "/songs", preference.getSummary());
		assertEquals(root + "/songs", PreferenceManager.getDefaultSharedPreferences(settings).getString("documents_directory", null));
	}

	// J3: legacy pinch zoom keeps zoom_with_word_wrap.
	@Test
	public void legacyPinchZoomKeepsWordWrap() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("use_legacy_pinch_zoom", true).commit();
		assertNotNull(Robolectric.setupActivity(PreferencesActivity.class).findPreference("zoom_with_word_wrap"));
	}

	// J5, J6, J9: a backup through the chooser and one through the system picker copy the database; importing one brings its setlists back.
	@Test
	public void backupAndImport() throws Exception {
		SetlistsTest.newSetlist("Friday");
		PreferencesActivity settings = Robolectric.setupActivity(PreferencesActivity.class);
		click(settings, "backup_directory", 2);
		choose(settings, settings.getString(R.string.select_directory));
		assertArrayEquals(database(), Files.readAllBytes(new File(root, "setlists.db").toPath()));

		DocumentsProviderStandIn.register();
		File picked = new File(root, "picked");
		picked.mkdir();
		click(settings, "backup_directory", 1);
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(settings).peekNextStartedActivity().getAction());
		shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), -1,
				new Intent().setData(DocumentsProviderStandIn.tree(picked)));
		assertArrayEquals(database(), Files.readAllBytes(new File(picked, "setlists.db").toPath()));

		SetlistsTest.newSetlist("Saturday");
		click(settings, "import_backup", 2);
		choose(settings, "setlists.db");
		assertEquals(1, SetlistsTest.setlists().getCount());
	}

	// J10: Save opens the launcher and leaves.
	@Test
	public void saveOpensMain() {
		PreferencesActivity settings = Robolectric.setupActivity(PreferencesActivity.class);
		settings.onOptionsItemSelected(new RoboMenuItem(R.id.menu_ok));
		assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertEquals(true, settings.isFinishing());
	}
}
