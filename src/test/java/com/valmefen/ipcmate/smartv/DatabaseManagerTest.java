/*
 * Checks DatabaseManager's device table through two adds, lookups by UID, an update by row id and
 * a full read back.
 */
package com.valmefen.ipcmate.smartv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.database.Cursor;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

	@Test
	public void addUpdateAndLookUpByUID() {
		DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
		long first = db.addDevice("Door", "AAAAAAAAAAAAAAAAAAAA", "", "", "admin", "111111", 3, 1, 0, "0", "m", "v", 1);
		long second = db.addDevice("Gate", "BBBBBBBBBBBBBBBBBBBB", "", "", "admin", "222222", 3, 1, 0, "0", "m", "v", 0);

		assertEquals(1, db.getDeviceTypeByUID("AAAAAAAAAAAAAAAAAAAA"));
		assertEquals("222222", db.getDevicePwdByUID("BBBBBBBBBBBBBBBBBBBB"));
		// An unknown UID gives type 0 rather than an error, and a null password.
		assertEquals(0, db.getDeviceTypeByUID("CCCCCCCCCCCCCCCCCCCC"));
		assertNull(db.getDevicePwdByUID("CCCCCCCCCCCCCCCCCCCC"));
		// a quote in a value is data, not SQL
		assertNull(db.getDevicePwdByUID("' OR '1'='1"));

		// The update also moves the first device to a new UID, so by the end the old UID no longer
		// finds a password.
		db.updateDeviceInfoByDBID(first, "CCCCCCCCCCCCCCCCCCCC", "Porch", "", "", "admin", "333333", 1, 2, 0, 0);

		Cursor cursor = db.getAllDevices();
		assertEquals(2, cursor.getCount());
		// Rows come back in insertion order. Columns 0, 1, 2 and 4 hold id, name, UID and
		// password, and columns 5 and 6 hold the two ints passed as 1 and 2.
		cursor.moveToFirst();
		assertEquals(first, cursor.getLong(0));
		assertEquals("Porch", cursor.getString(1));
		assertEquals("CCCCCCCCCCCCCCCCCCCC", cursor.getString(2));
		assertEquals("333333", cursor.getString(4));
		assertEquals(1, cursor.getInt(5));
		assertEquals(2, cursor.getInt(6));
		cursor.moveToNext();
		assertEquals(second, cursor.getLong(0));
		assertEquals("Gate", cursor.getString(1));
		cursor.close();
		assertNull(db.getDevicePwdByUID("AAAAAAAAAAAAAAAAAAAA"));
	}
}
