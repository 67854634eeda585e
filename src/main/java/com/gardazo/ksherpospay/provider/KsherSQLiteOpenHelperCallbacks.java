package com.gardazo.ksherpospay.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gardazo.ksherpospay.provider.update.DefaultSQLiteUpgradeHandler;
import com.gardazo.ksherpospay.provider.update.SQLiteUpgradeHandler;

import java.util.Arrays;

public class KsherSQLiteOpenHelperCallbacks {
	private static final String TAG = "KsherSQLiteOpenHelperCallbacks";

//	  Called before the tables for the current version have been created
	public void onPreCreate(Context context, SQLiteDatabase db) {}

//	 Called after the tables for the current version have been created
	public void onPostCreate(Context context, SQLiteDatabase db) {}

	public void onOpen(Context context, SQLiteDatabase db) {}

	private final SQLiteUpgradeHandler[] upgradeHandlers = {
			new DefaultSQLiteUpgradeHandler(1) };

	public void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
		SQLiteUpgradeHandler[] handlers = upgradeHandlers;
		// This sorts the shared field array in place, so the sort order depends on how
		// SQLiteUpgradeHandler compares handlers.
		Arrays.sort(handlers);
		for (SQLiteUpgradeHandler upgradeHandler : handlers) {
			// Runs every handler whose target version is above the old version, in sorted order.
			// For example, going from version 1 to 3 would run the handlers for 2 and 3 but not
			// the one for 1.
			if (oldVersion < upgradeHandler.getTargetVersion()) {
				upgradeHandler.upgrade(context, db);
			}
		}
	}
}
