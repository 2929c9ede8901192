// Stand-in for the vendor P2P library's battery pair report (481).
package com.p2p;

/**
 * i32 pair count, byte[4] slot to channel (-1 = empty slot), then 4 x CAM_PAIR_INFO indexed by
 * channel (296 bytes).
 */
public class MSG_BATTERY_CAM_PAIR_INFO_REPORT {
	private final byte[] d;

	public MSG_BATTERY_CAM_PAIR_INFO_REPORT(byte[] data) {
		d = data;
	}

	public int getnPairNum() { return P2PApi.i32(d, 0); }

	public byte[] getByt_nPairIndex() {
		byte[] idx = new byte[4];
		System.arraycopy(d, 4, idx, 0, 4);
		return idx;
	}

	public CAM_PAIR_INFO[] getStCameraPairInfo() {
		CAM_PAIR_INFO[] info = new CAM_PAIR_INFO[4];
		for (int i = 0; i < 4; i++)
			info[i] = new CAM_PAIR_INFO(d, 8 + i * CAM_PAIR_INFO.SIZE);
		return info;
	}
}
