// Stand-in for the vendor's push library (IMN): talks to the local push service of PushServer.
package com.imn;

import java.util.concurrent.CopyOnWriteArraySet;

/** Answers arrive on the push service's thread as events 5, 51 and 53 to every registered listener. */
public class IMN_API {
	static final CopyOnWriteArraySet<IMNmsg> listeners = new CopyOnWriteArraySet<>();

	public int regAPI_IMNMsg(IMNmsg l) {
		listeners.add(l);
		return 0;
	}

	public int unregAPI_IMNMsg(IMNmsg l) {
		listeners.remove(l);
		return 0;
	}

	/** Asks for the publish token of a camera; the answer is event 5. */
	public int IMN_QueryToken(String did) {
		PushServer.queryToken(did);
		return 0;
	}

	/** Subscribes the phone token to the camera's alarms; the answer is event 51. */
	public int IMN_Subscribe(String did, String devToken, String publishToken, String bundleId, String lang,
			int alarmMask, int serviceType, int osType) {
		PushServer.subscribe(did, devToken, publishToken, true);
		return 0;
	}

	/** The answer is event 53. */
	public int IMN_UnSubscribe(String did, String devToken, String publishToken, int alarmMask) {
		PushServer.subscribe(did, devToken, publishToken, false);
		return 0;
	}
}
