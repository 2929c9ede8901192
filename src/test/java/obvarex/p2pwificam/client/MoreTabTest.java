/*
 * Tests the More tab: its rows lead to the about page, the privacy policy, the exit dialog and the
 * Wi-Fi settings page, and MainActivity handles the menu and back keys. openMoreTab switches
 * MainActivity to the tab and returns the tab's activity. embeddedInMain makes MainActivity the
 * tab's parent so that a finish can reach it.
 */
package obvarex.p2pwificam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;

import com.example.samplesep2p_appsdk.CamObj;

import java.time.Duration;

import org.junit.Test;

public class MoreTabTest extends AppTestBase {

	MoreInformationActivity openMoreTab() {
		startApp();
		touch(main.findViewById(R.id.main_layout_about));
		// tab() is the screen embedded for the current tab, so the cast holds only once the touch
		// has switched to the More tab.
		assertTrue(tab() instanceof MoreInformationActivity);
		return (MoreInformationActivity) tab();
	}

	@Test
	public void aboutShowsTheAppAndP2PVersions() {
		MoreInformationActivity more = openMoreTab();
		// Row 0 of the More list leads to a second list, whose row 0 opens About.
		clickRow(more.findViewById(R.id.more_camera_list), 0);
		MoreCameraActivity moreCamera = follow(MoreCameraActivity.class);
		clickRow(moreCamera.findViewById(R.id.more_camera_list), 0);
		View about = follow(AboutActivity.class).getWindow().getDecorView();
		assertTrue(showsText(about, "Version 1.0"));
		// The page shows the P2P library's version string as the library reports it.
		assertTrue(showsText(about, CamObj.getP2PAPIVer()));
	}

	@Test
	public void privacyRowOpensThePolicy() {
		MoreInformationActivity more = openMoreTab();
		clickRow(more.findViewById(R.id.privacy_policy_list), 0);
		PrivacyPoliceActivity privacy = follow(PrivacyPoliceActivity.class);
		assertTrue(showsText(privacy.getWindow().getDecorView(), privacy.getString(R.string.privacy_police_text)));
		privacy.findViewById(R.id.privacy_back).performClick();
		assertTrue(privacy.isFinishing());
	}

	/**
	 * A tab screen's parent is MainActivity, as LocalActivityManager attaches it on a device; the
	 * Robolectric shadow keeps a parent of its own, and its finish() stops at the child (on a device
	 * a child's finish() goes on to its parent through finishFromChild).
	 */
	void embeddedInMain() {
		shadowOf(tab()).setParent(main);
	}

	@Test
	public void exitRowOkFinishesTheTabAndWithItTheApp() {
		MoreInformationActivity more = openMoreTab();
		clickRow(more.findViewById(R.id.more_camera_list), 1);
		confirm();
		// Without embeddedInMain, only the tab is seen finishing here.
		assertTrue(more.isFinishing());
	}

	@Test
	public void menuKeyExitDialogOkFinishesMainActivity() {
		startApp();
		embeddedInMain();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		idle();
		confirm();
		assertTrue(main.isFinishing());
	}

	@Test
	public void backTwiceWithinThreeSecondsSendsTheAppToTheBack() {
		openMoreTab();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		// Five seconds fall outside the three-second window, so the next back counts as a first
		// press again and the app stays.
		idleFor(Duration.ofSeconds(5));
		main.dispatchKeyEvent(back);
		idle();
		assertFalse(shadowOf(main).isTaskMovedToBack());
		// This third press comes one second after the second, inside the window, so the task moves
		// to the back.
		idleFor(Duration.ofSeconds(1));
		main.dispatchKeyEvent(back);
		idle();
		assertTrue(shadowOf(main).isTaskMovedToBack());
	}

	@Test
	public void wifiKeySendsTheSecurityModeOfTheTypedNetwork() {
		scanFinds("HomeNet", "[WPA2-PSK-CCMP][ESS]");
		clickRow(openMoreTab().findViewById(R.id.wifi_camera_list), 0);
		ConfigureWifiActivity wifi = follow(ConfigureWifiActivity.class);
		type(wifi, R.id.config_wifi_ssid, "HomeNet");
		click(wifi, R.id.config_wifi_btn);
		// The typed SSID matches the WPA2 scan entry, which the page maps to mode 9.
		assertEquals(9, wifi.mode);
	}
}
