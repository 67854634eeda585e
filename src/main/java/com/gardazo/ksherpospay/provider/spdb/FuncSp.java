/*
 * Stores and reads typed settings as rows of key and value in the sharedpref table, going through
 * SharedPrefProvider's content URI. Each setter first updates the rows whose key matches and
 * inserts a new row only when the update reports zero rows, so it behaves as an upsert. Each
 * getter gets a cursor from getCursor, reads the value column of the first matching row, closes
 * the cursor and uses the caller's default when anything is missing. getCursor asks the provider
 * first and reads the database directly only when no cursor comes back, through a static
 * connection that all calls share. Errors from the provider and database calls are caught and
 * dropped rather than thrown.
 */
package com.gardazo.ksherpospay.provider.spdb;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class FuncSp {
    public static String TAG = "FuncSp";

    /**
     * Direct database handle used by getCursor only when the provider returns no cursor; being
     * static, it is opened once and reused by every later fallback read until it is found closed.
     */
    private static SQLiteDatabase mDB;

    /**
     * Same lookup as the provider query but selecting only the value column; the table and column
     * names must stay in step with SPDBHelper.TABLE_NAME and SPDBHelper.VALUE.
     */
    private static final String sqlGetStr = "select value from sharedpref where key=?";

    public static void setFuncSpStr(Context context, String funcKey, String source) {
        if(context == null)
            return;

        ContentResolver resolver = context.getContentResolver();

        ContentValues values = new ContentValues();
        values.put(SPDBHelper.KEY, funcKey);
        values.put(SPDBHelper.VALUE, source);
        try {
            // The key column has no uniqueness constraint, so updating first is what keeps each
            // key to one row, and setting a key that already has duplicates rewrites all of them.
            // The provider's update returns -1, not 0, when it cannot open the database, so in
            // that case no insert is attempted.
            int rows = resolver.update(SharedPrefProvider.URI, values, SPDBHelper.KEY + "=?", new String[]{funcKey});
            if(rows == 0)
                resolver.insert(SharedPrefProvider.URI, values);
        }catch (Throwable t){}
    }
    /**
     * Returns defaultValue for a null context, an empty key, no matching row, any read error or a
     * stored SQL NULL; a stored empty string is returned as it is.
     */
    public static String getFuncSpStr(Context context, String funcKey, String defaultValue){
        String result = defaultValue;

        Cursor cursor = getCursor(context, funcKey);
        if(cursor == null)
            return defaultValue;

        try {
            if (cursor.moveToFirst()) {
                // The column is looked up by name because the provider cursor carries every column
                // while the fallback cursor carries only value.
                String keyValue = cursor.getString(cursor.getColumnIndex(SPDBHelper.VALUE));
                result = keyValue;
            }
        }catch (Throwable t){}

        closeCursor(cursor);
        
        // Needed because getString yields null when the value column holds SQL NULL.
        if(result == null)
            result = defaultValue;

        return result;
    }

    /**
     * Unlike the other setters, a failure in getContentResolver is caught here and the write is
     * skipped.
     */
    public static void setFuncSpBoolean(Context context, String funcKey, Boolean source) {
        if(context == null)
            return;

        ContentResolver resolver = null;
        try{
            resolver = context.getContentResolver();
        }catch (Throwable t){ return;}

        ContentValues values = new ContentValues();
        values.put(SPDBHelper.KEY, funcKey);
        // A Boolean is bound as 1 or 0, and the TEXT affinity of the value column stores it as the
        // text "1" or "0", which is what getFuncSpBoolean compares against.
        values.put(SPDBHelper.VALUE, source);
        try {
            int rows = resolver.update(SharedPrefProvider.URI, values, SPDBHelper.KEY + "=?", new String[]{funcKey});
            if(rows == 0)
                resolver.insert(SharedPrefProvider.URI, values);
        }catch (Throwable t){ return;}
    }
    /**
     * Only the exact text "1" or "0" changes the result; any other text, no row or a null cursor
     * leaves defaultValue, while an exception while reading the column gives false.
     */
    public static Boolean getFuncSpBoolean(Context context, String funcKey, Boolean defaultValue) {
        Cursor cursor = getCursor(context, funcKey);
        if(cursor == null)
            return defaultValue;

        boolean result = defaultValue;

        if(cursor != null){
            try {
                if (cursor.moveToFirst()) {
                    try {
                        String keyValue = cursor.getString(cursor.getColumnIndex(SPDBHelper.VALUE));
                        if(keyValue != null){
                            if(keyValue.equals("1"))
                                result = true;
                            else if(keyValue.equals("0"))
                                result = false;
                        }
                    }catch (Throwable t){
                        result = false;
                    }
                }
            }catch (Throwable t){}

            try {
                cursor.close();
            }catch (Exception ex){}
        }

        return result;
    }

    public static void setFuncSpInt(Context context, String funcKey, int source) {
        if(context == null)
            return;

        ContentResolver resolver = context.getContentResolver();

        ContentValues values = new ContentValues();
        values.put(SPDBHelper.KEY, funcKey);
        values.put(SPDBHelper.VALUE, source);
        try {
            int rows = resolver.update(SharedPrefProvider.URI, values, SPDBHelper.KEY + "=?", new String[]{funcKey});
            if(rows == 0)
                resolver.insert(SharedPrefProvider.URI, values);
        }catch (Throwable t){}
    }
    public static int getFuncSpInt(Context context, String funcKey, int defaultValue){
        int result = defaultValue;
        Cursor cursor = getCursor(context, funcKey);
        if(cursor == null)
            return defaultValue;

        try {
            if (cursor.moveToFirst()) {
                // The value column has TEXT affinity, so getInt relies on SQLite converting the
                // stored text; for example setFuncSpInt(context, key, 42) stores "42", which is
                // read back here as 42.
                int keyValue = cursor.getInt(cursor.getColumnIndex(SPDBHelper.VALUE));
                result = keyValue;
            }
        }catch (Throwable t){}

        closeCursor(cursor);

        return result;
    }

    public static void setFuncSpLong(Context context, String funcKey, long source) {
        if(context == null)
            return;

        ContentResolver resolver = context.getContentResolver();

        ContentValues values = new ContentValues();
        values.put(SPDBHelper.KEY, funcKey);
        values.put(SPDBHelper.VALUE, source);
        try {
            int rows = resolver.update(SharedPrefProvider.URI, values, SPDBHelper.KEY + "=?", new String[]{funcKey});
            if(rows == 0)
                resolver.insert(SharedPrefProvider.URI, values);
        }catch (Throwable t){}
    }
    public static long getFuncSpLong(Context context, String funcKey, long defaultValue){
        long result = defaultValue;
        Cursor cursor = getCursor(context, funcKey);
        if(cursor == null)
            return defaultValue;

        try {
            if (cursor.moveToFirst()) {
                // Same text-to-number conversion as getFuncSpInt, read as a 64-bit value so long
                // settings are not truncated.
                long keyValue = cursor.getLong(cursor.getColumnIndex(SPDBHelper.VALUE));
                result = keyValue;
            }
        }catch (Throwable t){}

        closeCursor(cursor);

        return result;
    }

    public static void setFuncSpDouble(Context context, String funcKey, double source) {
        if(context == null)
            return;

        ContentResolver resolver = context.getContentResolver();

        ContentValues values = new ContentValues();
        values.put(SPDBHelper.KEY, funcKey);
        values.put(SPDBHelper.VALUE, source);
        try {
            int rows = resolver.update(SharedPrefProvider.URI, values, SPDBHelper.KEY + "=?", new String[]{funcKey});
            if(rows == 0)
                resolver.insert(SharedPrefProvider.URI, values);
        }catch (Throwable t){}
    }
    public static double getFuncSpDouble(Context context, String funcKey, double defaultValue){
        double result = defaultValue;
        Cursor cursor = getCursor(context, funcKey);
        if(cursor == null)
            return defaultValue;

        try {
            if (cursor.moveToFirst()) {
                // A double written by setFuncSpDouble is stored as its text form and parsed back
                // here.
                double keyValue = cursor.getDouble(cursor.getColumnIndex(SPDBHelper.VALUE));
                result = keyValue;
            }
        }catch (Throwable t){}

        closeCursor(cursor);

        return result;
    }

    /**
     * Reports whether the provider answered the query with a cursor at all, whether or not a row
     * for funcKey exists; unlike getCursor it has no direct-database fallback and returns false
     * for a null context, a null resolver or any error.
     */
    public static boolean testFuncSpValue(Context context, String funcKey){
        if(context == null)
            return false;

        ContentResolver resolver = null;
        Cursor cursor;
        String realWhere;
        try {
            resolver = context.getContentResolver();
            if(resolver == null)
                return false;

            realWhere = SPDBHelper.KEY + "=?";
            cursor = resolver.query(SharedPrefProvider.URI, null, realWhere, new String[]{funcKey}, null);
            if(cursor == null)
                return false;
        }catch (Throwable t){
            return false;
        }
        try {
            cursor.close();
        }catch (Exception ex){}
        return true;
    }

    /**
     * Returns null for a null context or an empty key, which every getter turns into its default;
     * the caller owns the returned cursor and must close it.
     */
    private static Cursor getCursor(Context context, String funcKey){
        if(context == null || TextUtils.isEmpty(funcKey))
            return null;

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;

        String realWhere;
        try {
            realWhere = SPDBHelper.KEY + "=?";
            cursor = resolver.query(SharedPrefProvider.URI, null, realWhere, new String[]{funcKey}, null);
        }catch (Throwable t){
        }

        if(cursor != null)
            return cursor;

        // Fall back to reading the database directly when the provider is unavailable
        try {
            // Reopens when the shared handle was never opened or has been closed, since rawQuery
            // on a closed database would fail.
            if(mDB == null || !mDB.isOpen())
                mDB = new SPDBHelper(context).getReadableDatabase();

            cursor = mDB.rawQuery(sqlGetStr, new String[]{funcKey});
        }catch (Throwable t){}

        return cursor;
    }

    /**
     * Skips null or already closed cursors and drops any close error, so getters can call it
     * unconditionally after reading.
     */
    private static void closeCursor(Cursor cursor){
        try{
            if(cursor != null && !cursor.isClosed())
                cursor.close();
        }catch (Exception ex){}
    }
}
