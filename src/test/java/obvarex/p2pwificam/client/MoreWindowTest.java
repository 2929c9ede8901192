/*
 * Tests the multi-pane screens: an NVR's channel view with one pane per channel, and the
 * multi-view of the listed cameras. Each pane opens the live view with the pane's index in the
 * Intent, and returning from the channel view sends a result back to the list tab. online checks
 * the shared static camera list, which the tests poll before touching any pane, and streaming is
 * checked on the CamObj entries of that list.
 */
package obvarex.p2pwificam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.TouchedViewActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class MoreWindowTest extends AppTestBase {
	private static final String NVR = "SIMA-000004-DDDDD";

	/**
	 * True only when every listed camera has status 11 and the list holds exactly n of them; an
	 * empty list with n = 0 also passes.
	 */
	private static boolean online(int n) {
		for (CamObj c : IpcamClientActivity.ms_arrCamObjs)
			if (c.getStatus() != 11)
				return false;
		return IpcamClientActivity.ms_arrCamObjs.size() == n;
	}

	@Test
	public void nvrShowsItsChannelsAndOpensOneThenReturnsItsPicture() {
		storeCamera("Yard", NVR, "admin", "admin123");
		startApp();
		assertTrue(waitFor(() -> online(1)));
		CamObj nvr = IpcamClientActivity.ms_arrCamObjs.get(0);
		clickRow(cameraList(), 1);
		MoreChannelViewActivity channels = follow(MoreChannelViewActivity.class);
		ViewGroup panes = channels.findViewById(R.id.more_window_panes);
		// The simulated NVR has four channels, one pane each.
		assertEquals(4, panes.getChildCount());
		// Pane labels count from 1, so the pane at index 2 reads 3 followed by the channel string.
		assertTrue(showsText(panes.getChildAt(2), "3" + channels.getString(R.string.channel)));
		assertTrue(waitFor(() -> nvr.m_nvrChannelObj[3].isStartVideo()));

		panes.getChildAt(2).findViewById(R.id.more_window_pane_video).performClick();
		TouchedViewActivity live = follow(TouchedViewActivity.class);
		// The clicked pane's index is passed on as nfocus, and the caller type marks the live view
		// as opened from the window.
		assertEquals(2, live.getIntent().getIntExtra("nfocus", -1));
		assertEquals("camera_more_window", live.getIntent().getStringExtra("turn_nfoucs_type"));
		// Here the spinner only has to stop being VISIBLE; either GONE or INVISIBLE passes.
		assertTrue(waitFor(() -> live.findViewById(R.id.oneprogress).getVisibility() != View.VISIBLE));
		live.findViewById(R.id.login_top_back).performClick();
		assertTrue(live.isFinishing());
		// the live view keeps its last frame as the NVR's picture (a firstpic row once written)
		assertTrue(waitFor(() -> {
			Cursor c = db().queryFirstpic(NVR);
			boolean saved = c.getCount() > 0;
			c.close();
			return saved;
		}));

		channels.findViewById(R.id.more_window_back).performClick();
		Intent result = shadowOf(channels).getResultIntent();
		// Leaving the channel view sets result code 2, which the test hands to the list tab with
		// request code 2, as the system would on return.
		assertEquals(2, shadowOf(channels).getResultCode());
		Bitmap before = nvr.getBmp();
		((IpcamClientActivity) tab()).onActivityResult(2, 2, result);
		// The camera's bitmap is replaced, not changed in place, so a new reference shows that the
		// picture was reloaded.
		assertTrue(waitFor(() -> nvr.getBmp() != before));
		Bitmap saved = BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), "IPcamer/picid/" + NVR + ".jpg").getPath());
		// The reloaded picture has the width of the thumbnail JPEG the live view saved.
		assertEquals(saved.getWidth(), nvr.getBmp().getWidth());
	}

	@Test
	public void multiViewShowsTheListsCamerasAndOpensOne() {
		storeCamera("Porch", DID, "admin", "admin123");
		storeCamera("Hall", "SIMA-000002-BBBBB", "admin", "888888");
		startApp();
		assertTrue(waitFor(() -> online(2)));
		CamObj porch = IpcamClientActivity.ms_arrCamObjs.get(0), hall = IpcamClientActivity.ms_arrCamObjs.get(1);
		tab().findViewById(R.id.main_more_camera).performClick();
		ActivityController<MoreWindowActivity> window = followController(MoreWindowActivity.class);
		ViewGroup panes = window.get().findViewById(R.id.more_window_panes);
		// There is one pane per stored camera, in list order, so index 1 is Hall.
		assertEquals(2, panes.getChildCount());
		assertTrue(showsText(panes.getChildAt(1), "Hall"));
		assertTrue(porch.isStartVideo() && hall.isStartVideo());

		panes.getChildAt(1).findViewById(R.id.more_window_pane_video).performClick();
		TouchedViewActivity live = follow(TouchedViewActivity.class);
		// In the multi-view the pane's index is passed on as camobj_index instead of nfocus.
		assertEquals(1, live.getIntent().getIntExtra("camobj_index", -1));
		assertEquals("camera_more_window", live.getIntent().getStringExtra("turn_nfoucs_type"));
		// Stopping the window must not stop the camera that the live view now uses.
		window.pause().stop();
		assertTrue("the opened camera streams on for its live view", hall.isStartVideo());

		live.findViewById(R.id.login_top_back).performClick();
		// The static flag is already cleared once the live view is left, before the window
		// resumes.
		assertFalse(MoreWindowActivity.isTurnTouchedView);
		window.restart().resume();
		// Resuming the window restarts video on both cameras.
		assertTrue(porch.isStartVideo() && hall.isStartVideo());
		window.get().findViewById(R.id.more_window_back).performClick();
		window.pause().stop().destroy();
		// Closing the window stops video on every camera it showed.
		assertFalse(porch.isStartVideo() || hall.isStartVideo());
	}
}
