/*
 * Wraps one SQLite database file behind a SQLiteOpenHelper whose create and upgrade hooks do
 * nothing, so every table has to be created through execSQL. open() must run before any other
 * method, because isTableExist, execSQL, findList, insert, update and delete all use the database
 * handle it stores. close() closes the database through the helper. The query and write methods
 * pass straight through to SQLiteDatabase and return its results.
 */
package com.solrovel.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// 本地数据库。表结构由BizSystem.GetSystemConfig创建，这里只提供打开、关闭和读写
public class DbHelper {
    private static final String DB_NAME = "solrovel.db";

    /**
     * Because onUpgrade is empty, raising this number would call it without changing any table.
     */
    private static final int DB_VERSION = 1;

    private final SQLiteOpenHelper mOpenHelper;

    private SQLiteDatabase mDb;

    public DbHelper(Context context) {
        // The application context is taken so the helper does not hold on to an activity that was
        // passed in.
        mOpenHelper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Returns this so that calls can chain, e.g. new DbHelper(ctx).open().insert(...).
     * getWritableDatabase creates the file on first use.
     */
    public DbHelper open() {
        mDb = mOpenHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mOpenHelper.close();
    }

    public boolean isTableExist(String table) {
        // The name is bound as an argument, so the count is 1 when a table of that name exists and
        // 0 when it does not.
        Cursor c = mDb.rawQuery("select count(*) from sqlite_master where type='table' and name=?", new String[]{table});
        try {
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            c.close();
        }
    }

    public void execSQL(String sql) {
        mDb.execSQL(sql);
    }

    public Cursor findList(String table, String[] columns, String selection, String[] selectionArgs,
                           String groupBy, String having, String orderBy) {
        // The cursor comes back open, and the caller must close it.
        return mDb.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public long insert(String table, ContentValues values) {
        return mDb.insert(table, null, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return mDb.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return mDb.delete(table, whereClause, whereArgs);
    }
}
