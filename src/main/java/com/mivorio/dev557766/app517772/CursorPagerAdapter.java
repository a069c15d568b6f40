/*
 * Pager adapter that makes one fragment per cursor row through the subclass's createFragment and
 * identifies pages by the row's _id column. instantiateItem records each fragment's _id and
 * destroyItem forgets it, so getItemPosition can map a surviving fragment to its new position
 * through idMap after the cursor changes. A null cursor leaves the adapter invalid, with zero
 * pages.
 */
package com.mivorio.dev557766.app517772;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import java.util.HashMap;

public abstract class CursorPagerAdapter extends FragmentPagerAdapter
{
    protected Context context;
    protected Cursor cursor;
    protected int idColumn;
    /**
     * Maps a row _id to its current page position, as read by getItemPosition.
     */
    protected SparseIntArray idMap;
    protected boolean valid;

    /**
     * Live fragment to _id map, filled in instantiateItem and pruned in destroyItem.
     */
    protected HashMap fragmentIds;
    public CursorPagerAdapter(final Context context, final FragmentManager fm, final Cursor cursor) {
        super(fm);
        this.fragmentIds = new HashMap();
        final boolean cursorPresent = cursor != null;
        this.cursor = cursor;
        this.valid = cursorPresent;
        this.context = context;
        // A cursor without an _id column makes getColumnIndexOrThrow throw here.
        this.idColumn = (cursorPresent ? this.cursor.getColumnIndexOrThrow("_id") : -1);
    }
    
    public abstract Fragment createFragment(final Cursor cursor);
    
    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        this.fragmentIds.remove(object);
        super.destroyItem(container, position, object);
    }
    
    @Override
    public int getCount() {
        int count = 0;
        if (this.valid) {
            count = this.cursor.getCount();
        }
        return count;
    }
    
    @Override
    public Fragment getItem(final int position) {
        Fragment result = null;
        if (this.valid) {
            // createFragment receives the cursor already moved to this row.
            this.cursor.moveToPosition(position);
            result = this.createFragment(this.cursor);
        }
        return result;
    }
    
    @Override
    public long getItemId(final int position) {
        long result;
        if (this.valid && this.cursor.moveToPosition(position)) {
            // FragmentPagerAdapter tags fragments with this id, so the _id rather than the
            // position decides which fragment instance is reused.
            result = this.cursor.getInt(this.idColumn);
        }
        else {
            result = super.getItemId(position);
        }
        return result;
    }
    
    @Override
    public int getItemPosition(final Object object) {
        final Integer objectId = (Integer) this.fragmentIds.get(object);
        // Pages with an unknown id, or with no idMap, are dropped and
        // recreated by the pager.
        return (objectId != null && this.idMap != null) ? this.idMap.get(objectId.intValue(), POSITION_NONE) : POSITION_NONE;
    }
    
    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        if (!this.valid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!this.cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        // The id is read while the cursor sits on this row, before super.instantiateItem may call
        // getItem.
        final int id = this.cursor.getInt(this.idColumn);
        final Object fragment = super.instantiateItem(container, position);
        this.fragmentIds.put(fragment, id);
        return fragment;
    }
}
