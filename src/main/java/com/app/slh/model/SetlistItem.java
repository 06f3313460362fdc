/*
 * Holds the four setlist fields that SetlistDBAdapter.getSetlistItemFromCursor reads from a row:
 * name, gig location, gig date and the deprecated value, as stored.
 */
package com.app.slh.model;

import java.util.Date;

public class SetlistItem {
	private final String mName;
	private final String mGigLocation;
	private final Date mGigDate;
	private final Long mDeprecated;

	public SetlistItem(String name, String gigLocation, Date gigDate, Long deprecated) {
		mName = name;
		mGigLocation = gigLocation;
		mGigDate = gigDate;
		mDeprecated = deprecated;
	}

	public String getName() {
		return mName;
	}

	public String getGigLocation() {
		return mGigLocation;
	}

	public Date getGigDate() {
		return mGigDate;
	}

	public Long getDeprecated() {
		return mDeprecated;
	}
}
