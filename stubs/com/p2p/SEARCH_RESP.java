// Stand-in for the vendor P2P library's LAN search answer: char[32] DID, char[16] IP, char[20] MAC, i32 port.
package com.p2p;

public class SEARCH_RESP {
	private final byte[] d;

	public SEARCH_RESP(byte[] data) {
		d = data;
	}

	public String getDID() { return P2PApi.str(d, 0, 32); }
}
