/*
 * Upgrade step that carries only a target version and changes nothing in the database, so
 * SPDBHelper can still sort it and compare oldVersion against it.
 */
package com.gardazo.ksherpospay.provider.update;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DefaultSQLiteUpgradeHandler implements SQLiteUpgradeHandler {
    private final int targetVersion;

    public DefaultSQLiteUpgradeHandler(int targetVersion) {
        this.targetVersion = targetVersion;
    }

    @Override
    public int getTargetVersion() {
        return targetVersion;
    }

    @Override
    public void upgrade(Context context, SQLiteDatabase db) {

    }

    @Override
    public int compareTo(SQLiteUpgradeHandler another) {
        // Negative when this step targets a lower version, giving Arrays.sort an ascending order;
        // for example targets 1 and 3 give -2.
        return getTargetVersion() - another.getTargetVersion();
    }

    @Override
    public String toString() {
        return "DefaultSQLiteUpgradeHandler:v" + getTargetVersion();
    }
}
