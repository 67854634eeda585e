/*
 * Exposes the sharedpref table through a content URI so FuncSp can read and write it via
 * ContentResolver. The uri argument is never inspected: query, insert and update all act on the
 * one table, with the caller's selection and arguments passed straight through, while delete and
 * getType do nothing. Each operation creates the SPDBHelper itself if onCreate left it unset.
 */
package com.gardazo.ksherpospay.provider.spdb;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class SharedPrefProvider extends ContentProvider {

    public static final String AUTHORITY = "com.ksher.ksherboss.pro.provider.sharedprefprovider";
    public static final Uri URI = Uri.parse("content://" + AUTHORITY + "/sharedpref");

    private SPDBHelper mDbHelper;
    @Override
    public boolean onCreate() {
        mDbHelper = new SPDBHelper(getContext());
        return mDbHelper != null;
    }
    @Override
    public String getType(Uri uri) {
        return null;
    }

    public SharedPrefProvider() {
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db;
        try{
            if(mDbHelper == null)
                mDbHelper = new SPDBHelper(getContext());

            db = mDbHelper.getWritableDatabase();
            if(db == null)
                return null;
        }catch (Throwable t){return null;}

        // SQLiteDatabase.insert returns -1 on failure; that case is thrown as
        // IllegalArgumentException, which FuncSp's setters catch and drop.
        long rowId = db.insert(SPDBHelper.TABLE_NAME, null, values);
        if(rowId > -1)
            return uri;
        else
            throw new IllegalArgumentException("Unsupported URI: " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor cursor = null;
        try{
            if(mDbHelper == null)
                mDbHelper = new SPDBHelper(getContext());

            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            if(db == null)
                return null;

            // Passes null columns, so projection is ignored and all columns come back; an error
            // leaves cursor null, which sends FuncSp's getters to their direct-database fallback.
            cursor = db.query(SPDBHelper.TABLE_NAME, null, selection, selectionArgs, null, null, sortOrder);
        }catch (Throwable t){}
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        // -1 marks a database that could not be opened, distinct from 0 matched rows, so FuncSp
        // does not follow it with an insert.
        int rows = -1;

        SQLiteDatabase db;
        try{
            if(mDbHelper == null)
                mDbHelper = new SPDBHelper(getContext());

            db = mDbHelper.getWritableDatabase();
            if(db == null)
                return rows;
        }catch (Throwable t){return rows;}

        rows = db.update(SPDBHelper.TABLE_NAME, values, selection, selectionArgs);

        return rows;
    }

    @Override
    public int delete(Uri uri, String selection,
            String[] selectionArgs) {
        // Deletion is not supported; nothing is removed and 0 rows are reported.
        return 0;
    }
}
