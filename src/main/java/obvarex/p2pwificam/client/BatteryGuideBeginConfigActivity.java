package obvarex.p2pwificam.client;

/**
 * Last page of the battery guide: the Wi-Fi setup of GuideBeginConfigActivity for a base
 * station. The guide asks for no DID: the base that reports joining is the one added, as device
 * type 3.
 */
public class BatteryGuideBeginConfigActivity extends GuideBeginConfigActivity {

	/** A new base keeps its factory account: admin without a password. */
	@Override
	public void getDataFromOther() {
		super.getDataFromOther();
		if (strUser == null) {
			strUser = "admin";
			strPwd = "";
		}
	}

	/** The base that heard the settings gives its DID, which the wait then looks for. */
	@Override
	public void toastMsg(final String did, int msgType) {
		toast_handler.post(new Runnable() {
			@Override
			public void run() {
				if (strDID == null) {
					strDID = did;
					if (strName == null)
						strName = did;
				}
			}
		});
		// arg1 carries the device type that the add uses
		toast_handler.sendMessage(toast_handler.obtainMessage(TOAST_MSG, 3, 0, did));
	}
}
