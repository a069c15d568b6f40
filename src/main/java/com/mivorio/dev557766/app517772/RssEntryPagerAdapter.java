/*
 * Supplies the reader's pages: createFragment turns the cursor's current row into an
 * RssEntryFragment, which keeps its own copy of the row's values.
 */
package com.mivorio.dev557766.app517772;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * The reader's pages: an RssEntryFragment for each entry row.
 */
final class RssEntryPagerAdapter extends CursorPagerAdapter {

	RssEntryPagerAdapter(Context context, FragmentManager fm, Cursor cursor) {
		super(context, fm, cursor);
	}

	@Override
	public Fragment createFragment(Cursor cursor) {
		return RssEntryFragment.newInstance(cursor);
	}
}
