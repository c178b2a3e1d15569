/*
 * Checks the visitor picture list and the pager it opens. Files written into SmartV are expected
 * as one date row per day, each followed by that day's VST_ pictures shown as times, newest first.
 * The rows helper flattens the adapter into one string so a whole list is compared at once. main
 * is kept in a field, so a test that builds Main itself, with a camera, reuses it when opening the
 * list.
 */
package com.valmefen.ipcmate.imgloader;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinia.securitywibell.R;
import com.tutk.IOTC.Camera;
import com.valmefen.ipcmate.smartv.DatabaseManager;
import com.valmefen.ipcmate.smartv.Main;

/** The visitor pictures, opened from Main, and the pager they open. */
@RunWith(RobolectricTestRunner.class)
public class ImageListTest {

	private String dir;
	private Main main;

	@Before
	public void setUp() {
		Main.DeviceList.clear();
		Main.CameraList.clear();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SmartV";
		new File(dir).mkdirs();
	}

	private void write(String... names) throws IOException {
		for (String name : names) {
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			out.write(new byte[] { 1, 2, 3 });
			out.close();
		}
	}

	private ListView openFromMain() {
		if (main == null)
			main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.btn_visitor).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ImageListActivity.class.getName(), intent.getComponent().getClassName());
		return (ListView) Robolectric.buildActivity(ImageListActivity.class, intent).setup().get().findViewById(R.id.imglist);
	}

	/** Each row as shown: "date" for a date row (marked '-' when it can be tapped), "time" for a picture. */
	private String rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView title = (TextView) row.findViewById(R.id.itemTitle);
			// Rows holding itemTitle are date rows and get '-' only when enabled. Other rows read
			// textDate and get 'x' when disabled. Because the expected strings carry no marks,
			// date rows must be disabled and picture rows enabled.
			if (title != null)
				sb.append(adapter.isEnabled(i) ? "-" : "").append(title.getText()).append(' ');
			else
				sb.append(adapter.isEnabled(i) ? "" : "x").append(((TextView) row.findViewById(R.id.textDate)).getText()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void visitorsUnderADateRowPerDay() throws IOException {
		write("VST_20240101_080000.jpg", "VST_20240102_090000.jpg", "VST_20240102_180000.png", "SNP_20240102_100000.jpg",
				"VST_20240102_070000.txt");
		// Five files give three pictures: the SNP_ file and the .txt file are dropped, and the
		// .png is kept. The two times from 2024-01-02 sit under one date row, 18:00 before 09:00.
		assertEquals("2024-01-02 18:00:00 09:00:00 2024-01-01 08:00:00", rows(openFromMain()));
	}

	@Test
	public void grantingStorageListsThePictures() throws IOException {
		ListView list = openFromMain();
		// The file is written only after the list was built empty, so it can appear only through
		// the granted permission result.
		write("VST_20240101_080000.jpg");
		((ImageListActivity) list.getContext()).onRequestPermissionsResult(1,
				new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals("2024-01-01 08:00:00", rows(list));
	}

	@Test
	public void tapOpensThePagerAtThatPicture() throws IOException {
		write("VST_20240101_080000.jpg", "VST_20240102_090000.jpg", "VST_20240102_180000.jpg", "SNP_20240102_100000.jpg");
		ListView list = openFromMain();
		// The rows here are 0: 2024-01-02, 1: 18:00, 2: 09:00, 3: 2024-01-01 and 4: 08:00, so
		// position 2 is the 09:00 picture.
		list.performItemClick(null, 2, 2);
		ImageListActivity activity = (ImageListActivity) list.getContext();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("VST", intent.getStringExtra("images_filter"));
		assertEquals("file://" + dir + "/VST_20240102_090000.jpg", intent.getStringExtra("current_imgpath"));

		ImagePagerActivity pagerActivity = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) pagerActivity.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		// The pager holds the three VST_ pictures newest first (18:00, 09:00, 08:00), so the
		// tapped 09:00 picture is item 1.
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void missedCallPictureIsSavedAndListed() throws IOException {
		new DatabaseManager(RuntimeEnvironment.getApplication()).addDevice("Door", "ABCDEFGHIJKLMNOPQRST", "", "", "admin",
				"888888", 3, 0, 0, "", "", "", 0);
		main = Robolectric.buildActivity(Main.class).setup().get();
		Camera camera = Main.CameraList.get(0);
		// Main built this camera from the stored device. The session is reported connected and the
		// main looper idled before the picture arrives.
		camera.deviceSessionState(Camera.CONNECTION_STATE_CONNECTED);
		shadowOf(getMainLooper()).idle();
		byte[] picture = { (byte) 0xff, (byte) 0xd8, 7, 7, (byte) 0xff, (byte) 0xd9 };
		camera.deviceMissCallPicture(picture);

		String[] saved = new File(dir).list();
		assertEquals(1, saved.length);
		assertTrue(saved[0], saved[0].matches("VST_\\d{8}_\\d{6}\\.jpg"));
		assertArrayEquals(picture, Files.readAllBytes(new File(dir, saved[0]).toPath()));
		String n = saved[0];
		// The expected text is cut from the saved name. For VST_20240101_080000.jpg, characters
		// 4-8, 8-10 and 10-12 give 2024-01-01, and 13-15, 15-17 and 17-19 give 08:00:00, which
		// matches one date row followed by one time row.
		assertEquals(n.substring(4, 8) + "-" + n.substring(8, 10) + "-" + n.substring(10, 12) + " " + n.substring(13, 15) + ":"
				+ n.substring(15, 17) + ":" + n.substring(17, 19), rows(openFromMain()));
	}
}
