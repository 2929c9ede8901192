package obvarex.p2pwificam.client;

/** Receives a push message (JSON text) on the UI thread. */
public interface IMsgTravel {
	void onTextMessage(String szText);
}
