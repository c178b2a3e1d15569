/*
 * Drives LiveViewActivity as it is reached from Main. setUp stores a device, lets Main create its
 * camera and marks it connected. It then taps the first list row and builds live view from the
 * intent Main started, so channel 0 is showing. frame passes a 4x4 bitmap and raw bytes through
 * camera.deviceFrame and idles the looper. It returns the bitmap so tests can check which picture
 * the monitor holds. Tests cover snapshots, stopping the video on destroy, and recording the
 * frames' bytes into a .264 file that RecordList lists.
 */
package com.valmefen.ipcmate.smartv;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanvinia.securitywibell.R;
import com.tutk.IOTC.Camera;

@RunWith(RobolectricTestRunner.class)
public class LiveViewActivityTest {

	private static final String UID = "LIVEVIEWUID000000001";
	/**
	 * Snapshots go directly under SmartV on external storage, and recordings into a subfolder
	 * named after the UID.
	 */
	private final File smartv = new File(Environment.getExternalStorageDirectory(), "SmartV");
	private MyCamera camera;
	private ActivityController<LiveViewActivity> controller;
	private LiveViewActivity live;

	/** A tap on the listed device in Main opens live view on its connected camera. */
	@Before
	public void setUp() {
		Main.DeviceList.clear();
		Main.CameraList.clear();
		new DatabaseManager(RuntimeEnvironment.getApplication()).addDevice("Door", UID, "", "", "admin", "888888",
				3, 0, 0, "", "", "", 0);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Main built this camera from the database row, so it is read back from the shared list
		// instead of being created here.
		camera = Main.CameraList.get(0);
		camera.deviceSessionState(Camera.CONNECTION_STATE_CONNECTED);
		camera.deviceChannelState(0, Camera.CONNECTION_STATE_CONNECTED);
		((ListView) main.findViewById(R.id.Bell_List)).performItemClick(null, 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(camera.getUUID(), intent.getStringExtra("dev_uuid"));
		controller = Robolectric.buildActivity(LiveViewActivity.class, intent).setup();
		live = controller.get();
		assertTrue(camera.isShowing(0));
	}

	private Bitmap frame(int... bytes) {
		byte[] data = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++)
			data[i] = (byte) bytes[i];
		Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// bmp is the picture shown; data carries the bytes that recording writes to the file.
		camera.deviceFrame(0, bmp, new byte[] { 1, 2 }, data);
		shadowOf(getMainLooper()).idle();
		return bmp;
	}

	private void click(int id) {
		live.findViewById(id).performClick();
	}

	@Test
	public void framesAreShownSnapshotSavesTheLastAndDestroyStopsTheVideo() {
		// Before any frame has arrived a snapshot fails, and no file appears under SmartV.
		click(R.id.btn_snap);
		assertEquals(live.getText(R.string.tips_snapshot_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(smartv.exists() && smartv.list().length > 0);

		frame(1);
		Bitmap last = frame(2);
		// The monitor holds the very bitmap object of the latest frame.
		assertSame(last, ((BitmapDrawable) ((ImageView) live.findViewById(R.id.monitor)).getDrawable()).getBitmap());
		click(R.id.btn_snap);
		assertEquals(live.getText(R.string.tips_snapshot_ok), ShadowToast.getTextOfLatestToast());
		// Snapshot files are named SNP_, eight digits, an underscore, six digits and .jpg.
		File[] shots = smartv.listFiles((d, name) -> name.matches("SNP_\\d{8}_\\d{6}\\.jpg"));
		assertEquals(1, shots.length);
		assertTrue(shots[0].length() > 0);

		// destroyed without Back, as a rotation does
		controller.pause().stop().destroy();
		// Destroy alone stops showing channel 0, and a frame arriving afterwards leaves the
		// monitor on the last picture.
		assertFalse(camera.isShowing(0));
		frame(3);
		assertSame(last, ((BitmapDrawable) ((ImageView) live.findViewById(R.id.monitor)).getDrawable()).getBitmap());
	}

	@Test
	public void recordingWritesTheFramesBytesIntoARecFileThatRecordListLists() throws Exception {
		// The frames before the first click (9) and after the second (7) are not written. Only the
		// two frames in between are stored, back to back: 5 + 5 = 10 bytes.
		frame(9);
		click(R.id.btn_record);
		frame(0, 0, 0, 1, 0x65);
		frame(0, 0, 0, 1, 0x41);
		click(R.id.btn_record);
		frame(7);

		File dir = new File(smartv, UID);
		File[] recs = dir.listFiles();
		assertEquals(1, recs.length);
		// One file, named REC_, date and time digits, _CH01.264.
		assertTrue(recs[0].getName().matches("REC_\\d{8}_\\d{6}_CH01\\.264"));
		assertArrayEquals(new byte[] { 0, 0, 0, 1, 0x65, 0, 0, 0, 1, 0x41 }, Files.readAllBytes(recs[0].toPath()));
		RecordList list = Robolectric.buildActivity(RecordList.class,
				new Intent().putExtra("record_path", dir.getPath())).setup().get();
		// The list's adapter reports two items for this one file.
		assertEquals(2, ((ListView) list.findViewById(R.id.LocalRecordList)).getAdapter().getCount());
	}
}
