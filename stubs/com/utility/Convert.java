// Stand-in for the vendor library's byte conversion helper.
package com.utility;

public class Convert {
	/** Little-endian value of up to four bytes. */
	public static int byteArrayToInt_Little(byte[] b) {
		int v = 0;
		for (int i = Math.min(b.length, 4) - 1; i >= 0; i--)
			v = v << 8 | (b[i] & 0xff);
		return v;
	}
}
