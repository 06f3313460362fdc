/*
 * Drives the app end to end under Robolectric. It covers setlists made and edited through the
 * screens, the purchase screen against the billing service registered here, and backup and import
 * to a local folder, a picked document tree and Dropbox. Activities are started by following the
 * Intents the app fires, and chooser results are handed back with receiveResult, so each test
 * walks the path a user would. Background work is awaited with waitFor, which keeps running the
 * main looper so posted callbacks and toasts happen.
 */
package com.app.slh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.os.*;
import android.preference.*;
import android.view.*;
import android.widget.*;

import com.anjlab.android.iab.v3.*;
import com.app.slh.contentprovider.*;
import com.app.slh.data.SetlistHelperDatabase;
import com.app.slh.fileExplorer.FileChooserActivity;
import com.dropbox.core.android.AuthActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.*;
import org.robolectric.shadows.*;

import stubs.*;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	final Application app = RuntimeEnvironment.getApplication();
	final File root = Environment.getExternalStorageDirectory();
	/**
	 * Registered before any activity starts, so PurchaseActivity's billing binds to it; tests seed
	 * it through owned and read its lastBuySku.
	 */
	final PlayBillingService play = PlayBillingService.register(app);

	// Starts the activity that an Intent of the app names, as Android would.
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Intent intent) throws Exception {
		// setup runs create, start and resume, so the returned activity is ready to click.
		return Robolectric.buildActivity((Class<T>)Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	// Runs the main looper while background work goes on, for ten seconds at most.
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Runs up to 1000 rounds of 10 ms. Each round idles the looper, so runOnUiThread and
		// onPostExecute work gets to run.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	Cursor setlists() {
		Cursor c = app.getContentResolver().query(SetlistProvider.CONTENT_URI, new String[] { "name", "gig_date", "deprecated" }, null, null, null);
		// Positioned on the first row; column 0 is name, 1 is gig_date and 2 is deprecated.
		c.moveToFirst();
		return c;
	}

	// From the launcher's menu: a setlist saved, and one more left with Cancel.
	void newSetlist(String name) throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Item id 0 is MainActivity's first menu entry, which starts SetlistEdit.
		main.onOptionsItemSelected(new RoboMenuItem(0));
		SetlistEdit edit = follow(shadowOf(main).getNextStartedActivity());
		edit.<TextView>findViewById(R.id.edit_setlistname).setText(name);
		// DatePicker months start at 0, so 4 is May.
		edit.<DatePicker>findViewById(R.id.edit_gigdate).updateDate(2027, 4, 17);
		TimePicker time = edit.findViewById(R.id.edit_gigtime);
		time.setHour(21);
		time.setMinute(45);
		edit.<CheckBox>findViewById(R.id.depreciated).setChecked(true);
		edit.findViewById(R.id.btnsave).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// A second editor left with Cancel must not add a row, which newAndEditSetlist's count of
		// one checks.
		Robolectric.setupActivity(SetlistEdit.class).findViewById(R.id.btncancel).performClick();
	}

	@Test
	public void newAndEditSetlist() throws Exception {
		newSetlist("Friday");
		assertEquals(1, setlists().getCount());
		// The deprecated Date constructor counts years from 1900 and months from 0, so (127, 4,
		// 17) matches the picker's 2027, 4, 17. Dividing by 60000 compares whole minutes.
		assertEquals(new java.util.Date(127, 4, 17, 21, 45).getTime() / 60000, setlists().getLong(1) / 60000);
		// The checked box is stored as 1.
		assertEquals(1, setlists().getLong(2));
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// MainActivity's content is the ListView itself, so it is child 0 of the content frame.
		shadowOf((ListView)((ViewGroup)main.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(0);
		SetlistEdit edit = follow(shadowOf(main).getNextStartedActivity());
		assertEquals("Friday", edit.<TextView>findViewById(R.id.edit_setlistname).getText().toString());
		assertEquals(45, (int)edit.<TimePicker>findViewById(R.id.edit_gigtime).getMinute());
		edit.<TextView>findViewById(R.id.edit_setlistname).setText("Saturday");
		edit.findViewById(R.id.btnsave).performClick();
		// Saving an opened setlist updates its row rather than adding a new one.
		assertEquals(1, setlists().getCount());
		assertEquals("Saturday", setlists().getString(0));
	}

	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static int action(PurchaseActivity activity) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// The first menu item is the screen's main action: buy or OK.
		return menu.getItem(0).getItemId();
	}

	// Menu and home lead to the launcher.
	static void assertLeaves(Activity activity, int item) {
		activity.onOptionsItemSelected(new RoboMenuItem(item));
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	// The stand-in refuses every buy.
	@Test
	public void unpaidShowsBuyOptionsAndBuys() throws Exception {
		PurchaseActivity activity = Robolectric.setupActivity(PurchaseActivity.class);
		// Waits for the purchase screen to finish loading before its views are checked.
		waitFor(() -> activity.mFinishedLoading);
		assertTrue(shown(activity, R.id.scroll_view) && !shown(activity, R.id.loading_view));
		assertEquals(R.id.menu_buy, action(activity));
		// The full option maps to the lyricandsetlist sku, the second catalog entry.
		activity.findViewById(R.id.radio_full).performClick();
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_buy));
		assertEquals("lyricandsetlist", play.lastBuySku);
		// The refused buy must surface as the declined-payment toast.
		assertEquals(activity.getString(R.string.error_payment_declined), ShadowToast.getTextOfLatestToast());
		assertLeaves(activity, android.R.id.home);
	}

	// Billing binds once; a second binding reloads the purchases while the first reads them.
	@Test
	public void ownedOnPlayShowsItsPanel() throws Exception {
		play.owned.add("setlist");
		PurchaseActivity activity = Robolectric.setupActivity(PurchaseActivity.class);
		waitFor(() -> activity.mFinishedLoading);
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		assertTrue(shown(activity, R.id.basic_subscription_owned) && !shown(activity, R.id.full_subscription_owned));
		assertEquals(R.id.menu_ok, action(activity));
	}

	// A product that isn't sold counts for nothing; an override shows the full panel before billing answers.
	@Test
	public void purchaseIsRecorded() {
		ContentResolver cr = app.getContentResolver();
		for (String sku : new String[] { "other", "lyricandsetlist", "setlist" }) {
			PurchaseActivity.updateAppPurchaseState(cr, sku, new TransactionDetails(new PurchaseInfo("{'productId':'" + sku + "','purchaseToken':'t','purchaseTime':5}", "")));
			// Recording setlist after lyricandsetlist keeps FULL, since the highest enum ordinal
			// wins; the unknown "other" gives NONE.
			assertEquals(sku.equals("other") ? Consts.PurchasedProduct.NONE : Consts.PurchasedProduct.FULL, PurchaseProvider.getPurchasedItem(cr));
		}
		// The FULL row written above is not enough to show the panel at this stage.
		assertFalse(shown(Robolectric.buildActivity(PurchaseActivity.class).create().get(), R.id.full_subscription_owned));
		PurchaseProvider.updatePurchasedItems(cr, PurchaseProvider.OVERRIDE_FULL_ID, Consts.PurchaseState.PURCHASED, "", 0);
		assertTrue(shown(Robolectric.buildActivity(PurchaseActivity.class).create().get(), R.id.full_subscription_owned));
	}

	// Clicks a preference, then a file source if asked.
	static Preference click(PreferencesActivity settings, String key, int source) {
		Preference preference = settings.findPreference(key);
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
		// -1 means the preference opens no source dialog; 0, 1 and 2 pick Dropbox, the system
		// picker or the chooser.
		if (source >= 0) {
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
		}
		return preference;
	}

	// Picks the entries in the chooser that settings started, and hands its result back.
	static void choose(PreferencesActivity settings, String... names) throws Exception {
		Intent intent = shadowOf(settings).getNextStartedActivity();
		FileChooserActivity chooser = follow(intent);
		@SuppressWarnings("unchecked")
		ArrayAdapter<String> entries = (ArrayAdapter<String>)chooser.getListAdapter();
		for (String name : names) {
			// Dropbox rows arrive from a background thread, so each name is waited for before it
			// is clicked.
			waitFor(() -> entries.getPosition(name) >= 0);
			shadowOf(chooser.getListView()).performItemClick(entries.getPosition(name));
		}
		// Hands the chooser's result to the settings screen's onActivityResult, as Android would
		// once the chooser finishes.
		shadowOf(settings).receiveResult(intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
	}

	static void assertBackup(File file) throws Exception {
		// The copy must match the live database file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(SetlistHelperDatabase.getDatabasePath()).toPath()), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void documentsDirectory() throws Exception {
		new File(root, "songs").mkdir();
		PreferencesActivity settings = Robolectric.setupActivity(PreferencesActivity.class);
		// zoom_with_word_wrap appears only once use_legacy_pinch_zoom is on.
		assertNull(settings.findPreference("zoom_with_word_wrap"));
		Preference preference = click(settings, "documents_directory", -1);
		assertEquals(root + "/SetlistHelper/", preference.getSummary());
		// Enters songs, then takes the current folder from the select row.
		choose(settings, "songs/", settings.getString(R.string.select_directory));
		assertEquals(root + "/songs", preference.getSummary());
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_legacy_pinch_zoom", true).commit();
		settings = Robolectric.setupActivity(PreferencesActivity.class);
		// A new settings screen shows the stored choice.
		assertEquals(root + "/songs", settings.findPreference("documents_directory").getSummary());
		assertNotNull(settings.findPreference("zoom_with_word_wrap"));
		assertLeaves(settings, R.id.menu_ok);
	}

	@Test
	public void backupAndImport() throws Exception {
		newSetlist("Friday");
		PreferencesActivity settings = Robolectric.setupActivity(PreferencesActivity.class);
		click(settings, "backup_directory", 2);
		// The chooser opens at the storage root, so selecting the current folder backs up to
		// root/setlists.db.
		choose(settings, settings.getString(R.string.select_directory));
		assertBackup(new File(root, "setlists.db"));

		DocumentsProviderStandIn.register();
		click(settings, "backup_directory", 1);
		new File(root, "picked").mkdir();
		// Answers the system picker with a tree Uri, which backupDatabase turns into a new
		// document inside the picked folder.
		shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(DocumentsProviderStandIn.tree(new File(root, "picked"))));
		assertBackup(new File(root, "picked/setlists.db"));

		newSetlist("Saturday");
		click(settings, "import_backup", 2);
		choose(settings, "setlists.db");
		// Importing the first backup after Saturday was added leaves only Friday's row.
		assertEquals(1, setlists().getCount());
	}

	void waitForToast(int message) throws InterruptedException {
		waitFor(() -> app.getString(message).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void dropboxBackupAndImport() throws Exception {
		DropboxServer.folder = new File(root, "dropbox");
		new File(DropboxServer.folder, "dir").mkdirs();
		// A stored token means choosing Dropbox needs no sign-in.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(MyApplication.DROPBOX_ACCESS_TOKEN, "token").commit();
		newSetlist("Friday");
		PreferencesActivity settings = Robolectric.setupActivity(PreferencesActivity.class);
		click(settings, "backup_directory", 0);
		choose(settings, "dir/", settings.getString(R.string.select_directory));
		// The upload runs in the background, and the toast marks its end.
		waitForToast(R.string.backup_complete);
		assertBackup(new File(DropboxServer.folder, "dir/setlists.db"));

		newSetlist("Saturday");
		click(settings, "import_backup", 0);
		choose(settings, "dir/", "setlists.db");
		// The download and the import run in the background, and the toast marks their end.
		waitForToast(R.string.import_complete);
		assertEquals(1, setlists().getCount());
		DropboxServer.folder = root;
		// With the server folder moved, this path no longer exists, so the download fails. The
		// test waits the full ten seconds and expects the database to keep its one row.
		settings.onActivityResult(PreferencesActivity.IMPORT_BACKUP_DATABASE, Activity.RESULT_OK, new Intent().putExtra("filepath", "[DROPBOX]/dir/setlists.db"));
		waitFor(() -> false);
		assertEquals(1, setlists().getCount());
	}

	@Test
	public void signInResumesBackup() throws Exception {
		DropboxServer.folder = root;
		ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
		PreferencesActivity settings = controller.get();
		click(settings, "backup_directory", 0);
		shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("filepath", "[DROPBOX]/up"));
		// With no stored token, choosing Dropbox starts the Dropbox sign-in activity, and nothing
		// is uploaded yet.
		assertEquals(AuthActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertFalse(new File(root, "up").exists());
		// The sign-in result that the Dropbox library reads when the activity resumes; the test
		// expects "token" to be stored from it.
		AuthActivity.result = new Intent().putExtra("ACCESS_TOKEN", "oauth2:").putExtra("ACCESS_SECRET", "token").putExtra("UID", "1");
		// Pausing and resuming lets the settings screen save the token and carry on with the
		// pending backup.
		controller.pause().resume();
		AuthActivity.result = null;
		assertEquals("token", MyApplication.getAccessToken(app));
		waitForToast(R.string.backup_complete);
		assertBackup(new File(root, "up/setlists.db"));
	}
}
