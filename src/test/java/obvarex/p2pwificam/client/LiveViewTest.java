/*
 * Exercises the live view against the simulated camera, whose JSON state reports open streams,
 * talk bytes, pan, tilt and tour. open logs in to DID from the camera list and waits for the
 * loading spinner to go, and each test then clicks the screen's controls and polls the camera
 * state or the shared CamObj. The tests cover leaving the view, snapshots and recordings,
 * listening and talking, PTZ and image settings, visitor rights, being opened from another app
 * through its extras, and restarting video after a dropped link.
 */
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
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;

import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.TouchedViewActivity;
import com.p2p.SimCamera;

/** The live view of a camera, opened from the camera list as a user opens it. */
public class LiveViewTest extends AppTestBase {
	@Before
	public void storageAndPermissions() {
		// Snapshots and recordings need mounted storage and the storage permission, and talk needs
		// the microphone; tests that check refusals take these away again.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.RECORD_AUDIO);
	}

	private TouchedViewActivity open(String user, String pwd) {
		startWith(DID, user, pwd);
		clickRow(cameraList(), 1);
		TouchedViewActivity a = follow(TouchedViewActivity.class);
		// The progress view going GONE is the sign these tests use that video has arrived.
		assertTrue("video arrives", waitFor(() -> a.findViewById(R.id.oneprogress).getVisibility() == View.GONE));
		return a;
	}

	private static JSONObject state() {
		return SimCamera.state(DID);
	}

	@Test
	public void watchShowsFramesAndLeavingSavesThumbnailAndResolutionAndStopsStreams() throws Exception {
		TouchedViewActivity a = open("admin", "admin123");
		View video = a.findViewById(R.id.VideoView_GL);
		// The GL view is drawn into an offscreen bitmap, and the shadow canvas records its draw
		// calls as text, so a Bitmap entry means a frame was drawn.
		assertTrue(waitFor(() -> {
			Canvas c = new Canvas(Bitmap.createBitmap(video.getWidth(), video.getHeight(), Bitmap.Config.ARGB_8888));
			video.draw(c);
			return ((ShadowLegacyCanvas) Shadow.extract(c)).getDescription().contains("Bitmap");
		}));
		assertTrue(state().getInt("streams") > 0);

		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back in a view opened from the list asks for confirmation first, and confirm accepts it.
		confirm();
		assertTrue(a.isFinishing());
		// The last frame is saved as a thumbnail named after the camera's DID.
		File thumb = new File(Environment.getExternalStorageDirectory(), "IPcamer/picid/" + DID + ".jpg");
		assertTrue(waitFor(() -> thumb.length() > 0));
		try (Cursor c = db().fetchAllCameras()) {
			c.moveToFirst();
			// After leaving, the first stored camera's relation column is expected to hold 2.
			assertEquals(2, c.getInt(c.getColumnIndex("relation")));
		}
		// The streams close asynchronously, hence the polling.
		assertTrue(waitFor(() -> state().optInt("streams") == 0));
		assertFalse(cam.isStartVideo());
	}

	@Test
	public void homePressStopsTheStreamsAndFinishes() throws Exception {
		TouchedViewActivity a = open("admin", "admin123");
		// ACTION_CLOSE_SYSTEM_DIALOGS with reason homekey is what the system broadcasts on a Home
		// press; idle delivers it.
		a.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		idle();
		assertTrue(a.isFinishing());
		assertTrue(waitFor(() -> state().optInt("streams") == 0));
	}

	@Test
	public void snapshotWritesAPictureAndNeedsStorage() throws Exception {
		TouchedViewActivity a = open("admin", "admin123");
		click(a, R.id.ptz_takepic);
		// Two clicks in quick succession must not overwrite each other, which is why distinct
		// paths from the picture table are collected in a set.
		click(a, R.id.ptz_takepic);
		assertTrue(toasted(R.string.ptz_takepic_ok));
		Set<File> files = new HashSet<>();
		try (Cursor c = db().queryAllPicture(DID)) {
			while (c.moveToNext())
				files.add(new File(c.getString(c.getColumnIndex("filepath"))));
		}
		assertEquals("two quick snapshots keep two files", 2, files.size());
		for (File f : files)
			assertTrue(f.length() > 0);
		// With storage removed, the snapshot is refused with a toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(a, R.id.ptz_takepic);
		assertTrue(toasted(R.string.check_sd_card));
		// without the storage permission the app's settings page opens instead
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		click(a, R.id.ptz_takepic);
		assertTrue(toasted(R.string.must_open_permission));
		// Storage is still marked removed here, yet the refusal expected is the permission one.
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());
	}

	@Test
	public void recordWritesAVideoAndBlocksResolutionAndExit() throws Exception {
		TouchedViewActivity a = open("admin", "admin123");
		click(a, R.id.ptz_takevideo);
		assertTrue(cam.m_isRecording);
		// Half a second of recording lets frames reach the file before the blocked actions are
		// tried.
		Thread.sleep(500);
		click(a, R.id.ptz_resolution);
		assertTrue(toasted(R.string.ptz_takevideoing_cut));
		// While recording, the top back button is refused with a toast.
		click(a, R.id.login_top_back);
		assertTrue(toasted(R.string.ptz_takevideo_show));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// While recording, the back key neither shows an exit dialog nor finishes the screen.
		assertNull("no exit dialog", ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(a.isFinishing());
		click(a, R.id.ptz_takevideo);
		assertFalse(cam.m_isRecording);
		try (Cursor c = db().queryAllVideo(DID)) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			File file = new File(c.getString(c.getColumnIndex("filepath")));
			// The name starts with a yyyy-MM-dd date and ends in .mp4; more than 1000 bytes shows
			// frames were written and not just a header.
			assertTrue(file.getName().matches("\\d{4}-\\d\\d-\\d\\d.*\\.mp4"));
			assertTrue("frames were written", file.length() > 1000);
		}
	}

	@Test
	public void listenPlaysTheCameraSoundUntilToggledOff() throws Exception {
		AtomicInteger written = new AtomicInteger();
		// The listener adds up the bytes the app writes to any AudioTrack, so sound the view plays
		// shows as a rising count.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.addAndGet(data.length));
		TouchedViewActivity a = open("admin", "admin123");
		Thread.sleep(300);
		// With listening still off, nothing has been played after 300 ms.
		assertEquals(0, written.get());
		click(a, R.id.ptz_ctrlaudio);
		assertTrue(waitFor(() -> written.get() > 0));
		click(a, R.id.ptz_ctrlaudio);
		// The first pause lets writes already under way finish; the count must then hold still
		// over the second.
		Thread.sleep(300);
		int after = written.get();
		Thread.sleep(300);
		assertEquals(after, written.get());
	}

	@Test
	public void talkSendsTheMicrophoneWhileHeldOnceGranted() throws Exception {
		TouchedViewActivity a = open("admin", "admin123");
		// The first click requests talk and toasts its success; the sending itself is driven by
		// the hold button.
		click(a, R.id.ptz_ctrltalk);
		assertTrue(toasted(R.string.talk_success));
		View hold = a.findViewById(R.id.firstTalk);
		// A long click starts sending microphone data, and the ACTION_UP release stops it.
		hold.performLongClick();
		assertTrue(waitFor(() -> state().optLong("talkBytes") > 0));
		touch(hold, MotionEvent.ACTION_UP, 0, 0);
		Thread.sleep(300);
		long sent = state().optLong("talkBytes");
		Thread.sleep(300);
		// The same two-step check as for listening: let the sending settle, then expect no growth.
		assertEquals(sent, state().optLong("talkBytes"));
	}

	@Test
	public void talkIsRefusedWhileAnotherPhoneTalks() throws Exception {
		TouchedViewActivity a = open("admin", "admin123");
		// A second CamObj logs in to the same DID as guest, as another phone would, and takes the
		// talk channel first.
		CamObj other = new CamObj(a);
		other.setDid(DID);
		other.setUser("guest");
		other.setPwd("guest123");
		other.connectDev();
		assertTrue(waitFor(() -> other.getStatus() == 11));
		other.reqStartTalk();
		click(a, R.id.ptz_ctrltalk);
		// Asking for talk while that link holds it gets the talk_used toast.
		assertTrue(toasted(R.string.talk_used));
		other.disconnectDev();
	}

	@Test
	public void ptzToursAndPresetsMoveTheCamera() throws Exception {
		TouchedViewActivity a = open("admin", "admin123");
		click(a, R.id.ptz_hori_tour);
		// The horizontal tour runs until the pan reaches 20 and is then toggled off, and the pan
		// where it stopped is kept.
		assertTrue(waitFor(() -> state().optInt("pan") >= 20));
		click(a, R.id.ptz_hori_tour);
		assertTrue(waitFor(() -> state().optInt("tour") == 0));
		int pan = state().optInt("pan");
		// the preset window's second page sets a preset, its first goes to one
		click(a, R.id.preset);
		click(popup(R.id.text2));
		// Preset 3 is set here, at the kept pan and tilt 0, before the vertical tour moves the
		// tilt.
		click(a.buttonprec3);
		click(a, R.id.ptz_vert_tour);
		assertTrue(waitFor(() -> state().optInt("tilt") >= 20));
		click(a, R.id.ptz_vert_tour);
		click(a, R.id.preset);
		click(popup(R.id.text1));
		click(a.buttonpre3);
		// Going to preset 3 must bring both axes back to where it was set: tilt 0 and the kept
		// pan.
		assertTrue(waitFor(() -> state().optInt("tilt") == 0 && state().optInt("pan") == pan));
	}

	@Test
	public void imageSettingsRoundTripToTheButtons() throws Exception {
		TouchedViewActivity a = open("admin", "admin123");
		click(a, R.id.ptz_hori_mirror);
		// Horizontal mirroring leaves the camera's flip parameter at 2.
		assertTrue(waitFor(() -> param(DID, "flip") == 2));
		click(a, R.id.ptz_brightness);
		SeekBar bar = popup(R.id.brightseekBar1);
		// The slider opens at 128, the same brightness the defaults button restores later.
		assertEquals(128, bar.getProgress());
		bar.setProgress(200);
		// The stop-tracking callback is fired by hand, as the end of a user's drag would fire it.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertTrue(waitFor(() -> param(DID, "bright") == 200));
		// an M1 camera's resolution window offers 720P
		click(a, R.id.ptz_resolution);
		click(popup(R.id.ptz_resolution_h264_720p));
		// Choosing 720P writes resolution 4 to the camera.
		assertTrue(waitFor(() -> param(DID, "resolution") == 4));
		click(a, R.id.liebiao);
		click(popup(R.id.led_open));
		// Turning the LED on sets the led parameter to 2.
		assertTrue(waitFor(() -> param(DID, "led") == 2));
		click(a, R.id.ptz_default_set);
		// The defaults button resets flip to 0 and brightness to 128.
		assertTrue(waitFor(() -> param(DID, "flip") == 0 && param(DID, "bright") == 128));
		// Each poll clicks the brightness button again and reads the newly opened slider, until it
		// shows the reset 128.
		assertTrue(waitFor(() -> {
			click(a, R.id.ptz_brightness);
			return ((SeekBar) popup(R.id.brightseekBar1)).getProgress() == 128;
		}));
	}

	@Test
	public void aVisitorGetsDisabledControls() throws Exception {
		// The viewer account logs in as a visitor.
		TouchedViewActivity a = open("viewer", "viewer123");
		assertTrue(toasted(R.string.visitor_video));
		// Every control listed here must be disabled for a visitor, while the video still plays.
		for (int id : new int[] { R.id.ptz_takepic, R.id.ptz_takevideo, R.id.ptz_ctrltalk, R.id.ptz_hori_tour,
				R.id.ptz_brightness, R.id.ptz_resolution, R.id.ptz_default_set })
			assertFalse(a.findViewById(id).isEnabled());
	}

	/** Another app's extras; the keys are matched by their shape. */
	static class OtherAppIntent extends Intent {
		@Override
		public String getStringExtra(String name) {
			// Keys are matched by prefix and suffix only, so any p2papp_ key ending in _did, _user
			// or _pwd yields the test camera's login; other keys go to the plain Intent.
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
		startApp(new OtherAppIntent());
		TouchedViewActivity a = follow(TouchedViewActivity.class);
		// The camera from the extras is named 3rdAPP_000001 and placed first in the shared list.
		assertEquals("3rdAPP_000001", IpcamClientActivity.ms_arrCamObjs.get(0).getName());
		assertTrue(waitFor(() -> a.findViewById(R.id.oneprogress).getVisibility() == View.GONE));
		// The top back button finishes this view without a confirm dialog.
		click(a, R.id.login_top_back);
		assertTrue(a.isFinishing());
		// option 0xff finishes the list tab, and with it (on a device) the MainActivity it is embedded in
		assertTrue(waitFor(() -> tab().isFinishing()));
	}

	@Test
	public void backInAnotherAppsViewStopsTheStreams() {
		startApp(new OtherAppIntent());
		TouchedViewActivity a = follow(TouchedViewActivity.class);
		assertTrue(waitFor(() -> a.findViewById(R.id.oneprogress).getVisibility() == View.GONE));
		// Unlike the view opened from the list, back here finishes at once, with no confirmation.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		assertTrue(waitFor(() -> state().optInt("streams") == 0));
	}

	/** The camera drops off and comes back: the links log in again. */
	private static void linkDropsAndComesBack() {
		SimCamera.setOnline(DID, false);
		SimCamera.setOnline(DID, true);
	}

	@Test
	public void aViewKeptOpenRestartsItsVideoAfterALinkDropButAClosedOneDoesNot() throws Exception {
		startWith(DID, "admin", "admin123");
		clickRow(cameraList(), 1);
		// The controller is kept so the view can be destroyed later in the test.
		ActivityController<TouchedViewActivity> view = followController(TouchedViewActivity.class);
		TouchedViewActivity a = view.get();
		assertTrue(waitFor(() -> a.findViewById(R.id.oneprogress).getVisibility() == View.GONE));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The negative button dismisses the exit dialog and keeps the view open.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		linkDropsAndComesBack();
		assertTrue("the view stays open and its video restarts", waitFor(() -> state().optInt("streams") > 0
				&& a.findViewById(R.id.oneprogress).getVisibility() == View.GONE));

		// Home stops the streams; once the view is also destroyed, a later reconnect must not
		// start video again.
		a.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		idle();
		assertTrue(waitFor(() -> state().optInt("streams") == 0));
		view.pause().stop().destroy();
		linkDropsAndComesBack();
		// Waiting for status 11 makes sure the link has logged in again before the stream count is
		// checked.
		assertTrue(waitFor(() -> cam.getStatus() == 11));
		// The extra half second and idle give a late video restart time to show up.
		Thread.sleep(500);
		idle();
		assertEquals("a closed view starts no video", 0, state().optInt("streams"));
	}
}
