// Stand-in for the vendor P2P library's battery camera parameter reply (483).
package com.p2p;

/** byte channel, byte flip (0..3), byte PIR on, byte PIR sensitivity (1..10) (4 bytes). */
public class MSG_BATTERY_CAM_GET_PARAM_RESP {
	private final byte[] d;

	public MSG_BATTERY_CAM_GET_PARAM_RESP(byte[] data) {
		d = data;
	}

	public int getByt_nChannelCam() { return P2PApi.u8(d, 0); }
	public int getByt_Cam_Video_nFlip() { return P2PApi.u8(d, 1); }
	public int getByt_PirEnable() { return P2PApi.u8(d, 2); }
	public int getByt_PirSensitivity() { return P2PApi.u8(d, 3); }
}
