/*
 * Drives the password-change screen EditCamera under Robolectric. setUp stores a device row and
 * registers a matching DeviceInfo and MyCamera in Main's static lists. It marks the camera's
 * session and channel 0 connected, then opens the screen with the extras it reads. submit types
 * the three passwords and presses OK; each test then checks either an alert from an input check or
 * the 64-byte request of type 818. reply answers with type 819 and drains the main looper so the
 * screen's handler runs before the assertions.
 */
package com.valmefen.ipcmate.smartv;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.lanvinia.securitywibell.R;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Packet;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditCameraTest {
	private static final String UID = "ABCDEFGHIJKLMNOPQRST";
	private DeviceInfo device;
	private MyCamera camera;
	private EditCamera screen;

	@Before
	public void setUp() {
		// Both lists are static and outlive a test, so entries from an earlier test would
		// otherwise still be found by UUID.
		Main.DeviceList.clear();
		Main.CameraList.clear();
		// The screen writes the new password into this database row, and the returned id ties the
		// DeviceInfo below to it.
		long dbid = new DatabaseManager(RuntimeEnvironment.getApplication()).addDevice("Door", UID, "", "", "admin",
				"888888", 3, 0, 0, "", "", "", 0);
		camera = new MyCamera(UID, "888888");
		device = new DeviceInfo(dbid, camera.getUUID(), "Door", UID, "admin", "888888", "", 3, 0, 0, 0);
		Main.DeviceList.add(device);
		Main.CameraList.add(camera);
		// Session and channel 0 are both reported connected, so the screen has a live channel to
		// send its request on.
		camera.connect(UID);
		camera.start(0, "admin", "888888");
		camera.deviceSessionState(Camera.CONNECTION_STATE_CONNECTED);
		camera.deviceChannelState(0, Camera.CONNECTION_STATE_CONNECTED);
		// as AdvanceSetting's password row starts it (for a result)
		Intent intent = new Intent().putExtra("dev_uuid", camera.getUUID()).putExtra("dev_uid", UID)
				.putExtra("view_pwd", "888888").putExtra("dev_nickname", "Door");
		screen = Robolectric.buildActivity(EditCamera.class, intent).setup().get();
	}

	/**
	 * Fills old, new and confirm password in that order and presses OK; each call is one separate
	 * attempt.
	 */
	private void submit(String oldPwd, String newPwd, String confirmPwd) {
		((EditText) screen.findViewById(R.id.etx_p2ppwd)).setText(oldPwd);
		((EditText) screen.findViewById(R.id.mPassWordView)).setText(newPwd);
		((EditText) screen.findViewById(R.id.etx_confirmpwd)).setText(confirmPwd);
		screen.findViewById(R.id.btnOK).performClick();
	}

	private void assertAlert(int message) {
		// Only the latest alert dialog is compared, so after several submits this checks the one
		// raised by the last.
		assertEquals(screen.getText(message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	private void reply(int result) {
		// The result code goes into the first four bytes, little-endian, padded with zeros to
		// eight; -1 gives FF FF FF FF 00 00 00 00.
		camera.deviceIOCtrl(0, 819, Arrays.copyOf(Packet.intToByteArray_Little(result), 8));
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void eachCheckAlertsAndSendsNothing() {
		// The four cases are an empty new password, an empty old one, an old one that differs from
		// 888888, and a confirmation that differs from the new one.
		submit("888888", "", "");
		assertAlert(R.string.tips_all_field_can_not_empty);
		submit("", "abc123", "abc123");
		assertAlert(R.string.tips_all_field_can_not_empty);
		submit("888889", "abc123", "abc123");
		assertAlert(R.string.tips_old_password_is_wrong);
		submit("888888", "abc123", "abc124");
		assertAlert(R.string.tips_new_passwords_do_not_match);
		// None of the rejected attempts sent a request of type 818, and the screen is still open.
		assertNull(camera.lastIOCtrl(818));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void sendsTheRequestAndOnItsReplyStoresAndReturnsTheNewPassword() {
		submit("888888", "abc123", "abc123");
		// Old password from byte 0, new password from byte 32, all other bytes zero, 64 bytes in
		// total.
		byte[] expected = new byte[64];
		System.arraycopy("888888".getBytes(), 0, expected, 0, 6);
		System.arraycopy("abc123".getBytes(), 0, expected, 32, 6);
		assertArrayEquals(expected, camera.lastIOCtrl(818).data);
		// Sending alone does not close the screen; it waits for the reply.
		assertFalse(screen.isFinishing());

		// Result 0 updates the in-memory device and the database row, shows the success toast, and
		// returns RESULT_OK with need_reconnect and the new password.
		reply(0);
		assertEquals("abc123", device.View_Password);
		assertEquals("abc123", new DatabaseManager(screen).getDevicePwdByUID(UID));
		assertEquals(screen.getText(R.string.tips_modify_security_code_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		assertTrue(result.getBooleanExtra("need_reconnect", false));
		assertEquals("abc123", result.getStringExtra("dev_newPwd"));
	}

	@Test
	public void aRefusingReplyKeepsThePasswordAndBackCancels() {
		submit("888888", "abc123", "abc123");
		// A nonzero result raises the old-password alert and keeps both the stored password and
		// the open screen.
		reply(-1);
		assertAlert(R.string.tips_old_password_is_wrong);
		assertEquals("888888", device.View_Password);
		assertFalse(screen.isFinishing());

		screen.findViewById(R.id.btn_back).performClick();
		// Back without a successful change returns RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		reply(0); // a late reply reaches no closed screen
		assertEquals("888888", device.View_Password);
	}
}
