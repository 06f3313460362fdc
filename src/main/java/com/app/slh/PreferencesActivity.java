/*
 * Shows the app's preference screen and handles three file actions: choosing the documents
 * directory, backing up the database and importing a backup. The backup and import entries go
 * through FileUtilities.promptForSelectFile, which calls back onSelect to launch a picker. The
 * picker's answer arrives in onActivityResult under the same request code. A local path is handled
 * right away. A path marked as Dropbox instead stores the pending job in mDropboxFunction and the
 * file fields, then starts authorization. completeDropboxRefresh then runs the upload or download,
 * and a finished download triggers the import in onFinishDownloading.
 */
package com.app.slh;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import com.app.slh.data.SetlistHelperDatabase;
import com.app.slh.fileExplorer.DbxFile;
import com.app.slh.fileExplorer.DropboxClientFactory;
import com.app.slh.fileExplorer.DropboxFileDownloader;
import com.app.slh.fileExplorer.DropboxFileUploader;
import com.app.slh.fileExplorer.FileChooserActivity;
import com.app.slh.fileExplorer.IDropboxRefresh;
import com.app.slh.utility.DropboxUtil;
import com.app.slh.utility.FileUtilities;
import com.dropbox.core.v2.DbxClientV2;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class PreferencesActivity extends AppCompatPreferenceActivity implements DropboxFileDownloader.IDropboxDownloader,
        IDropboxRefresh, FileUtilities.IFileSelector {

    /**
     * Request codes shared by startActivityForResult, onSelect and onActivityResult; two of them
     * also tag the pending Dropbox job in mDropboxFunction.
     */
    public static final int UPDATE_DOCUMENTS_DIR = 1234;
    public static final int BACKUP_DATABASE = 12345;
    public static final int IMPORT_BACKUP_DATABASE = 12346;

    MyApplication mApp;
    /**
     * Remote files to download for an import; onFinishDownloading imports only the first entry.
     */
    ArrayList<DbxFile> mDropboxFiles = new ArrayList<>();
    /**
     * Local files to upload for a backup; each backup result fills it with just the database file
     * path.
     */
    ArrayList<String> mDropboxBackupFiles = new ArrayList<>();
    /**
     * Dropbox folder that receives the backup upload, taken from the picked path with its marker
     * removed.
     */
    String mDropboxRemoteDirectory = "";

    /**
     * Dropbox job to run once authorization completes: BACKUP_DATABASE, IMPORT_BACKUP_DATABASE, or
     * 0 for none, in which case completeDropboxRefresh does nothing.
     */
    int mDropboxFunction = 0;

    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState){
        // The theme is applied before super.onCreate so the activity's views are built with it.
        mApp = (MyApplication)getApplication();
        mApp.initTheme(this);
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        //Turn off pinch zoom preference if the original pinch zoom is not enabled
        // Defaults to false, so zoom_with_word_wrap is removed unless legacy pinch zoom was turned
        // on.
        boolean useOldPinchZoom = sharedPrefs.getBoolean("use_legacy_pinch_zoom", false);
        if (!useOldPinchZoom)
        {
            PreferenceCategory prefDisplay = (PreferenceCategory) findPreference("display_settings");
            prefDisplay.removePreference(findPreference("zoom_with_word_wrap"));
        }

        // The summary falls back to the app directory plus /SetlistHelper/ when no documents
        // directory has been saved yet.
        String default_documents_dir = MyApplication.getSetlistHelperDirectory(getApplicationContext()) + "/SetlistHelper/";
        String set_documents_dir = sharedPrefs.getString("documents_directory", default_documents_dir);
        Preference prefDocDir = findPreference("documents_directory");
        prefDocDir.setSummary(set_documents_dir);

        prefDocDir.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Launches the intent attached to this preference; the chosen directory comes back
                // under UPDATE_DOCUMENTS_DIR.
                startActivityForResult(preference.getIntent(), UPDATE_DOCUMENTS_DIR);
                return true;
            }
        });

        final Preference backupDBLocation = findPreference("backup_directory");
        backupDBLocation.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // Passes this activity as the selector, so the chosen source returns through
                // onSelect together with BACKUP_DATABASE.
                FileUtilities.promptForSelectFile(PreferencesActivity.this, BACKUP_DATABASE, PreferencesActivity.this);
                return true;
            }

        });

        final Preference importDB = findPreference("import_backup");
        importDB.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                FileUtilities.promptForSelectFile(PreferencesActivity.this, IMPORT_BACKUP_DATABASE, PreferencesActivity.this);
                return true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int result, Intent i){
        super.onActivityResult(requestCode, result, i);
        String selectedDirectory;

        // A cancelled picker leaves every preference and pending Dropbox state unchanged.
        if (result != RESULT_OK)
        {
            return;
        }

        switch (requestCode)
        {
            case UPDATE_DOCUMENTS_DIR:
                // The chooser returns the selected directory in the "filepath" extra.
                selectedDirectory = i.getExtras().getString("filepath");

                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("documents_directory", selectedDirectory);
                // commit writes synchronously, so the new directory is stored before the summary
                // changes.
                editor.commit();

                Preference prefDocuments = findPreference("documents_directory");
                prefDocuments.setSummary(selectedDirectory);
                break;

            case BACKUP_DATABASE:
                String backupPath;
                Bundle bundle = i.getExtras();

                // FileChooserActivity returns a "filepath" extra; a result without extras, such as
                // from the system picker, supplies a data URI whose string form is used as the
                // path.
                if (bundle != null)
                {
                    backupPath = bundle.getString("filepath");
                }
                else
                {
                    backupPath = i.getData().toString();
                }

                // A path containing the Dropbox marker is uploaded instead of copied locally; for
                // example "[DROPBOX]/Backups" yields the remote directory "/Backups".
                if (backupPath.contains("[DROPBOX"))
                {
                    mDropboxFunction = BACKUP_DATABASE;
                    String dbFilePath = SetlistHelperDatabase.getDatabasePath();
                    mDropboxRemoteDirectory = StringUtils.remove(backupPath, "[DROPBOX]");
                    mDropboxBackupFiles = new ArrayList<>();
                    mDropboxBackupFiles.add(dbFilePath);

                    // The upload itself starts in completeDropboxRefresh, so the job fields above
                    // must be set before this call.
                    DropboxClientFactory.startAuthOrUpdateAccessToken(getApplicationContext(), this);
                }
                else
                {
                    SetlistHelperDatabase.backupDatabase(this, backupPath);
                }
                break;

            case IMPORT_BACKUP_DATABASE:

                //Check for dropbox import. Try for user selected file.
                Bundle extras = i.getExtras();
                String importBackupPath;
                if (extras != null) {
                    importBackupPath = extras.getString("filepath");
                } else {
                    importBackupPath = i.getData().toString();
                }

                //Get the files from the dropbox
                mDropboxFiles = new ArrayList<>();
                if (importBackupPath.contains("[DROPBOX")) {
                    DbxFile dbf = new DbxFile(importBackupPath, "", -1L, -1L);
                    mDropboxFiles.add(dbf);
                }

                if (mDropboxFiles.size() > 0) {
                    //Download happens after the Dropbox auth completes
                    mDropboxFunction = IMPORT_BACKUP_DATABASE;
                    DropboxClientFactory.startAuthOrUpdateAccessToken(getApplicationContext(), this);
                } else //Import file
                {
                    // Local paths and system picker URIs are imported directly, without Dropbox.
                    SetlistHelperDatabase.importDatabase(this, importBackupPath);
                }

                break;
        }
    }

    @Override
    public void onResume(){
    	super.onResume();
        // Runs on every resume, including the return from the Dropbox authorization started in
        // onActivityResult; this activity is passed as the refresh listener.
        DropboxClientFactory.saveAccessTokenAfterAuth(this.getApplicationContext(), this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        int theme = mApp.getTheTheme();
        boolean lightTheme = theme == Consts.THEME_LIGHT;

        // The save entry uses the light or dark icon matching the current theme.
        MenuItem actOk = menu.add(Menu.NONE, R.id.menu_ok, Menu.NONE, R.string.save);
        actOk.setIcon(lightTheme ? R.drawable.ic_accept : R.drawable.ic_accept_dark);
        actOk.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        switch (item.getItemId()){

            case R.id.menu_ok:
            {
                // Only navigates to MainActivity and closes this screen; no preference is written
                // here.
                Intent mainMgrIntent = new Intent(getApplicationContext(), MainActivity.class);
                startActivityForResult(mainMgrIntent, 0);

                finish();
                break;
            }
        }

        // Every item is reported as handled, including ones not matched above.
        return true;
    }

    @Override
    public void onFinishDownloading(Boolean result, String message) {
        // Imports the local copy of the first downloaded file, located through
        // DropboxUtil.getDropboxPath; a failed download imports nothing.
        if (result && mDropboxFiles.size() > 0) {
            SetlistHelperDatabase.importDatabase(this, DropboxUtil.getDropboxPath(this, mDropboxFiles.get(0).getFilePath()));
        }
    }

    //FileUtilities.IFileSelector
    @Override
    public void onSelect(int fileSource, int requestCode)
    {
        // Source 1 uses the system picker, 0 opens FileChooserActivity limited to Dropbox, and any
        // other value opens it with all sources; imports pick a file while other request codes
        // pick a directory.
        if (fileSource == 1) {
            Intent i;
            if (requestCode == IMPORT_BACKUP_DATABASE) {
                i = FileUtilities.selectAnyFile(this);
            } else {
                i = FileUtilities.selectDirectory(this);
            }
            startActivityForResult(i, requestCode);
        } else if (fileSource == 0) {
            Intent intent = new Intent(this, FileChooserActivity.class);
            Bundle extras = new Bundle();
            // isDirectory is false only for imports, because a backup target is a folder.
            extras.putBoolean("isDirectory", requestCode != IMPORT_BACKUP_DATABASE);
            extras.putBoolean("sdCardOnly", false);
            extras.putBoolean("dropBoxOnly", true);
            intent.putExtras(extras);
            startActivityForResult(intent, requestCode);
        } else {
            Intent intent = new Intent(this, FileChooserActivity.class);
            Bundle extras = new Bundle();
            extras.putBoolean("isDirectory", requestCode != IMPORT_BACKUP_DATABASE);
            extras.putBoolean("sdCardOnly", false);
            extras.putBoolean("dropBoxOnly", false);
            intent.putExtras(extras);
            startActivityForResult(intent, requestCode);
        }
    }

    //IDropboxRefresh
    @Override
    public void completeDropboxRefresh() {
        // The client is rebuilt from the stored token before each job, so it uses the token saved
        // after the latest authorization.
        DropboxClientFactory.init(MyApplication.getAccessToken(getApplicationContext()));
        DbxClientV2 client = DropboxClientFactory.getClient();

        if (mDropboxFunction == IMPORT_BACKUP_DATABASE) {
            //Start download to local path
            DropboxFileDownloader dfd = new DropboxFileDownloader(this, client, mDropboxFiles);
            // Setting the delegate routes the download result to onFinishDownloading, which
            // performs the import.
            dfd.delegate = this;
            dfd.execute();
        } else if (mDropboxFunction == PreferencesActivity.BACKUP_DATABASE) {
            DropboxFileUploader dfu = new DropboxFileUploader(this, client, mDropboxBackupFiles, mDropboxRemoteDirectory);
            // No delegate is set on the uploader, so this activity is not called back when the
            // upload finishes.
            dfu.execute();
        }
    }
}
