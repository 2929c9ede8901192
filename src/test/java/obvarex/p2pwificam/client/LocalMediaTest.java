/*
 * Tests the local picture and video tabs using media made through the same CamObj calls the live
 * view uses. liveCamera connects the stored camera and starts its video and audio, record makes a
 * recording of just over a second, and openCamera picks the first camera in a tab's list. The
 * tests then go through the date list, the file grid, the player and the picture dialog.
 */
package obvarex.p2pwificam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The picture and video tabs, with snapshots and recordings made as the live view makes them. */
public class LocalMediaTest extends AppTestBase {
	/** The list's camera, connected, its video coming as in the live view. */
	void liveCamera() {
		startWith(DID, "admin", "admin123");
		cam.startVideo(1, 2, 0);
		cam.reqStartAudio(0x0103, 0);
	}

	/** The tab's camera list: opens the first camera. */
	void openCamera(int tabId) {
		touch(main.findViewById(tabId));
		clickRow(tab().findViewById(R.id.localpic_listview), 0);
	}

	/** A recording of a little over a second, started and stopped as the live view's button does. */
	void record() {
		cam.startStopRecord();
		// waitFor serves only as a delay here: its condition turns true once 1200 ms have passed.
		long end = System.currentTimeMillis() + 1200;
		waitFor(() -> System.currentTimeMillis() > end);
		cam.startStopRecord();
	}

	@Test
	public void aRecordedVideoIsListedByDateAndPlayed() {
		liveCamera();
		record();
		record();
		openCamera(R.id.main_layout_vid);
		ListView days = follow(LocalVideoListActivity.class).findViewById(R.id.localpic_listview);
		// Both recordings are made today, so the day list shows today's date in yyyy-MM-dd form.
		assertTrue(showsText(days, new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
		clickRow(days, 0);
		GridView files = follow(LocalVideoGridActivity.class).findViewById(R.id.local_video_grid);
		// Each recording is a file of its own in the grid.
		assertEquals(2, files.getCount());
		clickRow(files, 0);
		ShowLocalVideoActivity player = follow(ShowLocalVideoActivity.class);
		ImageView video = player.findViewById(R.id.img_playvideo);
		TextView title = player.findViewById(R.id.tv_title);
		// The player's title is the grid item's text, so the two must match.
		assertEquals(files.getItemAtPosition(0), title.getText().toString());
		assertTrue(waitFor(() -> video.getDrawable() != null));
		player.findViewById(R.id.btn_right).performClick();
		// The right button steps to the next file of the grid.
		assertEquals(files.getItemAtPosition(1), title.getText().toString());
		// Playback of that last file ends by itself, finishing the player with a toast.
		assertTrue(waitFor(() -> player.isFinishing()));
		assertTrue(toasted("Playback finished"));
	}

	@Test
	public void aCameraWhoseOnlyRecordingIsGoneShowsNoVideo() {
		storeCamera("Porch", DID, "admin", "admin123");
		// The video row points to a file that does not exist.
		db().addVideoOrPicture(DID, "/nowhere/2025-01-02_10-00-00.mp4", "video");
		startApp();
		openCamera(R.id.main_layout_vid);
		LocalVideoListActivity days = follow(LocalVideoListActivity.class);
		assertTrue(showsText(days.getWindow().getDecorView(), "No videos"));
		// The missing file's row is deleted from the database as well as left out of the list.
		assertFalse(db().queryAllVideo(DID).moveToNext());
	}

	@Test
	public void aSnapshotIsListedAndShownWhole() {
		liveCamera();
		// The snapshot call is retried until it returns 0, after which the picture file exists in
		// the camera's folder.
		assertTrue(waitFor(() -> cam.getSnapshot(0, false) == 0));
		File file = new File(Environment.getExternalStorageDirectory(), "IPcamer/picture/" + DID).listFiles()[0];
		openCamera(R.id.main_layout_pic);
		ListView pictures = follow(PictureActivity.class).findViewById(R.id.localpic_listview);
		assertTrue(showsText(pictures, file.getName()));
		clickRow(pictures, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ImageView image = (ImageView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		// The dialog's image must be decoded from that very file, which the shadow bitmap records
		// as its source path.
		assertEquals(file.getPath(), shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromPath());
	}
}
