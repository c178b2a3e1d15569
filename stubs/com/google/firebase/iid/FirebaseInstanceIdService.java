/*
 * Stand-in for the push service's token service, which is not in this project: a plain Service
 * whose onTokenRefresh the push side (a test) calls when it issues a new token.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

	public void onTokenRefresh() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
