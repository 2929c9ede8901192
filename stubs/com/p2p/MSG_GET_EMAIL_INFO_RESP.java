// Stand-in for the vendor P2P library's mail-settings reply (369).
package com.p2p;

/**
 * char[64] sender, SMTP server, i32 port, char[64] user, password, i32 SSL (0 none, 1 SSL, 2 TLS),
 * char[64] receiver 1..4, subject (584 bytes). SET_MAIL sends the same layout.
 */
public class MSG_GET_EMAIL_INFO_RESP {
	private final byte[] d;

	public MSG_GET_EMAIL_INFO_RESP(byte[] data) {
		d = data;
	}

	public String getSender() { return P2PApi.str(d, 0, 64); }
	public String getSMTPSvr() { return P2PApi.str(d, 64, 64); }
	public int getnSMTPPort() { return P2PApi.i32(d, 128); }
	public String getSMTPUser() { return P2PApi.str(d, 132, 64); }
	public String getPwd() { return P2PApi.str(d, 196, 64); }
	public int getSSlAuth() { return P2PApi.i32(d, 260); }
	public String getReceiver1() { return P2PApi.str(d, 264, 64); }
	public String getReceiver2() { return P2PApi.str(d, 328, 64); }
	public String getReceiver3() { return P2PApi.str(d, 392, 64); }
	public String getReceiver4() { return P2PApi.str(d, 456, 64); }
	public String getSubject() { return P2PApi.str(d, 520, 64); }
}
