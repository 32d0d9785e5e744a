/*
 * Holds the SQLite schema as string constants: each nested interface gives one table's name, its
 * column names and a CREATE TABLE statement built from them. DatabaseHelper runs the CREATE_TABLE
 * strings, and DatabaseStore uses the same names in its queries, so renaming a constant changes
 * the schema and the queries together. Every table gets the BaseColumns _id column as an
 * autoincrement integer primary key.
 */
package com.tg.yj.personal.db;

import android.provider.BaseColumns;

interface ColumnInterface {
    /**
     * 对话列表
     */
    interface DialTab{
        String TABLE_NAME = "dial";
        String COL_NAME = "name";
        String COL_PHONE = "phone";
        String COL_STATUS = "status";
        String COL_TIME = "time";
        String COL_ACCOUNT = "account";
        /**
         * The time column is text, so ordering by it, as the dial queries do, compares strings
         * character by character rather than numbers.
         */
        String CREATE_TABLE = "create table if not exists " + TABLE_NAME + "( "+  BaseColumns._ID+" integer primary key autoincrement " +
                ","+COL_NAME + " text,"+COL_PHONE+" text,"+COL_TIME+" text,"+COL_ACCOUNT+" text,"+COL_STATUS+" integer);";

    }


    /**
     * 通讯录表
     */
    interface ConstactsTab{
        String TABLE_NAME = "constacts";
        String COL_NAME = "name";
        String COL_PHONE = "phone";
        String COL_ACCOUNT = "account";
        String CREATE_TABLE = "create table if not exists " + TABLE_NAME + "( "+  BaseColumns._ID+" integer primary key autoincrement " +
                ","+COL_NAME + " text,"+COL_ACCOUNT+" text,"+COL_PHONE+" text);";

    }

    interface MessageTab{
        String TABLE_NAME = "MESSAGE_TABLE";
        String COL_OBJECT = "MSG_OBJECT";
        String COL_TITLE = "TITLE";
        String COL_ID = "ID";
        String COL_CONTENT = "CONTENT";
        String COL_TIME = "TIME";
        String COL_IS_READ = "IS_READ";

        /**
         * MSG_OBJECT is already part of a freshly created table, and its declared text type does
         * not stop SQLite from keeping the serialized byte arrays written there as blobs. The
         * account column has no constant and is written as the literal ACCOUNT here and in every
         * query on this table.
         */
        String CREATE_TABLE = "create table if not exists " + TABLE_NAME + "( "+  BaseColumns._ID+" integer primary key autoincrement " +
                ","+COL_ID + " integer,"+COL_TITLE+" text,"+COL_CONTENT+" text,"+"ACCOUNT"+" text,"+COL_OBJECT+" text,"
                +COL_IS_READ+" integer,"+COL_TIME+" text);";

        /**
         * Adds MSG_OBJECT to a table made before that column existed; on a table that already has
         * the column, SQLite rejects it as a duplicate column.
         */
        String SQL_ADD_COL_OBJECT = "ALTER TABLE " + TABLE_NAME + " ADD " + COL_OBJECT + " TEXT ";
    }

    /**
     * 用户信息表
     */
    interface UserInfoTab{
        String TABLE_NAME = "USER_INFO";
        String COL_ID = "COL_ID";
        String COL_ACC_NAME = "COL_ACC_NAME";
        String COL_ACC_PWD = "COL_ACC_PWD";
        String COL_ACC_NICKNAME = "COL_ACC_NICKNAME";
        String COL_ACC_SEX = "COL_ACC_SEX";
        String COL_ACC_AGE = "COL_ACC_AGE";
        String COL_ACC_ICON = "COL_ACC_ICON";

        /**
         * COL_ID is declared text, but DatabaseStore reads it back with Long.parseLong, so it must
         * hold decimal digits.
         */
        String CREATE_TABLE = "create table if not exists " + TABLE_NAME + "( "+  BaseColumns._ID+" integer primary key autoincrement " +
                ","+COL_ID + " text,"+"ACCOUNT" +" text,"+COL_ACC_NAME + " text,"+ColumnInterface.UserInfoTab.COL_ACC_PWD +" text,"+COL_ACC_NICKNAME +" text,"
                +COL_ACC_SEX +" integer,"+COL_ACC_AGE +" integer," +COL_ACC_ICON + " text);";

    }

    /**
     * 云端文件表
     */
    interface CloudFileTab{
        String TABLE_NAME = "CLOUD_FILE";
        String COL_ID = "col_id";
        String COL_FILE_NAME = "fileName";
        String COL_FILE_URL = "fileUrl";
        String COL_FILE_TYPE = "fileType";
        String COL_BEGIN_TIME = "beginTime";
        String COL_END_TIME = "endTime";
        String COL_FILE_SIZE = "fileSize";
        String COL_DATE = "date";
        String COL_PATH = "path";
        String COL_TYPE = "type";
        /**
         * COL_FILE_SIZE is declared text; DatabaseStore writes a number there and reads it with
         * getDouble, which converts the stored text back.
         */
        String CREATE_TABLE = "create table if not exists " + TABLE_NAME + "( "+  BaseColumns._ID+" integer primary key autoincrement " +
                ","+COL_ID + " integer,"+"ACCOUNT" +" text,"+COL_FILE_NAME + " text,"+COL_FILE_URL +" text,"+COL_FILE_TYPE +" text,"
                +COL_BEGIN_TIME +" text,"+COL_END_TIME +" text,"+COL_FILE_SIZE +" text,"+COL_PATH +" text,"
                 +COL_DATE +" text,"+COL_TYPE +" integer);";

    }
}
