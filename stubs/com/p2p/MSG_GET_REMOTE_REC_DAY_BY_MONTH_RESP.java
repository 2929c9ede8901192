// Stand-in for the vendor P2P library's recording-days reply (423): i32 yyyymm, char[128] days of the month, comma-separated ("3,15").
package com.p2p;

public class MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP {
	private final byte[] d;

	public MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP(byte[] data) {
		d = data;
	}

	public String getnChDay() { return P2PApi.str(d, 4, 128); }
}
