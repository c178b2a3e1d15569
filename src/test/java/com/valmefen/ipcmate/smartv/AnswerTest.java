/*
 * Checks the incoming call screen. Main, started with an answerUID for a stored device, must open
 * Answer, and a drag of the slider icon decides the outcome. Releasing over wait_answer opens
 * LiveViewActivity with the device's extras and clears notifications. Releasing over wait_reject
 * just closes the screen. A drag that does not start on the icon changes nothing, and neither does
 * the back key.
 */
package com.valmefen.ipcmate.smartv;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.lanvinia.securitywibell.R;

@RunWith(RobolectricTestRunner.class)
public class AnswerTest {

	private static final String UID = "ANSWERUID00000000001";
	private Answer answer;

	@Before
	public void setUp() {
		Main.DeviceList.clear();
		Main.CameraList.clear();
		new DatabaseManager(RuntimeEnvironment.getApplication()).addDevice("Door", UID, "", "", "admin", "888888",
				3, 0, 0, "", "", "", 0);
	}

	/** A call for a listed device reaches Main as answerUID; Main opens Answer for it. */
	private Intent call(String uid) {
		Main main = Robolectric.buildActivity(Main.class, new Intent().putExtra("answerUID", uid)).setup().get();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// When Main starts nothing, answer is not built, and the null intent is returned for the
		// test to check.
		if (intent != null)
			answer = Robolectric.buildActivity(Answer.class, intent).setup().get();
		return intent;
	}

	private View view(int id) {
		return answer.findViewById(id);
	}

	/** A drag through the window from x (slider coordinates) on the icon's row to x2. */
	private void slide(int x, int x2) {
		View icon = view(R.id.slider_icon);
		int[] at = new int[2];
		view(R.id.slider_layout).getLocationInWindow(at);
		// y is the icon's vertical centre, offset by the slider layout's position in the window. x
		// and x2 get the same horizontal offset.
		int y = at[1] + (icon.getTop() + icon.getBottom()) / 2;
		long t = SystemClock.uptimeMillis();
		// Down, move and up share one down time and are 50 ms apart, so the three events form a
		// single drag.
		answer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, y, 0));
		answer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, at[0] + x2, y, 0));
		answer.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, at[0] + x2, y, 0));
		shadowOf(getMainLooper()).idle();
	}

	private int middle(int id) {
		// This is the horizontal centre in the view's parent coordinates, used as a slider x.
		return (view(id).getLeft() + view(id).getRight()) / 2;
	}

	@Test
	public void releaseNearAnswerOpensLiveViewWithTheExtrasAndCancelsNotifications() {
		Intent ring = call(UID);
		assertEquals(Answer.class.getName(), ring.getComponent().getClassName());
		NotificationManager nm = (NotificationManager) answer.getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification posted here beforehand must be gone once the call is answered.
		nm.notify(1, new Notification());

		// The release lands 5 pixels inside the left edge of wait_answer, and that already counts
		// as near answer.
		slide(middle(R.id.slider_icon), view(R.id.wait_answer).getLeft() + 5);
		Intent live = shadowOf(answer).getNextStartedActivity();
		assertEquals(LiveViewActivity.class.getName(), live.getComponent().getClassName());
		assertEquals(UID, live.getStringExtra("dev_uid"));
		assertEquals(Main.CameraList.get(0).getUUID(), live.getStringExtra("dev_uuid"));
		assertEquals("Door", live.getStringExtra("dev_nickname"));
		assertEquals("888888", live.getStringExtra("view_pwd"));
		assertEquals(ring.getStringExtra("conn_status"), live.getStringExtra("conn_status"));
		assertEquals(0, live.getIntExtra("camera_channel", -1));
		assertEquals(0, shadowOf(nm).size());
		assertTrue(answer.isFinishing());
	}

	@Test
	public void releaseNearRejectClosesWithoutLiveView() {
		// A lower-case uid must still reach Answer, because slide would fail on a null answer
		// otherwise.
		call(UID.toLowerCase());
		slide(middle(R.id.slider_icon), middle(R.id.wait_reject));
		assertNull(shadowOf(answer).getNextStartedActivity());
		assertTrue(answer.isFinishing());
	}

	@Test
	public void aPressOffTheIconAndBackAreIgnored() {
		call(UID);
		// The press starts over wait_reject instead of the icon, so dragging to wait_answer opens
		// nothing.
		slide(middle(R.id.wait_reject), view(R.id.wait_answer).getLeft());
		answer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertNull(shadowOf(answer).getNextStartedActivity());
		assertFalse(answer.isFinishing());
		assertEquals(View.VISIBLE, view(R.id.slider_icon).getVisibility());
	}

	@Test
	public void aCallForAnUnlistedDeviceOpensNothing() {
		assertNull(call("OTHERUID000000000001"));
	}
}
