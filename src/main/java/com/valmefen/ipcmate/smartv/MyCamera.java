package com.valmefen.ipcmate.smartv;

import java.util.UUID;

import com.tutk.IOTC.Camera;

/**
 * A saved device's camera, known to the screens by its UUID and UID.
 */
public class MyCamera extends Camera {
	private String mUID;
	private String mPwd;
	/**
	 * Random per instance, so not stable across runs or reloads. Screens match on it together with
	 * the UID.
	 */
	private UUID mUUID = UUID.randomUUID();

	public MyCamera(String uid, String pwd) {
		mUID = uid;
		mPwd = pwd;
	}

	public String getUUID() {
		return mUUID.toString();
	}

	public String getUID() {
		return mUID;
	}

	public String getPassword() {
		return mPwd;
	}

	public void setPassword(String pwd) {
		mPwd = pwd;
	}
}
