// Stand-in for the vendor P2P library's paired battery camera record.
package com.p2p;

/**
 * char[16] IP, char[20] MAC, byte online, byte paired, byte power (0..5), byte channel,
 * char[32] alias (72 bytes).
 */
public class CAM_PAIR_INFO {
	static final int SIZE = 72;
	private final byte[] d;
	private final int o;

	CAM_PAIR_INFO(byte[] data, int off) {
		d = data;
		o = off;
	}

	public String getchCamIP() { return P2PApi.str(d, o, 16); }
	public String getchaCamMACAddr() { return P2PApi.str(d, o + 16, 20); }
	public int getCamOnline() { return P2PApi.u8(d, o + 36); }
	public int getCamPaired() { return P2PApi.u8(d, o + 37); }
	public int getByt_CamnPower() { return P2PApi.u8(d, o + 38); }
	public int getnCamIndex() { return P2PApi.u8(d, o + 39); }
	public String getByt_chAlias() { return P2PApi.str(d, o + 40, 32); }
}
