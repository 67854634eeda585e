/*
 * Opens the sharedpref.db database that FuncSp and SharedPrefProvider share, creating a single
 * sharedpref table of key and value columns when the database is first made. Upgrades run through
 * a list of SQLiteUpgradeHandler steps ordered by target version, and downgrades only record the
 * new version.
 */
package com.gardazo.ksherpospay.provider.spdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gardazo.ksherpospay.provider.update.DefaultSQLiteUpgradeHandler;
import com.gardazo.ksherpospay.provider.update.SQLiteUpgradeHandler;

import java.util.Arrays;

/**
 * DataBase of SharedPref
 */
public class SPDBHelper extends SQLiteOpenHelper {
    private final Context mContext;

    private static final String DB_NAME = "sharedpref.db";
    /**
     * Raising this makes onUpgrade run on existing databases; a database at version 1 opened at
     * version 2 runs no step, because the only handler targets 1 and runs only when oldVersion is
     * below its target.
     */
    private static final int DB_VERSION = 2;

    //DB Const
    public static final String KEY = "key";
    public static final String VALUE = "value";

    public static final String TABLE_NAME = "sharedpref";

    private final SQLiteUpgradeHandler[] upgradeHandlers = new SQLiteUpgradeHandler[]{
            new DefaultSQLiteUpgradeHandler(1)
    };

    public SPDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append(TABLE_NAME);
        builder.append(" ( ");

        builder.append(KEY);
        // Neither column is a primary key or unique, so keeping one row per key depends on FuncSp
        // updating before it inserts.
        builder.append(" VARCHAR(255) NOT NULL DEFAULT ''");
        builder.append(", ");

        builder.append(VALUE);
        // TEXT affinity makes SQLite store numbers written to this column as text.
        builder.append(" TEXT DEFAULT ''");

        builder.append(" )");

        String sql = builder.toString();
        db.execSQL(sql);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Replaces the default downgrade, which throws, so older code can still open a newer
        // database, leaving the schema untouched.
        db.setVersion(newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        final SQLiteUpgradeHandler[] upgradeHandlers = this.upgradeHandlers;
        // Sorts the field array in place through compareTo, so steps run in ascending
        // target-version order.
        Arrays.sort(upgradeHandlers);
        for (SQLiteUpgradeHandler upgradeHandler : upgradeHandlers) {
            if (oldVersion < upgradeHandler.getTargetVersion()) {
                upgradeHandler.upgrade(mContext, db);
            }
        }
    }
}
