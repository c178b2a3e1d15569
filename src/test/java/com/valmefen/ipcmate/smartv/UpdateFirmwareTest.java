/*
 * Robolectric tests for UpdateFirmware's io-control exchange with one camera. Setup puts a
 * connected camera in Main's static lists and opens AboutDevice for it. It follows AboutDevice's
 * upgrade button to UpdateFirmware and presses that screen's upgrade button. Each test then plays
 * device replies through deviceIOCtrl and checks which request, if any, the screen sends next, and
 * the resulting status text and toasts.
 */
package com.valmefen.ipcmate.smartv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.lanvinia.securitywibell.R;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Packet;

@RunWith(RobolectricTestRunner.class)
public class UpdateFirmwareTest {
	private MyCamera cam;
	private UpdateFirmware upd;
	private ActivityController<UpdateFirmware> screen;

	@Before
	public void openFromAboutDevice() {
		Main.DeviceList.clear();
		Main.CameraList.clear();
		cam = new MyCamera("AAAAAAAAAAAAAAAAAAAA", "pwd");
		Main.DeviceList.add(new DeviceInfo(1, cam.getUUID(), "Door", cam.getUID(), "admin", "pwd", "", 3, 0, 0, 0));
		Main.CameraList.add(cam);
		// deviceIOCtrl drops replies unless both the session and channel 0 are connected, so all
		// four calls are needed before any reply reaches the screen.
		cam.connect(cam.getUID());
		cam.start(0, "admin", "pwd");
		cam.deviceSessionState(Camera.CONNECTION_STATE_CONNECTED);
		cam.deviceChannelState(0, Camera.CONNECTION_STATE_CONNECTED);
		Intent open = new Intent().putExtra("dev_uuid", cam.getUUID()).putExtra("dev_uid", cam.getUID());
		AboutDevice about = Robolectric.buildActivity(AboutDevice.class, open).setup().get();
		about.findViewById(R.id.btn_upgrade).performClick();
		screen = Robolectric.buildActivity(UpdateFirmware.class, shadowOf(about).getNextStartedActivity()).setup();
		upd = screen.get();
		upd.findViewById(R.id.btn_upgrade).performClick();
	}

	@Test
	public void newFirmwareFoundAsksForStepTwo() {
		// The upgrade press must send both of these requests.
		assertSent(-16775680, 1);
		assertSent(1550, 0);
		// Command 1 with result 1 draws the follow-up request with value 2.
		reply(-16775679, 1, 1);
		assertSent(-16775680, 2);
		assertEquals("Upgrading", ShadowToast.getTextOfLatestToast());
		assertEquals("Firmware downloaded", status());
	}

	@Test
	public void anyOtherCheckReplyMeansLatestFirmware() {
		// The count is taken here; neither reply below may add a request.
		int sent = cam.sentIOCtrls.size();
		reply(-16775679, 1, 0);
		assertEquals("Firmware is up to date", status());
		// Command 2 with result 1 also reads as up to date, unlike command 1 with result 1.
		reply(-16775679, 2, 1);
		assertEquals("Firmware is up to date", status());
		assertEquals(sent, cam.sentIOCtrls.size());

		// the back button leaves the device's later OTA replies unanswered
		upd.findViewById(R.id.btn_back).performClick();
		reply(1542, 0, 0);
		assertEquals(sent, cam.sentIOCtrls.size());
	}

	@Test
	public void otaRepliesGetTheirNextRequest() {
		// Each reply type draws its own next request type, with a fixed value.
		reply(1542, 0, 0);
		assertSent(1543, 1);
		reply(1544, 0, 0);
		assertSent(1545, 0);
		reply(1548, 0, 0);
		assertSent(1549, 1);
		assertEquals("Firmware downloaded", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void onlyBackLeavesAndADestroyedScreenAnswersNothing() {
		// A key other than back must not close the screen.
		upd.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(upd.isFinishing());
		// Once the screen is destroyed, a reply it would otherwise answer must send nothing.
		screen.pause().stop().destroy();
		int sent = cam.sentIOCtrls.size();
		reply(1542, 0, 0);
		assertEquals(sent, cam.sentIOCtrls.size());
	}

	private void reply(int type, int cmd, int result) {
		// The payload is 8 bytes: the command in bytes 0-3 and the result in bytes 4-7, each
		// little-endian. Idling afterwards runs any posted handling before the asserts.
		byte[] data = new byte[8];
		System.arraycopy(Packet.intToByteArray_Little(cmd), 0, data, 0, 4);
		System.arraycopy(Packet.intToByteArray_Little(result), 0, data, 4, 4);
		cam.deviceIOCtrl(0, type, data);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertSent(int type, int value) {
		// Compares the whole 4-byte payload of the latest request of this type. If none was sent,
		// lastIOCtrl returns null and this throws.
		assertArrayEquals(Packet.intToByteArray_Little(value), cam.lastIOCtrl(type).data);
	}

	private String status() {
		return ((TextView) upd.findViewById(R.id.txt_updatestatus)).getText().toString();
	}
}
