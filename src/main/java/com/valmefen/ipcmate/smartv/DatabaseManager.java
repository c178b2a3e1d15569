/*
 * Creates version 1 of the database with a device table and a failed-times table, and wraps
 * inserts, updates and lookups on them. Each write, and each read except getAllDevices, opens the
 * database, runs one statement and closes it again. getAllDevices returns a live cursor and leaves
 * the database open. Device rows are found either by _id or by dev_uid.
 */
package com.valmefen.ipcmate.smartv;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's saved devices and its failed-times record.
 */
public class DatabaseManager extends SQLiteOpenHelper {

	private static final String DB_NAME = "ipcmate.db";
	private static final int DB_VERSION = 1;
	public static final String TABLE_DEVICE = "device";
	public static final String TABLE_FAILED_TIMES = "failed_times";

	public DatabaseManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_DEVICE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "dev_nickname TEXT, dev_uid TEXT, dev_name TEXT, dev_pwd TEXT, view_acc TEXT, view_pwd TEXT, "
				+ "event_notification INTEGER, event_snap INTEGER DEFAULT 0, camera_icon INTEGER, camera_channel INTEGER, "
				+ "auth_key TEXT, model TEXT, ventor TEXT, devtype INTEGER)");
		// This table has a single column; FailedTimesEmptyOrNot counts its rows and
		// initFailedTimes adds them.
		db.execSQL("CREATE TABLE " + TABLE_FAILED_TIMES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, times INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 0 when no failed-times record exists yet, else the number of records. */
	public int FailedTimesEmptyOrNot() {
		SQLiteDatabase db = getReadableDatabase();
		// queryNumEntries counts every row of the table.
		int count = (int) DatabaseUtils.queryNumEntries(db, TABLE_FAILED_TIMES);
		db.close();
		return count;
	}

	public void initFailedTimes(int times) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("times", times);
		// Each call inserts a new row rather than updating one, so two calls give a count of 2.
		db.insert(TABLE_FAILED_TIMES, null, values);
		db.close();
	}

	/**
	 * Returns the new row's _id, or -1 when the insert fails. event_snap is not set here, so it
	 * takes its column default of 0.
	 */
	public long addDevice(String dev_nickname, String dev_uid, String dev_name, String dev_pwd, String view_acc,
			String view_pwd, int event_notification, int camera_icon, int camera_channel, String auth_key,
			String model, String ventor, int devtype) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("dev_nickname", dev_nickname);
		values.put("dev_uid", dev_uid);
		values.put("dev_name", dev_name);
		values.put("dev_pwd", dev_pwd);
		values.put("view_acc", view_acc);
		values.put("view_pwd", view_pwd);
		values.put("event_notification", event_notification);
		values.put("camera_icon", camera_icon);
		values.put("camera_channel", camera_channel);
		values.put("auth_key", auth_key);
		values.put("model", model);
		values.put("ventor", ventor);
		values.put("devtype", devtype);
		long id = db.insert(TABLE_DEVICE, null, values);
		db.close();
		return id;
	}

	/**
	 * Rewrites ten columns of the row with this _id; camera_icon, auth_key, model and ventor keep
	 * their values. If no row has this id, nothing changes.
	 */
	public void updateDeviceInfoByDBID(long db_id, String dev_uid, String dev_nickname, String dev_name,
			String dev_pwd, String view_acc, String view_pwd, int event_notification, int event_snap,
			int camera_channel, int devtype) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("dev_uid", dev_uid);
		values.put("dev_nickname", dev_nickname);
		values.put("dev_name", dev_name);
		values.put("dev_pwd", dev_pwd);
		values.put("view_acc", view_acc);
		values.put("view_pwd", view_pwd);
		values.put("event_notification", event_notification);
		values.put("event_snap", event_snap);
		values.put("camera_channel", camera_channel);
		values.put("devtype", devtype);
		db.update(TABLE_DEVICE, values, "_id = ?", new String[] { String.valueOf(db_id) });
		db.close();
	}

	/** The device type saved for the UID, 0 when none is saved. */
	public int getDeviceTypeByUID(String dev_uid) {
		String value = getColumnByUID("devtype", dev_uid);
		// A row whose devtype column is NULL also reads as null and gives 0.
		return value == null ? 0 : Integer.parseInt(value);
	}

	/** The view password saved for the UID, null when none is saved. */
	public String getDevicePwdByUID(String dev_uid) {
		return getColumnByUID("view_pwd", dev_uid);
	}

	private String getColumnByUID(String column, String dev_uid) {
		SQLiteDatabase db = getReadableDatabase();
		// With limit 1, when several rows share a UID the first one SQLite returns is used, since
		// no order is given.
		Cursor cursor = db.query(TABLE_DEVICE, new String[] { column }, "dev_uid = ?", new String[] { dev_uid },
				null, null, null, "1");
		// An empty result gives null; getString returns the column's value as text.
		String value = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		db.close();
		return value;
	}

	/** Every saved device, oldest first: _id, dev_nickname, dev_uid, view_acc, view_pwd,
	 * event_notification, event_snap, camera_channel, devtype. The caller closes the cursor. */
	public Cursor getAllDevices() {
		// Rows are sorted by _id, ascending. The database is left open because the returned cursor
		// still reads from it.
		return getReadableDatabase().query(TABLE_DEVICE, new String[] { "_id", "dev_nickname", "dev_uid",
				"view_acc", "view_pwd", "event_notification", "event_snap", "camera_channel", "devtype" },
				null, null, null, null, "_id");
	}
}
