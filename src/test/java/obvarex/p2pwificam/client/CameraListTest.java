/*
 * Exercises the camera list tab against simulated cameras. Stored cameras are listed with their
 * status text and a snapshot, and offline ones reconnect on a row tap or a pull-down. The add form
 * rejects bad names and duplicate IDs, the gear form updates and reconnects a camera, and selected
 * rows are deleted after confirmation. Cases compare the row texts, the static camera list
 * ms_arrCamObjs and the database rows read by storedDids.
 */
package obvarex.p2pwificam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import com.p2p.SimCamera;

/** The camera list tab: live status, thumbnails, reconnects; adding, editing and deleting cameras. */
public class CameraListTest extends AppTestBase {
	private boolean rowShows(int index, String text) {
		// The index counts cameras, not list positions; cameraRow skips the header.
		return showsText(cameraRow(index), text);
	}

	/** A finger pulls the list down by 200 px from the top and lets go. */
	private static void pull(ListView list) {
		// The finger goes down at y 10, moves to 60, 110, 160 and 210, and lifts at 210: a 200 px
		// drag in four steps.
		touch(list, MotionEvent.ACTION_DOWN, 100, 10);
		for (int y = 60; y <= 210; y += 50)
			touch(list, MotionEvent.ACTION_MOVE, 100, y);
		touch(list, MotionEvent.ACTION_UP, 100, 210);
	}

	@Test
	public void storedCamerasShowTheirStatusAndAThumbnail() {
		storeCamera("Porch", DID, "admin", "admin123");
		storeCamera("Yard", "SIMA-000002-BBBBB", "admin", "wrong");
		startApp();
		assertTrue(waitFor(() -> rowShows(0, "Online") && rowShows(1, "Wrong user name or password")));
		// The snapshot must be a bitmap background, and the camera object must hold the bitmap
		// too.
		assertTrue(waitFor(() -> cameraRow(0).findViewById(R.id.imgSnapshot).getBackground() instanceof BitmapDrawable
				&& IpcamClientActivity.ms_arrCamObjs.get(0).getBmp() != null));
		// One first-picture row is stored for the online camera.
		Cursor c = db().queryFirstpic(DID);
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void aTapReconnectsItsOfflineCameraAndAPullTheOthers() {
		SimCamera.setOnline("SIMA-000002-BBBBB", false);
		storeCamera("Gate", "SIMA-000003-CCCCC", "admin", "admin123");
		storeCamera("Yard", "SIMA-000002-BBBBB", "admin", "888888");
		startApp();
		// Both rows show offline before the cameras are brought online.
		assertTrue(waitFor(() -> rowShows(0, "Device offline") && rowShows(1, "Device offline")));
		SimCamera.setOnline("SIMA-000003-CCCCC", true);
		SimCamera.setOnline("SIMA-000002-BBBBB", true);
		// Position 1 is row 0 (Gate), which is the only camera the tap reconnects; Yard stays
		// offline until the pull.
		clickRow(cameraList(), 1);
		assertTrue(waitFor(() -> rowShows(0, "Online")));
		assertTrue(rowShows(1, "Device offline"));
		pull(cameraList());
		assertTrue(waitFor(() -> rowShows(1, "Online")));
	}

	private static List<String> storedDids() {
		List<String> dids = new ArrayList<String>();
		Cursor c = db().fetchAllCameras();
		// Collects column 2 of every stored camera row, the value compared with DIDs below.
		while (c.moveToNext())
			dids.add(c.getString(2));
		c.close();
		return dids;
	}

	private EditCameraActivity openAddForm() {
		// The add form is reached through the IPC entry and then the add-camera row of the
		// category screen.
		tab().findViewById(R.id.ipclinearlayout).performClick();
		follow(CategorizeAddCamera.class).findViewById(R.id.relativelayout_add_camera).performClick();
		return follow(EditCameraActivity.class);
	}

	@Test
	public void aCameraAddedThroughTheFormIsListedStoredAndConnected() {
		storeCamera("Porch", DID, "admin", "admin123");
		startApp();
		EditCameraActivity form = openAddForm();
		fill(form, "Yard & Gate", "SIMA-000002-BBBBB", "admin", "888888");
		// The toast names the characters a name may not contain; the expected text lists the
		// spaces and the ampersand of "Yard & Gate".
		assertTrue(toasted(str(R.string.input_limit) + ": '   & "));
		assertFalse(form.isFinishing());
		fill(form, "Yard", "SIMA-000002-BBBBB", "admin", "888888");
		// Valid input finishes the form, and by then the camera is already second in ms_arrCamObjs
		// and stored.
		assertTrue(form.isFinishing());
		assertEquals(2, IpcamClientActivity.ms_arrCamObjs.size());
		assertEquals("Yard", IpcamClientActivity.ms_arrCamObjs.get(1).getName());
		assertTrue(storedDids().contains("SIMA-000002-BBBBB"));
		assertTrue(waitFor(() -> rowShows(1, "Online")));

		// A DID that is already stored is refused with a toast, and neither the list nor the
		// database grows.
		fill(openAddForm(), "Porch again", DID, "admin", "admin123");
		assertTrue(toasted(R.string.double_did_show));
		assertEquals(2, IpcamClientActivity.ms_arrCamObjs.size());
		assertEquals(2, storedDids().size());
	}

	@Test
	public void theGearOpensTheFormAndDoneUpdatesAndReconnectsTheCamera() {
		// This DID is one letter off the simulated camera's, so the row shows the invalid-ID
		// status until it is corrected.
		storeCamera("Porch", "SIMA-000001-AAAAB", "admin", "admin123");
		startApp();
		assertTrue(waitFor(() -> rowShows(0, "Invalid camera ID")));
		EditCameraActivity form = openEditor(0);
		assertEquals("SIMA-000001-AAAAB", text(form, R.id.editDID1));
		// An empty user name is rejected before anything is saved.
		fill(form, "Porch", "SIMA-000001-AAAAB", "", "admin123");
		assertTrue(toasted(R.string.input_camera_user));
		fill(form, "Front door", DID, "admin", "admin123");
		assertTrue(form.isFinishing());
		assertTrue(waitFor(() -> rowShows(0, "Online") && rowShows(0, "Front door")));
		// The edit replaces the row rather than adding one: only the corrected DID is stored.
		assertEquals(List.of(DID), storedDids());
	}

	@Test
	public void theSelectedCamerasAreDeletedAfterConfirmation() {
		storeCamera("Yard", "SIMA-000002-BBBBB", "admin", "888888");
		storeCamera("Porch", DID, "admin", "admin123");
		startApp();
		// Exactly one camera is in the push list; deleting Porch below must empty it.
		assertTrue(waitFor(() -> IpcamClientActivity.ms_pushCamObjs.size() == 1));
		View delete = tab().findViewById(R.id.main_delete_camera);
		click(delete);
		assertTrue(toasted(R.string.select_del_device));

		// Checks row 1, Porch (stored second); Yard stays.
		cameraRow(1).findViewById(R.id.camera_list_cbx).performClick();
		click(delete);
		confirm();
		assertEquals(1, IpcamClientActivity.ms_arrCamObjs.size());
		assertEquals("SIMA-000002-BBBBB", IpcamClientActivity.ms_arrCamObjs.get(0).getDid());
		assertEquals(List.of("SIMA-000002-BBBBB"), storedDids());
		assertTrue(IpcamClientActivity.ms_pushCamObjs.isEmpty());
		// Clearing the last dialog lets the null check prove that a delete with nothing selected
		// opens none.
		ShadowAlertDialog.reset();
		click(delete);
		assertTrue(toasted(R.string.select_del_device));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Select all followed by delete removes the last camera; with no camera left, the delete
		// button asks for a camera to be added instead.
		click(tab(), R.id.main_selectall);
		click(delete);
		confirm();
		assertTrue(storedDids().isEmpty());
		click(delete);
		assertTrue(toasted(R.string.main_plea_addcam));
	}

	@Test
	public void aCheckedRowScrolledAwayKeepsItsCameraSelected() {
		for (int i = 1; i <= 6; i++)
			storeCamera("Cam " + i, String.format("SIMA-%06d-ZZZZZ", 100 + i), "admin", "admin123");
		startApp();
		assertTrue(waitFor(() -> cameraRow(0) != null));
		cameraRow(0).findViewById(R.id.camera_list_cbx).performClick();
		// Scrolls 600 px in all, so Cam 1's row may leave the screen; the selection has to stay
		// with the camera, not with the row view.
		for (int i = 0; i < 6; i++)
			cameraList().scrollListBy(100);
		idle();
		click(tab(), R.id.main_delete_camera);
		confirm();
		// Only Cam 1 is deleted, and 5 cameras remain.
		assertEquals(5, storedDids().size());
		assertFalse(storedDids().contains("SIMA-000101-ZZZZZ"));
	}
}
