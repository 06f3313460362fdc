package com.app.slh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.*;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.app.slh.contentprovider.PurchaseProvider;
import com.app.slh.contentprovider.SetlistProvider;
import com.app.slh.data.SetlistHelperDatabase;
import com.app.slh.fileExplorer.FileChooserActivity;
import com.dropbox.core.android.AuthActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.*;
import org.robolectric.shadows.*;

import stubs.*;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	final File root = Environment.getExternalStorageDirectory();
	final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
	final PlayBillingService play = PlayBillingService.register(RuntimeEnvironment.getApplication());

	// Starts the activity that an Intent of the app names, as Android would.
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Intent intent) throws Exception {
		return Robolectric.buildActivity((Class<T>)Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	// Runs the main looper while background work goes on, until done or ten seconds have passed.
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	Cursor setlists() {
		Cursor c = cr.query(SetlistProvider.CONTENT_URI, new String[] { "name", "gig_location", "gig_date", "deprecated" }, null, null, null);
		c.moveToFirst();
		return c;
	}

	static void assertOpensMain(Activity activity) {
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	// From the launcher's menu: a new setlist, saved, and one more left with Cancel.
	void newSetlist(String name) throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.onOptionsItemSelected(new RoboMenuItem(0));
		SetlistEdit edit = follow(shadowOf(main).getNextStartedActivity());
		((EditText)edit.findViewById(R.id.edit_setlistname)).setText(name);
		((EditText)edit.findViewById(R.id.edit_giglocation)).setText("Hall");
		((DatePicker)edit.findViewById(R.id.edit_gigdate)).updateDate(2027, 4, 17);
		((TimePicker)edit.findViewById(R.id.edit_gigtime)).setHour(21);
		((TimePicker)edit.findViewById(R.id.edit_gigtime)).setMinute(45);
		((CheckBox)edit.findViewById(R.id.depreciated)).setChecked(true);
		edit.findViewById(R.id.btnsave).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		Robolectric.setupActivity(SetlistEdit.class).findViewById(R.id.btncancel).performClick();
	}

	// J0, J1
	@Test
	public void newSetlistSavesOneRow() throws Exception {
		newSetlist("Friday");
		Cursor c = setlists();
		assertEquals(1, c.getCount());
		assertEquals("Friday", c.getString(0));
		assertEquals("Hall", c.getString(1));
		assertEquals(new java.util.Date(127, 4, 17, 21, 45).getTime() / 60000, c.getLong(2) / 60000);
		assertEquals(1, c.getLong(3));
	}

	// J0, J2: a tap on a listed setlist shows its fields; Save updates that row and adds none.
	@Test
	public void editSetlistFromList() throws Exception {
		newSetlist("Friday");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ListView list = (ListView)((ViewGroup)main.findViewById(android.R.id.content)).getChildAt(0);
		shadowOf(list).performItemClick(0);
		SetlistEdit edit = follow(shadowOf(main).getNextStartedActivity());
		assertEquals("Friday", ((EditText)edit.findViewById(R.id.edit_setlistname)).getText().toString());
		assertEquals("Hall", ((EditText)edit.findViewById(R.id.edit_giglocation)).getText().toString());
		assertEquals(17, ((DatePicker)edit.findViewById(R.id.edit_gigdate)).getDayOfMonth());
		assertEquals(21, (int)((TimePicker)edit.findViewById(R.id.edit_gigtime)).getHour());
		assertTrue(((CheckBox)edit.findViewById(R.id.depreciated)).isChecked());
		((EditText)edit.findViewById(R.id.edit_setlistname)).setText("Saturday");
		edit.findViewById(R.id.btnsave).performClick();
		assertEquals(1, setlists().getCount());
		assertEquals("Saturday", setlists().getString(0));
	}

	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == android.view.View.VISIBLE;
	}

	// The purchase screen once billing has set it up, and the id of the action its menu shows.
	static PurchaseActivity purchase() throws InterruptedException {
		PurchaseActivity activity = Robolectric.setupActivity(PurchaseActivity.class);
		waitFor(() -> activity.mFinishedLoading);
		return activity;
	}

	static int action(PurchaseActivity activity) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return menu.getItem(0).getItemId();
	}

	// J11, J12: unpaid, the buy options; Buy with full asks Play for CATALOG[1], whose refusal shows the declined message.
	@Test
	public void unpaidShowsBuyOptionsAndBuys() throws Exception {
		PurchaseActivity activity = purchase();
		assertTrue(shown(activity, R.id.scroll_view) && !shown(activity, R.id.loading_view) && !shown(activity, R.id.purchased_view));
		assertEquals(R.id.menu_buy, action(activity));
		activity.findViewById(R.id.radio_full).performClick();
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_buy));
		assertEquals(Consts.CATALOG[1].sku, play.lastBuySku);
		assertEquals(activity.getString(R.string.error_payment_declined), ShadowToast.getTextOfLatestToast());
	}

	// J11, J14: the basic product owned on Play shows its panel and OK.
	@Test
	public void ownedOnPlayShowsItsPanel() throws Exception {
		play.owned.add("setlist");
		PurchaseActivity activity = purchase();
		assertTrue(shown(activity, R.id.basic_subscription_owned) && !shown(activity, R.id.full_subscription_owned));
		assertEquals(R.id.menu_ok, action(activity));
	}

	// J11: a recorded override shows the full panel before billing answers.
	@Test
	public void overrideShowsFullAtOnce() {
		PurchaseProvider.updatePurchasedItems(cr, PurchaseProvider.OVERRIDE_FULL_ID, Consts.PurchaseState.PURCHASED, "", 0);
		assertTrue(shown(Robolectric.buildActivity(PurchaseActivity.class).create().get(), R.id.full_subscription_owned));
	}

	static TransactionDetails details(String sku) {
		return new TransactionDetails(new PurchaseInfo("{'productId':'" + sku + "','purchaseToken':'t','purchaseTime':5}", ""));
	}

	// J14: a completed purchase is recorded; a product that isn't sold counts for nothing.
	@Test
	public void purchaseIsRecorded() {
		PurchaseActivity.updateAppPurchaseState(cr, "other", details("other"));
		assertEquals(Consts.PurchasedProduct.NONE, PurchaseProvider.getPurchasedItem(cr));
		assertEquals(Consts.PurchasedProduct.FULL, PurchaseActivity.updateAppPurchaseState(cr, "lyricandsetlist", details("lyricandsetlist")));
		PurchaseActivity.updateAppPurchaseState(cr, "setlist", details("setlist"));
		assertEquals(Consts.PurchasedProduct.FULL, PurchaseProvider.getPurchasedItem(cr));
	}

	// J13, J10
	@Test
	public void leavingOpensMain() throws Exception {
		PurchaseActivity activity = purchase();
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertOpensMain(activity);
		PreferencesActivity settings = Robolectric.setupActivity(PreferencesActivity.class);
		settings.onOptionsItemSelected(new RoboMenuItem(R.id.menu_ok));
		assertOpensMain(settings);
	}

	// Clicks a preference and, in the dialog that asks for the file source, the given one.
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
		FileChooserActivity chooser = follow(intent);
		@SuppressWarnings("unchecked")
		ArrayAdapter<String> entries = (ArrayAdapter<String>)chooser.getListAdapter();
		for (String name : names) {
			waitFor(() -> entries.getPosition(name) >= 0);
			shadowOf(chooser.getListView()).performItemClick(entries.getPosition(name));
		}
		shadowOf(settings).receiveResult(intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
	}

	static void assertBackup(File file) throws Exception {
		assertArrayEquals(Files.readAllBytes(new File(SetlistHelperDatabase.getDatabasePath()).toPath()), Files.readAllBytes(file.toPath()));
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

	// J3
	@Test
	public void legacyPinchZoomKeepsWordWrap() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("use_legacy_pinch_zoom", true).commit();
		assertNotNull(Robolectric.setupActivity(PreferencesActivity.class).findPreference("zoom_with_word_wrap"));
	}

	// J5, J6, J9: backups through the chooser and through the system picker copy the database; importing one brings its setlists back.
	@Test
	public void backupAndImport() throws Exception {
		newSetlist("Friday");
		PreferencesActivity settings = Robolectric.setupActivity(PreferencesActivity.class);
		click(settings, "backup_directory", 2);
		choose(settings, settings.getString(R.string.select_directory));
		assertBackup(new File(root, "setlists.db"));

		DocumentsProviderStandIn.register();
		File picked = new File(root, "picked");
		picked.mkdir();
		click(settings, "backup_directory", 1);
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(settings).peekNextStartedActivity().getAction());
		shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), -1, new Intent().setData(DocumentsProviderStandIn.tree(picked)));
		assertBackup(new File(picked, "setlists.db"));

		newSetlist("Saturday");
		click(settings, "import_backup", 2);
		choose(settings, "setlists.db");
		assertEquals(1, setlists().getCount());
	}

	// J7, J8, J9: with a stored token, a backup into a Dropbox folder chosen in the chooser, then its import.
	@Test
	public void dropboxBackupAndImport() throws Exception {
		DropboxServer.folder = new File(root, "dropbox");
		new File(DropboxServer.folder, "dir").mkdirs();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(MyApplication.DROPBOX_ACCESS_TOKEN, "token").commit();
		newSetlist("Friday");
		PreferencesActivity settings = Robolectric.setupActivity(PreferencesActivity.class);
		click(settings, "backup_directory", 0);
		choose(settings, "dir/", settings.getString(R.string.select_directory));
		waitFor(() -> settings.getString(R.string.backup_complete).equals(ShadowToast.getTextOfLatestToast()));
		assertBackup(new File(DropboxServer.folder, "dir/setlists.db"));

		newSetlist("Saturday");
		click(settings, "import_backup", 0);
		choose(settings, "dir/", "setlists.db");
		waitFor(() -> settings.getString(R.string.import_complete).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, setlists().getCount());
	}

	// J15: without a token a Dropbox backup starts sign-in; when settings resume after it, the token is stored and the backup goes on.
	@Test
	public void signInResumesBackup() throws Exception {
		DropboxServer.folder = new File(root, "dropbox");
		ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
		PreferencesActivity settings = controller.get();
		click(settings, "backup_directory", 0);
		shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), -1, new Intent().putExtra("filepath", "[DROPBOX]"));
		assertEquals(AuthActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		AuthActivity.result = new Intent().putExtra("ACCESS_TOKEN", "oauth2:").putExtra("ACCESS_SECRET", "token").putExtra("UID", "1");
		controller.pause().resume();
		AuthActivity.result = null;
		assertEquals("token", MyApplication.getAccessToken(settings));
		waitFor(() -> settings.getString(R.string.backup_complete).equals(ShadowToast.getTextOfLatestToast()));
		assertBackup(new File(DropboxServer.folder, "setlists.db"));
	}
}
