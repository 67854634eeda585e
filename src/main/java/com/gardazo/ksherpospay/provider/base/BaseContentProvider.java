/*
 * Implements the ContentProvider operations over one SQLite database whose helper the subclass
 * creates in onCreate. Each operation first asks getQueryParams for the URI's table and the
 * selection to use, then runs the operation on the helper's database. Writes notify observers of
 * that URI when rows changed. query instead registers its cursor for those notifications, so
 * readers refresh after writes.
 */
package com.gardazo.ksherpospay.provider.base;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.gardazo.ksherpospay.log.Logger;

/**
 * A provider over one SQLite database; the subclass maps each URI to its table, id column and
 * selection through getQueryParams, which also rejects unknown URIs.
 */
public abstract class BaseContentProvider extends ContentProvider {
    private static final String TAG = "BaseContentProvider";

    protected SQLiteOpenHelper mSqLiteOpenHelper;

    /**
     * Filled by getQueryParams for a URI: table is used for writes and tablesWithJoins for reads,
     * selection replaces the caller's, and orderBy is the default sort.
     */
    public static class QueryParams {
        public String table;
        public String tablesWithJoins;
        public String idColumn;
        public String selection;
        public String orderBy;
    }

    protected abstract QueryParams getQueryParams(Uri uri, String selection, String[] projection);

    protected abstract boolean hasDebug();

    protected abstract SQLiteOpenHelper createSqLiteOpenHelper();

    @Override
    public boolean onCreate() {
        // Only the helper is created here; the database itself opens on the first
        // getWritableDatabase or getReadableDatabase call.
        mSqLiteOpenHelper = createSqLiteOpenHelper();
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = getQueryParams(uri, null, null).table;
        // insertOrThrow throws on a constraint failure instead of returning -1, so callers see
        // such errors as exceptions.
        long rowId = mSqLiteOpenHelper.getWritableDatabase().insertOrThrow(table, null, values);
        if (rowId == -1) {
            return null;
        }
        notifyChange(uri);
        // The new row's URI is the given URI with the row id appended, e.g. .../items with id 7
        // gives .../items/7.
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String table = getQueryParams(uri, null, null).table;
        SQLiteDatabase db = mSqLiteOpenHelper.getWritableDatabase();
        int res = 0;
        // All rows go in one transaction that commits once at the end. insert returns -1 for a
        // failed row, so that row is skipped without aborting the rest, and res counts only the
        // stored rows.
        db.beginTransaction();
        try {
            for (ContentValues v : values) {
                if (db.insert(table, null, v) != -1) {
                    res++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // The whole batch sends one notification, and none is sent if nothing was stored.
        if (res > 0) {
            notifyChange(uri);
        }
        return res;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        QueryParams params = getQueryParams(uri, selection, null);
        // selectionArgs pass through unchanged, so the selection from getQueryParams must keep the
        // caller's placeholders in their order.
        int res = mSqLiteOpenHelper.getWritableDatabase().update(params.table, values, params.selection, selectionArgs);
        if (res > 0) {
            notifyChange(uri);
        }
        return res;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        QueryParams params = getQueryParams(uri, selection, null);
        int res = mSqLiteOpenHelper.getWritableDatabase().delete(params.table, params.selection, selectionArgs);
        if (res > 0) {
            notifyChange(uri);
        }
        return res;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        QueryParams params = getQueryParams(uri, selection, projection);
        if (hasDebug()) {
            Logger.d(TAG, "query uri=" + uri + " selection=" + params.selection + " sortOrder=" + sortOrder);
        }
        Cursor res = mSqLiteOpenHelper.getReadableDatabase().query(params.tablesWithJoins, projection, params.selection,
                selectionArgs, null, null, sortOrder == null ? params.orderBy : sortOrder);
        // The cursor watches the same URI that notifyChange signals, so its observers see later
        // writes.
        res.setNotificationUri(getContext().getContentResolver(), uri);
        return res;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
