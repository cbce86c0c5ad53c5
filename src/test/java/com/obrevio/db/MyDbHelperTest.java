package com.obrevio.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.ContentValues;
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
	private File file;

	@Before
	public void setUp() {
		MyDbHelper.helper = null;
		context = RuntimeEnvironment.getApplication();
		file = context.getDatabasePath(MyDbHelper.DATABASE_NAME);
		file.getParentFile().mkdirs();
	}

	@Test
	public void upgradeFromVersion1AddsPicturePathAndKeepsNameMaps() {
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("CREATE TABLE NameMaps(id INTEGER PRIMARY KEY AUTOINCREMENT,realname String,showname String)");
		old.execSQL("INSERT INTO NameMaps(realname, showname) VALUES ('a-b-20240101000000', 'a:b')");
		old.setVersion(1);
		old.close();
		SQLiteDatabase db = MyDbHelper.getHelper(context).getWritableDatabase();
		assertEquals(2, db.getVersion());
		assertEquals("a:b", DatabaseUtils.stringForQuery(db, "SELECT showname FROM NameMaps WHERE realname = 'a-b-20240101000000'", null));
		assertNotEquals(-1, db.insert("PicturePath", null, row()));
	}

	@Test
	public void createdTablesSurviveADowngrade() {
		SQLiteDatabase db = MyDbHelper.getHelper(context).getWritableDatabase();
		db.insert("PicturePath", null, row());
		db.setVersion(3);
		MyDbHelper.helper.close();
		MyDbHelper.helper = null;
		db = MyDbHelper.getHelper(context).getWritableDatabase();
		assertEquals(2, db.getVersion());
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "PicturePath"));
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "NameMaps"));
	}

	private ContentValues row() {
		ContentValues values = new ContentValues();
		values.put("startpath", "/a.jpg");
		values.put("endpath", "/b.jpg");
		values.put("processtype", 2);
		values.put("flag", false);
		return values;
	}
}
