/*
 * Drives the app's alarm path in Robolectric: a simulated camera raises an alarm, and the tests
 * check whether the app writes an alarm-log row, posts a notification and opens the log from it.
 * The outcome depends on the per-camera alarm box and the app-wide receive switch. A push-service
 * listener registered before each case records every event type in arrival order. Cases can then
 * wait for a given event, and flushPush uses a token query to wait out earlier requests. Log rows
 * are read straight from the app database, and the log screen is reached either from the
 * notification's saved intent or through the alarm tab.
 */
package obvarex.p2pwificam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.imn.IMN_API;
import com.p2p.SimCamera;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import obvarex.p2pipcam.adapter.MoreListAdapter;

public class AlarmTest extends AppTestBase {
	/** The push service's answers (event types), seen as any IMN listener sees them. */
	final List<Integer> pushEvents = new CopyOnWriteArrayList<>();

	@Before
	public void listenToPushService() {
		// A fresh listener for each case; it records only the type and ignores the payload, length
		// and context.
		new IMN_API().regAPI_IMNMsg((type, data, len, ctx) -> {
			pushEvents.add(type);
			return 0;
		});
	}

	/** The switch is a static that outlives the app in this process. */
	@After
	public void alarmsBackOn() {
		MoreListAdapter.isreceive_baojing_check = true;
	}

	/** Waits until the push service has done all that was asked of it before (it answers in order). */
	void flushPush() {
		// The count is taken before the query, so the wait ends only on a later event: with 3
		// events already seen, it waits for a 4th.
		int n = pushEvents.size();
		// The query's result does not matter; because answers come in order, its answer arriving
		// means every earlier request has been answered.
		new IMN_API().IMN_QueryToken("SIMA-000002-BBBBB");
		assertTrue(waitFor(() -> pushEvents.size() > n));
		// Runs what that answer queued on the main looper before the caller checks side effects.
		idle();
	}

	static int logRows(String did) {
		Cursor c = db().queryAllAlarmLog(did);
		int n = c.getCount();
		// Closed after counting, since callers poll this inside waitFor loops.
		c.close();
		return n;
	}

	static List<Notification> notifications() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads the shadow's record of posted notifications; the first test relies on a
		// notification the app cancels dropping out of this list.
		return shadowOf(nm).getAllNotifications();
	}

	@Test
	public void alarmOnSubscribedCameraWritesLogRowAndNotificationThatOpensTheLog() {
		storeCamera("Porch", DID, "admin", "admin123");
		startApp();
		// The alarm is raised only after event 51, which the assertion message calls the
		// subscription.
		assertTrue("subscribed once online", waitFor(() -> pushEvents.contains(51)));

		// The row text expected below pairs alarm code 3 with both the motion label and the IO
		// input label.
		SimCamera.raiseAlarm(DID, 3);
		assertTrue(waitFor(() -> notifications().size() == 1));
		assertEquals(1, logRows(DID));

		// The PendingIntent's saved intent opens the log exactly as a tap on the notification
		// would.
		Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		ActivityController<AlarmLogActivity> log = Robolectric.buildActivity(AlarmLogActivity.class, open).setup();
		assertTrue(showsText(log.get().findViewById(R.id.listView1), "Motion alarm,IO input alarm,  Porch"));

		log.get().findViewById(R.id.back).performClick();
		assertTrue(log.get().isFinishing());
		// Destroying the finished log screen is the step the next assertion ties to the
		// notification being cleared.
		log.pause().stop().destroy();
		assertTrue("the alarm notification goes with the log", notifications().isEmpty());
	}

	@Test
	public void alarmCheckBoxOffUnsubscribesAndAnAlarmLeavesNoTrace() {
		storeCamera("Porch", DID, "admin", "admin123");
		storeCamera("Garage", "SIMA-000002-BBBBB", "admin", "888888");
		startApp();
		assertTrue(waitFor(() -> pushEvents.contains(51)));
		// The second camera must also reach status 11, the value startWith waits for, before its
		// editor is opened.
		assertTrue(waitFor(() -> IpcamClientActivity.ms_arrCamObjs.get(1).getStatus() == 11));

		// a camera without push has no publish token: the box only toasts
		EditCameraActivity edit = openEditor(1);
		// click resets earlier toasts, so the toast checked next comes from this tap.
		click(edit.cbx_baojing);
		assertTrue(toasted(R.string.push_token_isnull));
		// Finishing this editor lets the next follow destroy it before the second editor starts.
		edit.finish();

		edit = openEditor(0);
		assertTrue(edit.cbx_baojing.isChecked());
		edit.cbx_baojing.performClick();
		// The box starts checked for the subscribed camera; unchecking it must produce push event
		// 53.
		assertTrue(waitFor(() -> pushEvents.contains(53)));

		SimCamera.raiseAlarm(DID, 2);
		// Without waiting for the push service to handle the alarm, the zero counts below could
		// pass just by being checked too early.
		flushPush();
		assertEquals(0, logRows(DID));
		assertTrue(notifications().isEmpty());

		// the device's own push switch is the camera's setting
		assertTrue(edit.cbx_allow_device_push.isChecked());
		edit.cbx_allow_device_push.performClick();
		// Reads the simulated camera's own state: this box changes the device's push flag, not the
		// app's subscription.
		assertTrue(waitFor(() -> !SimCamera.state(DID).optBoolean("push")));
	}

	@Test
	public void alarmsSwitchedOffOnlyToast() {
		// Turns the receive switch off before startup; the @After method restores the static flag
		// that outlives the app.
		RuntimeEnvironment.getApplication().getSharedPreferences("share_receive_alarm", Context.MODE_PRIVATE)
				.edit().putBoolean("isreceive_baojing_check", false).commit();
		storeCamera("Porch", DID, "admin", "admin123");
		startApp();
		// Leaves the camera list for the about tab before the alarm; the alarm must still surface
		// as a toast reading MainActivity.
		touch(main.findViewById(R.id.main_layout_about));
		assertTrue(waitFor(() -> pushEvents.contains(51)));
		SimCamera.raiseAlarm(DID, 2);
		assertTrue(toasted("MainActivity"));
		assertEquals(0, logRows(DID));
		assertTrue(notifications().isEmpty());
	}

	/**
	 * The alarm tab acts on a finger down, hence touch; its row 0 is the only stored camera.
	 */
	AlarmLogActivity openLogFromAlarmTab() {
		startApp();
		touch(main.findViewById(R.id.main_layout_alarm));
		assertTrue(tab() instanceof AlarmActivity);
		clickRow(tab().findViewById(R.id.alarm_camera_list), 0);
		return follow(AlarmLogActivity.class);
	}

	static void storeLog(int rows) {
		// Rows are one minute apart with minute 00 first, so the last one inserted is the newest;
		// 31 rows give minutes 00 to 30.
		for (int i = 0; i < rows; i++)
			db().insertAlarmLogToDB(DID, "Motion alarm,", String.format("2025-01-02 10:%02d:00", i));
	}

	@Test
	public void alarmTabOpensTheCamerasLogKeepingTheNewest30() {
		storeCamera("Porch", DID, "admin", "admin123");
		storeLog(31);
		AlarmLogActivity log = openLogFromAlarmTab();
		// 31 rows are stored and 30 shown: minute 30 comes first, minute 01 comes last, and minute
		// 00 is dropped from the database as well.
		assertEquals(30, log.adapter.getCount());
		assertEquals("2025-01-02 10:30:00", log.adapter.arrayList.get(0).get("createTime"));
		assertEquals("Porch", log.adapter.arrayList.get(0).get("camName"));
		assertEquals(30, logRows(DID));
		assertEquals("2025-01-02 10:01:00", log.adapter.arrayList.get(29).get("createTime"));
	}

	@Test
	public void deletingLogRows() {
		storeCamera("Porch", DID, "admin", "admin123");
		storeLog(4);
		AlarmLogActivity log = openLogFromAlarmTab();
		ListView list = (ListView) log.findViewById(R.id.listView1);

		// Calls the long-click listener directly with a null view; position 0 is the newest row,
		// so minute 03 goes and 02, 01 and 00 remain.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		confirm();
		assertEquals(3, log.adapter.getCount());
		assertEquals(3, logRows(DID));

		log.iv_edit_log.performClick();
		click(log.btn_delete);
		assertTrue(toasted(R.string.choose_first));
		assertEquals(3, logRows(DID));

		clickRow(list, 1);
		// With row 1 (minute 01) selected, this button followed by delete leaves only minute 01:
		// the other rows end up selected.
		log.btn_unselect_all.performClick();
		log.btn_delete.performClick();
		// Waited for, unlike the long-press delete above, which is checked at once.
		assertTrue(waitFor(() -> log.adapter.getCount() == 1));
		assertEquals("2025-01-02 10:01:00", log.adapter.arrayList.get(0).get("createTime"));
		assertEquals(1, logRows(DID));

		log.btn_select_all.performClick();
		log.btn_delete.performClick();
		assertTrue(waitFor(() -> logRows(DID) == 0 && log.adapter.getCount() == 0));
	}

	@Test
	public void deletingTheLastLogRowShowsTheNoLogLabel() {
		storeCamera("Porch", DID, "admin", "admin123");
		storeLog(1);
		AlarmLogActivity log = openLogFromAlarmTab();
		ListView list = (ListView) log.findViewById(R.id.listView1);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		confirm();
		// Removing the only row hides the list and shows the no-log label in its place.
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, log.findViewById(R.id.no_log).getVisibility());
	}

	@Test
	public void alarmCheckBoxOffOutlivesALeaveThroughAdvancedSettings() {
		storeCamera("Porch", DID, "admin", "admin123");
		startApp();
		assertTrue(waitFor(() -> pushEvents.contains(51)));
		EditCameraActivity edit = openEditor(0);
		edit.cbx_baojing.performClick();
		// Leaving through advanced settings finishes the editor; reopening it must still show the
		// box off.
		click(edit, R.id.advancedSetting);
		assertTrue(edit.isFinishing());
		// Consumes the advanced-settings intent, so the next follow in openEditor picks up the
		// editor's intent and not that one.
		nextStarted();
		assertFalse(openEditor(0).cbx_baojing.isChecked());
	}
}
