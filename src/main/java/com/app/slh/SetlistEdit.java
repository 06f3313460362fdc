/*
 * Edits or creates a setlist: its name, gig location, gig date and time, and a deprecated flag.
 * When the intent carries a setlist content URI, populateFields loads that row into the widgets.
 * The save button writes the widgets back through the content resolver, updating that URI or
 * inserting a new row when there is none. The URI and row id are carried across recreation through
 * onSaveInstanceState.
 */
package com.app.slh;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.app.slh.contentprovider.SetlistProvider;
import com.app.slh.data.SetlistDBAdapter;
import com.app.slh.helpers.DateConverter;
import com.app.slh.model.SetlistItem;

import java.util.Calendar;

public class SetlistEdit extends Activity{
	private EditText mSetlistNameText;
	private EditText mGiglocationText;
	private DatePicker mGigDate;
	private TimePicker mGigTime;

	private CheckBox mDeprecated;
	
	/**
	 * Row id of the edited setlist; it is tagged onto the name field and kept in saved state,
	 * while saving itself goes by mSetlistUri.
	 */
	private Long mRowId;
    /**
     * Null means a new setlist; saveState then inserts instead of updating.
     */
    private Uri mSetlistUri;
	private MyApplication mApp;

	@Override
	public void onCreate(Bundle inState){
        mApp = (MyApplication)getApplication();
        mApp.initTheme(this);
		super.onCreate(inState);
		setContentView(R.layout.setlist_edit);
		setTitle(R.string.editsetlist);

		mSetlistNameText = findViewById(R.id.edit_setlistname);
		mGiglocationText = findViewById(R.id.edit_giglocation);
		mGigDate = findViewById(R.id.edit_gigdate);
		mGigTime = findViewById(R.id.edit_gigtime);

		mDeprecated = findViewById(R.id.depreciated);
		Button confirmBtn = findViewById(R.id.btnsave);
		Button cancelBtn = findViewById(R.id.btncancel);

		Bundle extras = getIntent().getExtras();//get intent parameters.
		mRowId = (inState == null) ? null : (Long)inState.getSerializable("_id");
        mSetlistUri = (inState == null) ? null: inState.getParcelable("vnd.android.cursor.item/setlist");

        // Saved state is read first, and intent extras override it whenever they are present.
        if (extras!=null){
            mSetlistUri = extras.getParcelable("vnd.android.cursor.item/setlist");
			// getLong returns 0 when the extra is missing.
			mRowId = extras.getLong("_id");

            populateFields(mSetlistUri);
		}

		confirmBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				saveState();
				setResult(RESULT_OK);
				finish();
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});


	}

	private void populateFields(Uri setlistUri){
        Cursor setlistCursor = getContentResolver().query(setlistUri, SetlistDBAdapter.allColumnsProjection, null, null, null);
		if (setlistCursor != null){
            // Only the first row is read, since the URI names a single setlist.
            setlistCursor.moveToFirst();

		try{
			SetlistItem item = SetlistDBAdapter.getSetlistItemFromCursor(setlistCursor);
			String name = item.getName();
			mSetlistNameText.setText(name);
			mSetlistNameText.setTag(mRowId);
			// Any nonzero stored value counts as deprecated.
			mDeprecated.setChecked(item.getDeprecated().longValue()!=0L);
			mGiglocationText.setText(item.getGigLocation());
			Calendar cal = Calendar.getInstance();//use instance for specific date/time
			cal.setTime(item.getGigDate());
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DATE);//use .get to get separate date components.
			// Keeps the day at least 1 before it reaches the date picker.
			if (day == 0)
			{
				day = 1;
			}
            // Calendar.MONTH is zero-based like DatePicker, so it passes through unchanged.
            mGigDate.updateDate(year, month, day);
			// Above API level 23 setHour and setMinute are used, the older setters otherwise; both
			// take a 24-hour value.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
			{
				mGigTime.setHour(cal.get(Calendar.HOUR_OF_DAY));
				mGigTime.setMinute(cal.get(Calendar.MINUTE));
			}
			else
			{
				mGigTime.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
				mGigTime.setCurrentMinute(cal.get(Calendar.MINUTE));
			}
		}catch (Exception e){
		}

        // An exception while filling the widgets leaves the rest at their defaults, and the cursor
        // is still closed here.
        setlistCursor.close();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
        outState.putParcelable("vnd.android.cursor.item/setlist", mSetlistUri);
        outState.putSerializable("_id",mRowId);
	}

	@Override
	protected void onPause(){
		super.onPause();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();				
	}	
	
	private void saveState(){
		String setlistName = mSetlistNameText.getText().toString();
		String giglocation = mGiglocationText.getText().toString();

		// The setlist id written in the values is 0 for both insert and update.
		Long setlistId = 0L;
		Long deprecated = mDeprecated.isChecked()?1L:0L; 
		// The creation date is the current UTC time on every save, including edits.
		String creationDate = DateConverter.getCurrentUTCDate();

		//Assign our new datetime object from the gigdate and gig time controls.
		Calendar gigDate = Calendar.getInstance();        
		int year = mGigDate.getYear();
		int month = mGigDate.getMonth();
		int day = mGigDate.getDayOfMonth();
        
		// The calendar starts at the current time, so the saved seconds and milliseconds are those
		// of the moment of saving.
		gigDate.set(Calendar.YEAR, year);
        gigDate.set(Calendar.MONTH, month);
        gigDate.set(Calendar.DAY_OF_MONTH, day);
        
        Integer hour;
		Integer minute;

		hour = mGigTime.getCurrentHour();
		minute = mGigTime.getCurrentMinute();

		gigDate.set(Calendar.HOUR_OF_DAY, hour);
		gigDate.set(Calendar.MINUTE, minute);

        //Define the content values to insert.
        ContentValues values = SetlistDBAdapter.getSetlistContentValues(setlistName, creationDate, setlistId, "", giglocation, gigDate.getTime(), deprecated, 0L);

        // After an insert, mSetlistUri holds the new row's URI.
        if (mSetlistUri == null){
            // Insert a new setlist.
            mSetlistUri = getContentResolver().insert(SetlistProvider.CONTENT_URI, values);
       } else{
            //We are editing an existing setlist.
            getContentResolver().update(mSetlistUri, values, null, null);
        }
	}


}
