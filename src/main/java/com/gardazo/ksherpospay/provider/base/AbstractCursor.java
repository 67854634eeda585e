/*
 * Base for table-specific cursors: it wraps a query cursor and reads a column by name, turning SQL
 * NULL into Java null instead of the zero or empty value a plain getter could give.
 */
package com.gardazo.ksherpospay.provider.base;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.Date;

/**
 * Cursor wrapper with column getters by name that give null for SQL NULL.
 */
public abstract class AbstractCursor extends CursorWrapper {

    public AbstractCursor(Cursor cursor) {
        super(cursor);
    }

    public abstract long getId();

    public String getStringOrNull(String colName) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the column is not in the
        // projection, so a missing column fails at once instead of reading index -1.
        int index = getColumnIndexOrThrow(colName);
        return isNull(index) ? null : getString(index);
    }

    public Integer getIntegerOrNull(String colName) {
        int index = getColumnIndexOrThrow(colName);
        return isNull(index) ? null : getInt(index);
    }

    public Long getLongOrNull(String colName) {
        int index = getColumnIndexOrThrow(colName);
        return isNull(index) ? null : getLong(index);
    }

    /**
     * Dates are stored as epoch milliseconds.
     */
    public Date getDateOrNull(String colName) {
        int index = getColumnIndexOrThrow(colName);
        // Only SQL NULL gives null; a stored 0 becomes the epoch start.
        return isNull(index) ? null : new Date(getLong(index));
    }
}
