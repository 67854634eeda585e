/*
 * Exposes the local login-history table through a content provider under AUTHORITY. URI_MATCHER
 * tells the table path apart from table/<number>. getType maps that match to a directory or item
 * type. getQueryParams maps it to the table, id column, default order and selection. The insert,
 * update, delete and query overrides defer to BaseContentProvider, and the database comes from the
 * shared KsherSQLiteOpenHelper singleton.
 */
package com.gardazo.ksherpospay.provider;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.gardazo.ksherpospay.provider.base.BaseContentProvider;
import com.gardazo.ksherpospay.provider.loginhistory.LoginhistoryColumns;

public class KsherProvider extends BaseContentProvider {
	private static final String TAG = "KsherProvider";
	private static final boolean DEBUG = false;

	@Override
	protected boolean hasDebug() {
		return DEBUG;
	}

	/**
	 * MIME type prefixes. The table name is appended to give a directory type for the whole table
	 * and an item type for one row.
	 */
	private static final String TYPE_CURSOR_ITEM = "vnd.android.cursor.item/";
	private static final String TYPE_CURSOR_DIR = "vnd.android.cursor.dir/";

	public static final String AUTHORITY = "com.ksher.ksherboss.pro.provider";
	public static final String CONTENT_URI_BASE = "content://" + AUTHORITY;

	/**
	 * Match codes returned by URI_MATCHER. Any other URI yields UriMatcher.NO_MATCH.
	 */
	private static final int URI_TYPE_LOGINHISTORY = 0;
	private static final int URI_TYPE_LOGINHISTORY_ID = 1;

	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		// "#" accepts only a numeric segment, so table/7 matches the item code and table/abc
		// matches nothing.
		URI_MATCHER.addURI(AUTHORITY, LoginhistoryColumns.TABLE_NAME, URI_TYPE_LOGINHISTORY);
		URI_MATCHER.addURI(AUTHORITY, LoginhistoryColumns.TABLE_NAME + "/#", URI_TYPE_LOGINHISTORY_ID);
	}
	
	@Override
	protected SQLiteOpenHelper createSqLiteOpenHelper() {
		return KsherSQLiteOpenHelper.getInstance(getContext());
	}
	
	/**
	 * An unregistered URI gets null here rather than an exception.
	 */
	@Override
	public String getType(Uri uri) {
		int matchedId = URI_MATCHER.match(uri);
		switch (matchedId) {
		case URI_TYPE_LOGINHISTORY:
			return TYPE_CURSOR_DIR + LoginhistoryColumns.TABLE_NAME;
		case URI_TYPE_LOGINHISTORY_ID:
			return TYPE_CURSOR_ITEM + LoginhistoryColumns.TABLE_NAME;
		}
		return null;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return super.insert(uri, values);
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		return super.bulkInsert(uri, values);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return super.update(uri, values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return super.delete(uri, selection, selectionArgs);
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return super.query(uri, projection, selection, selectionArgs, sortOrder);
	}


	/**
	 * Both match codes share the table settings, and only the item form takes an id from the last
	 * path segment. Example: table/5 with selection "username=?" gives "<table>.<id column>=5 and
	 * (username=?)". The parentheses keep an OR in the caller's clause from widening the id
	 * filter. Any other URI throws IllegalArgumentException.
	 */
	@Override
	protected QueryParams getQueryParams(Uri uri, String selection, String[] projection) {
		QueryParams res = new QueryParams();
		String id = null;
		int matchedId = URI_MATCHER.match(uri);
		switch (matchedId) {
		case URI_TYPE_LOGINHISTORY:
		case URI_TYPE_LOGINHISTORY_ID:
			res.table = LoginhistoryColumns.TABLE_NAME;
			res.idColumn = LoginhistoryColumns._ID;
			res.tablesWithJoins = LoginhistoryColumns.TABLE_NAME;
			res.orderBy = LoginhistoryColumns.DEFAULT_ORDER;
			if (matchedId == URI_TYPE_LOGINHISTORY_ID) {
				id = uri.getLastPathSegment();
			}
			break;
		default: {
			throw new IllegalArgumentException("The uri '" + uri + "' is not supported by this ContentProvider");
		}

		}

		if (id != null) {
			if (selection != null) {
				res.selection = res.table + "." + res.idColumn + "=" + id + " and (" + selection + ")";
			} else {
				res.selection = res.table + "." + res.idColumn + "=" + id;
			}
		} else {
			res.selection = selection;
		}
		return res;
	}
}
