// Stand-in for the vendor P2P library's user-list reply (325).
package com.p2p;

/** i32 user count, i32 role of this session, i32 uid of this session, then count x USER_INFO. */
public class MSG_GET_USER_INFO2_RESP {
	private final byte[] d;

	public MSG_GET_USER_INFO2_RESP(byte[] data) {
		d = data;
	}

	public int getnUserNum() { return P2PApi.i32(d, 0); }
	public int getnCurRoleID() { return P2PApi.i32(d, 4); }
	public int getnCurUserID() { return P2PApi.i32(d, 8); }

	public USER_INFO[] getArrUserInfo() {
		int n = Math.max(0, Math.min(getnUserNum(), (d.length - 12) / USER_INFO.SIZE));
		USER_INFO[] users = new USER_INFO[n];
		for (int i = 0; i < n; i++)
			users[i] = new USER_INFO(d, 12 + i * USER_INFO.SIZE);
		return users;
	}
}
