/*
 * Exercises EditPassword, the screen that edits a device's nickname, UID, password and type. setUp
 * registers the device and its MyCamera like the other screen tests, but leaves the camera
 * unconnected. fill sets the three fields and presses OK. One test walks through each input check
 * and confirms that nothing changes. The other confirms that a valid save updates the DeviceInfo
 * and the database row, restarts the same camera with the new password and sends three requests.
 */
package com.valmefen.ipcmate.smartv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvinia.securitywibell.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EditPasswordTest {
	private static final String UID = "ABCDEFGHIJKLMNOPQRST";
	private DeviceInfo device;
	private MyCamera camera;
	private EditPassword screen;

	@Before
	public void setUp() {
		Main.DeviceList.clear();
		Main.CameraList.clear();
		long dbid = new DatabaseManager(RuntimeEnvironment.getApplication()).addDevice("Door", UID, "", "", "admin",
				"888888", 3, 0, 0, "", "", "", 0);
		camera = new MyCamera(UID, "888888");
		device = new DeviceInfo(dbid, camera.getUUID(), "Door", UID, "admin", "888888", "", 3, 0, 0, 0);
		Main.DeviceList.add(device);
		Main.CameraList.add(camera);
		// as AdvanceSetting's name row starts it
		Intent intent = new Intent().putExtra("dev_uuid", camera.getUUID()).putExtra("dev_uid", UID)
				.putExtra("view_pwd", "888888").putExtra("dev_nickname", "Door");
		screen = Robolectric.buildActivity(EditPassword.class, intent).setup().get();
	}

	/**
	 * Sets name, UID and password, then presses OK. The UID field is cast to TextView, yet setText
	 * still works on it.
	 */
	private void fill(String name, String uid, String pwd) {
		((EditText) screen.findViewById(R.id.etx_ipcname)).setText(name);
		((TextView) screen.findViewById(R.id.etx_p2puid)).setText(uid);
		((EditText) screen.findViewById(R.id.etx_p2ppwd)).setText(pwd);
		screen.findViewById(R.id.btnOK).performClick();
	}

	private void assertAlert(int message) {
		assertEquals(screen.getText(message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void eachCheckAlertsAndNothingIsSaved() {
		// The screen pre-fills name and password from the dev_nickname and view_pwd extras.
		assertEquals("Door", ((EditText) screen.findViewById(R.id.etx_ipcname)).getText().toString());
		assertEquals("888888", ((EditText) screen.findViewById(R.id.etx_p2ppwd)).getText().toString());
		// The cases are an empty name, an empty UID, a UID one character short and an empty
		// password, each with its own alert.
		fill("", UID, "888888");
		assertAlert(R.string.tips_camera_name);
		fill("Gate", "", "888888");
		assertAlert(R.string.tips_dev_uid);
		// This UID has 19 characters against the 20 of UID, so the length check raises the alert,
		// not the empty check.
		fill("Gate", "ABCDEFGHIJKLMNOPQRS", "888888");
		assertAlert(R.string.tips_dev_uid_character);
		fill("Gate", UID, "");
		assertAlert(R.string.tips_all_field_can_not_empty);
		assertEquals("Door", device.NickName);
		// No rejected attempt changed the nickname or sent any request.
		assertTrue(camera.sentIOCtrls.isEmpty());

		screen.findViewById(R.id.btn_back).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		// Back after the failed attempts cancels, and the stored password is still 888888.
		assertEquals("888888", new DatabaseManager(screen).getDevicePwdByUID(UID));
	}

	@Test
	public void validSaveUpdatesDeviceRowAndReconnectsWithTheNewPassword() {
		// Selecting dev_type_1 before saving is what sets type 1, checked in memory and in the
		// database below.
		screen.findViewById(R.id.dev_type_1).performClick();
		fill("Gate", UID, "123456");

		assertEquals("Gate", device.NickName);
		assertEquals("123456", device.View_Password);
		assertEquals(1, device.Devtype);
		DatabaseManager db = new DatabaseManager(screen);
		assertEquals("123456", db.getDevicePwdByUID(UID));
		assertEquals(1, db.getDeviceTypeByUID(UID));
		android.database.Cursor row = db.getAllDevices();
		row.moveToFirst();
		// Column 1 of the cursor holds the nickname.
		assertEquals("Gate", row.getString(1));
		row.close();

		// The same MyCamera object from CameraList is reconnected: session UID unchanged, channel
		// 0 logged in as admin with the new password.
		assertEquals("123456", camera.getPassword());
		assertEquals(UID, camera.getSessionUID());
		assertArrayEquals(new String[] { "admin", "123456" }, camera.getChannelLogin(0));
		// Exactly three requests follow the reconnect, in the order 816, 808, 810.
		assertEquals(3, camera.sentIOCtrls.size());
		int[] types = { 816, 808, 810 };
		for (int i = 0; i < 3; i++)
			assertEquals(types[i], camera.sentIOCtrls.get(i).type);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}
}
