/*
 * Launches the launcher activity with the billing service, documents provider and Dropbox server
 * registered, printing title, list count and menu titles.
 */
package stubs;

import android.app.*;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.RoboMenu;

// The README's start: launches the app as the launcher does, with the stand-ins, and prints its screen.
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PlayBillingService.register(app);
		DocumentsProviderStandIn.register();
		DropboxServer.folder = Environment.getExternalStorageDirectory();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity main = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
		System.out.println("Title: " + main.getTitle());
		ListView list = (ListView)((ViewGroup)main.findViewById(android.R.id.content)).getChildAt(0);
		System.out.println("Setlists: " + list.getCount());
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			System.out.println("Menu: " + menu.getItem(i).getTitle());
		}
	}
}
