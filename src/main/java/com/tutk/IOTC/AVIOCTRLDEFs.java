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

	/** -16775680 and the OTA steps 1543, 1549, 1550: one upgrade command, a little-endian int. */
	public static class SQVUpgradeReq {
		public static byte[] parseContent(int cmd) {
			return Packet.intToByteArray_Little(cmd);
		}
	}

	/** 1545: the answer to the device's download-finished report, a little-endian int. */
	public static class SMsgAVIoctrlUpgradeResp {
		public static byte[] parseContent(int result) {
			return Packet.intToByteArray_Little(result);
		}
	}

	/** -16775916: e-mail settings request, the channel (0) and four reserved bytes. */
	public static class SMsgAVIoctrlGetTempMngReq {
		public static byte[] parseContent() {
			return new byte[8];
		}
	}
}
