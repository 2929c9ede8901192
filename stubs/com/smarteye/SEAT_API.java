// Stand-in for the vendor's sound-wave / smart-link Wi-Fi provisioning library: hands the SSID and password to the simulated cameras awaiting setup.
package com.smarteye;

import com.p2p.SimCamera;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

/** Cameras that join report success (code 0) to every instance whose callback is switched on. */
public class SEAT_API {
	public interface IConfigSuccess {
		void toastMsg(String did, int code);
	}

	private static final CopyOnWriteArrayList<SEAT_API> active = new CopyOnWriteArrayList<>();
	private IConfigSuccess iConfigSuccess;

	public static int SEAT_Init2(String packageName, int sdkInt) {
		return 0;
	}

	public int SEAT_Init(int a, int b) {
		return 0;
	}

	public int SEAT_Create(int[] pHandle, int a, int b) {
		pHandle[0] = 1;
		return 0;
	}

	public int SEAT_GetSdkVer(byte[] buf, int len) {
		return 0;
	}

	public int SEAT_SetCallback(int handle, int a) {
		return 0;
	}

	public void setiConfigSuccess(IConfigSuccess l) {
		iConfigSuccess = l;
	}

	public int SEAT_SetCallbackConfigOK(int on) {
		if (on != 0)
			active.addIfAbsent(this);
		else
			active.remove(this);
		return 0;
	}

	public int SEAT_SmartlinkStart(int a) {
		return 0;
	}

	public int SEAT_SmartlinkSend(byte[] ssid, int ssidLen, byte[] pwd, int pwdLen, byte[] extra, int extraLen) {
		return send(ssid, ssidLen, pwd, pwdLen);
	}

	public int SEAT_SmartlinkStop() {
		return 0;
	}

	public int SEAT_Start(int h) {
		return 0;
	}

	public int SEAT_Stop(int h) {
		return 0;
	}

	public int SEAT_WriteSSIDWiFi(int h, int a, byte[] ssid, int ssidLen, byte[] pwd, int pwdLen, int cipherMode, byte[] extra) {
		return send(ssid, ssidLen, pwd, pwdLen);
	}

	public int SEAT_Destroy(int[] pHandle) {
		active.remove(this);
		pHandle[0] = -1;
		return 0;
	}

	public int SEAT_DeInit() {
		return 0;
	}

	private static int send(byte[] ssid, int ssidLen, byte[] pwd, int pwdLen) {
		String s = new String(Arrays.copyOf(ssid, ssidLen), StandardCharsets.UTF_8);
		String p = pwd == null ? "" : new String(Arrays.copyOf(pwd, pwdLen), StandardCharsets.UTF_8);
		for (String did : SimCamera.joinWifi(s, p))
			for (SEAT_API api : active)
				if (api.iConfigSuccess != null)
					api.iConfigSuccess.toastMsg(did, 0);
		return 0;
	}
}
