package obvarex.p2pwificam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.TouchedViewActivity;
import com.p2p.SimCamera;

import obvarex.p2pipcam.utils.DataBaseHelper;

/** The live view of a camera, opened from the camera list as a user opens it. */
public class LiveViewTest extends AppTestBase {
	private static final String DID = "SIMA-000001-AAAAA";

	@Before
	public void storageAndPermissions() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.RECORD_AUDIO);
	}

	private TouchedViewActivity open(String user, String pwd) {
		storeCamera("Porch", DID, user, pwd);
		startApp();
		ListView list = tab().findViewById(R.id.listviewCamera);
		assertTrue(waitFor(() -> cam().getStatus() == 11));
		list.performItemClick(null, 1, 1);
		TouchedViewActivity a = follow(TouchedViewActivity.class);
		assertTrue("video arrives", waitFor(() -> a.findViewById(R.id.oneprogress).getVisibility() == View.GONE));
		return a;
	}

	private static CamObj cam() {
		return IpcamClientActivity.ms_arrCamObjs.get(0);
	}

	private static JSONObject state() {
		return SimCamera.state(DID);
	}

	private static void tap(View v) {
		v.performClick();
		idle();
	}

	private static boolean toasted(int res) {
		return RuntimeEnvironment.getApplication().getString(res).equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void watchShowsFramesAndLeavingSavesThumbnailAndResolutionAndStopsStreams() throws Exception {
		TouchedViewActivity a = open("admin", "admin123");
		View video = a.findViewById(R.id.VideoView_GL);
		assertTrue(waitFor(() -> {
			Canvas c = new Canvas(Bitmap.createBitmap(video.getWidth(), video.getHeight(), Bitmap.Config.ARGB_8888));
			video.draw(c);
			return ((ShadowLegacyCanvas) Shadow.extract(c)).getDescription().contains("Bitmap");
		}));
		assertTrue(state().getInt("streams") > 0);

		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
		File thumb = new File(Environment.getExternalStorageDirectory(), "IPcamer/picid/" + DID + ".jpg");
		assertTrue(waitFor(() -> thumb.length() > 0));
		try (Cursor c = DataBaseHelper.getInstance(a).fetchAllCameras()) {
			c.moveToFirst();
			assertEquals(2, c.getInt(c.getColumnIndex("relation")));
		}
		assertTrue(waitFor(() -> state().optInt("streams") == 0));
		assertFalse(cam().isStartVideo());
	}

	@Test
	public void homePressStopsTheStreamsAndFinishes() throws Exception {
		TouchedViewActivity a = open("admin", "admin123");
		a.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		idle();
		assertTrue(a.isFinishing());
		assertTrue(waitFor(() -> state().optInt("streams") == 0));
	}

	@Test
	public void snapshotWritesAPictureAndNeedsStorage() throws Exception {
		TouchedViewActivity a = open("admin", "admin123");
		tap(a.findViewById(R.id.ptz_takepic));
		assertTrue(toasted(R.string.ptz_takepic_ok));
		try (Cursor c = DataBaseHelper.getInstance(a).queryAllPicture(DID)) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertTrue(new File(c.getString(c.getColumnIndex("filepath"))).length() > 0);
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		tap(a.findViewById(R.id.ptz_takepic));
		assertTrue(toasted(R.string.check_sd_card));
		// without the storage permission the app's settings page opens instead
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		tap(a.findViewById(R.id.ptz_takepic));
		assertTrue(toasted(R.string.must_open_permission));
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());
	}

	@Test
	public void recordWritesAVideoAndBlocksResolutionAndExit() throws Exception {
		TouchedViewActivity a = open("admin", "admin123");
		tap(a.findViewById(R.id.ptz_takevideo));
		assertTrue(cam().m_isRecording);
		Thread.sleep(500);
		tap(a.findViewById(R.id.ptz_resolution));
		assertTrue(toasted(R.string.ptz_takevideoing_cut));
		tap(a.findViewById(R.id.login_top_back));
		assertTrue(toasted(R.string.ptz_takevideo_show));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull("no exit dialog", ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(a.isFinishing());
		tap(a.findViewById(R.id.ptz_takevideo));
		assertFalse(cam().m_isRecording);
		try (Cursor c = DataBaseHelper.getInstance(a).queryAllVideo(DID)) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			File file = new File(c.getString(c.getColumnIndex("filepath")));
			assertTrue(file.getName().matches("\\d{4}-\\d\\d-\\d\\d.*\\.mp4"));
			assertTrue("frames were written", file.length() > 1000);
		}
	}

	@Test
	public void listenPlaysTheCameraSoundUntilToggledOff() throws Exception {
		AtomicInteger written = new AtomicInteger();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.addAndGet(data.length));
		TouchedViewActivity a = open("admin", "admin123");
		Thread.sleep(300);
		assertEquals(0, written.get());
		tap(a.findViewById(R.id.ptz_ctrlaudio));
		assertTrue(waitFor(() -> written.get() > 0));
		tap(a.findViewById(R.id.ptz_ctrlaudio));
		Thread.sleep(300);
		int after = written.get();
		Thread.sleep(300);
		assertEquals(after, written.get());
	}

	@Test
	public void talkSendsTheMicrophoneWhileHeldOnceGranted() throws Exception {
		TouchedViewActivity a = open("admin", "admin123");
		tap(a.findViewById(R.id.ptz_ctrltalk));
		assertTrue(waitFor(() -> toasted(R.string.talk_success)));
		View hold = a.findViewById(R.id.firstTalk);
		hold.performLongClick();
		assertTrue(waitFor(() -> state().optLong("talkBytes") > 0));
		long t = SystemClock.uptimeMillis();
		hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
		Thread.sleep(300);
		long sent = state().optLong("talkBytes");
		Thread.sleep(300);
		assertEquals(sent, state().optLong("talkBytes"));
	}

	@Test
	public void talkIsRefusedWhileAnotherPhoneTalks() throws Exception {
		TouchedViewActivity a = open("admin", "admin123");
		CamObj other = new CamObj(a);
		other.setDid(DID);
		other.setUser("guest");
		other.setPwd("guest123");
		other.connectDev();
		assertTrue(waitFor(() -> other.getStatus() == 11));
		other.reqStartTalk();
		tap(a.findViewById(R.id.ptz_ctrltalk));
		assertTrue(waitFor(() -> toasted(R.string.talk_used)));
		other.disconnectDev();
	}

	@Test
	public void ptzToursAndPresetsMoveTheCamera() throws Exception {
		TouchedViewActivity a = open("admin", "admin123");
		tap(a.findViewById(R.id.ptz_hori_tour));
		assertTrue(waitFor(() -> state().optInt("pan") >= 20));
		tap(a.findViewById(R.id.ptz_hori_tour));
		assertTrue(waitFor(() -> state().optInt("tour") == 0));
		int pan = state().optInt("pan");
		// the preset window's second page sets a preset, its first goes to one
		tap(a.findViewById(R.id.preset));
		tap(latestPopup().findViewById(R.id.text2));
		tap(a.buttonprec3);
		tap(a.findViewById(R.id.ptz_vert_tour));
		assertTrue(waitFor(() -> state().optInt("tilt") >= 20));
		tap(a.findViewById(R.id.ptz_vert_tour));
		tap(a.findViewById(R.id.preset));
		tap(latestPopup().findViewById(R.id.text1));
		tap(a.buttonpre3);
		assertTrue(waitFor(() -> state().optInt("tilt") == 0 && state().optInt("pan") == pan));
	}

	@Test
	public void imageSettingsRoundTripToTheButtons() throws Exception {
		TouchedViewActivity a = open("admin", "admin123");
		tap(a.findViewById(R.id.ptz_hori_mirror));
		assertTrue(waitFor(() -> params().optInt("flip") == 2));
		tap(a.findViewById(R.id.ptz_brightness));
		SeekBar bar = latestPopup().findViewById(R.id.brightseekBar1);
		assertEquals(128, bar.getProgress());
		bar.setProgress(200);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertTrue(waitFor(() -> params().optInt("bright") == 200));
		// an M1 camera's resolution window offers 720P
		tap(a.findViewById(R.id.ptz_resolution));
		tap(latestPopup().findViewById(R.id.ptz_resolution_h264_720p));
		assertTrue(waitFor(() -> params().optInt("resolution") == 4));
		tap(a.findViewById(R.id.liebiao));
		tap(latestPopup().findViewById(R.id.led_open));
		assertTrue(waitFor(() -> params().optInt("led") == 2));
		tap(a.findViewById(R.id.ptz_default_set));
		assertTrue(waitFor(() -> params().optInt("flip") == 0 && params().optInt("bright") == 128));
		assertTrue(waitFor(() -> {
			tap(a.findViewById(R.id.ptz_brightness));
			return ((SeekBar) latestPopup().findViewById(R.id.brightseekBar1)).getProgress() == 128;
		}));
	}

	private static View latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static JSONObject params() {
		return state().optJSONObject("params");
	}

	@Test
	public void aVisitorGetsDisabledControls() throws Exception {
		TouchedViewActivity a = open("viewer", "viewer123");
		assertTrue(toasted(R.string.visitor_video));
		for (int id : new int[] { R.id.ptz_takepic, R.id.ptz_takevideo, R.id.ptz_ctrltalk, R.id.ptz_hori_tour,
				R.id.ptz_brightness, R.id.ptz_resolution, R.id.ptz_default_set })
			assertFalse(a.findViewById(id).isEnabled());
	}

	/** Another app's extras; the keys are matched by their shape. */
	static class OtherAppIntent extends Intent {
		@Override
		public String getStringExtra(String name) {
			if (name.startsWith("p2papp_") && name.endsWith("_did"))
				return DID;
			if (name.startsWith("p2papp_") && name.endsWith("_user"))
				return "admin";
			if (name.startsWith("p2papp_") && name.endsWith("_pwd"))
				return "admin123";
			return super.getStringExtra(name);
		}
	}

	@Test
	public void openedFromAnotherAppShowsItsCameraAndLeavingClosesTheApp() throws Exception {
		Robolectric.buildActivity(StartActivity.class, new OtherAppIntent()).setup();
		mainController = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
		main = mainController.get();
		TouchedViewActivity a = follow(TouchedViewActivity.class);
		assertEquals("3rdAPP_000001", cam().getName());
		assertTrue(waitFor(() -> a.findViewById(R.id.oneprogress).getVisibility() == View.GONE));
		tap(a.findViewById(R.id.login_top_back));
		assertTrue(a.isFinishing());
		// option 0xff finishes the list tab, and with it (on a device) the MainActivity it is embedded in
		assertTrue(waitFor(() -> tab().isFinishing()));
	}
}
