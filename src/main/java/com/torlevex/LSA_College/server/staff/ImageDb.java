/*
 * Caches image bytes in a local SQLite table keyed by a string ID, stamping each row with the day
 * it was stored. createRow inserts a row. fetchRow returns the bytes, but when the stored month
 * differs from the current one it deletes the row and returns null, so later fetches for that ID
 * find nothing until the image is stored again.
 */
package com.torlevex.LSA_College.server.staff;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ImageDb extends SQLiteOpenHelper {
	private final Context context;
	private static final String DatabaseName = "Imagedb";
	private static final String DatabaseTable = "images";
	private static final int DatabaseVersion = 1;

	/**
	 * SQLite treats table names without regard to case, so this IMAGES table is the same one that
	 * insert and delete reach through the lowercase name.
	 */
	private static final String DatabaseCreate = "CREATE TABLE IF NOT EXISTS IMAGES("
			+ "ID STRING PRIMARY KEY,"
			+ "IMG BLOB,"
			+ "LASTUPDATE DATE)";

	class Row {
		public String id;
		public String lastupdate;
		public byte[] img;
	}

	public ImageDb(Context context) {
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

	public void createRow(String id, byte[] img) {
		Date d = new Date(Calendar.getInstance().getTimeInMillis());
		// The day is stored as text in this pattern and fetchRow parses it with the same pattern,
		// so the two must change together.
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
		String temp = formatter.format(d);

		SQLiteDatabase db = this.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("ID", id);
			values.put("IMG", img);
			values.put("LASTUPDATE", temp);

			// SQLiteDatabase.insert returns -1 on a constraint failure instead of throwing, so
			// storing an ID that already exists keeps the older row and its date.
			db.insert(DatabaseTable, null, values);

		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
	}

	public byte[] fetchRow(String id) {
		Calendar calendar = new GregorianCalendar();

		Row row = new Row();
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db
				.rawQuery("SELECT IMG,LASTUPDATE FROM IMAGES WHERE ID=?",
						new String[] { String.valueOf(id) });

		if (cursor.moveToFirst()) {
			row.img = cursor.getBlob(0);
			row.lastupdate = cursor.getString(1);
			Date date;
			SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
			try {
				// Date.getMonth and Calendar.MONTH both count from 0, so they compare directly: a
				// row stored in March parses to 2, and read in April the calendar gives 3, so the
				// row is deleted and null is returned. If parsing throws, the exception is only
				// logged and the stored bytes are still returned.
				date = format.parse(row.lastupdate);
				// cached images expire once the month changes
				if (calendar.get(Calendar.MONTH) != date.getMonth()) {
					delete(id);
					row.img = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			cursor.close();
			db.close();
			return row.img;
		} else {
			row.img = null;
			row.id = null;
		}
		cursor.close();
		db.close();
		return row.img;
	}

	private void delete(String id) {
		SQLiteDatabase db = this.getWritableDatabase();

		db.delete(DatabaseTable, "ID=?", new String[] { String.valueOf(id) });

		db.close();
	}
}
