/*
 * Tests LocalPlaybackActivity on H.264 files written by recording: a 14-byte SPS and PPS header,
 * then an 8-byte slice per picture. Playback runs off the main thread. waitUntil therefore polls a
 * condition up to 150 times, 20 ms apart, draining the main looper each time, and fails with the
 * given text after about three seconds. play keeps the controller so tearDown can destroy the
 * activity and stop its player before the next test. Tests cover progress and the seek bar, pause
 * and resume, speed limits, mute, seeking to the end, capture, and a file that cannot be opened.
 */
package com.valmefen.ipcmate.smartv;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanvinia.securitywibell.R;

@RunWith(RobolectricTestRunner.class)
public class LocalPlaybackActivityTest {

	private File smartv, dir;
	private ActivityController<LocalPlaybackActivity> controller;
	private LocalPlaybackActivity a;

	@Before
	public void setUp() {
		smartv = new File(Environment.getExternalStorageDirectory(), "SmartV");
		dir = new File(smartv, "PLAYBACKUID000000001");
		// The folder must exist before recording writes into it.
		dir.mkdirs();
	}

	@After
	public void tearDown() {
		// The controller stays null when a test fails before play is called.
		if (controller != null)
			controller.pause().stop().destroy();
	}

	/** An H.264 stream as live view records it: SPS, PPS, then one slice per picture (I every 15). */
	private File recording(int pictures) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Start code, an SPS (0x67) of four bytes, then start code and a PPS (0x68) of two bytes:
		// 14 bytes.
		out.write(new byte[] { 0, 0, 0, 1, 0x67, 0x42, 0, 0x1e, 0, 0, 0, 1, 0x68, (byte) 0xce });
		for (int i = 0; i < pictures; i++)
			out.write(new byte[] { 0, 0, 0, 1, (byte) (i % 15 == 0 ? 0x65 : 0x41), (byte) 0x88, 0x12, 0x34 });
		// Every call writes the same name, so a test holds at most one such recording.
		File file = new File(dir, "REC_20240301_120000_CH01.264");
		Files.write(file.toPath(), out.toByteArray());
		return file;
	}

	private LocalPlaybackActivity play(Intent intent) {
		controller = Robolectric.buildActivity(LocalPlaybackActivity.class, intent).setup();
		return a = controller.get();
	}

	private static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
		// 150 rounds of 20 ms give about three seconds; the final assert reports what if the
		// condition never held.
		for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(what, done.getAsBoolean());
	}

	private int icon(int id) {
		// Returns the resource id the drawable was built from, which tells the play icon from the
		// pause icon.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		a.findViewById(id).performClick();
	}

	@Test
	public void aTappedRecordingPlaysToTheSeekBarAndPausesAndResumes() throws Exception {
		recording(45);
		RecordList list = Robolectric.buildActivity(RecordList.class,
				new Intent().putExtra("record_path", dir.getPath())).setup().get();
		((ListView) list.findViewById(R.id.LocalRecordList)).performItemClick(null, 1, 1);
		play(shadowOf(list).getNextStartedActivity());
		final SeekBar seek = (SeekBar) a.findViewById(R.id.local_playback_progressbar);
		// A nonzero handle means the file opened, and the pause icon shows while it plays.
		assertNotEquals(0, a.mFilePlayHandle);
		assertEquals(R.drawable.local_playback_controlbar_pause, icon(R.id.local_playback_controlbar_play));

		waitUntil("position 1 s shown", () -> "00:01".equals(text(R.id.local_playback_progress_text)));
		// The seek bar counts one step per 15 pictures: 45 pictures give a maximum of 3, 150 give
		// 10 in the seek test.
		assertEquals(3, seek.getMax());
		assertEquals(1, seek.getProgress());

		final AtomicInteger positions = new AtomicInteger();
		final FilePlaybackInterface shown = a.mInterface;
		// Counts callbacks of type 2 and forwards every callback to the activity's own interface,
		// so the screen keeps updating.
		a.mFilePlayer.SetFilePlaybackInterface((p, pixels, w, h, type, value) -> {
			positions.addAndGet(type == 2 ? 1 : 0);
			shown.FilePlaybackCallback(p, pixels, w, h, type, value);
		});
		click(R.id.local_playback_controlbar_play);
		assertEquals(R.drawable.local_playback_controlbar_play, icon(R.id.local_playback_controlbar_play));
		// The first 100 ms lets a callback already in flight land; no new ones during the next 300
		// ms shows that playback paused.
		Thread.sleep(100);
		int paused = positions.get();
		Thread.sleep(300);
		assertEquals(paused, positions.get());

		click(R.id.local_playback_controlbar_play);
		assertEquals(R.drawable.local_playback_controlbar_pause, icon(R.id.local_playback_controlbar_play));
		waitUntil("plays on after resume", () -> positions.get() > paused);
	}

	@Test
	public void speedStepsStopAtTheirBoundsAndMuteSwapsItsIcon() throws Exception {
		play(new Intent().putExtra("file_path", recording(45).getPath()));
		// From 1X, slow goes to -2X and stays there, then fast goes to 1X and 2X and stays at 2X.
		String[] steps = { "-2X", "-2X", "1X", "2X", "2X" };
		int[] buttons = { R.id.local_playback_controlbar_slow, R.id.local_playback_controlbar_slow,
				R.id.local_playback_controlbar_fast, R.id.local_playback_controlbar_fast, R.id.local_playback_controlbar_fast };
		for (int i = 0; i < steps.length; i++) {
			click(buttons[i]);
			assertEquals(steps[i], text(R.id.local_playback_playrate_text));
		}
		// Stop puts both the shown rate and mSpeed back to 1.
		click(R.id.local_playback_controlbar_stop);
		assertEquals("1X", text(R.id.local_playback_playrate_text));
		assertEquals(1, a.mSpeed);

		// Each click swaps the sound button between its open and closed icons.
		click(R.id.local_playback_controlbar_soundopen);
		assertEquals(R.drawable.local_playback_controlbar_soundclose, icon(R.id.local_playback_controlbar_soundopen));
		click(R.id.local_playback_controlbar_soundopen);
		assertEquals(R.drawable.local_playback_controlbar_soundopen, icon(R.id.local_playback_controlbar_soundopen));
	}

	@Test
	public void aSeekGoesToItsPercentageAndTheEndResetsForTheNextPlay() throws Exception {
		play(new Intent().putExtra("file_path", recording(150).getPath()));
		final SeekBar seek = (SeekBar) a.findViewById(R.id.local_playback_progressbar);
		// 150 pictures give the maximum of 10 once the total has been worked out.
		waitUntil("total reached the seek bar", () -> seek.getMax() == 10);

		// The listener is driven directly: start tracking, set 9 of 10, stop tracking, which seeks
		// to 90%.
		SeekBar.OnSeekBarChangeListener listener = shadowOf(seek).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(seek);
		seek.setProgress(9);
		listener.onStopTrackingTouch(seek);
		waitUntil("played on from 90%", () -> a.mCurrentValues == 9);

		// At the end of the file the handle drops to 0, the bar and time reset to zero and the
		// play icon returns; play then opens the file again.
		waitUntil("end of file", () -> a.mFilePlayHandle == 0);
		assertEquals(0, seek.getProgress());
		assertEquals("00:00", text(R.id.local_playback_progress_text));
		assertEquals(R.drawable.local_playback_controlbar_play, icon(R.id.local_playback_controlbar_play));

		click(R.id.local_playback_controlbar_play);
		assertNotEquals(0, a.mFilePlayHandle);
	}

	@Test
	public void captureWritesItsSnapshotAndSounds() throws Exception {
		// Gives every media source a 100 ms duration, so the capture sound can be prepared and
		// reported as playing.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		play(new Intent().putExtra("file_path", recording(45).getPath()));
		click(R.id.local_playback_controlbar_capture);

		File[] shots = smartv.listFiles((d, name) -> name.matches("SNP_\\d{8}_\\d{6}\\.jpg"));
		assertEquals(1, shots.length);
		byte[] bmp = Files.readAllBytes(shots[0].toPath());
		// The saved bytes start with "BM", the bitmap file signature.
		assertEquals('B', bmp[0]);
		assertEquals('M', bmp[1]);
		assertTrue(a.mp.isPlaying());
		assertEquals(a.getText(R.string.tips_snapshot_ok), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFileThatCannotBeOpenedLeavesTheControlsOnHandleZero() throws Exception {
		// Text with no start codes cannot be opened, so the handle stays 0.
		File bad = new File(dir, "REC_20240301_130000_CH01.264");
		try (FileOutputStream out = new FileOutputStream(bad)) {
			out.write("no pictures here".getBytes());
		}
		play(new Intent().putExtra("file_path", bad.getPath()));
		assertEquals(0, a.mFilePlayHandle);

		// Each control must cope with handle 0: capture fails without writing a file, and stop
		// leaves the handle at 0 and the play icon shown.
		click(R.id.local_playback_controlbar_play);
		click(R.id.local_playback_controlbar_fast);
		click(R.id.local_playback_controlbar_soundopen);
		click(R.id.local_playback_controlbar_capture);
		assertEquals(a.getText(R.string.tips_snapshot_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(0, smartv.listFiles((d, name) -> name.startsWith("SNP_")).length);
		click(R.id.local_playback_controlbar_stop);
		assertEquals(0, a.mFilePlayHandle);
		assertEquals(R.drawable.local_playback_controlbar_play, icon(R.id.local_playback_controlbar_play));
	}
}
