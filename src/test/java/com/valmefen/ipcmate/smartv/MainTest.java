/*
 * Robolectric tests for the Main activity. Each test seeds the device database, builds Main
 * through its lifecycle, and checks three things: the static DeviceList and CameraList that Main
 * fills, the io-control requests its cameras record, and the text of its list rows. Connection
 * states are pushed through the camera's device-side calls. The main looper is idled after each
 * push so that posted row updates are applied before a row is read.
 */
package com.valmefen.ipcmate.smartv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinia.securitywibell.R;
import com.tutk.IOTC.Camera;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Before
	public void clearLists() {
		// Both lists are static and outlive every activity, so a device left by an earlier test
		// would shift positions and counts here.
		Main.DeviceList.clear();
		Main.CameraList.clear();
	}

	private static String row(Main main, int position, int id) {
		ListView list = (ListView) main.findViewById(R.id.Bell_List);
		// A ListView has no child views until it is laid out, so it is measured and laid out at
		// 480x800 before getChildAt can return the row.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	@Test
	public void listsSavedDevicesAndConnectsEach() {
		DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
		// addDevice returns the new row id, which Main must copy into the DeviceInfo's DBID.
		long id = db.addDevice("Door", "AAAAAAAAAAAAAAAAAAAA", "", "", "admin", "123456", 3, 1, 0, "0", "ZMK61", "valmefen", 1);

		Main main = Robolectric.buildActivity(Main.class).setup().get();

		assertEquals(1, Main.DeviceList.size());
		DeviceInfo dev = Main.DeviceList.get(0);
		MyCamera camera = Main.CameraList.get(0);
		assertEquals(id, dev.DBID);
		assertEquals(camera.getUUID(), dev.UUID);
		assertEquals("AAAAAAAAAAAAAAAAAAAA", camera.getSessionUID());
		assertArrayEquals(new String[] { "admin", "123456" }, camera.getChannelLogin(0));
		// sentIOCtrls keeps requests oldest first, so these three asserts also fix the order in
		// which Main sends the three types.
		assertEquals(816, camera.sentIOCtrls.get(0).type);
		assertEquals(808, camera.sentIOCtrls.get(1).type);
		assertEquals(810, camera.sentIOCtrls.get(2).type);

		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Door", row(main, 0, R.id.listText_bellname));
		assertEquals("Connecting", row(main, 0, R.id.txt_camerastate));

		// an open session still waits for its channel
		camera.deviceSessionState(Camera.CONNECTION_STATE_CONNECTED);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Connecting", row(main, 0, R.id.txt_camerastate));
		// The row only reads Online once both the session and channel 0 report connected, as
		// isChannelConnected requires.
		camera.deviceChannelState(0, Camera.CONNECTION_STATE_CONNECTED);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Online", row(main, 0, R.id.txt_camerastate));

		// A later session state replaces Online even though the channel is still connected.
		camera.deviceSessionState(Camera.CONNECTION_STATE_WRONG_PASSWORD);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Wrong password", row(main, 0, R.id.txt_camerastate));
	}

	@Test
	public void reopeningReloadsWithoutDuplicates() {
		new DatabaseManager(RuntimeEnvironment.getApplication()).addDevice("Door", "BBBBBBBBBBBBBBBBBBBB", "", "", "admin", "1", 3, 1, 0, "0", "m", "v", 0);
		Robolectric.buildActivity(Main.class).setup();
		MyCamera old = Main.CameraList.get(0);
		// A second Main must reload from the database without appending a second camera, and the
		// first camera must be disconnected: the Camera class clears the session UID only in
		// disconnect.
		Robolectric.buildActivity(Main.class).setup();
		assertEquals(1, Main.CameraList.size());
		assertEquals(null, old.getSessionUID());
	}

	@Test
	public void aboutShowsAppNameAndVersion() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.btn_about).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Security WiBell", shadowOf(dialog).getTitle().toString());
		assertEquals("Ver: 1.0", ((TextView) dialog.findViewById(R.id.txtVersion)).getText().toString());
	}
}
