package com.app.slh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.app.slh.contentprovider.SetlistProvider;
import com.app.slh.data.SetlistDBAdapter;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SetlistsTest {

    private Cursor setlists() {
        return RuntimeEnvironment.getApplication().getContentResolver().query(SetlistProvider.CONTENT_URI, SetlistDBAdapter.allColumsProjection, null, null, null);
    }


    private SetlistEdit fill(SetlistEdit edit, String name, int year, int hour) {
        ((EditText)edit.findViewById(R.id.edit_setlistname)).setText(name);
        ((EditText)edit.findViewById(R.id.edit_giglocation)).setText("Hall");
        ((DatePicker)edit.findViewById(R.id.edit_gigdate)).updateDate(year, 4, 17);
        ((TimePicker)edit.findViewById(R.id.edit_gigtime)).setHour(hour);
        ((TimePicker)edit.findViewById(R.id.edit_gigtime)).setMinute(45);
        ((CheckBox)edit.findViewById(R.id.depreciated)).setChecked(true);
        return edit;
    }

    // J0, J1: the launcher's menu opens a new setlist; Save inserts one row as typed, Cancel none.
    @Test
    public void newSetlistFromLauncher() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.onOptionsItemSelected(new RoboMenuItem(0));
        Intent started = shadowOf(main).getNextStartedActivity();
        SetlistEdit edit = fill(Host.follow(started), "Friday", 2027, 21);
        edit.findViewById(R.id.btnsave).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        Robolectric.buildActivity(SetlistEdit.class).setup().get().findViewById(R.id.btncancel).performClick();

        Cursor c = setlists();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Friday", c.getString(c.getColumnIndex(SetlistDBAdapter.KEY_NAME)));
        assertEquals("Hall", c.getString(c.getColumnIndex(SetlistDBAdapter.KEY_GIG_LOCATION)));
        assertEquals(1, c.getLong(c.getColumnIndex(SetlistDBAdapter.KEY_DEPRECATED)));
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(c.getLong(c.getColumnIndex(SetlistDBAdapter.KEY_GIG_DATE)));
        assertEquals(2027, cal.get(Calendar.YEAR));
        assertEquals(4, cal.get(Calendar.MONTH));
        assertEquals(17, cal.get(Calendar.DAY_OF_MONTH));
        assertEquals(21, cal.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, cal.get(Calendar.MINUTE));
    }
}
