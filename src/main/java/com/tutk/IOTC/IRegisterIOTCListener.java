/*
 * Declares the nine callbacks a Camera makes to each registered listener. The screens shown here
 * implement all nine, and they act only on receiveIOCtrlData, which they forward to their own
 * Handler.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;

/**
 * Callbacks from a Camera to the screens that registered on it.
 */
public interface IRegisterIOTCListener {
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp);
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, long audiobitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount);
	public void receiveSessionInfo(Camera camera, int resultCode);
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode);
	/**
	 * avIOCtrlMsgType is the reply type, such as 817 or 819 in these screens, and data is its raw
	 * little-endian payload.
	 */
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data);
	public void receiveMissCallPicutre(Camera camera, byte[] PictureData);
	public void receiveOriginalFrameData(Camera camera, int avChannel, byte[] framehead, int headlen, byte[] data, int dataLen);
	public void receiveRGBData(Camera camera, int avChannel, byte[] RGBData, int nWidth, int nHeight);
	public void initSendAudio(Camera camera, boolean isSuc);
}
