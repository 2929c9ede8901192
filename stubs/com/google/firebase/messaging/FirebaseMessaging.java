// Stand-in for Firebase messaging: topic subscriptions kept at the local push service.
package com.google.firebase.messaging;

import com.imn.PushServer;

public class FirebaseMessaging {
	private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

	public static FirebaseMessaging getInstance() {
		return INSTANCE;
	}

	public void subscribeToTopic(String topic) {
		PushServer.topics.add(topic);
	}

	public void unsubscribeFromTopic(String topic) {
		PushServer.topics.remove(topic);
	}
}
