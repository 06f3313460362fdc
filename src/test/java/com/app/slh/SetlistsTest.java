package com.app.slh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.app.slh.contentprovider.SetlistProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SetlistsTest {
	static final String[] COLUMNS = { "name", "gig_location", "gig_date", "deprecated" };

	static Cursor setlists() {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(SetlistProvider.CONTENT_URI, COLUMNS, null, null, null);
		c.moveToFirst();
		return c;
	}

	static String text(Activity activity, int id) {
		return ((TextView)activity.findViewById(id)).getText().toString();
	}

	// J0, J1: the launcher's menu opens a new setlist; Save inserts one row as typed, Cancel none.
	static void newSetlist(String name) throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.onOptionsItemSelected(new RoboMenuItem(0));
		SetlistEdit edit = Host.follow(shadowOf(main).getNextStartedActivity());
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
		assertEquals("Friday", ((Cursor)list.getItemAtPosition(0)).getString(1));
		shadowOf(list).performItemClick(0);
		SetlistEdit edit = Host.follow(shadowOf(main).getNextStartedActivity());
		assertEquals("Friday", text(edit, R.id.edit_setlistname));
		assertEquals("Hall", text(edit, R.id.edit_giglocation));
		assertEquals(17, ((DatePicker)edit.findViewById(R.id.edit_gigdate)).getDayOfMonth());
		assertEquals(21, (int)((TimePicker)edit.findViewById(R.id.edit_gigtime)).getHour());
		assertTrue(((CheckBox)edit.findViewById(R.id.depreciated)).isChecked());
		((EditText)edit.findViewById(R.id.edit_setlistname)).setText("Saturday");
		edit.findViewById(R.id.btnsave).performClick();
		Cursor c = setlists();
		assertEquals(1, c.getCount());
		assertEquals("Saturday", c.getString(0));
	}
}
