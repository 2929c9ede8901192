// Stand-in for the vendor P2P library's frame header: i32 codec (1 JPEG, 258 audio), i32 payload length, i64 timestamp ms, i32 channel, i32 frame number (24 bytes).
package com.p2p;

public class STREAM_HEAD {
	private byte[] d;

	public void setData(byte[] frame) {
		d = frame;
	}

	public int getCodecID() { return P2PApi.i32(d, 0); }
	public int getStreamDataLen() { return P2PApi.i32(d, 4); }
	public long getTimestamp() { return (P2PApi.i32(d, 8) & 0xffffffffL) | (long) P2PApi.i32(d, 12) << 32; }
}
