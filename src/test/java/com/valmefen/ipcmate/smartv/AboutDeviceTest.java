/*
 * Checks the device info screen against a camera wired straight into Main's static lists. Opening
 * AboutDevice must send a type 816 request, and a 56-byte type 817 reply fills its text fields.
 * The upgrade button then starts UpdateFirmware for the same device.
 */
package com.valmefen.ipcmate.smartv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.lanvinia.securitywibell.R;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Packet;

@RunWith(RobolectricTestRunner.class)
public class AboutDeviceTest {

	@Test
	public void showsTheDeviceInfoReplyAndOpensTheUpgrade() {
		Main.DeviceList.clear();
		Main.CameraList.clear();
		MyCamera cam = new MyCamera("AAAAAAAAAAAAAAAAAAAA", "pwd");
		Main.DeviceList.add(new DeviceInfo(1, cam.getUUID(), "Door", cam.getUID(), "admin", "pwd", "", 3, 0, 0, 0));
		Main.CameraList.add(cam);
		cam.connect(cam.getUID());
		cam.start(0, "admin", "pwd");
		cam.deviceSessionState(Camera.CONNECTION_STATE_CONNECTED);
		cam.deviceChannelState(0, Camera.CONNECTION_STATE_CONNECTED);

		// as AdvanceSetting's "about" row starts it
		Intent open = new Intent().putExtra("dev_uuid", cam.getUUID()).putExtra("dev_uid", cam.getUID())
				.putExtra("view_pwd", "pwd").putExtra("dev_nickname", "Door");
		AboutDevice about = Robolectric.buildActivity(AboutDevice.class, open).setup().get();
		assertNotNull(cam.lastIOCtrl(816));

		// The reply is filled with model text at offset 0 and vendor text at 16, then
		// little-endian ints at 32 (version), 36, 40 (total size) and 44 (free size). All other
		// bytes stay zero.
		byte[] reply = new byte[56];
		System.arraycopy("DB-100".getBytes(), 0, reply, 0, 6);
		System.arraycopy("Acme".getBytes(), 0, reply, 16, 4);
		System.arraycopy(Packet.intToByteArray_Little(0x01020304), 0, reply, 32, 4);
		System.arraycopy(Packet.intToByteArray_Little(1), 0, reply, 36, 4);
		System.arraycopy(Packet.intToByteArray_Little(15000), 0, reply, 40, 4);
		System.arraycopy(Packet.intToByteArray_Little(1234), 0, reply, 44, 4);
		cam.deviceIOCtrl(0, 817, reply);
		// Idling lets any UI update posted while handling the reply run before the fields are
		// read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("DB-100", text(about, R.id.txtDeviceModel));
		assertEquals("Acme", text(about, R.id.txtVenderName));
		// 0x01020304 is shown byte by byte from the most significant end, which gives 1.2.3.4.
		assertEquals("1.2.3.4", text(about, R.id.txtDeviceVersion));
		// Sizes are printed as the plain integer with " MB" appended.
		assertEquals("15000 MB", text(about, R.id.txtStorageTotalSize));
		assertEquals("1234 MB", text(about, R.id.txtStorageFreeSize));

		about.findViewById(R.id.btn_upgrade).performClick();
		Intent upgrade = shadowOf(about).getNextStartedActivity();
		assertEquals(UpdateFirmware.class.getName(), upgrade.getComponent().getClassName());
		assertEquals(cam.getUID(), upgrade.getStringExtra("dev_uid"));
		assertEquals(cam.getUUID(), upgrade.getStringExtra("dev_uuid"));
	}

	private static String text(AboutDevice a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
