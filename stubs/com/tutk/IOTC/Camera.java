/*
 * Stand-in for the IOTC/AV session library and the camera device it reaches, neither of which is
 * in this project. The app's calls change the session and channel state, and every io-control
 * request it sends is kept for the device side (a test, the start command) to read. The device
 * side answers through the device* methods, which hand the answer to the registered listeners as
 * the library does. It makes up no reply of its own.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class Camera {

	public static final int CONNECTION_STATE_NONE = 0;
	public static final int CONNECTION_STATE_CONNECTING = 1;
	public static final int CONNECTION_STATE_CONNECTED = 2;
	public static final int CONNECTION_STATE_DISCONNECTED = 3;
	public static final int CONNECTION_STATE_UNKNOWN_DEVICE = 4;
	public static final int CONNECTION_STATE_WRONG_PASSWORD = 5;
	public static final int CONNECTION_STATE_TIMEOUT = 6;
	public static final int CONNECTION_STATE_CONNECT_FAILED = 8;

	/** One io-control request as the app sent it. */
	public static class IOCtrl {
		public final int channel;
		public final int type;
		public final byte[] data;

		IOCtrl(int channel, int type, byte[] data) {
			this.channel = channel;
			this.type = type;
			this.data = data;
		}
	}

	private final List<IRegisterIOTCListener> mIOTCListeners = new CopyOnWriteArrayList<IRegisterIOTCListener>();
	/** What the app sent, oldest first, for the device side to read. */
	public final List<IOCtrl> sentIOCtrls = new CopyOnWriteArrayList<IOCtrl>();

	private String mSessionUID = null;
	private int mSessionState = CONNECTION_STATE_NONE;
	private final Map<Integer, Integer> mChannelState = new HashMap<Integer, Integer>();
	private final Map<Integer, String[]> mChannelLogin = new HashMap<Integer, String[]>();
	private final Set<Integer> mShowing = new HashSet<Integer>();

	// ---- the app's side ----

	public boolean registerIOTCListener(IRegisterIOTCListener listener) {
		if (mIOTCListeners.contains(listener))
			return false;
		return mIOTCListeners.add(listener);
	}

	public boolean unregisterIOTCListener(IRegisterIOTCListener listener) {
		return mIOTCListeners.remove(listener);
	}

	/**
	 * This only marks the session as connecting, whereas the library goes on to reach the device.
	 * Here a test sets every later state.
	 */
	public void connect(String uid) {
		mSessionUID = uid;
		setSessionState(CONNECTION_STATE_CONNECTING);
	}

	public void disconnect() {
		mSessionUID = null;
		mSessionState = CONNECTION_STATE_NONE;
		mChannelState.clear();
		mChannelLogin.clear();
		mShowing.clear();
	}

	public void start(int avChannel, String viewAccount, String viewPassword) {
		mChannelLogin.put(avChannel, new String[] { viewAccount, viewPassword });
		mChannelState.put(avChannel, CONNECTION_STATE_CONNECTING);
		for (IRegisterIOTCListener listener : mIOTCListeners)
			listener.receiveChannelInfo(this, avChannel, CONNECTION_STATE_CONNECTING);
	}

	public void stop(int avChannel) {
		mChannelState.remove(avChannel);
		mChannelLogin.remove(avChannel);
		mShowing.remove(avChannel);
	}

	private boolean isSessionConnected() {
		return mSessionState == CONNECTION_STATE_CONNECTED;
	}

	public boolean isChannelConnected(int avChannel) {
		Integer state = mChannelState.get(avChannel);
		return isSessionConnected() && state != null && state == CONNECTION_STATE_CONNECTED;
	}

	/**
	 * This only records the request, whereas the library sends it to the device. Nothing here
	 * answers it.
	 */
	public void sendIOCtrl(int avChannel, int type, byte[] data) {
		sentIOCtrls.add(new IOCtrl(avChannel, type, data));
	}

	/** The device lets its Wi-Fi be set once its channel is up. */
	public boolean getWiFiSettingSupported(int avChannel) {
		return isChannelConnected(avChannel);
	}

	/** Starts the video on a channel: the device's frames are handed on from now on. */
	public void startShow(int avChannel) {
		mShowing.add(avChannel);
	}

	public void stopShow(int avChannel) {
		mShowing.remove(avChannel);
	}

	// ---- the device's side ----

	/** The UID the session was opened with, null when there is none. */
	public String getSessionUID() {
		return mSessionUID;
	}

	/** The account and password the channel was started with, null when it is not started. */
	public String[] getChannelLogin(int avChannel) {
		return mChannelLogin.get(avChannel);
	}

	public boolean isShowing(int avChannel) {
		return mShowing.contains(avChannel);
	}

	/** The last request of this type that the app sent, null when there is none. */
	public IOCtrl lastIOCtrl(int type) {
		for (int i = sentIOCtrls.size() - 1; i >= 0; i--)
			if (sentIOCtrls.get(i).type == type)
				return sentIOCtrls.get(i);
		return null;
	}

	public void deviceSessionState(int state) {
		if (mSessionUID != null)
			setSessionState(state);
	}

	/** A started channel reaches the given state; unknown channels are ignored. */
	public void deviceChannelState(int avChannel, int state) {
		if (!mChannelState.containsKey(avChannel))
			return;
		mChannelState.put(avChannel, state);
		for (IRegisterIOTCListener listener : mIOTCListeners)
			listener.receiveChannelInfo(this, avChannel, state);
	}

	/** An io-control reply, dropped unless the channel is connected. */
	public void deviceIOCtrl(int avChannel, int type, byte[] data) {
		if (!isChannelConnected(avChannel))
			return;
		for (IRegisterIOTCListener listener : mIOTCListeners)
			listener.receiveIOCtrlData(this, avChannel, type, data);
	}

	/** A video frame: its decoded picture and the bytes it came in; dropped unless shown. */
	public void deviceFrame(int avChannel, Bitmap bmp, byte[] framehead, byte[] data) {
		if (!isChannelConnected(avChannel) || !mShowing.contains(avChannel))
			return;
		for (IRegisterIOTCListener listener : mIOTCListeners) {
			listener.receiveOriginalFrameData(this, avChannel, framehead, framehead.length, data, data.length);
			listener.receiveFrameData(this, avChannel, bmp);
		}
	}

	/** The picture of a visitor whose call was not answered. */
	public void deviceMissCallPicture(byte[] data) {
		if (!isSessionConnected())
			return;
		for (IRegisterIOTCListener listener : mIOTCListeners)
			listener.receiveMissCallPicutre(this, data);
	}

	private void setSessionState(int state) {
		mSessionState = state;
		for (IRegisterIOTCListener listener : mIOTCListeners)
			listener.receiveSessionInfo(this, state);
	}
}
