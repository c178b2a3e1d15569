/*
 * Checks the snapshot grid end to end under Robolectric. Each test fills the SmartV folder on
 * external storage with a fixed mix of files, opens the grid through Main's button and reads the
 * results back from the intents the grid starts. Only SNP_ files with an image extension are
 * expected in the grid, newest timestamp first. The tap helper also checks the path and filter
 * extras that every pager launch carries.
 */
package com.valmefen.ipcmate.imgloader;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.GridView;

import com.lanvinia.securitywibell.R;
import com.valmefen.ipcmate.smartv.Main;

/** The snapshots grid, opened from Main. */
@RunWith(RobolectricTestRunner.class)
public class ImageGridTest {

	private String dir;

	@Before
	public void setUp() throws IOException {
		// Main's device and camera lists are static and outlive a test, so they are emptied before
		// Main is built.
		Main.DeviceList.clear();
		Main.CameraList.clear();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SmartV";
		new File(dir).mkdirs();
		// Of these six files only the first three pass the grid's filter. The VST_ file, the .txt
		// file and the name without the SNP_ prefix are left out, which is why the grid counts 3.
		for (String name : new String[] { "SNP_20240101_100000.jpg", "SNP_20240102_120000.png", "SNP_20240102_090000.jpg",
				"VST_20240103_100000.jpg", "SNP_20240104_100000.txt", "photo.jpg" }) {
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			out.write(new byte[] { 1, 2, 3 });
			out.close();
		}
	}

	private ImageGridActivity openFromMain() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.btn_myphoto).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ImageGridActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ImageGridActivity.class, intent).setup().get();
	}

	private String tap(ImageGridActivity grid, int position) {
		GridView view = (GridView) grid.findViewById(R.id.gridview);
		// No row view is passed, and the position also serves as the item id.
		view.performItemClick(null, position, position);
		Intent pager = shadowOf(grid).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(dir, pager.getStringExtra("images_path"));
		assertEquals("SNP", pager.getStringExtra("images_filter"));
		return pager.getStringExtra("current_imgpath");
	}

	@Test
	public void listsSnapshotsNewestFirstAndTapOpensThePager() {
		ImageGridActivity grid = openFromMain();
		assertEquals(3, ((GridView) grid.findViewById(R.id.gridview)).getAdapter().getCount());
		// Order follows the timestamp in the name, whatever the extension: 2024-01-02 12:00 comes
		// before 09:00, which comes before 2024-01-01.
		assertEquals("file://" + dir + "/SNP_20240102_120000.png", tap(grid, 0));
		assertEquals("file://" + dir + "/SNP_20240102_090000.jpg", tap(grid, 1));
		assertEquals("file://" + dir + "/SNP_20240101_100000.jpg", tap(grid, 2));
	}

	@Test
	public void longPressCancelKeepsAndOkDeletesFileAndRow() {
		ImageGridActivity grid = openFromMain();
		GridView view = (GridView) grid.findViewById(R.id.gridview);

		view.getOnItemLongClickListener().onItemLongClick(view, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling runs whatever the button click posted to the main looper before the file and the
		// adapter are checked.
		shadowOf(getMainLooper()).idle();
		assertTrue(new File(dir, "SNP_20240102_120000.png").exists());
		assertEquals(3, view.getAdapter().getCount());

		view.getOnItemLongClickListener().onItemLongClick(view, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(new File(dir, "SNP_20240102_120000.png").exists());
		assertEquals(2, view.getAdapter().getCount());
		// With the newest file gone, the 09:00 snapshot moves up to position 0.
		assertEquals("file://" + dir + "/SNP_20240102_090000.jpg", tap(grid, 0));
	}

	@Test
	public void storagePermissionGrantedListsAgainDeniedClosesTheScreen() throws IOException {
		ImageGridActivity grid = openFromMain();
		// This empty file is created after the grid opened. A granted result with request code 1
		// must list the folder again, which makes 4 items with this file the newest.
		new File(dir, "SNP_20240105_100000.jpg").createNewFile();
		grid.onRequestPermissionsResult(1, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(4, ((GridView) grid.findViewById(R.id.gridview)).getAdapter().getCount());
		assertEquals("file://" + dir + "/SNP_20240105_100000.jpg", tap(grid, 0));
		assertFalse(grid.isFinishing());

		grid.onRequestPermissionsResult(1, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
		assertTrue(grid.isFinishing());
	}
}
