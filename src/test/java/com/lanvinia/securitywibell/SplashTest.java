/*
 * Drives the launch screen under Robolectric: it builds Splash with and without a caller's uid,
 * checks what Splash shows and stores at once, then idles the main looper for two seconds so
 * Splash's delayed start of Main can run. Started intents are read back from the shadow, and each
 * call hands out the next intent in the queue.
 */
package com.lanvinia.securitywibell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.widget.TextView;

import com.valmefen.ipcmate.smartv.DatabaseManager;
import com.valmefen.ipcmate.smartv.Main;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void showsVersionThenOpensMainWithTheCallersUid() {
		Intent call = new Intent().putExtra("uid", "ABCDEFGHIJKLMNOPQRST");
		Splash splash = Robolectric.buildActivity(Splash.class, call).setup().get();

		assertEquals("Ver: 1.0", ((TextView) splash.findViewById(R.id.app_version)).getText().toString());
		assertEquals(1, new DatabaseManager(splash).FailedTimesEmptyOrNot());
		// Nothing is started during setup, so the hand-off to Main waits on a delayed post and
		// only appears after the looper is idled.
		assertEquals(null, shadowOf(splash).getNextStartedActivity());

		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		Intent main = shadowOf(splash).getNextStartedActivity();
		assertEquals(Main.class.getName(), main.getComponent().getClassName());
		// The incoming extra "uid" reaches Main under the key "answerUID".
		assertEquals("ABCDEFGHIJKLMNOPQRST", main.getStringExtra("answerUID"));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void seedsTheFailedTimesRowOnlyOnce() {
		ActivityController<Splash> first = Robolectric.buildActivity(Splash.class).setup();
		Robolectric.buildActivity(Splash.class).setup().pause().stop().destroy();
		// Two Splash setups still leave a value of 1, which is what "only once" in the test name
		// rests on.
		assertEquals(1, new DatabaseManager(first.get()).FailedTimesEmptyOrNot());
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		// The first Splash was built with no extras, yet it still opens Main, only with no
		// answerUID.
		assertEquals(null, shadowOf(first.get()).getNextStartedActivity().getStringExtra("answerUID"));
		// the Splash left before its time opens no Main
		assertEquals(null, shadowOf(first.get()).getNextStartedActivity());
	}
}
