/*
 * Keeps feed items in a single SQLite table in feeds.db and answers the provider calls on it.
 * Every query, insert, update and delete works on FeedItemsTable.TABLE_NAME, whatever uri is
 * passed, so selection and selectionArgs alone pick the rows. Query cursors are registered on
 * CONTENT_URI, and each write that changes a row notifies that URI, which makes registered cursors
 * reload.
 */
package com.mivorio.dev557766.app517772;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Serves FeedItemsTable.CONTENT_URI from an SQLite database. Every change is told to the
 * observers of CONTENT_URI, so an open feed list follows a refresh.
 */
public class FeedItemsProvider extends ContentProvider
{
    private static final String DATABASE_NAME = "feeds.db";
    private static final int DATABASE_VERSION = 1;

    private DatabaseHelper helper;

    private static final class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context)
        {
            // SQLiteOpenHelper opens or creates the file only on the first getReadableDatabase or
            // getWritableDatabase call, so building the helper here does no disk work.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // Runs only when the database file does not exist yet.
            db.execSQL(FeedItemsTable.CREATE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        }
    }

    @Override
    public boolean onCreate()
    {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        Cursor cursor = helper.getReadableDatabase().query(FeedItemsTable.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
        // Ties the cursor to CONTENT_URI, so a later notifyChange on that URI marks it for reload.
        cursor.setNotificationUri(getContext().getContentResolver(), FeedItemsTable.CONTENT_URI);
        return cursor;
    }

    @Override
    public String getType(Uri uri)
    {
        return "vnd.android.cursor.dir/vnd.com.mivorio.dev557766.app517772.feed_item";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        long id = helper.getWritableDatabase().insert(FeedItemsTable.TABLE_NAME, null, values);
        // SQLiteDatabase.insert returns -1 on failure; the caller then gets null and no observer
        // is notified.
        if (id < 0)
        {
            return null;
        }
        notifyChange();
        // A row id of 7 gives CONTENT_URI with "/7" appended.
        return ContentUris.withAppendedId(FeedItemsTable.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        int count = helper.getWritableDatabase().update(FeedItemsTable.TABLE_NAME, values, selection, selectionArgs);
        // No notification when nothing matched, so ChannelUpdater's update that finds no existing
        // item, before it inserts, wakes no observer.
        if (count > 0)
        {
            notifyChange();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        int count = helper.getWritableDatabase().delete(FeedItemsTable.TABLE_NAME, selection, selectionArgs);
        if (count > 0)
        {
            notifyChange();
        }
        return count;
    }

    private void notifyChange()
    {
        // With a null observer every observer registered on CONTENT_URI is told.
        getContext().getContentResolver().notifyChange(FeedItemsTable.CONTENT_URI, null);
    }
}
