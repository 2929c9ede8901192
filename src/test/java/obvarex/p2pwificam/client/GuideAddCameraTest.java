/*
 * Drives the add-camera flows end to end against the simulated P2P camera. A QR code fed into the
 * phone camera's preview leads to the Wi-Fi form, which hands the settings on either as a QR code
 * the camera decodes or as a sound wave; the wired flow instead picks a camera found by a LAN
 * search. wifiForm fakes the phone's Wi-Fi state and walks the screens up to the form, scan feeds
 * a code into the preview, and addedAndOnline reads the app's static camera list. Other tests
 * build one screen from a crafted Intent and check the extras it starts the next screen with.
 */
package obvarex.p2pwificam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.example.samplesep2p_appsdk.CamObj;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.WifiParsedResult;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.p2p.SimCamera;

import obvarex.p2pipcam.zxingtwodimensioncode.CaptureActivity;

/** The add-camera guides: QR scan, the Wi-Fi form, QR and sound-wave provisioning, wired. */
public class GuideAddCameraTest extends AppTestBase {
	/** The simulated camera awaiting Wi-Fi setup. */
	static final String AWAITING = "SIMA-000006-FFFFF";

	@Test
	public void scannedQRCodeLeadsToTheWiFiFormWithTheDid() throws Exception {
		// The scanned text is the bare DID, so the form takes it as the camera id and fills the
		// SSID from the faked connection info.
		GuideWiFiInformationActivity form = wifiForm(AWAITING);
		assertEquals(AWAITING, form.strDID);
		assertEquals("HomeNet", form.ssid_edit.getText().toString());
	}

	@Test
	public void cameraReadsTheWiFiQRCodeAndIsAdded() throws Exception {
		GuideWiFiInformationActivity form = wifiForm(AWAITING);
		// The password holds a semicolon, a field separator in the WIFI: QR format, so reading it
		// back intact checks that it was escaped.
		form.wifi_pwd_edit.setText("s3cret;pw");
		form.next_btn.performClick();
		CameraScanQRActivity qr = follow(CameraScanQRActivity.class);

		// The simulated camera reads the code on the phone's screen.
		Bitmap shown = ((BitmapDrawable) qr.wifi_qr_img.getDrawable()).getBitmap();
		// getPixels fills one ARGB int per pixel, row by row, which is the layout
		// RGBLuminanceSource expects.
		int[] pixels = new int[shown.getWidth() * shown.getHeight()];
		shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
		Result read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(shown.getWidth(), shown.getHeight(), pixels))));
		// ResultParser returns a WifiParsedResult only for text in the WIFI: format, so the cast
		// itself checks that format.
		WifiParsedResult wifi = (WifiParsedResult) ResultParser.parseResult(read);
		assertEquals("HomeNet", wifi.getSsid());
		assertEquals("s3cret;pw", wifi.getPassword());
		assertEquals("WPA", wifi.getNetworkEncryption());
		// The camera joins with the decoded values, not the typed ones, so wrong settings in the
		// shown code would keep it from joining.
		SimCamera.joinWifi(wifi.getSsid(), wifi.getPassword());

		qr.findViewById(R.id.next_btn).performClick();
		follow(CameraScanQRBeginConfigActivity.class);
		// The LAN search starts on the 15th tick of the 800 ms countdown.
		idleFor(Duration.ofMillis(15 * 800));
		assertTrue(waitFor(() -> addedAndOnline(AWAITING)));
	}

	@Test
	public void soundWaveSendsTheWiFiSettingsAndTheCameraIsAdded() throws Exception {
		// Audio Hz 1: the camera listens instead of reading a QR code.
		GuideWiFiInformationActivity form = wifiForm(AWAITING + ",1,3,0");
		// No password is typed, and the audio flag sends the guide through the sound-wave pages
		// instead of the QR page.
		form.next_btn.performClick();
		follow(Guide_Begin_Configure_Before_Activity.class).findViewById(R.id.next_btn).performClick();
		follow(GuideBeginConfigActivity.class);
		assertTrue(waitFor(() -> addedAndOnline(AWAITING)));
		// The new DID must show in the camera list's rows as well as in the shared camera array.
		assertTrue(showsText(cameraList(), AWAITING));
	}

	@Test
	public void wiredCameraFoundOnTheLanIsAddedThroughTheAddForm() {
		startApp();
		tab().findViewById(R.id.ipclinearlayout).performClick();
		follow(CategorizeAddCamera.class).findViewById(R.id.wired_guide_line).performClick();
		Wired_Prepare_Camera_Activity wired = follow(Wired_Prepare_Camera_Activity.class);
		wired.findViewById(R.id.wired_search_btn).performClick();
		// The search answers asynchronously, so the adapter is polled until the wired camera's DID
		// appears before its row is clicked.
		assertTrue(waitFor(() -> wired.adapter.getPosition("SIMA-000002-BBBBB") >= 0));
		int row = wired.adapter.getPosition("SIMA-000002-BBBBB");
		clickRow(wired.wired_camera_list, row);

		EditCameraActivity add = follow(EditCameraActivity.class);
		// Picking a found camera prefills only the DID; name, user and password are filled in by
		// hand next.
		assertEquals("SIMA-000002-BBBBB", text(add, R.id.editDID1));
		fill(add, "Hall", "SIMA-000002-BBBBB", "admin", "888888");
		assertTrue(waitFor(() -> addedAndOnline("SIMA-000002-BBBBB")));
		assertTrue(waitFor(() -> showsText(cameraList(), "Hall")));
	}

	@Test
	public void wiFiFormRefusesAnEmptyOrNonAsciiSsid() {
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// With no scan results and no connection info, the form has nothing to prefill, so the
		// typed SSID alone decides.
		shadowOf(wm).setScanResults(Collections.emptyList());
		GuideWiFiInformationActivity form = Robolectric.buildActivity(GuideWiFiInformationActivity.class).setup().get();
		form.ssid_edit.setText("");
		click(form.next_btn);
		assertTrue(toasted(R.string.ssid_is_null));
		// The é makes the SSID non-ASCII, which gets a different toast from the empty case.
		form.ssid_edit.setText("Café");
		click(form.next_btn);
		assertTrue(toasted(R.string.input_ascii));
		// Neither refusal may start another screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void retryAfterTheTimeOutKeepsTheCameraForTheWiFiForm() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Intent guide = new Intent().putExtra("cameraid", AWAITING).putExtra("wifi_ssid", "HomeNet").putExtra("obtain_audiohz", "1");
		ActivityController<CameraScanQRBeginConfigActivity> wait = Robolectric.buildActivity(
				CameraScanQRBeginConfigActivity.class, guide).setup();
		// The camera never joins: after the 90 ticks the failure dialog offers a retry.
		idleFor(Duration.ofSeconds(80));
		// Ninety ticks of 800 ms take 72 s, which the 80 s of idling passes, so the failure dialog
		// is showing by now.
		ShadowDialog.getLatestDialog().findViewById(R.id.wireless_config_again_btn).performClick();
		Intent form = nextStarted();
		assertEquals(GuideWiFiInformationActivity.class.getName(), form.getComponent().getClassName());
		// The retry must carry the camera id and the audio flag back, so the form restarts the
		// same guide for the same camera.
		assertEquals(AWAITING, form.getStringExtra("cameraid"));
		assertEquals("1", form.getStringExtra("obtain_audiohz"));
		wait.destroy();
	}

	/**
	 * The phone on the Wi-Fi "HomeNet" (2.4 GHz, WPA2) with the camera permission; from the list's
	 * footer through the guide row, a scan, the connect page and a second scan to the Wi-Fi form.
	 */
	GuideWiFiInformationActivity wifiForm(String qrText) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The camera permission lets CaptureActivity open the camera that scan feeds.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		// The connected Wi-Fi NetworkInfo is set both for its type and as the active network, so
		// either lookup sees the phone on Wi-Fi.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wm).setConnectionInfo(new WifiInfo.Builder().setSsid("HomeNet".getBytes()).build());
		ScanResult ap = new ScanResult();
		ap.SSID = "HomeNet";
		// 2437 MHz is channel 6 of the 2.4 GHz band; the capabilities string marks WPA2-PSK.
		ap.frequency = 2437;
		ap.capabilities = "[WPA2-PSK-CCMP][ESS]";
		shadowOf(wm).setScanResults(Collections.singletonList(ap));

		startApp();
		tab().findViewById(R.id.ipclinearlayout).performClick();
		follow(CategorizeAddCamera.class).findViewById(R.id.guide_line).performClick();
		// The same text is scanned twice, once from the add-camera guide and once from the connect
		// page's scan button.
		scan(follow(CaptureActivity.class), qrText);
		follow(GuideConnectCameraActivity.class).findViewById(R.id.scan_code_btn).performClick();
		scan(follow(CaptureActivity.class), qrText);
		return follow(GuideWiFiInformationActivity.class);
	}

	/** The phone camera's preview shows a QR code holding the text. */
	static void scan(CaptureActivity capture, String text) throws Exception {
		// Firing surfaceChanged lets CaptureActivity open the camera and set its preview size,
		// which is read back next.
		shadowOf(capture.preview_view).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.OPAQUE, 480, 640);
		Camera.Size size = capture.camera.getParameters().getPreviewSize();
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		// An NV21 frame is width×height luma bytes followed by half as many chroma bytes; a
		// 640×480 preview takes 307200 + 153600 = 460800 bytes.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// 128 is neutral chroma, which leaves the frame grey-scale; the loop then writes only the
		// luma plane.
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++)
				nv21[y * size.width + x] = qr.get(x, y) ? 0 : (byte) 255;
		// The frame reaches the decoder through the preview callback, as if the camera had
		// captured it.
		shadowOf(capture.camera).invokePreviewCallback(nv21);
	}

	static boolean addedAndOnline(String did) {
		// Only the first camera with that DID counts, and its status must be 11, the value these
		// tests wait for once a camera has connected; a DID not in the list gives false.
		for (CamObj obj : IpcamClientActivity.ms_arrCamObjs)
			if (did.equals(obj.getDid()))
				return obj.getStatus() == 11;
		return false;
	}

	@Test
	public void wiFiFormOffWiFiKeepsTheTypedNetworkAndSendsItsSecurity() {
		// Only scan results are faked, with no connection info, so the phone is off Wi-Fi and the
		// form must take the typed SSID's security from the scan.
		scanFinds("HomeNet", "[WPA2-PSK-CCMP][ESS]");
		GuideWiFiInformationActivity form = Robolectric.buildActivity(GuideWiFiInformationActivity.class).setup().get();
		form.ssid_edit.setText("HomeNet");
		click(form.next_btn);
		// The WPA2 entry in the scan is expected to reach the next screen as wifi_mode 9.
		assertEquals(9, nextStarted().getIntExtra("wifi_mode", 0));
		idleFor(Duration.ofSeconds(3));
		// After 3 s the typed SSID is still in place, so nothing refilled the field in the
		// meantime.
		assertEquals("HomeNet", form.ssid_edit.getText().toString());
	}

	@Test
	public void soundWavePageHandsOnTheSecurityModeAndTheGuideSettings() {
		Intent guide = new Intent().putExtra("cameraid", AWAITING).putExtra("wifi_ssid", "HomeNet").putExtra("wifi_mode", 9)
				.putExtra("obtain_audiohz", "1").putExtra("obtain_wificonfig", "3");
		// The sound-wave page must pass wifi_mode and the guide settings on unchanged to the next
		// screen.
		click(Robolectric.buildActivity(Guide_Begin_Configure_Before_Activity.class, guide).setup().get(), R.id.next_btn);
		Intent next = nextStarted();
		assertEquals(9, next.getIntExtra("wifi_mode", 0));
		assertEquals("1", next.getStringExtra("obtain_audiohz"));
	}

	@Test
	public void aClosedWaitScreenStopsItsCountdown() {
		Intent guide = new Intent().putExtra("cameraid", AWAITING).putExtra("wifi_ssid", "HomeNet");
		// The screen goes through its whole teardown straight after setup.
		Robolectric.buildActivity(CameraScanQRBeginConfigActivity.class, guide).setup().pause().stop().destroy();
		idleFor(Duration.ofSeconds(80));
		// 80 s covers the full countdown, so the absence of a failure dialog shows that the
		// countdown ended with the screen.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
