/*
 * Serves one SQLite table, session, through the ContentProvider interface. Every operation ignores
 * the URI it is given and works on that table, so any path under the authority reaches the same
 * rows. onCreate only builds the open helper. SQLiteOpenHelper creates the database file and runs
 * the table's CREATE statement on the first getReadableDatabase or getWritableDatabase call, which
 * here is the first query or insert. Callers find their row by selection, using app_id,
 * call_number and store_id.
 */
package com.cocos.analytics.internal;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class AnalyticsContentProvider extends ContentProvider {
	public static final String AUTHORITY = "com.cocos.analytics.provider";

	public static final class SessionTable {
		public static final String NAME = "session";
		/**
		 * CAAgent and the tests pass this URI, but the provider never inspects it.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + NAME);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "cocos_analytics.db", null, 1) {
			@Override
			public void onCreate(final SQLiteDatabase db) {
				// Every column except _id is TEXT, so times such as session_save_time and
				// pause_time are stored as digit strings. UtilTest reads them back with
				// Long.parseLong.
				db.execSQL("CREATE TABLE " + SessionTable.NAME + " ("
						   + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
						   + "app_id TEXT, call_number TEXT, store_id TEXT, uid TEXT, "
						   + "ccid TEXT, uuid TEXT, session_id TEXT, session_save_time TEXT, "
						   + "pause_time TEXT, msg_id TEXT)");
			}

			@Override
			public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection,
						final String[] selectionArgs, final String sortOrder) {
		// No grouping or having is applied. A null projection returns every column, and a null
		// selection returns every row.
		return helper.getReadableDatabase().query(SessionTable.NAME, projection, selection,
												  selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(final Uri uri) {
		return null;
	}

	@Override
	public Uri insert(final Uri uri, final ContentValues values) {
		long id = helper.getWritableDatabase().insert(SessionTable.NAME, null, values);
		// The new rowid is appended to the caller's URI, so the first inserted row comes back as
		// the session URI followed by /1.
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
		// Returns the number of rows removed. A null selection removes all of them.
		return helper.getWritableDatabase().delete(SessionTable.NAME, selection, selectionArgs);
	}

	@Override
	public int update(final Uri uri, final ContentValues values, final String selection,
					  final String[] selectionArgs) {
		// Returns the number of rows changed. UtilTest uses this to rewrite pause_time on the
		// agent's row.
		return helper.getWritableDatabase().update(SessionTable.NAME, values, selection, selectionArgs);
	}
}
