// Stand-in for the vendor P2P library's FTP-settings reply (353).
package com.p2p;

/**
 * char[64] server, i32 port, char[64] user, password, char[128] directory, i32 mode, upload
 * interval, test when setting, has test function (340 bytes). SET_FTP sends the same layout.
 */
public class MSG_GET_FTP_INFO_RESP {
	private final byte[] d;

	public MSG_GET_FTP_INFO_RESP(byte[] data) {
		d = data;
	}

	public String getFTPSvr() { return P2PApi.str(d, 0, 64); }
	public int getnPort() { return P2PApi.i32(d, 64); }
	public String getUser() { return P2PApi.str(d, 68, 64); }
	public String getPwd() { return P2PApi.str(d, 132, 64); }
	public String getDir() { return P2PApi.str(d, 196, 128); }
	public int getnMode() { return P2PApi.i32(d, 324); }
	public int getnTestWhenSetting() { return P2PApi.i32(d, 332); }
	public int getnHastestFunction() { return P2PApi.i32(d, 336); }
}
