package com.fenvozo.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

/**
 * Read-only access to the zsvitem table: all rows, one row by _id (CONTENT_URI + "/" + id) and the
 * ranked clips in rank order. The caller's sort order is passed on as it is, so it may end in a
 * LIMIT clause.
 */
public class ZsvitemContentProvider extends ContentProvider {

	public static final String AUTHORITY = "com.fenvozo.zsvitem";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + ZsvitemDB.SQLITE_TABLE);
	public static final Uri CONTENT_URI_RANKED_CLIPS = Uri.parse("content://" + AUTHORITY + "/rankedclips");

	private static final int ITEMS = 1;
	private static final int ITEM_ID = 2;
	private static final int RANKED_CLIPS = 3;

	/**
	 * A URI that matches none of the patterns below yields NO_MATCH and so null from query.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI(AUTHORITY, ZsvitemDB.SQLITE_TABLE, ITEMS);
		// # matches digits only, so a non-numeric id falls to default and query returns null.
		uriMatcher.addURI(AUTHORITY, ZsvitemDB.SQLITE_TABLE + "/#", ITEM_ID);
		uriMatcher.addURI(AUTHORITY, "rankedclips", RANKED_CLIPS);
	}

	private DbHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new DbHelper(getContext());
		return true;
	}

	/**
	 * The returned cursor stays open for the caller; an unknown URI returns null.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (uriMatcher.match(uri)) {
		case ITEMS:
			break;
		case ITEM_ID:
			// concatenateWhere ANDs both clauses, each in parentheses; the id's argument is
			// appended after the caller's own, matching the order of the ? marks.
			selection = DatabaseUtils.concatenateWhere(selection, ZsvitemDB.KEY_ID + " = ?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
			break;
		case RANKED_CLIPS:
			// Clips without a rank hold 0 or null in ZRANKEDCLIP; rank 1 comes first.
			selection = DatabaseUtils.concatenateWhere(selection, ZsvitemDB.KEY_ZRANKEDCLIP + " > 0");
			// The caller's sort order is replaced for this URI, so anything it carried, a LIMIT
			// included, does not apply here.
			sortOrder = ZsvitemDB.KEY_ZRANKEDCLIP + " ASC";
			break;
		default:
			return null;
		}
		return dbHelper.getReadableDatabase().query(ZsvitemDB.SQLITE_TABLE, projection, selection, selectionArgs, null, null,
				sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Read-only: insert returns null, and delete and update report no rows changed.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
