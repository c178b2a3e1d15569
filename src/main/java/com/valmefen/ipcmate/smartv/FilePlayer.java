/*
 * Java side of a native file decoder that is loaded from the ffmpeg and FilePlayer libraries. Its
 * native methods return 0 on success. FileDisplayOneFrame, whose parameters the comments describe
 * as a frame's data, drops some frame types and forwards mPixels to the listener that was set
 * through SetFilePlaybackInterface.
 */
package com.valmefen.ipcmate.smartv;

import android.util.Log;

public class FilePlayer {
	private static final String TAG = "FilePlayer";
	public byte[] mPixels;
	private final int FRAMETYPE_NONE = 0x00000000;
	private final int FRAMETYPE_I = 0x00000001;
	private final int FRAMETYPE_P = 0x00000002;
	private final int FRAMETYPE_VIDEO = 0x00000003;
	private final int FRAMETYPE_A = 0x00000004;
	public byte[] mAudio = new byte[4096];
	public FilePlaybackInterface mFilePlaybackInterface = null;
	static {
        // Both libraries load when the class is first initialized; if one is missing, an
        // UnsatisfiedLinkError is thrown.
        System.loadLibrary("ffmpeg");
        System.loadLibrary("FilePlayer");
    }
	
	public native int AVOpenFileDecoder(byte[] info);
	//返回值说明:0-成功 非0 失败
	public native int  AVCloseFileDecoder(int handle);
	//返回值说明:0-成功 非0 失败
	public native int  AVStartFilePlay(int handle);
	//返回值说明:0-成功 非0 失败
	public native int  AVStopFilePlay(int handle);
	//返回值说明:0-成功 非0 失败
	public native int  AVFilePause(int handle, int value);
	//返回值说明:0-成功 非0 失败
	public native int  AVFileSetSpeed(int handle, int speed);
	//返回值说明:0-成功 非0 失败
	public native int  AVFileSetMute(int handle, int mute);
	//返回值说明:0-成功 非0 失败
	public native int  AVFileCapture(int handle, String path);
	//返回值说明:0-成功 非0 失败
	public native int  AVFileSeekPos(int handle, int value);
	
	//pYUVData：文件数据的用户数据
	//nFrameType：i帧、p帧、或者纯视频帧
	//pFrame:帧数据
	//nLen：帧长度
	//nWidth：图片宽度
	//nHeight：图片高度
	//nType:文件类型
	//nValues:如果文件类型是播放类型值为总时间，如果为下载则为下载百分比
	public void FileDisplayOneFrame(int pYUVData, int nFrameType, int pFrame, int nLen, int nWidth, int nHeight, int nType, int nValues)
	{
		Log.v(TAG, "nType =" + nType + " nValues = " +nValues);
		
		if(nFrameType != FRAMETYPE_I && nFrameType != FRAMETYPE_P && nFrameType != FRAMETYPE_NONE)
			return;
		
		if(mFilePlaybackInterface != null)
			mFilePlaybackInterface.FilePlaybackCallback(0, mPixels, nWidth, nHeight, nType, nValues);
	}
	
	public void SetFilePlaybackInterface(FilePlaybackInterface FilePlayback)
	{
		// Passing null turns the frame callback off.
		mFilePlaybackInterface = FilePlayback;
	}
}
