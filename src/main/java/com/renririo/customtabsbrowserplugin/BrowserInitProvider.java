/*
 * Hooks activity lifecycle callbacks into the application when the platform creates this provider.
 * The provider serves no data: query, getType and insert return null, and delete and update return
 * 0. Its only job is the registration in onCreate.
 */
package com.renririo.customtabsbrowserplugin;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class BrowserInitProvider extends ContentProvider
{
    @Override
    public boolean onCreate()
    {
        // Automatically register lifecycle callbacks for BrowserRedirect logic


        try {
            ((Application) getContext().getApplicationContext()).registerActivityLifecycleCallbacks(new BrowserRelaunchCallbacks());
        } catch (Exception e) {
        }

        // Returning true tells the platform the provider started, whether or not registration
        // succeeded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // This provider has no data, so every query yields a null cursor.
        return null;
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        // No rows exist, so delete and update both report zero rows affected.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }
}
