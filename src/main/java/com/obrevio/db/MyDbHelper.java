/*
 * Creates and versions a SQLite database holding two tables: one maps a real name to a shown name,
 * and one records a process type, a start path, a flag and an end path. A synchronized static
 * accessor hands out one shared helper. The framework runs onCreate on a new database, and runs
 * onUpgrade or onDowngrade when the stored version is not 2.
 */
package com.obrevio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class MyDbHelper extends SQLiteOpenHelper {
    private static final String COMMA_SEP = ",";
    /**
     * Declared type for the text-valued columns. The leading space keeps it apart from the column
     * name when the strings are joined.
     */
    private static final String TEXT_TYPE = " String";
    /**
     * Raising this number makes the framework call onUpgrade with the stored version as
     * oldVersion.
     */
    public static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "TinyScan.db";
    private static final String SQL_CREATE_NAMEMAPS =
            "CREATE TABLE " + MyDbHelper.NameMaps.TABLE_NAME + "(" +
                    MyDbHelper.NameMaps.COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT"+","+ MyDbHelper.NameMaps.COLUMN_REALNAME +TEXT_TYPE+
                    ","+MyDbHelper.NameMaps.COLUMN_SHOWNAME+TEXT_TYPE+");";
    private static final String SQL_CREATE_PICTUREPATH=
            "CREATE TABLE " + NameMaps.TABLE_NAME1 + " (" +NameMaps.COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT"+","+ NameMaps.COLUMN_TYPE +" INTEGER,"+NameMaps.COLUMN_STARTPATH+TEXT_TYPE+
                    "," + NameMaps.COLUMN_FLAG+" BOOLEAN," +NameMaps.COLUMN_ENDPATH+TEXT_TYPE+ " );";
    public static abstract class NameMaps implements BaseColumns {
        public static final String TABLE_NAME = "NameMaps";
        public static final String TABLE_NAME1 = "PicturePath";

        public static final String COLUMN_ID="id";
        public static final String COLUMN_REALNAME = "realname";
        public static final String COLUMN_SHOWNAME = "showname";
        public static final String COLUMN_TYPE="processtype";
        public static final String COLUMN_STARTPATH="startpath";
        public static final String COLUMN_FLAG="flag";
        public static final String COLUMN_ENDPATH="endpath";
    }



    public static MyDbHelper helper = null;

    /**
     * Synchronized so that two threads asking at the same time cannot each build a helper. After
     * the first call, every caller gets the same instance.
     */
    public static synchronized MyDbHelper getHelper(Context context) {
        if (helper == null) {
            helper = new MyDbHelper(context);
        }
        return helper;
    }

    public MyDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_NAMEMAPS);
        db.execSQL(SQL_CREATE_PICTUREPATH);
    }



    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // A version 1 database lacks only PicturePath, so that table is added. Any other old
        // version matches no case and is left unchanged.
        switch (oldVersion) {
            case 1:
                db.execSQL(SQL_CREATE_PICTUREPATH);
        }
    }



    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Sends downgrades through onUpgrade. The default SQLiteOpenHelper downgrade throws
        // instead. With oldVersion above 2, no case matches, so the schema stays as it is.
        onUpgrade(db, oldVersion, newVersion);
    }

}
