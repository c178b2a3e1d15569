/*
 * Drives the device settings menu and two settings screens against a camera that Main builds from
 * a stored device. Each test starts Main with that device and marks the session and channel 0
 * connected. It then either opens AdvanceSetting through the settings icon on Main's list or
 * builds a screen directly. Sent requests are read from the camera's sentIOCtrls and lastIOCtrl,
 * and replies are injected with deviceIOCtrl followed by idling the main looper.
 */
package com.valmefen.ipcmate.smartv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.lanvinia.securitywibell.R;
import com.tutk.IOTC.Camera;

@RunWith(RobolectricTestRunner.class)
public class AdvanceSettingTest {

	/**
	 * ROWS and SCREENS are parallel: clicking ROWS[i] must start SCREENS[i], so an entry added to
	 * one array needs its partner at the same index in the other.
	 */
	private static final int[] ROWS = { R.id.btn_cameraname, R.id.btn_videoquality, R.id.btn_notification,
			R.id.btn_password, R.id.btn_wifi, R.id.btn_devicetone, R.id.btn_about };
	private static final Class<?>[] SCREENS = { EditPassword.class, EditVideoQuality.class, EditNotification.class,
			EditCamera.class, EditWifi.class, DeviceTone.class, AboutDevice.class };

	private Main main;
	private MyCamera camera;

	@Before
	public void startMain() {
		Main.DeviceList.clear();
		Main.CameraList.clear();
		new DatabaseManager(RuntimeEnvironment.getApplication()).addDevice("Door", "AAAAAAAAAAAAAAAAAAAA", "", "",
				"admin", "111111", 3, 1, 0, "0", "m", "v", 0);
		main = Robolectric.buildActivity(Main.class).setup().get();
		camera = Main.CameraList.get(0);
		camera.deviceSessionState(Camera.CONNECTION_STATE_CONNECTED);
		camera.deviceChannelState(0, Camera.CONNECTION_STATE_CONNECTED);
	}

	/** Opens the menu from Main's settings entry, as a user does. */
	private AdvanceSetting open() {
		ListView list = (ListView) main.findViewById(R.id.Bell_List);
		// A ListView creates no row views until it is measured and laid out, so without these two
		// calls getChildAt(0) would be null.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		list.getChildAt(0).findViewById(R.id.img_setting).performClick();
		// Main starts the menu for a result, so the intent is taken from the for-result queue.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("admin", intent.getStringExtra("view_acc"));
		return Robolectric.buildActivity(AdvanceSetting.class, intent).setup().get();
	}

	@Test
	public void rowsAppearOnTheDeviceInfoReplyAndOpenTheirScreens() {
		AdvanceSetting menu = open();
		assertEquals(816, camera.sentIOCtrls.get(camera.sentIOCtrls.size() - 1).type);
		// The loop starts at 1, so every row except the first must be hidden until the reply, and
		// the first row is not checked before the reply.
		for (int i = 1; i < ROWS.length; i++)
			assertEquals(View.GONE, menu.findViewById(ROWS[i]).getVisibility());

		// An all-zero 56-byte type 817 reply is enough to reveal every row.
		camera.deviceIOCtrl(0, 817, new byte[56]);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < ROWS.length; i++) {
			assertEquals(View.VISIBLE, menu.findViewById(ROWS[i]).getVisibility());
			menu.findViewById(ROWS[i]).performClick();
			Intent next = shadowOf(menu).getNextStartedActivity();
			assertEquals(SCREENS[i].getName(), next.getComponent().getClassName());
			assertEquals(camera.getUUID(), next.getStringExtra("dev_uuid"));
			assertEquals("AAAAAAAAAAAAAAAAAAAA", next.getStringExtra("dev_uid"));
			assertEquals("111111", next.getStringExtra("view_pwd"));
			assertEquals("Door", next.getStringExtra("dev_nickname"));
		}
		assertEquals(View.GONE, menu.findViewById(R.id.btn_acc).getVisibility());
	}

	@Test
	public void reconnectNeedsANetworkThenRestartsTheCamera() {
		AdvanceSetting menu = open();
		ConnectivityManager cm = (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the reconnect button only shows a toast, and the menu stays open.
		shadowOf(cm).setActiveNetworkInfo(null);
		menu.findViewById(R.id.btn_reconnect).performClick();
		assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
		assertTrue(!menu.isFinishing());

		shadowOf(cm).setActiveNetworkInfo(network);
		// The list is cleared so the count of 3 below covers only what the reconnect sends. Its
		// first entry is not checked.
		camera.sentIOCtrls.clear();
		menu.findViewById(R.id.btn_reconnect).performClick();
		assertEquals("AAAAAAAAAAAAAAAAAAAA", camera.getSessionUID());
		assertArrayEquals(new String[] { "admin", "111111" }, camera.getChannelLogin(0));
		assertEquals(3, camera.sentIOCtrls.size());
		assertEquals(808, camera.sentIOCtrls.get(1).type);
		assertEquals(810, camera.sentIOCtrls.get(2).type);
		assertTrue(menu.isFinishing());
		// A reconnect ends the menu with RESULT_CANCELED, while the wifi and password results
		// below end it with RESULT_OK.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(menu).getResultCode());
	}

	@Test
	public void wifiAndPasswordResultsEndTheMenuWithOk() {
		AdvanceSetting menu = open();
		camera.deviceIOCtrl(0, 817, new byte[56]);
		shadowOf(Looper.getMainLooper()).idle();
		menu.findViewById(R.id.btn_wifi).performClick();
		// receiveResult hands the menu this reply as if the wifi screen had returned it.
		shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("need_reconnect", true));
		assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());

		// A second menu is opened from the same Main, with a fresh reply, for the password case.
		menu = open();
		camera.deviceIOCtrl(0, 817, new byte[56]);
		shadowOf(Looper.getMainLooper()).idle();
		menu.findViewById(R.id.btn_password).performClick();
		shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("need_reconnect", true).putExtra("dev_newPwd", "222222"));
		// The new password from dev_newPwd is applied both to the camera and to channel 0's login.
		assertEquals("222222", camera.getPassword());
		assertArrayEquals(new String[] { "admin", "222222" }, camera.getChannelLogin(0));
		assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void videoQualityShowsTheDevicesAndSendsTheNewOne() {
		Intent intent = new Intent().putExtra("dev_uuid", camera.getUUID()).putExtra("dev_uid", camera.getUID());
		EditVideoQuality edit = Robolectric.buildActivity(EditVideoQuality.class, intent).setup().get();
		assertArrayEquals(new byte[8], camera.lastIOCtrl(802).data);

		// A value of 3 in the int at offset 4 selects spinner position 2, so the position is the
		// value minus one.
		camera.deviceIOCtrl(0, 803, new byte[] { 0, 0, 0, 0, 3, 0, 0, 0 });
		shadowOf(Looper.getMainLooper()).idle();
		Spinner spin = (Spinner) edit.findViewById(R.id.spinVideoQuality);
		assertEquals(2, spin.getSelectedItemPosition());

		spin.setSelection(4);
		edit.findViewById(R.id.btnOK).performClick();
		// Position 4 is sent back as value 5 at the same offset, which is the reverse of that
		// mapping.
		assertArrayEquals(new byte[] { 0, 0, 0, 0, 5, 0, 0, 0 }, camera.lastIOCtrl(800).data);
		assertTrue(!edit.isFinishing());
		// The screen stays open after sending and finishes only once the type 801 reply arrives.
		camera.deviceIOCtrl(0, 801, new byte[8]);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(edit.isFinishing());
	}

	@Test
	public void deviceToneChoiceSurvivesReopening() {
		Intent intent = new Intent().putExtra("dev_uuid", camera.getUUID()).putExtra("dev_uid", camera.getUID());
		DeviceTone tone = Robolectric.buildActivity(DeviceTone.class, intent).setup().get();
		((Spinner) tone.findViewById(R.id.spinToneEnable)).setSelection(1);
		((Spinner) tone.findViewById(R.id.spinToneStatus)).setSelection(1);
		// Idling runs anything the two selections posted before a second instance reads the stored
		// choice.
		shadowOf(Looper.getMainLooper()).idle();

		tone = Robolectric.buildActivity(DeviceTone.class, intent).setup().get();
		assertEquals(1, ((Spinner) tone.findViewById(R.id.spinToneEnable)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) tone.findViewById(R.id.spinToneStatus)).getSelectedItemPosition());
		// another device keeps its own
		tone = Robolectric.buildActivity(DeviceTone.class, intent.putExtra("dev_uid", "BBBBBBBBBBBBBBBBBBBB")).setup().get();
		assertEquals(0, ((Spinner) tone.findViewById(R.id.spinToneEnable)).getSelectedItemPosition());
	}
}
