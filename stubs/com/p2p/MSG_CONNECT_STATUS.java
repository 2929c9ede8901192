// Stand-in for the vendor P2P library's connect-status message (256): i32 status.
package com.p2p;

public class MSG_CONNECT_STATUS {
	private final byte[] data;

	public MSG_CONNECT_STATUS(byte[] data) {
		this.data = data;
	}

	public int getConnectStatus() {
		return P2PApi.i32(data, 0);
	}
}
