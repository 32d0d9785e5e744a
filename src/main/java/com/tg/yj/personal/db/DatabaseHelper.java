/*
 * Opens the tg_db database at schema version 2, creating all five tables on first use and bringing
 * older databases up to date on upgrade.
 */
package com.tg.yj.personal.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zentalix.yuanjian.family.Utils.LogUtil;

 class DatabaseHelper extends SQLiteOpenHelper implements ColumnInterface {
    private final static String DB_NAME = "tg_db";
    private final static int DB_VERSION = 2;


    DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DialTab.CREATE_TABLE);
        db.execSQL(ConstactsTab.CREATE_TABLE);
        db.execSQL(MessageTab.CREATE_TABLE);
        db.execSQL(CloudFileTab.CREATE_TABLE);
        db.execSQL(UserInfoTab.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
        if (oldVersion < 2) {
            addMsgObjectColumn(db);
        }
    }

    private void addMsgObjectColumn(SQLiteDatabase db) {
        execSqlSafely(db, MessageTab.SQL_ADD_COL_OBJECT);
    }

    /**
     * Logs and swallows any failure, so an ALTER on a table that onCreate has just built with the
     * column already present does not abort the upgrade.
     */
    private void execSqlSafely(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (Exception ex) {
            LogUtil.e(ex.getMessage());
        }
    }
}
