/*
 * Keeps a list of paths in one SQLite table of the database "my.db", with insert, full-table query
 * and delete by path. The helper creates the table the first time the database is opened, and each
 * method gets its own connection through getWritableDatabase.
 */
package com.example.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DB extends SQLiteOpenHelper {
	private static final String DB_NAME = "my.db";

	/**
	 * SQLite table names ignore case, so this lowercase name matches TBL_NAME.
	 */
	private static final String CREATE_TBL = "create table bizhi"
			+ "(_id integer primary key autoincrement," + "path varchar(256))";
	public static final String TBL_NAME = "Bizhi";
	private SQLiteDatabase database;

	public DB(Context context) {
		// Schema version 3. onUpgrade is empty, so raising this number leaves an existing table as
		// it is.
		super(context, DB_NAME, null, 3);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		database = db;
		database.execSQL(CREATE_TBL);
	}

	public SQLiteDatabase getSQLiteDatabase() {
		database = getWritableDatabase();
		return database;
	}

	public void insert(ContentValues cv) {
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TBL_NAME, null, cv);
		db.close();
	}

	public Cursor query() {
		SQLiteDatabase db = getWritableDatabase();

		// The connection stays open so the returned cursor can still be read; the caller closes
		// the cursor.
		Cursor c = db.query(TBL_NAME, null, null, null, null, null, null);

		return c;
	}

	public void del(String url) {
		database = getWritableDatabase();
		database.delete(TBL_NAME, "path=?", new String[] { url });
	}

	@Override
	public void close() {
		if (database != null) {
			database.close();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
