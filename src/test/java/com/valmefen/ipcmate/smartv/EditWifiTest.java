/*
 * Tests EditWifi, the screen that shows and changes a camera's Wi-Fi network. setUp connects only
 * the session, so each test decides about channel 0. With the channel connected the screen sends a
 * type 832 query and fills its panel from type 833 list replies. Without it, the panel is hidden
 * and nothing is asked. listReply builds those replies. openDialog opens the network chooser and
 * keeps it in dlg, which text falls back to for views that are not on the screen.
 */
package com.valmefen.ipcmate.smartv;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanvinia.securitywibell.R;
import com.tutk.IOTC.Camera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditWifiTest {
	private static final String UID = "ABCDEFGHIJKLMNOPQRST";
	private MyCamera camera;
	private EditWifi screen;
	private AlertDialog dlg;

	@Before
	public void setUp() {
		Main.DeviceList.clear();
		Main.CameraList.clear();
		camera = new MyCamera(UID, "888888");
		Main.DeviceList.add(new DeviceInfo(1, camera.getUUID(), "Door", UID, "admin", "888888", "", 3, 0, 0, 0));
		Main.CameraList.add(camera);
		camera.connect(UID);
		camera.start(0, "admin", "888888");
		camera.deviceSessionState(Camera.CONNECTION_STATE_CONNECTED);
	}

	private void start() {
		// as AdvanceSetting's Wi-Fi row starts it
		Intent intent = new Intent().putExtra("dev_uuid", camera.getUUID()).putExtra("dev_uid", UID)
				.putExtra("view_acc", "admin").putExtra("view_pwd", "888888").putExtra("dev_nickname", "Door");
		screen = Robolectric.buildActivity(EditWifi.class, intent).setup().get();
	}

	/** A list reply: the count, then per network ssid, enctype, signal, status (mode 1). */
	private void listReply(int count, Object... aps) {
		// aps holds four values per network, so aps.length * 9 gives 36 bytes per network; two
		// networks mean 8 values and 4 + 72 = 76 bytes.
		byte[] data = new byte[4 + aps.length * 9];
		// Only the low byte of the 4-byte count is set; the other three stay zero.
		data[0] = (byte) count;
		// i steps over four values and at over one 36-byte record: a 32-byte SSID, then four
		// bytes.
		for (int i = 0, at = 4; i < aps.length; i += 4, at += 36) {
			byte[] ssid = ((String) aps[i]).getBytes();
			System.arraycopy(ssid, 0, data, at, ssid.length);
			// Byte 32 of each record is the fixed 1; bytes 33 to 35 take enctype, signal and
			// status in that order.
			data[at + 32] = 1;
			for (int k = 1; k < 4; k++)
				data[at + 32 + k] = (byte) (int) (Integer) aps[i + k];
		}
		camera.deviceIOCtrl(0, 833, data);
		shadowOf(getMainLooper()).idle();
	}

	private Spinner openDialog() {
		screen.findViewById(R.id.btnManageWiFiNetworks).performClick();
		shadowOf(getMainLooper()).idle();
		dlg = ShadowAlertDialog.getLatestAlertDialog();
		return (Spinner) dlg.findViewById(R.id.spinWiFiSSID);
	}

	private String text(int id) {
		View v = screen.findViewById(id);
		// Dialog views are not in the activity's hierarchy, so the lookup falls back to dlg, which
		// openDialog must have set.
		return ((TextView) (v != null ? v : dlg.findViewById(id))).getText().toString();
	}

	@Test
	public void showsTheConnectedNetworkAndListsEachWithSecurityAndSignal() {
		camera.deviceChannelState(0, Camera.CONNECTION_STATE_CONNECTED);
		start();
		// On start the screen sends four zero bytes as a type 832 request and shows the retrieving
		// text. The manage button stays disabled until a list arrives.
		assertArrayEquals(new byte[4], camera.lastIOCtrl(832).data);
		assertEquals(screen.getText(R.string.tips_wifi_retrieving), text(R.id.txtWiFiSSID));
		assertFalse(screen.findViewById(R.id.btnManageWiFiNetworks).isEnabled());

		// Guest has status 0 and Home status 1; the screen shows the status-1 record as the
		// current network, not the first one.
		listReply(2, "Guest", 1, 40, 0, "Home", 6, 80, 1);
		assertEquals("Home", text(R.id.txtWiFiSSID));
		assertEquals(screen.getText(R.string.tips_wifi_connected), text(R.id.txtWiFiStatus));
		assertTrue(screen.findViewById(R.id.btnManageWiFiNetworks).isEnabled());

		Spinner spin = openDialog();
		assertEquals(2, spin.getCount());
		assertEquals("Guest", spin.getItemAtPosition(0));
		// Enctype 1 is shown as None and enctype 6 as WPA2 AES; the signal is shown with " %".
		assertEquals("None", text(R.id.txtWiFiSecurity));
		assertEquals("40 %", text(R.id.txtWiFiSignal));
		spin.setSelection(1);
		shadowOf(getMainLooper()).idle();
		assertEquals("WPA2 AES", text(R.id.txtWiFiSecurity));
		assertEquals("80 %", text(R.id.txtWiFiSignal));
		dlg.findViewById(R.id.btnCancel).performClick();

		// a count larger than the reply holds keeps only the whole records; the earlier list is gone
		listReply(5, "Office", 2, 60, 2);
		// Office has status 2 and is shown as the current network with the wrong-password text.
		assertEquals("Office", text(R.id.txtWiFiSSID));
		assertEquals(screen.getText(R.string.tips_wifi_wrongpassword), text(R.id.txtWiFiStatus));
		// The declared count of 5 still yields one spinner entry, the single record present.
		assertEquals(1, openDialog().getCount());
	}

	@Test
	public void checksThePasswordThenSetsTheNetworkAndAsksForAReconnect() {
		camera.deviceChannelState(0, Camera.CONNECTION_STATE_CONNECTED);
		start();
		listReply(1, "Home", 6, 80, 0);
		openDialog();
		EditText pwd = (EditText) dlg.findViewById(R.id.edtWiFiPassword);
		View ok = dlg.findViewById(R.id.btnOK);

		// An empty password is refused, and so are four characters; five are accepted below.
		// Neither refusal sends type 834 or closes the screen.
		ok.performClick();
		assertEquals(screen.getText(R.string.tips_all_field_can_not_empty), ShadowToast.getTextOfLatestToast());
		pwd.setText("abcd");
		ok.performClick();
		assertEquals(screen.getText(R.string.tips_wifi_wrongpassword), ShadowToast.getTextOfLatestToast());
		assertNull(camera.lastIOCtrl(834));
		assertFalse(screen.isFinishing());

		pwd.setText("abcde");
		ok.performClick();
		// The 76-byte request holds the SSID from byte 0 and the password from byte 32. Byte 64 is
		// 1 and byte 65 is the chosen network's enctype 6; every other byte is zero.
		byte[] expected = new byte[76];
		System.arraycopy("Home".getBytes(), 0, expected, 0, 4);
		System.arraycopy("abcde".getBytes(), 0, expected, 32, 5);
		expected[64] = 1;
		expected[65] = 6;
		assertArrayEquals(expected, camera.lastIOCtrl(834).data);
		// After sending, the screen shows the chosen SSID as connecting, returns RESULT_OK with
		// need_reconnect and finishes.
		assertEquals("Home", text(R.id.txtWiFiSSID));
		assertEquals(screen.getText(R.string.tips_wifi_connecting), text(R.id.txtWiFiStatus));
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("need_reconnect", false));
		assertTrue(screen.isFinishing());

		// a later Wi-Fi screen left without a change does not ask for a reconnect
		start();
		// A fresh screen left by Back returns RESULT_CANCELED, so the result from the earlier
		// screen does not carry over.
		screen.findViewById(R.id.btn_back).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}

	@Test
	public void withoutWiFiSupportThePanelIsHiddenAndNothingIsAsked() {
		// Channel 0 was never marked connected in this test.
		start();
		assertEquals(View.GONE, screen.findViewById(R.id.panelWiFiSetting).getVisibility());
		assertNull(camera.lastIOCtrl(832));
	}
}
