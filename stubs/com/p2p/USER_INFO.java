// Stand-in for the vendor P2P library's user record: char[32] name, char[32] password, i32 role, i32 uid.
package com.p2p;

public class USER_INFO {
	static final int SIZE = 72;
	private final byte[] d;
	private final int o;

	USER_INFO(byte[] data, int off) {
		d = data;
		o = off;
	}

	public String getUserName() { return P2PApi.str(d, o, 32); }
	public String getUserPwd() { return P2PApi.str(d, o + 32, 32); }
	public int getnUserRoleID() { return P2PApi.i32(d, o + 64); }
	public int getnUserID() { return P2PApi.i32(d, o + 68); }
}
