/*
 * Stand-in for the push service's instance id, which is not in this project: getToken returns
 * the token this stand-in issued last, with no network.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

	private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();
	private String mToken = null;

	public static FirebaseInstanceId getInstance() {
		return sInstance;
	}

	public String getToken() {
		return mToken;
	}

	/** Issues a new token, as the push service does before it calls onTokenRefresh. */
	public String issueToken() {
		mToken = UUID.randomUUID().toString();
		return mToken;
	}
}
