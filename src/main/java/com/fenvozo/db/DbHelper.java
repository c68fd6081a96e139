package com.fenvozo.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * Opens the prebuilt "fenvozo" database through SQLiteAssetHelper; raising DATABASE_VERSION is
 * what makes the library treat the copy as outdated.
 */
public class DbHelper extends SQLiteAssetHelper {

	private static final String DATABASE_NAME = "fenvozo";
	private static final int DATABASE_VERSION = 1;

	public DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Returns an open cursor over every z_primarykey row; the caller must close it.
	 */
	public Cursor getPrimaryKeys() {
		SQLiteDatabase db = getReadableDatabase();
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		String sqlSelect[] = { "Z_ENT", "Z_NAME", "Z_SUPER", "Z_MAX" };
		String sqlTables = "z_primarykey";
		builder.setTables(sqlTables);
		Cursor c = builder.query(db, sqlSelect, null, null, null, null, null);
		return c;
	}

}
