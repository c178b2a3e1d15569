/*
 * Stand-in for the IOTC library's LAN search (IOTCAPIs.IOTC_Lan_Search), which is not in this
 * project. The LAN it searches holds the devices the device side (a test, the start command) puts
 * on it; a search answers each of them as the library does, one St_LanSearchResp per device, and
 * reaches no network.
 */
package com.tutk.IOTC;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IOTCAPIs {

	/** The devices on the stand-in LAN: UID, IP and port of each. */
	private static final List<Object[]> mLanDevices = new CopyOnWriteArrayList<Object[]>();

	/** Every device on the LAN, nArray[0] set to their number; null when none answers. */
	public static St_LanSearchResp[] IOTC_Lan_Search(int[] nArray, int nWaitTimeMs) {
		Object[][] devices = mLanDevices.toArray(new Object[0][]);
		nArray[0] = devices.length;
		if (devices.length == 0)
			return null;
		St_LanSearchResp[] resp = new St_LanSearchResp[devices.length];
		for (int i = 0; i < devices.length; i++) {
			resp[i] = new St_LanSearchResp();
			byte[] uid = ((String) devices[i][0]).getBytes();
			byte[] ip = ((String) devices[i][1]).getBytes();
			System.arraycopy(uid, 0, resp[i].UID, 0, Math.min(uid.length, resp[i].UID.length));
			System.arraycopy(ip, 0, resp[i].IP, 0, Math.min(ip.length, resp[i].IP.length - 1));
			resp[i].port = (Integer) devices[i][2];
		}
		return resp;
	}

	// ---- the device's side ----

	/** A device joins the LAN and answers searches from now on. */
	public static void deviceOnLan(String uid, String ip, int port) {
		mLanDevices.add(new Object[] { uid, ip, port });
	}

	/** Every device leaves the LAN. */
	public static void clearLan() {
		mLanDevices.clear();
	}
}
