// Stand-in for the vendor's MP4 library file information.
package com.utility;

public class FILE_INFO {
	int durationInSecond = -1;

	public int getDurationInSecond() {
		return durationInSecond;
	}
}
