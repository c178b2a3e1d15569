/*
 * Runs the app the way a launch does, under Robolectric, and prints the text of each screen to
 * standard output. Splash is printed first. After the two-second idle lets its delayed start fire,
 * the activity Splash started is built from that same intent, so its extras arrive, and is printed
 * too.
 */
package com.lanvinia.securitywibell;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The README's start command: starts the app from its launcher activity and prints what each
 * screen shows. Not part of the test suite (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
		print(splash);
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		print(Robolectric.buildActivity(loadClass(next), next).setup().get());
	}

	/**
	 * Turns the started intent's component name back into a class. A name that cannot be loaded
	 * ends the run with a RuntimeException.
	 */
	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> loadClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		print(activity.getWindow().getDecorView(), "  ");
	}

	/**
	 * Walks the view tree depth first and prints the text of each TextView that is not empty. A
	 * view that is not VISIBLE is skipped together with all its children. The indent is passed
	 * down unchanged, so every line gets the same two spaces.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
	}
}
