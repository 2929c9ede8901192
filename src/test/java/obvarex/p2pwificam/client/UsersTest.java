/*
 * Tests the camera's user-account screen against the simulated camera, whose accounts start as one
 * admin, one guest and one viewer. The list screen is kept as an ActivityController so that tests
 * can stop it behind another screen and restart it. Each change is checked in the camera's own
 * account list, read through account. Changing the current user's password must also update the
 * stored camera, its database row and its reconnection. Other tests check deletion by swipe and
 * from the edit screen, a refused edit, and leaving the list while it is still loading.
 */
package obvarex.p2pwificam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.SimCamera;

public class UsersTest extends SettingsTestBase {
	/**
	 * The controller lets tests pause, stop, restart and destroy the list screen.
	 */
	private ActivityController<UserListActivity> users;
	private SettingActivity settings;

	private UserListActivity openUsers() {
		startWith(DID, "admin", "admin123");
		settings = openSettings();
		clickRow(settings.findViewById(R.id.setting_listview), 5);
		users = followController(UserListActivity.class);
		UserListActivity u = users.get();
		// One account per list shows that all three lists have loaded.
		assertTrue(waitFor(() -> u.adminList.size() == 1 && u.guestList.size() == 1 && u.viewerList.size() == 1));
		return u;
	}

	/** The camera's account of that name, or null. */
	private static JSONObject account(String name) throws Exception {
		// A linear search of the camera's "users" array by name; the first match is returned.
		JSONArray all = SimCamera.state(DID).getJSONArray("users");
		for (int i = 0; i < all.length(); i++)
			if (name.equals(all.getJSONObject(i).getString("name")))
				return all.getJSONObject(i);
		return null;
	}

	/** The list hears a status message of a camera through this broadcast. */
	private static long statusBroadcasts() {
		// Counts every broadcast with this action that was sent so far, so a later count shows
		// whether a new one arrived.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "camera_status_change".equals(i.getAction())).count();
	}

	/** A swipe to the left on the first row, then its delete item. */
	private static void swipeDelete(ListView list) {
		// A 100 px drag from x = 200 to x = 100 at y = 5, within the first row.
		touch(list, MotionEvent.ACTION_DOWN, 200, 5);
		touch(list, MotionEvent.ACTION_MOVE, 100, 5);
		touch(list, MotionEvent.ACTION_UP, 100, 5);
		idle();
		// Measuring and laying out again gives the revealed menu its size and position before it
		// is clicked.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		// The first row's second child holds the swipe menu, and that menu's first child is the
		// delete item.
		click(((ViewGroup) ((LinearLayout) list.getChildAt(0)).getChildAt(1)).getChildAt(0));
	}

	@Test
	public void addedUserShowsInTheFreshList() throws Exception {
		UserListActivity u = openUsers();
		assertEquals(View.VISIBLE, u.findViewById(R.id.user_list_add).getVisibility());
		click(u, R.id.user_list_add);
		AddUserActivity a = follow(AddUserActivity.class);
		// The list is stopped while the add screen is in front, as when a user opens it.
		users.pause().stop();
		click(a, R.id.add_user_done);
		assertTrue(toasted(R.string.user_name_no_empty));
		type(a, R.id.add_username, "bob&");
		click(a, R.id.add_user_done);
		assertTrue(toasted(R.string.input_limit));
		type(a, R.id.add_username, "bob");
		type(a, R.id.adduserpwd, "bob123");
		click(a, R.id.operator_role);
		click(a, R.id.add_user_done);
		assertTrue(a.isFinishing());
		assertTrue(toasted(R.string.m_user_setting_success));

		// Restarting the list makes it load again from the camera, where bob is now a guest.
		users.restart().resume();
		assertTrue(waitFor(() -> u.guestList.size() == 2 && showsText(u.guest_listview, "bob")));
		// Ticking operator_role stores the guest role id on the camera.
		assertEquals(CamObj.X_ROLE_ID_GUEST, account("bob").getInt("role"));
	}

	@Test
	public void editedUsersAreSavedAndTheCurrentUserReconnects() throws Exception {
		UserListActivity u = openUsers();
		u.guest_listview.performItemClick(null, 0, 0);
		EditUserActivity e = follow(EditUserActivity.class);
		assertEquals("guest", text(e, R.id.add_username));
		assertEquals("guest123", text(e, R.id.adduserpwd));
		assertTrue(checked(e, R.id.operator_role) && !checked(e, R.id.viewer_role));
		type(e, R.id.adduserpwd, "guest456");
		click(e, R.id.add_user_done);
		assertTrue(toasted(R.string.m_user_setting_success));
		assertEquals("guest456", account("guest").getString("pwd"));

		// the admin's own password: the stored camera follows it and connects again with it
		long statuses = statusBroadcasts();
		u.admin_listview.performItemClick(null, 0, 0);
		EditUserActivity f = follow(EditUserActivity.class);
		type(f, R.id.adduserpwd, "admin456");
		click(f, R.id.add_user_done);
		// Changing the logged-in user's password closes both the user list and the settings list.
		assertTrue(waitFor(() -> u.isFinishing() && settings.isFinishing()));
		assertEquals("admin456", account("admin").getString("pwd"));
		// the list hears of it a moment later (a delayed post), and the camera connects again
		assertTrue(waitFor(() -> {
			idleFor(Duration.ofMillis(10));
			return cam.getStatus() == 11 && statusBroadcasts() > statuses;
		}));
		assertEquals("admin456", cam.getPwd());
		Cursor row = db().fetchAllCameras();
		row.moveToFirst();
		// The stored camera's fifth column follows the new password.
		assertEquals("admin456", row.getString(4));
		row.close();
	}

	@Test
	public void usersAreDeletedExceptTheAdminAndTheCurrentUser() throws Exception {
		UserListActivity u = openUsers();
		// The admin's row refuses deletion; the viewer, listed in visitor_listview, is deleted.
		swipeDelete(u.admin_listview);
		assertTrue(toasted(R.string.this_user_no_delete));
		swipeDelete(u.visitor_listview);
		assertTrue(toasted(R.string.m_user_setting_success));
		assertTrue(u.viewerList.isEmpty());
		assertNull(account("viewer"));

		u.admin_listview.performItemClick(null, 0, 0);
		// The edit screen refuses to delete the admin as well, but deletes the guest.
		click(follow(EditUserActivity.class), R.id.edit_user_delete);
		assertTrue(toasted(R.string.this_user_no_delete));
		u.guest_listview.performItemClick(null, 0, 0);
		click(follow(EditUserActivity.class), R.id.edit_user_delete);
		assertTrue(toasted(R.string.m_user_setting_success));
		assertTrue(u.guestList.isEmpty());
		assertNull(account("guest"));
		assertNotNull(account("admin"));
	}

	@Test
	public void leavingTheListWhileItLoadsEndsItsCountdown() {
		startWith(DID, "admin", "admin123");
		// With the camera offline, the list keeps waiting for its accounts.
		SimCamera.setOnline(DID, false);
		settings = openSettings();
		clickRow(settings.findViewById(R.id.setting_listview), 5);
		users = followController(UserListActivity.class);
		idleFor(Duration.ofSeconds(2));
		click(users.get(), R.id.user_list_back);
		users.pause().stop().destroy();
		idleFor(Duration.ofSeconds(10));
		// No toast appears after the screen is gone, so its countdown was stopped and did not
		// report a timeout.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRejectedEditOfTheCurrentUserKeepsItsStoredPassword() throws Exception {
		UserListActivity u = openUsers();
		u.admin_listview.performItemClick(null, 0, 0);
		EditUserActivity e = follow(EditUserActivity.class);
		// the camera refuses a name that another account has
		type(e, R.id.add_username, "guest");
		type(e, R.id.adduserpwd, "admin456");
		click(e, R.id.add_user_done);
		// The camera's refusal must leave the password unchanged on the camera, in the camera
		// object and in the stored row.
		assertTrue(toasted(R.string.user_set_failed));
		assertEquals("admin123", account("admin").getString("pwd"));
		assertEquals("admin123", cam.getPwd());
		Cursor row = db().fetchAllCameras();
		row.moveToFirst();
		assertEquals("admin", row.getString(3));
		assertEquals("admin123", row.getString(4));
		row.close();
	}
}
