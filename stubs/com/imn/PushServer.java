// Stand-in for the push server behind the IMN library and Firebase messaging: publish tokens, subscriptions per DID, alarm delivery to this phone.
package com.imn;

import com.p2p.P2PApi;
import com.p2p.SimCamera;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A camera with push gets a publish token; a phone token subscribed with it receives the camera's
 * alarms as {"did":…,"atype":"<decimal bitmask>","post_time":<ms>} through the registered
 * {@link Listener} (this phone's Firebase messaging). Topics are only kept.
 */
public class PushServer {
	public interface Listener {
		void onPushMessage(String text);
	}

	static final String PHONE_TOKEN = "phone-" + UUID.randomUUID();
	static final Map<String, String> publishTokens = new ConcurrentHashMap<>();
	static final Map<String, Set<String>> subscribers = new ConcurrentHashMap<>();
	public static final Set<String> topics = ConcurrentHashMap.newKeySet();
	static final ExecutorService ex = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "push-server");
		t.setDaemon(true);
		return t;
	});
	static volatile Listener listener;

	/** The app registers where this phone's push messages go (null to stop). */
	public static void setListener(Listener l) {
		listener = l;
	}

	public static String phoneToken() {
		return PHONE_TOKEN;
	}

	static void event(int type, int result, String did, String token) {
		byte[] b = new byte[164];
		P2PApi.i32(b, 0, result);
		P2PApi.str(b, 4, 32, did);
		P2PApi.str(b, 36, 128, token);
		for (IMNmsg l : IMN_API.listeners)
			l.onIMNMsgCallback(type, b, b.length, 0);
	}

	static void queryToken(String did) {
		ex.execute(() -> {
			boolean push = SimCamera.hasPush(did);
			String token = push ? publishTokens.computeIfAbsent(did, k -> UUID.randomUUID().toString()) : "";
			event(5, push ? 0 : 1, did, token);
		});
	}

	static void subscribe(String did, String phone, String publishToken, boolean on) {
		ex.execute(() -> {
			boolean ok = publishToken != null && publishToken.equals(publishTokens.get(did)) && phone != null;
			if (ok) {
				Set<String> s = subscribers.computeIfAbsent(did, k -> ConcurrentHashMap.newKeySet());
				if (on)
					s.add(phone);
				else
					s.remove(phone);
			}
			event(on ? 51 : 53, ok ? 0 : 1, did, "");
		});
	}

	/** Called by a camera that raises an alarm. */
	public static void publish(String did, int bits) {
		Set<String> s = subscribers.get(did);
		Listener l = listener;
		if (s == null || !s.contains(PHONE_TOKEN) || l == null)
			return;
		String text = "{\"did\":\"" + did + "\",\"atype\":\"" + bits + "\",\"post_time\":" + System.currentTimeMillis() + "}";
		ex.execute(() -> l.onPushMessage(text));
	}

	/** Forgets subscriptions, tokens and IMN listeners (tests; SimCamera.reset calls it). */
	public static void reset() {
		IMN_API.listeners.clear();
		subscribers.clear();
		publishTokens.clear();
		topics.clear();
	}
}
