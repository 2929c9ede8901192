/*
 * Tests the battery-camera base: a simulated base with paired cameras is listed, and its overview
 * shows one slot per paired camera and follows their online state. The live view sends mirror
 * commands and leaves a last-frame file that the overview later shows as a thumbnail. The PIR
 * screen writes settings to the camera, and the Wi-Fi guide adds a base that joins. Assertions
 * read both the app's views and the simulated camera's JSON state, whose battery array is indexed
 * by channel, so cases check what the app sent and not only what it shows.
 */
package obvarex.p2pwificam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.example.samplesep2p_appsdk.BatteryTouchedViewActivity;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.SimCamera;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BatteryCameraTest extends AppTestBase {
	/**
	 * The simulated base that most cases open.
	 */
	private static final String BASE = "SIMA-000005-EEEEE";

	private BatteryCameraPlayActivity openOverview() {
		startWith(BASE, "admin", "admin123");
		// The overview is opened only after the base reports 2 paired cameras.
		assertTrue(waitFor(() -> cam.getnBatteryCameraPairNum() == 2));
		// Position 1 is the base's row, because the list's header row sits at position 0.
		clickRow(cameraList(), 1);
		return follow(BatteryCameraPlayActivity.class);
	}

	@Test
	public void overviewShowsOneSlotPerPairedCamera() {
		BatteryCameraPlayActivity play = openOverview();
		View root = play.getWindow().getDecorView();
		assertTrue(showsText(root.findViewById(R.id.battery_camera_line1), "Garden"));
		assertEquals(View.VISIBLE, play.findViewById(R.id.battery_camera_line2).getVisibility());
		assertEquals(View.GONE, play.findViewById(R.id.battery_camera_line3).getVisibility());
		// The expected label is the digit 3 followed by the localized channel word; it must stay
		// after that camera goes offline.
		String third = "3" + play.getString(R.string.channel);
		assertTrue(showsText(root.findViewById(R.id.battery_camera_line2), third));

		// Taking paired camera 2 offline swaps its center view for the offline view, while center
		// 1 stays shown.
		SimCamera.setPairedOnline(BASE, 2, false);
		assertTrue(waitFor(() -> play.findViewById(R.id.battery_play_center_offline_2).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, play.findViewById(R.id.battery_play_center2).getVisibility());
		assertEquals(View.VISIBLE, play.findViewById(R.id.battery_play_center1).getVisibility());
		assertTrue(showsText(root.findViewById(R.id.battery_camera_line2), third));
	}

	@Test
	public void liveViewFlipsTheCameraAndLeavesItsLastFrameToTheOverview() throws Exception {
		BatteryCameraPlayActivity play = openOverview();
		play.findViewById(R.id.battery_play_center1).performClick();
		BatteryTouchedViewActivity live = follow(BatteryTouchedViewActivity.class);
		// The progress view going away marks the live view as ready for commands.
		assertTrue(waitFor(() -> live.findViewById(R.id.bs_oneprogress).getVisibility() == View.GONE));
		live.findViewById(R.id.bs_ptz_hori_mirror).performClick();
		// The horizontal mirror shows up as flip 2 in channel 0 of the simulated state.
		assertTrue(waitFor(() -> battery(0).optInt("flip") == 2));
		live.findViewById(R.id.bs_login_top_back).performClick();
		// Leaving asks for confirmation; after OK, the live view writes a non-empty file under
		// LAST_FRAME_DIR, ending in the base's id and 0.jpg.
		confirm();
		assertTrue(live.isFinishing());
		File last = new File(Environment.getExternalStorageDirectory(), BatteryCameraPlayActivity.LAST_FRAME_DIR + BASE + "/0.jpg");
		assertTrue(last.length() > 0);

		play.findViewById(R.id.battery_play_center1).performClick();
		BatteryTouchedViewActivity again = follow(BatteryTouchedViewActivity.class);
		// A second live view reads the mirror back from the camera, so m_bLeftRightMirror must
		// turn true.
		assertTrue(waitFor(() -> again.m_bLeftRightMirror));
		// cameraList() still reads MainActivity's tab, so this opens a fresh overview, whose
		// thumbnail is checked below.
		clickRow(cameraList(), 1);
		BatteryCameraPlayActivity overview = follow(BatteryCameraPlayActivity.class);
		ImageView thumb = overview.findViewById(R.id.touchedviewglimg1);
		// Glide is asked for the file that the live view left (its placeholder shows until it decodes)
		assertTrue(waitFor(() -> thumb.getDrawable() != null));
	}

	@Test
	public void pirSettingSavesWhatTheCameraGivesBack() {
		BatteryCameraPlayActivity play = openOverview();
		play.findViewById(R.id.batter_camera_setting_2).performClick();
		BatteryCameraPirSettingActivity pir = follow(BatteryCameraPirSettingActivity.class);
		SeekBar sensitivity = pir.findViewById(R.id.pir_setting_sensitivity);
		// The screen first shows the camera's current sensitivity as progress 4.
		assertTrue(waitFor(() -> sensitivity.getProgress() == 4));
		((CheckBox) pir.findViewById(R.id.pir_setting_enable)).setChecked(true);
		sensitivity.setProgress(7);
		pir.findViewById(R.id.pir_setting_ok).performClick();
		assertTrue(pir.isFinishing());
		// Progress 7 is stored as pirSensitivity 8, one more than shown; channel 0's pir stays 0,
		// so setting button 2 wrote channel 2 only.
		assertTrue(waitFor(() -> battery(2).optInt("pir") == 1 && battery(2).optInt("pirSensitivity") == 8));
		assertEquals(0, battery(0).optInt("pir"));

		play.findViewById(R.id.batter_camera_setting_2).performClick();
		BatteryCameraPirSettingActivity again = follow(BatteryCameraPirSettingActivity.class);
		CheckBox enable = again.findViewById(R.id.pir_setting_enable);
		SeekBar shown = again.findViewById(R.id.pir_setting_sensitivity);
		// Reopening reads back what the camera holds: pirSensitivity 8 shows as progress 7, and
		// pir 1 shows as checked.
		assertTrue(waitFor(() -> enable.isChecked() && shown.getProgress() == 7));
	}

	@Test
	public void wifiGuideAddsTheBaseThatJoins() throws Exception {
		// The property points the simulator at a fixture; reset reloads it, and the finally block
		// clears the property so later resets return to the default cameras.
		System.setProperty("p2p.cameras", new File(getClass().getResource("base_awaiting_setup.json").toURI()).getPath());
		try {
			SimCamera.reset();
			WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
			// With an empty scan, the SSID has to be typed in.
			shadowOf(wifiManager).setScanResults(Collections.emptyList());
			startApp();
			tab().findViewById(R.id.batterycameralinearlayout).performClick();
			follow(AddBatteryCameraCategories.class).findViewById(R.id.add_battery_wifi).performClick();
			BatteryGuideWiFiInformationActivity wifi = follow(BatteryGuideWiFiInformationActivity.class);
			idle();
			wifi.ssid_edit.setText("Home");
			wifi.wifi_pwd_edit.setText("secret12");
			wifi.next_btn.performClick();
			follow(BatteryGuideBeginConfigActivity.class);
			// The base from the fixture joins after configuration, leaving exactly one listed
			// camera with one paired camera.
			assertTrue(waitFor(() -> IpcamClientActivity.ms_arrCamObjs.size() == 1
					&& IpcamClientActivity.ms_arrCamObjs.get(0).getnBatteryCameraPairNum() == 1));
			CamObj base = IpcamClientActivity.ms_arrCamObjs.get(0);
			assertEquals("SIMA-000007-GGGGG", base.getDid());
			assertEquals(3, base.getM_nDeviceType());
			// The paired camera's alias is read from slot 1 of m_batteryCameraObj.
			assertEquals("Door", base.m_batteryCameraObj[1].getBatteryAliasName());
		} finally {
			System.clearProperty("p2p.cameras");
		}
	}

	private static JSONObject battery(int channel) {
		// The opt methods return null rather than throwing, so a missing channel shows up as a
		// NullPointerException in the caller's optInt.
		return SimCamera.state(BASE).optJSONArray("battery").optJSONObject(channel);
	}

	@Test
	public void anOverviewOpenedWhileTheLinkIsDownPlaysOnceItsCamerasAreReported() {
		startWith(BASE, "admin", "admin123");
		assertTrue(waitFor(() -> cam.getnBatteryCameraPairNum() == 2));
		clickRow(cameraList(), 1);
		cam.disconnectDev(); // the link drops before the screen opens, which connects again
		BatteryCameraPlayActivity play = follow(BatteryCameraPlayActivity.class);
		// Center 1 turning visible shows the cameras were reported again after the reconnect; the
		// tap must then open the live view.
		assertTrue(waitFor(() -> play.findViewById(R.id.battery_play_center1).getVisibility() == View.VISIBLE));
		play.findViewById(R.id.battery_play_center1).performClick();
		follow(BatteryTouchedViewActivity.class);
	}

	@Test
	public void wifiFormOffWiFiKeepsTheTypedNetworkAndSendsItsSecurity() {
		// The scan entry's capabilities decide the wifi_mode sent for the typed SSID "Home",
		// asserted below as 9.
		scanFinds("Home", "[WPA2-PSK-CCMP][ESS]");
		startApp();
		tab().findViewById(R.id.batterycameralinearlayout).performClick();
		follow(AddBatteryCameraCategories.class).findViewById(R.id.add_battery_wifi).performClick();
		BatteryGuideWiFiInformationActivity wifi = follow(BatteryGuideWiFiInformationActivity.class);
		wifi.ssid_edit.setText("Home");
		click(wifi.next_btn);
		assertEquals(9, nextStarted().getIntExtra("wifi_mode", 0));
		// Moves the main looper's clock on by 3 s; the typed SSID must survive whatever falls due.
		idleFor(Duration.ofSeconds(3));
		assertEquals("Home", wifi.ssid_edit.getText().toString());
	}
}
