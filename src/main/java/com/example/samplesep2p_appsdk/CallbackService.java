/*
 * Static registry through which camera replies reach the settings screens and LAN search results
 * reach a single listener. CamObj calls onMsg and onLANSearch from the library's thread. The
 * service itself binds nothing; while it exists it holds CamObj.IS_RUN on.
 */
package com.example.samplesep2p_appsdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the settings screens' message listeners and the LAN search listener. Every IMsg hears
 * every camera's replies and filters by DID itself.
 */
public class CallbackService extends Service {
	public interface IMsg {
		void onMsg(String did, int msgId, byte[] data, int len, int param);
	}

	public interface ILANSearch {
		void onLANSearch(byte[] result, int len);
	}

	/**
	 * Copy-on-write, so screens can register or unregister while a reply is being dispatched.
	 * addIfAbsent keeps a listener from hearing each reply twice.
	 */
	private static final CopyOnWriteArrayList<IMsg> s_arrMsgs = new CopyOnWriteArrayList<IMsg>();
	private static volatile ILANSearch s_lanSearch = null;

	public static void regIMsg(IMsg l) {
		s_arrMsgs.addIfAbsent(l);
	}

	public static void unregIMsg(IMsg l) {
		s_arrMsgs.remove(l);
	}

	public static void setLANSearchInterface(ILANSearch l) {
		s_lanSearch = l;
	}

	static void onMsg(String did, int msgId, byte[] data, int len) {
		for (IMsg l : s_arrMsgs)
			l.onMsg(did, msgId, data, len, 0);
	}

	static void onLANSearch(byte[] result, int len) {
		// Read once into a local, so a concurrent setLANSearchInterface(null) cannot clear the
		// field between the check and the call.
		ILANSearch l = s_lanSearch;
		if (l != null)
			l.onLANSearch(result, len);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		CamObj.IS_RUN = true;
	}

	@Override
	public void onDestroy() {
		CamObj.IS_RUN = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
