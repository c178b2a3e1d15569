package com.tutk.IOTC;

/**
 * Io-control payloads sent to the device, laid out little-endian as the device reads them.
 */
public class AVIOCTRLDEFs {

	/** 816: device information request, four reserved bytes. */
	public static class SMsgAVIoctrlDeviceInfoReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	/** 808: supported streams request, four reserved bytes. */
	public static class SMsgAVIoctrlGetSupportStreamReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	/** 810: audio-out format request, the channel (0) and four reserved bytes. */
	public static class SMsgAVIoctrlGetAudioOutFormatReq {
		public static byte[] parseContent() {
			return new byte[8];
		}
	}
}
