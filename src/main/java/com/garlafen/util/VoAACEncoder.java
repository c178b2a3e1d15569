package com.garlafen.util;

public class VoAACEncoder {

	// Load the native AAC encoder library
	static {
		// Throws UnsatisfiedLinkError at class load if the native library is missing, so the
		// native methods below are never reachable without it.
		System.loadLibrary("VoAACEncoder");
	}

	public native int Init(int outCh, int bitrate, short encChannelLayout, short encChannelWave);
	public native byte[] Enc(byte[] buf);
	public native int Uninit();
}
