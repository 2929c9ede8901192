// Stand-in for Firebase instance ids: hands out this phone's token at the local push service.
package com.google.firebase.iid;

import com.imn.PushServer;

public class FirebaseInstanceId {
	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	public String getToken() {
		return PushServer.phoneToken();
	}
}
