/*
 * Checks that a token refresh in FCMIDService stores the current token in the FCM_DATA
 * preferences, sets FCM_SUPPORT, and announces the token exactly once through a local broadcast
 * with the action tokenReceiver.
 */
package com.valmefen.ipcmate.pushservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;

@RunWith(RobolectricTestRunner.class)
public class FCMIDServiceTest {

	@Test
	public void tokenRefreshStoresAndBroadcastsTheToken() {
		FCMIDService service = Robolectric.buildService(FCMIDService.class).create().get();
		final List<String> received = new ArrayList<String>();
		LocalBroadcastManager.getInstance(service).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent.getStringExtra("token"));
			}
		}, new IntentFilter("tokenReceiver"));

		// The token is fixed before the refresh, so both the stored value and the broadcast value
		// can be compared with it.
		String token = FirebaseInstanceId.getInstance().issueToken();
		service.onTokenRefresh();
		// LocalBroadcastManager.sendBroadcast delivers through the main looper, so the receiver
		// runs only once the looper is idled.
		shadowOf(Looper.getMainLooper()).idle();

		SharedPreferences sp = service.getSharedPreferences("FCM_DATA", Context.MODE_PRIVATE);
		assertEquals(token, sp.getString("FCM_ID", null));
		assertTrue(sp.getBoolean("FCM_SUPPORT", false));
		assertEquals(1, received.size());
		assertEquals(token, received.get(0));
	}
}
