package com.tutk.IOTC;

/**
 * Io-control payloads sent to the device, laid out little-endian as the device reads them.
 */
public class AVIOCTRLDEFs {

	/** 816: device information request, four reserved bytes. */
	public static class SMsgAVIoctrlDeviceInfoReq {
		public static byte[] parseContent() {
			// Java arrays start zero-filled, so the reserved bytes are all 0.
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
			// For example, 1543 (0x607) is sent as 07 06 00 00.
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

	/** 818 (0x0332): set-password request, oldpasswd[32] + newpasswd[32]; the 819 reply int 0 = done. */
	public static class SMsgAVIoctrlSetPasswdReq {
		public static byte[] parseContent(String oldPwd, String newPwd) {
			// Old password in bytes 0-31, new one in 32-63. Each is cut at 32 bytes, and shorter
			// text is followed by zeros, e.g. "abc" fills 0-2 and leaves 3-31 at 0. getBytes uses
			// the platform default charset.
			byte[] result = new byte[64];
			byte[] oldBytes = oldPwd.getBytes();
			byte[] newBytes = newPwd.getBytes();
			System.arraycopy(oldBytes, 0, result, 0, Math.min(oldBytes.length, 32));
			System.arraycopy(newBytes, 0, result, 32, Math.min(newBytes.length, 32));
			return result;
		}
	}

	/** One network of the 833 list reply: ssid[32], mode, enctype, signal, status. */
	public static class SWifiAp {
		public byte[] ssid;
		public byte mode;
		public byte enctype;
		public byte signal;
		public byte status;

		public SWifiAp(byte[] ssid, byte mode, byte enctype, byte signal, byte status) {
			this.ssid = ssid;
			this.mode = mode;
			this.enctype = enctype;
			this.signal = signal;
			this.status = status;
		}

		/**
		 * 32 bytes of ssid plus four one-byte fields.
		 */
		public static int getTotalSize() {
			return 36;
		}
	}

	/** 832: Wi-Fi network list request, four reserved bytes. */
	public static class SMsgAVIoctrlListWifiApReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	/** 834: set Wi-Fi request, ssid[32], password[32], mode, enctype and ten reserved bytes. */
	public static class SMsgAVIoctrlSetWifiReq {
		public static byte[] parseContent(byte[] ssid, byte[] password, byte mode, byte enctype) {
			// 76 = 32 ssid + 32 password + mode + enctype + 10 reserved. Each text is cut at 32
			// bytes, so a full 32-byte value has no zero after it.
			byte[] result = new byte[76];
			System.arraycopy(ssid, 0, result, 0, Math.min(ssid.length, 32));
			System.arraycopy(password, 0, result, 32, Math.min(password.length, 32));
			result[64] = mode;
			result[65] = enctype;
			return result;
		}
	}

	/** 802: current stream quality request, the channel and four reserved bytes. */
	public static class SMsgAVIoctrlGetStreamCtrlReq {
		public static byte[] parseContent(int channel) {
			byte[] result = new byte[8];
			// Channel 1 gives 01 00 00 00 in bytes 0-3; bytes 4-7 stay 0.
			System.arraycopy(Packet.intToByteArray_Little(channel), 0, result, 0, 4);
			return result;
		}
	}

	/** 800: set the stream quality, the channel, the quality and three reserved bytes. */
	public static class SMsgAVIoctrlSetStreamCtrlReq {
		public static byte[] parseContent(int channel, byte quality) {
			byte[] result = new byte[8];
			System.arraycopy(Packet.intToByteArray_Little(channel), 0, result, 0, 4);
			// Byte 4 holds the quality; bytes 5-7 stay 0.
			result[4] = quality;
			return result;
		}
	}
}
