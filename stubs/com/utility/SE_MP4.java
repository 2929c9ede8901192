// Stand-in for the vendor's MP4 library: a file of frames, each a 24-byte STREAM_HEAD (payload length at offset 4, timestamp ms at 8) followed by its payload.
package com.utility;

import com.p2p.STREAM_HEAD;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/** Handles index a table of open readers and writers; -1 and other negative results are failures. */
public class SE_MP4 {
	private static final List<Object> handles = new ArrayList<>();

	private static synchronized int add(Object o) {
		handles.add(o);
		return handles.size() - 1;
	}

	private static synchronized Object get(int h) {
		return h >= 0 && h < handles.size() ? handles.get(h) : null;
	}

	private static synchronized void set(int h, Object o) {
		if (h >= 0 && h < handles.size())
			handles.set(h, o);
	}

	// ---- reading

	public static int SEMP4Read_Create(int[] ppHandle) {
		ppHandle[0] = add(new Object[2]); // the file, the last frame's timestamp
		return 0;
	}

	public static int SEMP4Read_Destroy(int[] ppHandle) {
		SEMP4Read_CloseMp4File(ppHandle[0]);
		set(ppHandle[0], null);
		ppHandle[0] = -1;
		return 0;
	}

	public static int SEMP4Read_OpenMp4File(int h, String path, FILE_INFO info) {
		Object[] r = (Object[]) get(h);
		if (r == null)
			return -1;
		SEMP4Read_CloseMp4File(h);
		try {
			RandomAccessFile f = new RandomAccessFile(path, "r");
			byte[] b = new byte[24];
			STREAM_HEAD head = new STREAM_HEAD();
			head.setData(b);
			long first = -1, last = -1;
			while (f.getFilePointer() + 24 <= f.length()) {
				f.readFully(b);
				if (first < 0)
					first = head.getTimestamp();
				last = head.getTimestamp();
				f.seek(f.getFilePointer() + head.getStreamDataLen());
			}
			info.durationInSecond = first < 0 ? -1 : (int) ((last - first) / 1000);
			f.seek(0);
			r[0] = f;
			r[1] = null;
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	/**
	 * Reads the next head and payload into buf; returns their length, or -1 at the end. Frames
	 * come at the pace they were recorded: it waits their timestamps' gap (up to a second).
	 */
	public static int SEMP4Read_ReadOneFrame(int h, byte[] buf, int bufSize) {
		Object[] r = (Object[]) get(h);
		RandomAccessFile f = r == null ? null : (RandomAccessFile) r[0];
		try {
			if (f == null || f.getFilePointer() + 24 > f.length())
				return -1;
			f.readFully(buf, 0, 24);
			STREAM_HEAD head = new STREAM_HEAD();
			head.setData(buf);
			int n = head.getStreamDataLen();
			if (n < 0 || 24 + n > bufSize)
				return -1;
			f.readFully(buf, 24, n);
			if (r[1] != null)
				Thread.sleep(Math.min(Math.max(head.getTimestamp() - (Long) r[1], 0), 1000));
			r[1] = head.getTimestamp();
			return 24 + n;
		} catch (IOException | InterruptedException e) {
			return -1;
		}
	}

	public static int SEMP4Read_CloseMp4File(int h) {
		Object[] r = (Object[]) get(h);
		if (r != null && r[0] != null) {
			try {
				((RandomAccessFile) r[0]).close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			r[0] = null;
		}
		return 0;
	}

	// ---- writing

	/** Creates the file (and its folders); returns the handle or -1. */
	public static int SEMP4Write_Open(String path) {
		try {
			new File(path).getParentFile().mkdirs();
			return add(new FileOutputStream(path));
		} catch (IOException e) {
			return -1;
		}
	}

	/** frame holds a STREAM_HEAD and its payload, as received. */
	public static int SEMP4Write_WriteFrame(int h, byte[] frame, int len) {
		Object o = get(h);
		if (!(o instanceof FileOutputStream))
			return -1;
		try {
			((FileOutputStream) o).write(frame, 0, len);
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	public static int SEMP4Write_Close(int h) {
		Object o = get(h);
		set(h, null);
		try {
			if (o instanceof FileOutputStream)
				((FileOutputStream) o).close();
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}
}
