// Stand-in for the vendor push library's token answer (event 5): i32 result (0 ok), char[32] DID, char[128] publish token.
package com.imn;

import com.p2p.P2PApi;

public class MSG_QUERYTOKEN_ACK {
	private final byte[] d;

	public MSG_QUERYTOKEN_ACK(byte[] data) {
		d = data;
	}

	public int get_nResult() { return P2PApi.i32(d, 0); }
	public String get_chDID() { return P2PApi.str(d, 4, 32); }
	public String get_chPublishToken() { return P2PApi.str(d, 36, 128); }
}
