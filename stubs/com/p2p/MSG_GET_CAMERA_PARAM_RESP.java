// Stand-in for the vendor P2P library's camera-parameter reply (289).
package com.p2p;

/**
 * i32 resolution, bright, contrast, hue, saturation, mains frequency (0 50 Hz, 1 60 Hz), flip, led,
 * then byte has MIC/speaker volume, byte MIC volume, byte speaker volume, byte OSD (bit 0 time
 * stamp, bit 1 name) (36 bytes).
 */
public class MSG_GET_CAMERA_PARAM_RESP {
	private final byte[] d;

	public MSG_GET_CAMERA_PARAM_RESP(byte[] data) {
		d = data;
	}

	public int getnResolution() { return P2PApi.i32(d, 0); }
	public int getnBright() { return P2PApi.i32(d, 4); }
	public int getnContrast() { return P2PApi.i32(d, 8); }
	public int getnMode() { return P2PApi.i32(d, 20); }
	public int getnFlip() { return P2PApi.i32(d, 24); }
	public int getByt_HasMIC_SPKVolume() { return P2PApi.u8(d, 32); }
	public int getByt_nMICVolume() { return P2PApi.u8(d, 33); }
	public int getByt_nSPKVolume() { return P2PApi.u8(d, 34); }
	public int getByt_OSD() { return P2PApi.u8(d, 35); }
}
