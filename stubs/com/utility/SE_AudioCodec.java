// Stand-in for the vendor's audio codec library: codec 3 is G.711 mu-law, 8 kHz mono, 16-bit little-endian PCM.
package com.utility;

public class SE_AudioCodec {
	public static final short CODEC_G711U = 3;

	/** pHandle[0] gets a handle >= 0 for codec 3 and stays as it was for any other codec. */
	public static int SEAudio_Create(short codec, int[] pHandle) {
		if (codec != CODEC_G711U)
			return -1;
		pHandle[0] = 0;
		return 0;
	}

	public static int SEAudio_Destroy(int[] pHandle) {
		pHandle[0] = -1;
		return 0;
	}

	/** outSize: capacity going in, decoded byte count coming back (two bytes per input byte). */
	public static int SEAudio_Decode(int h, byte[] in, int inLen, byte[] out, int[] outSize) {
		int n = Math.min(inLen, outSize[0] / 2);
		for (int i = 0; i < n; i++) {
			int u = ~in[i] & 0xff;
			int t = (((u & 0x0f) << 3) + 0x84) << ((u & 0x70) >> 4);
			short v = (short) ((u & 0x80) != 0 ? 0x84 - t : t - 0x84);
			out[2 * i] = (byte) v;
			out[2 * i + 1] = (byte) (v >> 8);
		}
		outSize[0] = 2 * n;
		return 0;
	}

	/** outSize: capacity going in, encoded byte count coming back (one byte per sample). */
	public static int SEAudio_Encode(int h, byte[] in, int inLen, byte[] out, int[] outSize) {
		int n = Math.min(inLen / 2, outSize[0]);
		for (int i = 0; i < n; i++) {
			int v = (short) ((in[2 * i] & 0xff) | in[2 * i + 1] << 8);
			int sign = v < 0 ? 0x80 : 0;
			v = Math.min(Math.abs(v), 32635) + 0x84;
			int exp = 7;
			for (int mask = 0x4000; (v & mask) == 0 && exp > 0; mask >>= 1)
				exp--;
			out[i] = (byte) ~(sign | exp << 4 | (v >> (exp + 3) & 0x0f));
		}
		outSize[0] = n;
		return 0;
	}
}
