package obvarex.p2pwificam.client;

import android.os.Bundle;

import com.smarteye.SEAT_API;

/**
 * Last page of the battery guide: sends the Wi-Fi settings to a base station waiting for set-up,
 * the way ConfigureWifiActivity does, while the screen it extends waits for the base and adds it.
 * The guide asks for no DID: the base that reports joining is the one added, as device type 3.
 */
public class BatteryGuideBeginConfigActivity extends CameraScanQRBeginConfigActivity {
	private SEAT_API m_objSend = null;
	private int[] pSendHandle = new int[1];
	private Thread m_sendThread = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final int cipher = getIntent().getIntExtra("wifi_mode", 0);
		m_objSend = new SEAT_API();
		m_objSend.SEAT_Init(1, 2);
		m_objSend.SEAT_Create(pSendHandle, 2, 1);
		m_objSend.SEAT_SetCallback(pSendHandle[0], 100);
		// Smart link once, then the sound wave twice with a 2 s pause.
		m_sendThread = new Thread() {
			@Override
			public void run() {
				byte[] ssid = strSSID.getBytes(), pwd = strPWD.getBytes();
				m_objSend.SEAT_SmartlinkStart(0);
				m_objSend.SEAT_SmartlinkSend(ssid, ssid.length, pwd, pwd.length, null, 0);
				for (int j = 0; j < 2; j++) {
					m_objSend.SEAT_Start(pSendHandle[0]);
					m_objSend.SEAT_WriteSSIDWiFi(pSendHandle[0], 0, ssid, ssid.length, pwd, pwd.length, cipher, null);
					m_objSend.SEAT_Stop(pSendHandle[0]);
					try {
						sleep(2000);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		m_sendThread.start();
	}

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

	@Override
	protected void onDestroy() {
		m_sendThread.interrupt();
		try {
			m_sendThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		m_objSend.SEAT_SmartlinkStop();
		m_objSend.SEAT_Destroy(pSendHandle);
		m_objSend.SEAT_DeInit();
		super.onDestroy();
	}
}
