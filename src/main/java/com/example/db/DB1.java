/*
 * Stores name and path pairs in the SQLite table Lingsheng of "my2.db", with insert, full-table
 * query and delete by path. The helper creates the table the first time the database is opened.
 */
package com.example.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DB1 extends SQLiteOpenHelper {
	private static final String DB_NAME = "my2.db";
	private static final String CREATE_TBL = "create table Lingsheng"
			+ "(_id integer primary key autoincrement," + "name varchar(16),"
			+ "path varchar(256))";
	public static final String TBL_NAME= "Lingsheng";
	private SQLiteDatabase database;

	public DB1(Context context) {
		// Schema version 4. onUpgrade does nothing, so a raised version keeps the old table
		// unchanged.
		super(context, DB_NAME, null, 4);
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

		// Null arguments select every column and row, and the connection stays open so the cursor
		// remains readable.
		Cursor c = db.query(TBL_NAME, null, null, null, null, null, null);

		return c;
	}

	public void del(String url) {
		database = getWritableDatabase();
		// Removes every row whose path equals url, so duplicates all go at once.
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
