/*
 * Robolectric tests for RecordList, which lists one device's recordings from a folder named by its
 * UID under SmartV on external storage. Setup creates that folder and puts REC files with .264,
 * .mp4 and .avi endings in it, plus one SNP picture. Only the .264 and .mp4 files are expected in
 * the list. The tests check the date header rows and time rows, newest first, and what tapping,
 * long-pressing and a storage grant do.
 */
package com.valmefen.ipcmate.smartv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinia.securitywibell.R;

@RunWith(RobolectricTestRunner.class)
public class RecordListTest {

	private static final String UID = "RECLISTUID0000000001";
	private File dir;

	@Before
	public void setUp() throws IOException {
		Main.DeviceList.clear();
		Main.CameraList.clear();
		// Main must pass exactly this folder as record_path, which openFromMain asserts.
		dir = new File(Environment.getExternalStorageDirectory(), "SmartV/" + UID);
		dir.mkdirs();
		for (String name : new String[] { "REC_20240131_100000_CH01.264", "REC_20240201_080000_CH01.264",
				"REC_20240131_235959_CH01.mp4", "SNP_20240201_080000.jpg", "REC_20240202_090000_CH01.avi" })
			new File(dir, name).createNewFile();
	}

	/** Main's recordings entry for a device opens RecordList on that device's folder. */
	private RecordList openFromMain() {
		// Storing the device makes Main show it as row 0.
		new DatabaseManager(RuntimeEnvironment.getApplication()).addDevice("Door", UID, "", "", "admin", "888888",
				3, 0, 0, "", "", "", 0);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ListView devices = (ListView) main.findViewById(R.id.Bell_List);
		// The recordings button on the row built by the adapter is what starts RecordList.
		devices.getAdapter().getView(0, null, devices).findViewById(R.id.btn_myvideo).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(RecordList.class.getName(), intent.getComponent().getClassName());
		assertEquals(dir.getPath(), intent.getStringExtra("record_path"));
		return Robolectric.buildActivity(RecordList.class, intent).setup().get();
	}

	private static List<String> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView text = (TextView) adapter.getView(i, null, list).findViewById(
					adapter.getItemViewType(i) == 0 ? R.id.itemTitle : R.id.text_recordname);
			rows.add(text.getText().toString());
		}
		return rows;
	}

	@Test
	public void listsRecordingsUnderTheirDateNewestFirstAndATapPlaysIt() {
		RecordList list = openFromMain();
		ListView view = (ListView) list.findViewById(R.id.LocalRecordList);

		// Five rows: two date headers, the newer date first, each followed by its recordings'
		// times, newer time first. Headers are not enabled, so they cannot be tapped.
		assertEquals(Arrays.asList("2024-02-01", "08:00:00", "2024-01-31", "23:59:59", "10:00:00"), rows(view));
		assertFalse(view.getAdapter().isEnabled(0));
		assertTrue(view.getAdapter().isEnabled(1));

		// Position 3 is the first time row under the second header, whose file is the .mp4. The
		// intent must carry its full path.
		view.performItemClick(null, 3, 3);
		Intent play = shadowOf(list).getNextStartedActivity();
		assertEquals(LocalPlaybackActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(dir.getPath() + "/REC_20240131_235959_CH01.mp4", play.getStringExtra("file_path"));
	}

	@Test
	public void grantingStorageListsTheRecordingsAgain() throws IOException {
		RecordList list = openFromMain();
		// This file appears only because the permission result with request code 1 rescans the
		// folder.
		new File(dir, "REC_20240203_070000_CH01.264").createNewFile();
		list.onRequestPermissionsResult(1, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(Arrays.asList("2024-02-03", "07:00:00", "2024-02-01", "08:00:00", "2024-01-31", "23:59:59",
				"10:00:00"), rows((ListView) list.findViewById(R.id.LocalRecordList)));
	}

	@Test
	public void longPressDeletesTheFileAndItsRowOnlyOnOk() {
		// Opened straight with record_path, skipping Main, since only deletion is tested.
		RecordList list = Robolectric.buildActivity(RecordList.class,
				new Intent().putExtra("record_path", dir.getPath())).setup().get();
		ListView view = (ListView) list.findViewById(R.id.LocalRecordList);

		// Position 4 is the last row, the 10:00:00 recording under the second header.
		view.getOnItemLongClickListener().onItemLongClick(view, null, 4, 4);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling must keep both the file and all five rows.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(new File(dir, "REC_20240131_100000_CH01.264").exists());
		assertEquals(5, view.getAdapter().getCount());

		view.getOnItemLongClickListener().onItemLongClick(view, null, 4, 4);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(new File(dir, "REC_20240131_100000_CH01.264").exists());
		// The second header stays because its other recording remains.
		assertEquals(Arrays.asList("2024-02-01", "08:00:00", "2024-01-31", "23:59:59"), rows(view));
	}
}
