// Stand-in for the vendor P2P library's SD-card recording reply (401).
package com.p2p;

/**
 * i32 overwrite, minutes per file, timed recording, card status (1 inserted), total MB, free MB,
 * then byte channels recording, byte current channel (26 bytes).
 */
public class MSG_GET_SDCARD_REC_PARAM_RESP {
	private final byte[] d;

	public MSG_GET_SDCARD_REC_PARAM_RESP(byte[] data) {
		d = data;
	}

	public int getbRecordCoverInSDCard() { return P2PApi.i32(d, 0); }
	public int getnRecordTimeLen() { return P2PApi.i32(d, 4); }
	public int getbRecordTime() { return P2PApi.i32(d, 8); }
	public int getnSDCardStatus() { return P2PApi.i32(d, 12); }
	public int getnSDTotalSpace() { return P2PApi.i32(d, 16); }
	public int getnSDFreeSpace() { return P2PApi.i32(d, 20); }
	public byte getByt_nTotalChnRecordWhenGetting() { return (byte) P2PApi.u8(d, 24); }
	public byte getByt_nCurChnRecording() { return (byte) P2PApi.u8(d, 25); }
}
