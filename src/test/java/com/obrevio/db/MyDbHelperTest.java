/*
 * Robolectric tests of how MyDbHelper handles database versions. One test writes a version-1
 * database by hand and checks that opening it reaches version 2, keeping NameMaps rows and
 * yielding a usable PicturePath table. The other raises the stored version to 3 and checks that
 * reopening returns it to 2 with both tables kept.
 */
package com.obrevio.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MyDbHelperTest {
	private Context context;

	@Before
	public void setUp() {
		// The helper is static and shared, so without this reset a test would reuse the previous
		// test's helper and its open database.
		MyDbHelper.helper = null;
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * Throws if PicturePath or any of its four columns is missing, so calling it checks the
	 * table's shape.
	 */
	private void insertPage(SQLiteDatabase db) {
		db.execSQL("INSERT INTO PicturePath(processtype, startpath, flag, endpath) VALUES (?, ?, ?, ?)",
				new Object[] { 2, "/a.jpg", false, "/b.jpg" });
	}

	@Test
	public void upgradeFromVersion1() {
		File file = context.getDatabasePath(MyDbHelper.DATABASE_NAME);
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("CREATE TABLE NameMaps(id INTEGER PRIMARY KEY AUTOINCREMENT,realname String,showname String)");
		old.execSQL("INSERT INTO NameMaps(realname, showname) VALUES (?, ?)", new Object[] { "a-b-1", "a:b" });
		// Below the helper's version 2, so the next open takes the upgrade path from 1.
		old.setVersion(1);
		old.close();
		SQLiteDatabase db = MyDbHelper.getHelper(context).getWritableDatabase();
		assertEquals(2, db.getVersion());
		assertEquals("a:b", DatabaseUtils.stringForQuery(db, "SELECT showname FROM NameMaps WHERE realname = ?", new String[] { "a-b-1" }));
		insertPage(db);
	}

	@Test
	public void downgradeKeepsTables() {
		SQLiteDatabase db = MyDbHelper.getHelper(context).getWritableDatabase();
		insertPage(db);
		db.setVersion(3);
		// Closing and dropping the helper makes getHelper open the file anew, where version 3,
		// above 2, takes the downgrade path.
		MyDbHelper.helper.close();
		MyDbHelper.helper = null;
		db = MyDbHelper.getHelper(context).getWritableDatabase();
		assertEquals(2, db.getVersion());
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "PicturePath"));
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "NameMaps"));
	}
}
