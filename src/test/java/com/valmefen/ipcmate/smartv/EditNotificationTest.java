/*
 * Checks that the event-notification choice made on EditNotification reaches the device entry and
 * is shown again when the screen is reopened. It also checks that the e-mail button starts
 * EmailSettings with the device's UUID and UID. The device exists only as a database row. open()
 * starts Main, which fills Main.DeviceList from that row, then builds the screen's intent from the
 * first entry, as the settings row does.
 */
package com.valmefen.ipcmate.smartv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.lanvinia.securitywibell.R;

@RunWith(RobolectricTestRunner.class)
public class EditNotificationTest {

	@Before
	public void clearLists() {
		Main.DeviceList.clear();
		Main.CameraList.clear();
	}

	@Test
	public void storedChoiceSurvivesReopeningAndEmailButtonOpensEmailSettings() {
		new DatabaseManager(RuntimeEnvironment.getApplication()).addDevice("Door", "AAAAAAAAAAAAAAAAAAAA",
				"", "", "admin", "pwd", 3, 0, 0, "", "", "", 0);

		EditNotification edit = open();
		Spinner spin = (Spinner) edit.findViewById(R.id.spinEventNotification);
		// 3 is the EventNotification value given to addDevice, so the spinner's initial position
		// mirrors the stored value.
		assertEquals(3, spin.getSelectedItemPosition());
		spin.setSelection(1);
		// Idling runs the spinner's selection callback before the device field is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, Main.DeviceList.get(0).EventNotification);

		// Main reloads the devices from the database
		edit = open();
		// The reopened screen shows position 1, not the stored 3.
		assertEquals(1, ((Spinner) edit.findViewById(R.id.spinEventNotification)).getSelectedItemPosition());

		edit.findViewById(R.id.btnEmailSettings).performClick();
		// getNextStartedActivity returns the intent the button click started, or null if it
		// started none.
		Intent email = shadowOf(edit).getNextStartedActivity();
		assertEquals(EmailSettings.class.getName(), email.getComponent().getClassName());
		assertEquals(Main.DeviceList.get(0).UUID, email.getStringExtra("dev_uuid"));
		assertEquals("AAAAAAAAAAAAAAAAAAAA", email.getStringExtra("dev_uid"));
	}

	/** Starts Main, then EditNotification as AdvanceSetting's "notification" row does. */
	private static EditNotification open() {
		// Each call builds a new Main, so the entry read below comes from Main's own load of the
		// stored devices.
		Robolectric.buildActivity(Main.class).setup();
		DeviceInfo dev = Main.DeviceList.get(0);
		Intent open = new Intent().putExtra("dev_uuid", dev.UUID).putExtra("dev_uid", dev.UID)
				.putExtra("view_acc", dev.View_Account).putExtra("view_pwd", dev.View_Password)
				.putExtra("dev_nickname", dev.NickName);
		return Robolectric.buildActivity(EditNotification.class, open).setup().get();
	}
}
