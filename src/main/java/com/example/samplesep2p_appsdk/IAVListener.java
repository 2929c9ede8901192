package com.example.samplesep2p_appsdk;

import android.graphics.Bitmap;

/**
 * Receives a CamObj's messages and frames. Calls come on the library's thread; implementers hand
 * off to their own Handler. The first argument is the sending CamObj.
 */
public interface IAVListener {
	void updateMsg(Object camObj, int msgType, byte[] data, int dataLen, int param);

	void updateFrameInfo(Object camObj, int width, int height);

	void updateBmpFrame(Object camObj, byte[] rgb, Bitmap bmp);

	void updateFrameTimestamp(Object camObj, long timestampMs, long reserved, int n);
}
