package com.gardazo.ksherpospay.provider.base;

import android.content.ContentValues;
import android.net.Uri;

/**
 * Column values for one table, filled by the subclass's put methods.
 */
public abstract class AbstractContentValues {
    protected final ContentValues mContentValues = new ContentValues();

    public abstract Uri uri();

    public ContentValues values() {
        // Returns the map itself, not a copy; later puts show in it.
        return mContentValues;
    }
}
