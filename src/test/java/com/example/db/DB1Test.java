/*
 * Robolectric test of DB1, the SQLite store of ringtone rows. Rows of name and path are inserted,
 * counted through query, and deleted by path, and the test checks which row is left afterwards.
 */
package com.example.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ringtone store: rows of Lingsheng in my2.db. */
@RunWith(RobolectricTestRunner.class)
public class DB1Test {

	@Test
	public void insertsQueriesAndDeletesRows() {
		DB1 db = new DB1(RuntimeEnvironment.getApplication());
		for (String name : new String[] { "one", "two" }) {
			ContentValues values = new ContentValues();
			values.put("name", name);
			values.put("path", "/tones/" + name + ".mp3");
			db.insert(values);
		}
		Cursor c = db.query();
		// The count of 2 relies on the database starting empty; Robolectric gives each test a
		// fresh application data folder.
		assertEquals(2, c.getCount());
		// The test expects query to return rows in insertion order, so the last row is "two".
		c.moveToLast();
		assertEquals("two", c.getString(c.getColumnIndex("name")));
		c.close();
		// del matches on the path column, not on the name.
		db.del("/tones/one.mp3");
		c = db.query();
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("/tones/two.mp3", c.getString(c.getColumnIndex("path")));
		c.close();
		db.close();
	}
}
