/*
 * Tests EmailSettings, opened as EditNotification opens it, on a camera with session and channel
 * connected. Opening sends two requests; the screen then fills its fields from a 912-byte reply of
 * type -16775915. Pressing OK sends a 912-byte request of type -16775918 made of three ints and
 * six 128-byte string slots. A type -16775917 answer shows a saved toast and closes the screen;
 * without one, the wait ends after ten seconds. Leaving the account field fills an empty SMTP
 * server from the account.
 */
package com.valmefen.ipcmate.smartv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.lanvinia.securitywibell.R;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Packet;

@RunWith(RobolectricTestRunner.class)
public class EmailSettingsTest {
	private MyCamera cam;
	private EmailSettings email;

	@Before
	public void openAsEditNotificationDoes() {
		Main.DeviceList.clear();
		Main.CameraList.clear();
		cam = new MyCamera("AAAAAAAAAAAAAAAAAAAA", "pwd");
		Main.DeviceList.add(new DeviceInfo(1, cam.getUUID(), "Door", cam.getUID(), "admin", "pwd", "", 3, 0, 0, 0));
		Main.CameraList.add(cam);
		cam.connect(cam.getUID());
		cam.start(0, "admin", "pwd");
		cam.deviceSessionState(Camera.CONNECTION_STATE_CONNECTED);
		cam.deviceChannelState(0, Camera.CONNECTION_STATE_CONNECTED);
		Intent open = new Intent().putExtra("dev_uuid", cam.getUUID()).putExtra("dev_uid", cam.getUID());
		email = Robolectric.buildActivity(EmailSettings.class, open).setup().get();
	}

	@Test
	public void replyFillsTheFieldsAndOkSendsTheSetRequest() {
		// Both requests, of types -16775916 and 816, are sent during setup, before any reply.
		assertNotNull(cam.lastIOCtrl(-16775916));
		assertNotNull(cam.lastIOCtrl(816));

		// Reply layout: ints at 0, 4 and 8; server, account and password in 128-byte slots at 528,
		// 656 and 784.
		byte[] reply = new byte[912];
		put(reply, 0, Packet.intToByteArray_Little(5));
		put(reply, 4, Packet.intToByteArray_Little(7));
		put(reply, 8, Packet.intToByteArray_Little(465));
		put(reply, 528, "smtp.example.org".getBytes());
		put(reply, 656, "me@example.org".getBytes());
		put(reply, 784, "secret".getBytes());
		// A reply one byte short of 912 is ignored, so the server field stays empty.
		cam.deviceIOCtrl(0, -16775915, Arrays.copyOf(reply, 911));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", field(R.id.etx_SmtpServer).getText().toString());

		cam.deviceIOCtrl(0, -16775915, reply);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("smtp.example.org", field(R.id.etx_SmtpServer).getText().toString());
		assertEquals("me@example.org", field(R.id.etx_EmailAccount).getText().toString());
		assertEquals("secret", field(R.id.etx_EmailPassword).getText().toString());

		field(R.id.etx_EmailPassword).setText("newpass");
		email.findViewById(R.id.btnOK).performClick();
		byte[] req = cam.lastIOCtrl(-16775918).data;
		assertEquals(912, req.length);
		// The reply's int at 0 is carried to 0, and its int at 8 (465) to offset 4; the int at 4
		// (7) does not appear.
		assertEquals(5, Packet.byteArrayToInt_Little(req, 0));
		assertEquals(465, Packet.byteArrayToInt_Little(req, 4));
		// Bytes 8 to 11 are the four fixed values shown.
		assertArrayEquals(new byte[] { 3, 1, 0, 1 }, Arrays.copyOfRange(req, 8, 12));
		// The account fills the slots at 12, 140 and 652, the slot at 268 stays empty, the server
		// is at 524 and the edited password at 780.
		assertEquals("me@example.org", at(req, 12));
		assertEquals("me@example.org", at(req, 140));
		assertEquals("", at(req, 268));
		assertEquals("smtp.example.org", at(req, 524));
		assertEquals("me@example.org", at(req, 652));
		assertEquals("newpass", at(req, 780));

		// Four zero bytes of this type confirm the save: a toast appears and the screen finishes.
		cam.deviceIOCtrl(0, -16775917, new byte[4]);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("E-mail settings saved", ShadowToast.getTextOfLatestToast());
		assertTrue(email.isFinishing());
		// Ten seconds later the saved toast is still the latest, so no failure toast followed the
		// confirmation.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals("E-mail settings saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void longFieldsAreCutToTheirSlots() {
		// A 150-character server and a 130-character password are both cut to 128 characters, and
		// the request stays 912 bytes.
		field(R.id.etx_SmtpServer).setText(repeat('s', 150));
		field(R.id.etx_EmailAccount).setText("me@example.org");
		field(R.id.etx_EmailPassword).setText(repeat('p', 130));
		email.findViewById(R.id.btnOK).performClick();
		byte[] req = cam.lastIOCtrl(-16775918).data;
		assertEquals(912, req.length);
		assertEquals(repeat('s', 128), at(req, 524));
		assertEquals("me@example.org", at(req, 652));
		assertEquals(repeat('p', 128), at(req, 780));
	}

	@Test
	public void okWithoutAReplyStopsWaitingAfterTenSeconds() {
		// With no answer the progress dialog shows, then after ten seconds it closes with a
		// failure toast while the screen stays open.
		email.findViewById(R.id.btnOK).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Connection failed", ShadowToast.getTextOfLatestToast());
		assertFalse(email.isFinishing());
	}

	@Test
	public void leavingTheAccountGuessesTheSmtpServer() {
		// An empty server becomes "smtp." plus the part after @, a non-empty server is kept, and
		// with neither field set the server becomes smtp.server.com.
		assertEquals("smtp.mail.example.com", guess("me@mail.example.com", ""));
		assertEquals("custom", guess("me@example.org", "custom"));
		assertEquals("custom", guess("", "custom"));
		assertEquals("smtp.server.com", guess("", ""));
	}

	private String guess(String account, String server) {
		field(R.id.etx_EmailAccount).setText(account);
		field(R.id.etx_SmtpServer).setText(server);
		// Moving focus from the account to the password field is what triggers the guess.
		field(R.id.etx_EmailAccount).requestFocus();
		field(R.id.etx_EmailPassword).requestFocus();
		return field(R.id.etx_SmtpServer).getText().toString();
	}

	private EditText field(int id) {
		return (EditText) email.findViewById(id);
	}

	private static String repeat(char c, int n) {
		char[] chars = new char[n];
		Arrays.fill(chars, c);
		return new String(chars);
	}

	private static void put(byte[] to, int at, byte[] b) {
		System.arraycopy(b, 0, to, at, b.length);
	}

	private static String at(byte[] b, int from) {
		// Reads one 128-byte slot as text; trim drops the zero padding, since zero is below space.
		return new String(b, from, 128).trim();
	}
}
