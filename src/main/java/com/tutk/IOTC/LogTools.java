/*
 * Gates logging on the static isShow flag: myLogv and myLogd forward to the Android verbose and
 * debug logs, and myLog writes nothing.
 */
package com.tutk.IOTC;

import android.util.Log;

public class LogTools {
	private static boolean isShow = true;

	//Nothing to do
	public static void myLog(String msgtype, String msg) {
		if (isShow) {
		}
	}

	public static void myLogv(String msgtype, String msg) {
		if (isShow) {
			Log.v(msgtype, msg);
		}
	}

	public static void myLogd(String msgtype, String msg) {
		if (isShow) {
			Log.d(msgtype, msg);
		}
	}
}
