// Stand-in for the vendor's P2P camera library: sessions to the simulated cameras of SimCamera, requests, replies, A/V frames and LAN search.
package com.p2p;

import java.nio.charset.StandardCharsets;

/**
 * A session is opened with connect() and answered on the simulated cameras' worker thread through
 * {@link Callback}. Requests go out with send(session, type, channel, payload); where a request has
 * a reply, the reply's type is the request's + 1 and carries the same channel (-1 = the device).
 *
 * Byte layouts, all little-endian; "char[n]" is zero-padded UTF-8, "i32" a 4-byte int.
 * <pre>
 * Requests (phone to camera):
 * 0x0110 START_VIDEO i32 resolution   0x0112 STOP_VIDEO   0x011A START_AUDIO   0x011C STOP_AUDIO
 * 0x0114 START_TALK   0x0116 STOP_TALK   0x0118 TALK_DATA encoded audio (codec 3)
 * 0x0120 GET_CAMERA_PARAM   0x0124 SET_DEFAULT (bright, contrast, hue, saturation, flip)
 * 0x0122 SET_CAMERA_PARAM i32 x 11: resolution, bright, contrast, hue, saturation, mains frequency,
 *        flip, led, mic, speaker, mask (bits 1, 2, 4, 8, 0x10, 0x40, 0x80, 0x100, 0x400, 0x800);
 *        mask 0x200 sets the OSD from the led position (bit 0 time stamp, bit 1 name)
 * 0x0126 PTZ i32 cmd, i32 param: 0 stop tour, 48/49 horizontal/vertical tour, 64 set preset,
 *        65 go to preset
 * 0x0128 SNAPSHOT   0x0130 GET_VERSION   0x0132 REBOOT   0x0134 RESTORE (the file's values)
 * 0x0136 GET_PUSH   0x0138 SET_PUSH byte enabled
 * 0x0144 GET_USERS   0x0146 SET_USER i32 op (1 add, 2 delete, 3 edit), i32 role, i32 uid,
 *        char[32] name, char[32] password
 * 0x0160 GET_FTP   0x0162 SET_FTP (layout of MSG_GET_FTP_INFO_RESP)   0x0164 TEST_FTP
 * 0x0170 GET_MAIL   0x0172 SET_MAIL (layout of MSG_GET_EMAIL_INFO_RESP)
 * 0x0180 GET_ALARM   0x0182 SET_ALARM (layout of MSG_GET_ALARM_INFO_RESP)
 * 0x0190 GET_SD   0x0192 SET_SD i32 overwrite, minutes, timed, channel   0x0194 FORMAT_SD
 * 0x01A6 GET_REC_DAYS i32 yyyymm, i32 type (1 timed, 2 alarm, 3 all)
 * 0x01A8 GET_REC_FILES i32 yyyymmdd, i32 type, i32 first page (else the next page)
 * 0x01AA START_PLAYBACK i32 begin second, char[128] path   0x01AC STOP_PLAYBACK
 * 0x01E2 GET_BATTERY_PARAM (on the camera's channel)
 * 0x01E4 SET_BATTERY_PARAM i32 x 15: channel, -, flip, PIR on, PIR sensitivity, ..., mask
 *        (bit 0 flip, bit 1 PIR)
 *
 * Replies and reports (camera to phone):
 * 256   status: i32 (5 unknown DID, 6 offline, 8 wrong user or password, 11 online, 4 lost)
 * 257   login info, before status 11: i32 role, uid, device type, channels, series int,
 *       char[16] series, char[32] admin name, i32 video codec, audio codec, byte MJPEG,
 *       MIC volume, user add/delete, push, byte[7] stream resolutions (112 bytes)
 * 0x0115 talk: byte 0 granted, 1 someone else talks   0x0129 snapshot: a JPEG
 * 0x0121 camera parameters (MSG_GET_CAMERA_PARAM_RESP); 0x0123, 0x0163, 0x0173, 0x0183,
 *       0x0193: byte result (0 ok); 0x0165 FTP test: byte 0 ok, 1 failed, 4 still testing
 * 0x0131 versions: char[32] x 4 (firmware, app, API, build time)   0x0137 push: byte enabled
 * 0x0145 users (MSG_GET_USER_INFO2_RESP)   0x0147 set user: byte result, byte role, byte uid
 *       (low byte), 13 zero bytes, i32 uid added or changed (20 bytes)
 * 0x0161 FTP, 0x0171 mail, 0x0181 alarm, 0x0191 SD card, 0x01A7 days with recordings,
 *       0x01E1 battery pair report, 0x01E3 battery parameters: see their MSG_..._RESP classes
 * 0x01A9 file page: i32 count (-1 = end of the listing), then count x (char[128] path,
 *       i32 seconds, i32 type)
 * frames: STREAM_HEAD (24 bytes) + payload; codec 1 JPEG, 258 audio (codec 3, 8 kHz mono)
 * LAN search: SEARCH_RESP
 * </pre>
 */
public class P2PApi {
	public static final String VERSION = "0.9.0-sim";

	public interface Callback {
		void onMsg(int type, int channel, byte[] data, int len);
		void onFrame(int channel, byte[] frame, int len);
	}

	public interface SearchCallback {
		void onFound(byte[] resp, int len);
	}

	/** Opens a session; the status arrives as message 256. Returns the session id. */
	public static int connect(String did, String user, String pwd, Callback cb) {
		return SimCamera.connect(did, user, pwd, cb);
	}

	public static void disconnect(int session) {
		SimCamera.disconnect(session);
	}

	/** 0 when the request went out, -1 without a logged-in session. */
	public static int send(int session, int type, int channel, byte[] data) {
		return SimCamera.request(session, type, channel, data == null ? new byte[0] : data);
	}

	public static void searchStart(SearchCallback cb) {
		SimCamera.search(cb);
	}

	public static void searchStop() {
		SimCamera.search(null);
	}

	/** Closes every session and the search. */
	public static void deinit() {
		SimCamera.closeAll();
	}

	public static int i32(byte[] b, int off) {
		if (b == null || off + 4 > b.length)
			return 0;
		return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
	}

	public static void i32(byte[] b, int off, int v) {
		for (int i = 0; i < 4; i++)
			b[off + i] = (byte) (v >> (8 * i));
	}

	public static int u8(byte[] b, int off) {
		return (b == null || off >= b.length) ? 0 : b[off] & 0xff;
	}

	public static String str(byte[] b, int off, int len) {
		if (b == null || off >= b.length)
			return "";
		int end = off;
		while (end < Math.min(b.length, off + len) && b[end] != 0)
			end++;
		return new String(b, off, end - off, StandardCharsets.UTF_8);
	}

	public static void str(byte[] b, int off, int len, String s) {
		byte[] v = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
		System.arraycopy(v, 0, b, off, Math.min(v.length, len - 1));
	}
}
