/*
 * Opens the SQLite database "CommonDatabase" and defines its two tables: one maps each URL to a
 * stored JSON text, the other holds only URLs. Any upgrade drops both tables and recreates them
 * empty, so stored rows do not survive a version change.
 */
package com.torlevex.LSA_College.system.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database class to create and manage two tables:
 * the common table of stored URL responses and the attendance table.
 */
public class CommonDatabase extends SQLiteOpenHelper {
    /**
     * Raising this runs onUpgrade on existing installs, which deletes every stored row.
     */
    private static final int VERSION = 3;

    public static final String TABLE_NAME = "CommonTable";

    public static final String COLUMN_URL = "url";
    public static final String COLUMN_JSON = "json";

    public static final String ATTENDANCE_TABLE = "AttendanceTable";

    private static final String DATABASE_NAME = "CommonDatabase";

    public CommonDatabase(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // url is the primary key, so each URL has at most one row; inserting a second row for the
        // same URL fails unless a replace strategy is used.
        String createTable = "CREATE TABLE " + TABLE_NAME + '(' +
                COLUMN_URL + " TEXT PRIMARY KEY, " +
                COLUMN_JSON + " TEXT)";
        sqLiteDatabase.execSQL(createTable);
        // Reuses the outer COLUMN_URL, which has the same text as AttendanceTable.COLUMN_URL.
        createTable = "CREATE TABLE " + ATTENDANCE_TABLE + '(' +
                COLUMN_URL + " TEXT PRIMARY KEY)";
        sqLiteDatabase.execSQL(createTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        String dropTable = "DROP TABLE IF EXISTS " + TABLE_NAME;
        sqLiteDatabase.execSQL(dropTable);
        dropTable = "DROP TABLE IF EXISTS " + ATTENDANCE_TABLE;
        sqLiteDatabase.execSQL(dropTable);
        // Rebuilds both tables after the drops, leaving the same schema a fresh install gets.
        onCreate(sqLiteDatabase);
    }

    /**
     * Column names of the attendance table.
     *
     * @see #COLUMN_URL
     */
    public static final class AttendanceTable {
        /**
         * Same text as the outer COLUMN_URL, so either constant names this column.
         */
        public static final String COLUMN_URL = "url";

        private AttendanceTable() {
        }
    }
}
