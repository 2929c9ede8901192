package obvarex.p2pwificam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.p2p.SimCamera;

import obvarex.p2pipcam.utils.DataBaseHelper;

/** The camera list tab: live status, thumbnails, reconnects; adding, editing and deleting cameras. */
public class CameraListTest extends AppTestBase {
	private ListView list() {
		return tab().findViewById(R.id.listviewCamera);
	}

	/** The row of the camera at this adapter position (the list's one header row comes first). */
	private View row(int position) {
		return list().getChildAt(position + 1 - list().getFirstVisiblePosition());
	}

	private boolean rowShows(int position, String text) {
		return showsText(row(position), text);
	}

	/** A finger pulls the list down by 200 px from the top and lets go. Helper of this class. */
	private void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 210; y += 50)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 210, 0));
	}

	@Test
	public void storedCamerasShowTheirStatusAndAThumbnail() {
		storeCamera("Porch", "SIMA-000001-AAAAA", "admin", "admin123");
		storeCamera("Yard", "SIMA-000002-BBBBB", "admin", "wrong");
		startApp();
		assertTrue(waitFor(() -> rowShows(0, "Online") && rowShows(1, "Wrong user name or password")));
		assertTrue(waitFor(() -> row(0).findViewById(R.id.imgSnapshot).getBackground() instanceof BitmapDrawable
				&& IpcamClientActivity.ms_arrCamObjs.get(0).getBmp() != null));
		Cursor c = DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).queryFirstpic("SIMA-000001-AAAAA");
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void aTapReconnectsItsOfflineCameraAndAPullTheOthers() {
		SimCamera.setOnline("SIMA-000002-BBBBB", false);
		storeCamera("Gate", "SIMA-000003-CCCCC", "admin", "admin123");
		storeCamera("Yard", "SIMA-000002-BBBBB", "admin", "888888");
		startApp();
		assertTrue(waitFor(() -> rowShows(0, "Device offline") && rowShows(1, "Device offline")));
		SimCamera.setOnline("SIMA-000003-CCCCC", true);
		SimCamera.setOnline("SIMA-000002-BBBBB", true);
		list().performItemClick(row(0), 1, 0);
		assertTrue(waitFor(() -> rowShows(0, "Online")));
		assertTrue(rowShows(1, "Device offline"));
		pull(list());
		assertTrue(waitFor(() -> rowShows(1, "Online")));
	}

	private static List<String> storedDids() {
		List<String> dids = new ArrayList<String>();
		Cursor c = DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).fetchAllCameras();
		while (c.moveToNext())
			dids.add(c.getString(2));
		c.close();
		return dids;
	}

	private static void fill(EditCameraActivity form, String name, String did, String user, String pwd) {
		((EditText) form.findViewById(R.id.editDevName1)).setText(name);
		((EditText) form.findViewById(R.id.editDID1)).setText(did);
		((EditText) form.findViewById(R.id.editUser1)).setText(user);
		((EditText) form.findViewById(R.id.editPwd1)).setText(pwd);
		form.findViewById(R.id.done).performClick();
		idle();
	}

	private EditCameraActivity openAddForm() {
		tab().findViewById(R.id.ipclinearlayout).performClick();
		follow(CategorizeAddCamera.class).findViewById(R.id.relativelayout_add_camera).performClick();
		return follow(EditCameraActivity.class);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void aCameraAddedThroughTheFormIsListedStoredAndConnected() {
		storeCamera("Porch", "SIMA-000001-AAAAA", "admin", "admin123");
		startApp();
		EditCameraActivity form = openAddForm();
		fill(form, "Yard & Gate", "SIMA-000002-BBBBB", "admin", "888888");
		assertEquals(form.getString(R.string.input_limit) + ": '   & ", toast());
		assertFalse(form.isFinishing());
		fill(form, "Yard", "SIMA-000002-BBBBB", "admin", "888888");
		assertTrue(form.isFinishing());
		assertEquals(2, IpcamClientActivity.ms_arrCamObjs.size());
		assertEquals("Yard", IpcamClientActivity.ms_arrCamObjs.get(1).getName());
		assertTrue(storedDids().contains("SIMA-000002-BBBBB"));
		assertTrue(waitFor(() -> rowShows(1, "Online")));

		fill(openAddForm(), "Porch again", "SIMA-000001-AAAAA", "admin", "admin123");
		assertEquals(main.getString(R.string.double_did_show), toast());
		assertEquals(2, IpcamClientActivity.ms_arrCamObjs.size());
		assertEquals(2, storedDids().size());
	}

	@Test
	public void theGearOpensTheFormAndDoneUpdatesAndReconnectsTheCamera() {
		storeCamera("Porch", "SIMA-000001-AAAAB", "admin", "admin123");
		startApp();
		assertTrue(waitFor(() -> rowShows(0, "Invalid camera ID")));
		long t = SystemClock.uptimeMillis();
		row(0).findViewById(R.id.imgBtnPPPPSetting)
				.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		EditCameraActivity form = follow(EditCameraActivity.class);
		assertEquals("SIMA-000001-AAAAB", ((EditText) form.findViewById(R.id.editDID1)).getText().toString());
		fill(form, "Porch", "SIMA-000001-AAAAB", "", "admin123");
		assertEquals(form.getString(R.string.input_camera_user), toast());
		fill(form, "Front door", "SIMA-000001-AAAAA", "admin", "admin123");
		assertTrue(form.isFinishing());
		assertTrue(waitFor(() -> rowShows(0, "Online") && rowShows(0, "Front door")));
		assertEquals(List.of("SIMA-000001-AAAAA"), storedDids());
	}

	@Test
	public void theSelectedCamerasAreDeletedAfterConfirmation() {
		storeCamera("Yard", "SIMA-000002-BBBBB", "admin", "888888");
		storeCamera("Porch", "SIMA-000001-AAAAA", "admin", "admin123");
		startApp();
		assertTrue(waitFor(() -> IpcamClientActivity.ms_pushCamObjs.size() == 1));
		View delete = tab().findViewById(R.id.main_delete_camera);
		delete.performClick();
		assertEquals(main.getString(R.string.select_del_device), toast());

		row(1).findViewById(R.id.camera_list_cbx).performClick();
		delete.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, IpcamClientActivity.ms_arrCamObjs.size());
		assertEquals("SIMA-000002-BBBBB", IpcamClientActivity.ms_arrCamObjs.get(0).getDid());
		assertEquals(List.of("SIMA-000002-BBBBB"), storedDids());
		assertTrue(IpcamClientActivity.ms_pushCamObjs.isEmpty());
		ShadowAlertDialog.reset();
		ShadowToast.reset();
		delete.performClick();
		assertEquals(main.getString(R.string.select_del_device), toast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		tab().findViewById(R.id.main_selectall).performClick();
		idle();
		delete.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(storedDids().isEmpty());
		delete.performClick();
		assertEquals(main.getString(R.string.main_plea_addcam), toast());
	}
}
