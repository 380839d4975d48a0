/*
 * Stores to-do entries in a local SQLite table and lists them relative to the current clock: later
 * today, past, future days and tomorrow. Dates are kept as yyyy-MM-dd text and times as HH:mm
 * text. The list queries compare them as strings, which orders correctly only because both are
 * zero-padded to a fixed width. Each list method builds its date and time text from a fresh
 * calendar, copies each row into a HashMap with keys id, date, time, details and isAlarmSet, then
 * closes the cursor and the database.
 */
package com.torlevex.LSA_College.server.student;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class TodoDb extends SQLiteOpenHelper {

	private final Context context;
	private static final String DatabaseName = "TODODB";
	private static final String DatabaseTable = "TODOTABLE";
	private static final int DatabaseVersion = 1;

	/**
	 * ISALARMSET receives a Java boolean through ContentValues, which SQLite stores as 1 or 0; the
	 * fetch methods read it with getString, so the maps hold "1" or "0".
	 */
	private static final String DatabaseCreate = "CREATE TABLE IF NOT EXISTS TODOTABLE("
			+ "ID LONG PRIMARY KEY,"
			+ "TODODATE DATE,"
			+ "TODOTIME STRING,"
			+ "DETAILS STRING,"
			+ "ISALARMSET BOOLEAN)";

	public TodoDb(Context context) {
		super(context, DatabaseName, null, DatabaseVersion);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DatabaseCreate);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The time parameter comes before the date, the reverse of the column order. The date must be
	 * yyyy-MM-dd and the time HH:mm for the list queries to find the row. Inserting an existing ID
	 * makes insert return -1, and the old row is kept.
	 */
	public void createRow(long id, String todoTime, String todoDate,
			String details, boolean isAlarmSet) {

		SQLiteDatabase db = this.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("ID", id);
			values.put("TODODATE", todoDate);
			values.put("TODOTIME", todoTime);
			values.put("DETAILS", details);
			values.put("ISALARMSET", isAlarmSet);
			db.insert(DatabaseTable, null, values);

		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
	}

	/**
	 * Rewrites every column but the ID for the matching row; SQLite ignores the case of column
	 * names, so "id" matches ID. An unknown ID updates nothing.
	 */
	public void updateRow(Long id, String todoTime, String todoDate,
			String details, boolean isAlarmSet) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("TODODATE", todoDate);
			values.put("TODOTIME", todoTime);
			values.put("DETAILS", details);
			values.put("ISALARMSET", isAlarmSet);
			db.update(DatabaseTable, values, "id=?",
					new String[] { String.valueOf(id) });

		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
	}

	public ArrayList<HashMap> fetchRowfortoday() {
		ArrayList<HashMap> returnList = new ArrayList<HashMap>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = new GregorianCalendar();
		Date d = new Date(c.getTimeInMillis());
		// Builds the current time as zero-padded HH:mm. At 9:05 this gives "09:05", which sorts
		// before "10:30" as text, whereas unpadded "9:05" would sort after it.
		StringBuilder temp = new StringBuilder();
		if (c.get(Calendar.HOUR_OF_DAY) < 10)
			temp.append("0");
		temp.append(c.get(Calendar.HOUR_OF_DAY));
		temp.append(":");
		if (c.get(Calendar.MINUTE) < 10)
			temp.append("0");
		temp.append(c.get(Calendar.MINUTE));

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db
				.rawQuery(
						"SELECT ID,TODODATE,TODOTIME,DETAILS,ISALARMSET FROM TODOTABLE WHERE TODODATE='"
								+ format.format(d) + "' AND TODOTIME>'" + temp
								+ "' ORDER BY TODOTIME", new String[] {});

		if (cursor.moveToFirst()) {
			// An exception while reading stops the loop but keeps the rows copied so far.
			try{
			do {

				HashMap map = new HashMap();
				map.put("id", cursor.getLong(0));
				map.put("date", cursor.getString(1));
				map.put("time", cursor.getString(2));
				map.put("details", cursor.getString(3));
				map.put("isAlarmSet", cursor.getString(4));

				returnList.add(map);

			} while (cursor.moveToNext());
			}catch(Exception e){
				e.printStackTrace();
			}
			cursor.close();
			db.close();
			return returnList;
		}
		cursor.close();
		db.close();
		return returnList;
	}

	public ArrayList<HashMap> fetchRowforpast() {
		ArrayList<HashMap> returnList = new ArrayList<HashMap>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = new GregorianCalendar();
		Date d = new Date(c.getTimeInMillis());
		StringBuilder temp = new StringBuilder();
		if (c.get(Calendar.HOUR_OF_DAY) < 10)
			temp.append("0");
		temp.append(c.get(Calendar.HOUR_OF_DAY));
		temp.append(":");
		if (c.get(Calendar.MINUTE) < 10)
			temp.append("0");
		temp.append(c.get(Calendar.MINUTE));

		SQLiteDatabase db = this.getWritableDatabase();
		// earlier days entirely, today only up to the current time
		Cursor cursor = db
				.rawQuery(
						"SELECT ID,TODODATE,TODOTIME,DETAILS,ISALARMSET FROM TODOTABLE WHERE TODODATE<'"
								+ format.format(d) + "' OR (TODODATE='"
								+ format.format(d) + "' AND TODOTIME<'" + temp
								+ "') ORDER BY TODODATE,TODOTIME",
						new String[] {});

		if (cursor.moveToFirst()) {
			try{
				do {
	
					HashMap map = new HashMap();
					map.put("id", cursor.getLong(0));
					map.put("date", cursor.getString(1));
					map.put("time", cursor.getString(2));
					map.put("details", cursor.getString(3));
					map.put("isAlarmSet", cursor.getString(4));
	
					returnList.add(map);
	
				} while (cursor.moveToNext());
				}catch(Exception e){
					e.printStackTrace();
				}
		}
		cursor.close();
		db.close();
		return returnList;
	}

	/**
	 * Matches every date after today, so tomorrow's entries also appear in fetchRowforTommorow.
	 */
	public ArrayList<HashMap> fetchRowforfuture() {
		ArrayList<HashMap> returnList = new ArrayList<HashMap>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = new GregorianCalendar();
		Date d = new Date(c.getTimeInMillis());
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db
				.rawQuery(
						"SELECT ID,TODODATE,TODOTIME,DETAILS,ISALARMSET FROM TODOTABLE WHERE TODODATE>'"
								+ format.format(d)
								+ "' ORDER BY TODODATE,TODOTIME", new String[] {});

		if (cursor.moveToFirst()) {
			try{
				do {
	
					HashMap map = new HashMap();
					map.put("id", cursor.getLong(0));
					map.put("date", cursor.getString(1));
					map.put("time", cursor.getString(2));
					map.put("details", cursor.getString(3));
					map.put("isAlarmSet", cursor.getString(4));
					returnList.add(map);
	
				} while (cursor.moveToNext());
				}catch(Exception e){
					e.printStackTrace();
				}
			cursor.close();
			db.close();
			return returnList;
		}
		cursor.close();
		db.close();
		return returnList;
	}

	public ArrayList<HashMap> fetchRowforTommorow() {
		ArrayList<HashMap> returnList = new ArrayList<HashMap>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = new GregorianCalendar();
		Calendar c1 = new GregorianCalendar();
		// Calendar.add carries across month and year ends, so on the last day of a year this gives
		// the first day of the next.
		c1.add(Calendar.DAY_OF_YEAR, 1);
		Date d = new Date(c.getTimeInMillis());
		Date d1 = new Date(c1.getTimeInMillis());
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db
				.rawQuery(
						"SELECT ID,TODODATE,TODOTIME,DETAILS,ISALARMSET FROM TODOTABLE WHERE TODODATE='"
								+ format.format(d1)
								+ "' ORDER BY TODODATE,TODOTIME", new String[] {});

		if (cursor.moveToFirst()) {
			try{
				do {
	
					HashMap map = new HashMap();
					map.put("id", cursor.getLong(0));
					map.put("date", cursor.getString(1));
					map.put("time", cursor.getString(2));
					map.put("details", cursor.getString(3));
					map.put("isAlarmSet", cursor.getString(4));
					returnList.add(map);
	
				} while (cursor.moveToNext());
				}catch(Exception e){
					e.printStackTrace();
				}
			cursor.close();
			db.close();
			return returnList;
		}
		cursor.close();
		db.close();
		return returnList;
	}

	/**
	 * Matches on date, time and details rather than ID, so every row matching all three is
	 * removed, duplicates included.
	 */
	public void delete(String date, String time, String details) {
		SQLiteDatabase db = this.getWritableDatabase();

		db.delete(DatabaseTable, "TODODATE=? AND TODOTIME=? AND DETAILS=?",
				new String[] { String.valueOf(date), String.valueOf(time),
						String.valueOf(details) });

		db.close();
	}
}
