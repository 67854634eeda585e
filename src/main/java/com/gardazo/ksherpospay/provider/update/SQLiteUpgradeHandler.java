/*
 * One schema upgrade step, tagged with the version it brings the database to and comparable for
 * ordering.
 */
package com.gardazo.ksherpospay.provider.update;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public interface SQLiteUpgradeHandler extends Comparable<SQLiteUpgradeHandler> {

    int getTargetVersion();

    void upgrade(Context context, SQLiteDatabase db);
}
