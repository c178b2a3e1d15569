/*
 * Robolectric tests for adding a camera from Main's add button. A UID is chosen either by scanning
 * a QR code in the ZXing CaptureActivity or by picking from SearchCamera's LAN search. Each
 * activity result is handed back up the chain by hand with receiveResult. The tests then check the
 * stored database row, the static device and camera lists, and the row Main shows. The IOTCAPIs
 * LAN list is static like Main's lists, so it is emptied before and after every test.
 */
package com.valmefen.ipcmate.smartv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Zxing.app.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanvinia.securitywibell.R;
import com.tutk.IOTC.IOTCAPIs;

@RunWith(RobolectricTestRunner.class)
public class NewDeviceTest {
	private static final String UID = "ABCDEFGHJK1234567890";
	private Main main;
	private Intent toNewDevice;

	@Before
	public void setUp() {
		Main.DeviceList.clear();
		Main.CameraList.clear();
		IOTCAPIs.clearLan();
	}

	@After
	public void tearDown() {
		IOTCAPIs.clearLan();
	}

	/** Main's add-camera entry, as the user taps it. */
	private NewDevice openNewDevice(boolean cameraGranted) {
		// Granting before Main is built lets NewDevice open without requesting anything; without
		// the grant, NewDevice asks for CAMERA when it is created.
		if (cameraGranted)
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.btn_newcamera).performClick();
		// The Intent is kept so that back can answer exactly the request Main made.
		toNewDevice = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(NewDevice.class, toNewDevice).setup().get();
	}

	private static void back(Activity from, Activity to, Intent request) {
		// Delivers from's result code and result Intent to to as the answer to request, the way
		// the system does once from finishes.
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** A 640x480 NV21 preview frame holding the QR code of text, or nothing when text is null. */
	private static byte[] frame(String text) throws Exception {
		// NV21 holds a full-size luminance plane followed by a half-size interleaved chroma plane:
		// 640*480*3/2 = 460800 bytes. Filling with 128 makes the chroma neutral, and 255 then
		// whitens the luminance plane.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		Arrays.fill(frame, 0, 640 * 480, (byte) 255);
		if (text != null) {
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			// The 300x300 code is centred: (640-300)/2 = 170 columns and (480-300)/2 = 90 rows in.
			// Dark modules set luminance to 0 at index (y+90)*640 + x+170.
			for (int y = 0; y < 300; y++)
				for (int x = 0; x < 300; x++)
					if (qr.get(x, y))
						frame[(y + 90) * 640 + x + 170] = 0;
		}
		return frame;
	}

	/** The scanner as the phone runs it: its surface comes up and the camera previews. */
	private static Camera startPreview(CaptureActivity capture) {
		FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		// Firing surfaceCreated on every registered callback brings the scanner's surface up,
		// after which its camera must be previewing.
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		// The camera is read by its private field name, so renaming that field breaks this helper.
		Camera camera = ReflectionHelpers.getField(capture, "mCamera");
		assertTrue(shadowOf(camera).isPreviewing());
		return camera;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void scannedUidIsStoredListedAndConnected() throws Exception {
		NewDevice newDevice = openNewDevice(true);
		assertEquals(null, shadowOf(newDevice).getLastRequestedPermission());
		newDevice.findViewById(R.id.btn_quickscan).performClick();
		Intent toCapture = shadowOf(newDevice).getNextStartedActivity();
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, toCapture).setup().get();
		Camera camera = startPreview(capture);

		// A blank frame must leave the scanner open; only the frame holding UID finishes it with
		// RESULT_OK and the UID in SCAN_RESULT.
		shadowOf(camera).invokePreviewCallback(frame(null));
		assertFalse(capture.isFinishing());
		shadowOf(camera).invokePreviewCallback(frame(UID));
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		assertEquals(UID, shadowOf(capture).getResultIntent().getStringExtra("SCAN_RESULT"));

		// The result travels back twice: the scan reaches NewDevice, which finishes, and
		// NewDevice's result reaches Main, which stores and connects the device. Idling lets
		// Main's posted work run.
		back(capture, newDevice, toCapture);
		assertTrue(newDevice.isFinishing());
		back(newDevice, main, toNewDevice);
		shadowOf(Looper.getMainLooper()).idle();

		Cursor c = new DatabaseManager(main).getAllDevices();
		assertTrue(c.moveToFirst());
		// Columns are read by index: 2 is the UID, 3 the view account and 4 the password.
		// NewDevice fills in the default admin/999999 login.
		assertEquals(UID, c.getString(2));
		assertEquals("admin", c.getString(3));
		assertEquals("999999", c.getString(4));
		assertEquals(1, c.getCount());
		c.close();

		assertEquals(1, Main.CameraList.size());
		MyCamera cam = Main.CameraList.get(0);
		assertEquals(UID, cam.getSessionUID());
		assertEquals("999999", cam.getChannelLogin(0)[1]);
		assertEquals(cam.getUUID(), Main.DeviceList.get(0).UUID);
		// Both states must be reported before the row can read Online.
		cam.deviceSessionState(com.tutk.IOTC.Camera.CONNECTION_STATE_CONNECTED);
		cam.deviceChannelState(0, com.tutk.IOTC.Camera.CONNECTION_STATE_CONNECTED);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) main.findViewById(R.id.Bell_List);
		// Building the row through the adapter needs no layout pass, unlike reading list children.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Camera", text(row, R.id.listText_bellname));
		assertEquals("Online", text(row, R.id.txt_camerastate));
	}

	@Test
	public void cancelledScanAndDuplicateUidStoreNothing() throws Exception {
		// The UID is put only in Main's static lists, never in the database.
		MyCamera known = new MyCamera(UID, "pwd");
		Main.CameraList.add(known);
		Main.DeviceList.add(new DeviceInfo(1, known.getUUID(), "Door", UID, "admin", "pwd", "", 3, 0, 0, 0));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// NewDevice is built alone here because only its handling of scan results is under test.
		NewDevice newDevice = Robolectric.buildActivity(NewDevice.class).setup().get();

		newDevice.findViewById(R.id.btn_quickscan).performClick();
		Intent toCapture = shadowOf(newDevice).getNextStartedActivity();
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, toCapture).setup().get();
		// Backing out of the scanner returns RESULT_CANCELED, and NewDevice must stay open.
		capture.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
		back(capture, newDevice, toCapture);
		assertFalse(newDevice.isFinishing());

		// A lowercased copy of the known UID must still be refused, so the duplicate check ignores
		// case. The database must stay empty afterwards.
		shadowOf(newDevice).receiveResult(toCapture, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", UID.toLowerCase()));
		assertFalse(newDevice.isFinishing());
		assertEquals("This camera is already added.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Cursor c = new DatabaseManager(newDevice).getAllDevices();
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void refusedCameraPermissionClosesNewDevice() {
		NewDevice newDevice = openNewDevice(false);
		// Without the grant, NewDevice requests CAMERA itself; denying it must finish NewDevice
		// and show a toast.
		PermissionsRequest request = shadowOf(newDevice).getLastRequestedPermission();
		assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
		assertFalse(newDevice.isFinishing());
		newDevice.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_DENIED });
		assertTrue(newDevice.isFinishing());
		assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lanSearchListsDevicesAndReturnsThePickedOne() throws Exception {
		// Two devices join the LAN before the search starts, and rows follow the order in which
		// they joined.
		IOTCAPIs.deviceOnLan("LANCAM00000000000001", "192.0.2.10", 32761);
		IOTCAPIs.deviceOnLan("LANCAM00000000000002", "192.0.2.11", 32761);
		NewDevice newDevice = openNewDevice(true);
		newDevice.findViewById(R.id.btn_search).performClick();
		Intent toSearch = shadowOf(newDevice).getNextStartedActivity();
		SearchCamera search = Robolectric.buildActivity(SearchCamera.class, toSearch).setup().get();
		ListView list = (ListView) search.findViewById(R.id.lstSearchResult);
		// The list fills asynchronously, so the test polls up to 250 times at 20 ms (about 5
		// seconds), idling the looper each time so posted adapter updates apply.
		for (int i = 0; i < 250 && list.getAdapter().getCount() < 2; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("LANCAM00000000000002", text(row, R.id.uid));
		assertEquals("192.0.2.11", text(row, R.id.ip));
		assertEquals("192.0.2.10", text(list.getAdapter().getView(0, null, list), R.id.ip));

		// Picking row 1 must finish SearchCamera, and its result must in turn finish NewDevice.
		list.performItemClick(row, 1, 1);
		assertTrue(search.isFinishing());
		back(search, newDevice, toSearch);
		assertTrue(newDevice.isFinishing());
		// NewDevice's result carries the picked UID, the default nickname and login, LAN mode, and
		// the stored row id in db_id.
		Intent result = shadowOf(newDevice).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(newDevice).getResultCode());
		assertEquals("LANCAM00000000000002", result.getStringExtra("dev_uid"));
		assertEquals("Camera", result.getStringExtra("dev_nickname"));
		assertEquals("admin", result.getStringExtra("view_acc"));
		assertEquals("999999", result.getStringExtra("view_pwd"));
		assertEquals("LAN", result.getStringExtra("Imode"));

		// The row already exists before Main sees the result; its column 0 id must equal db_id.
		Cursor c = new DatabaseManager(search).getAllDevices();
		assertTrue(c.moveToFirst());
		assertEquals(result.getLongExtra("db_id", -1), c.getLong(0));
		assertEquals("LANCAM00000000000002", c.getString(2));
		assertEquals(1, c.getCount());
		c.close();
	}
}
