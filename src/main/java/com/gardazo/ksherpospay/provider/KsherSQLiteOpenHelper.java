/*
 * Opens the app's local SQLite file at version 1 and creates its login-history table. getInstance
 * hands out one instance per process and picks a constructor by API level: older devices get the
 * four-argument super call, newer ones also pass DefaultDatabaseErrorHandler. The create, open and
 * upgrade hooks do this class's own work and hand the rest to KsherSQLiteOpenHelperCallbacks. On
 * upgrade, the callbacks apply every handler whose target version is above the old version.
 */
package com.gardazo.ksherpospay.provider;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.DefaultDatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.gardazo.ksherpospay.provider.loginhistory.LoginhistoryColumns;

public class KsherSQLiteOpenHelper extends SQLiteOpenHelper {
	private static final String TAG = "KsherSQLiteOpenHelper";

	public static final String DATABASE_FILE_NAME = "ksher.db";
	/**
	 * SQLiteOpenHelper compares this value with the version stored in the file and calls onUpgrade
	 * when this one is higher, so a schema change means raising it.
	 */
	private static final int DATABASE_VERSION = 1;
	private static KsherSQLiteOpenHelper sInstance;
	private final Context mContext;
	private final KsherSQLiteOpenHelperCallbacks mOpenHelperCallbacks;

	// @formatter:off
	public static final String SQL_CREATE_TABLE_LOGINHISTORY = "CREATE TABLE IF NOT EXISTS "
			+ LoginhistoryColumns.TABLE_NAME + " ( "
			+ LoginhistoryColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ LoginhistoryColumns.USER_ID + " TEXT NOT NULL DEFAULT ' ', "
			+ LoginhistoryColumns.USERNAME + " TEXT NOT NULL DEFAULT ' ', "
			+ LoginhistoryColumns.PASSWORD + " TEXT NOT NULL DEFAULT ' ', "
			+ LoginhistoryColumns.USER_TYPE + " INTEGER NOT NULL DEFAULT 0, "
			+ LoginhistoryColumns.LOGIN_TIME + " INTEGER NOT NULL DEFAULT 0, "
			+ LoginhistoryColumns.CREATE_TIME + " INTEGER NOT NULL DEFAULT 0 "
			+ " );";
	// @formatter:on

	public static synchronized KsherSQLiteOpenHelper getInstance(Context context) {
		// This lazy singleton is synchronized, so two first callers share one helper. The
		// application context is used so that the shared helper does not hold on to an Activity.
		if (sInstance == null) {
			sInstance = newInstance(context.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * The constructor that takes a DatabaseErrorHandler exists only from Honeycomb (API 11), hence
	 * the split.
	 */
	private static KsherSQLiteOpenHelper newInstance(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return newInstancePreHoneycomb(context);
		}
		return newInstancePostHoneycomb(context);
	}

	private static KsherSQLiteOpenHelper newInstancePreHoneycomb(Context context) {
		return new KsherSQLiteOpenHelper(context);
	}

	private KsherSQLiteOpenHelper(Context context) {
		// A null cursor factory makes queries use the default cursors.
		super(context, DATABASE_FILE_NAME, null, DATABASE_VERSION);
		mContext = context;
		mOpenHelperCallbacks = new KsherSQLiteOpenHelperCallbacks();
	}

	private static KsherSQLiteOpenHelper newInstancePostHoneycomb(Context context) {
		return new KsherSQLiteOpenHelper(context, new DefaultDatabaseErrorHandler());
	}

	private KsherSQLiteOpenHelper(Context context, DatabaseErrorHandler errorHandler) {
		super(context, DATABASE_FILE_NAME, null, DATABASE_VERSION, errorHandler);
		mContext = context;
		mOpenHelperCallbacks = new KsherSQLiteOpenHelperCallbacks();
	}


	/**
	 * Runs only when the file has no schema yet. The pre-hook runs before the table is created and
	 * the post-hook after it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		mOpenHelperCallbacks.onPreCreate(mContext, db);
		db.execSQL(SQL_CREATE_TABLE_LOGINHISTORY);
		mOpenHelperCallbacks.onPostCreate(mContext, db);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// Foreign keys are switched on at each writable open, because SQLite keeps that setting
		// per connection and leaves it off by default.
		if (!db.isReadOnly()) {
			// Enable foreign key constraints
			setForeignKeyConstraintsEnabled(db);
		}
		mOpenHelperCallbacks.onOpen(mContext, db);
	}

	private void setForeignKeyConstraintsEnabled(SQLiteDatabase db) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			setForeignKeyConstraintsEnabledPreJellyBean(db);
		} else {
			setForeignKeyConstraintsEnabledPostJellyBean(db);
		}
	}

	private void setForeignKeyConstraintsEnabledPreJellyBean(SQLiteDatabase db) {
		db.execSQL("PRAGMA foreign_keys=ON;");
	}

	private void setForeignKeyConstraintsEnabledPostJellyBean(SQLiteDatabase db) {
		db.setForeignKeyConstraintsEnabled(true);
	}

	/**
	 * All upgrade work lives in the callbacks, which receive both the old and the new version
	 * numbers.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		mOpenHelperCallbacks.onUpgrade(mContext, db, oldVersion, newVersion);
	}
}
