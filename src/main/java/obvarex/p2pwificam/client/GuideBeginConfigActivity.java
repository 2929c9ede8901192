package obvarex.p2pwificam.client;

import android.os.Bundle;

/**
 * Sound-wave and smart-link setup: sends the Wi-Fi settings through SEAT_API the way
 * ConfigureWifiActivity does, and waits for the camera on the LAN and adds it the way
 * CameraScanQRBeginConfigActivity does.
 */
public class GuideBeginConfigActivity extends CameraScanQRBeginConfigActivity
{
	private Thread sendThread = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Smart link once, then the sound wave twice with a 2 s pause.
		sendThread = new Thread()
		{
			public void run()
			{
				byte[] ssid = strSSID.getBytes();
				byte[] pwd = strPWD.getBytes();
				m_objAudio.SEAT_SmartlinkStart(0);
				m_objAudio.SEAT_SmartlinkSend(ssid, ssid.length, pwd, pwd.length, null, 0);
				for (int j = 0; j < 2; j++)
				{
					m_objAudio.SEAT_Start(pAudioHandle[0]);
					m_objAudio.SEAT_WriteSSIDWiFi(pAudioHandle[0], 0, ssid, ssid.length, pwd, pwd.length, mode, null);
					m_objAudio.SEAT_Stop(pAudioHandle[0]);
					try {
						sleep(2000);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		sendThread.start();
	}

	/**
	 * Runs on time-out and on destroy: sending ends before SEAT_API is destroyed.
	 */
	@Override
	public void stopConfig()
	{
		super.stopConfig();
		if (sendThread == null)
			return;
		sendThread.interrupt();
		try {
			sendThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		sendThread = null;
		m_objAudio.SEAT_SmartlinkStop();
	}
}
