/*
 * Keeps the app's Firebase Cloud Messaging registration token. On each refresh it stores a
 * non-null token, together with a support flag, in the private FCM_DATA preferences and announces
 * it through an in-process local broadcast. When the token is null, the stored values stay as they
 * were, but the broadcast still goes out with a null token extra.
 */
package com.valmefen.ipcmate.pushservice;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.tutk.IOTC.LogTools;

@SuppressWarnings("deprecation")
public class FCMIDService extends FirebaseInstanceIdService {

    @Override
    public void onCreate() {
        super.onCreate();
        LogTools.myLogv("== Debug ==","onCreate: FCM-IID Service Started.");
    }

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        // MODE_PRIVATE keeps the preferences file readable only by this app; apply below writes it
        // asynchronously.
        SharedPreferences sp = getSharedPreferences("FCM_DATA",MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        if (refreshedToken != null) {
            LogTools.myLogv("== Debug ==","onTokenRefresh: Token received.");
            editor.putString("FCM_ID", refreshedToken);
            editor.putBoolean("FCM_SUPPORT", true);
        } else {
            LogTools.myLogv("== Debug ==","onTokenRefresh: No Token.");
        }

        editor.apply();

        // Broadcast the refreshed token locally.
        Intent intent = new Intent("tokenReceiver");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // Receivers registered with LocalBroadcastManager for the tokenReceiver action in this
        // process read the token from this extra.
        intent.putExtra("token", refreshedToken);
        localBroadcastManager.sendBroadcast(intent);
    }
}
