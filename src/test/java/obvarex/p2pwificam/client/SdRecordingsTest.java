/*
 * Drives the SD-card recordings screen against the simulated camera: opening it from the settings
 * list, paging today's list by dragging, picking a day in the calendar dialog, playing a
 * recording, and opening the calendar for several cameras and recorder channels. Each test reaches
 * the screen through openRecordings or through open with settings row 4. Recordings are then read
 * from the ListView that the screen fills. The static helpers drag, tapDay and showsPicture send
 * touches and draw calls to the views, as a user's finger and eye would.
 */
package obvarex.p2pwificam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.p2p.SimCamera;

import obvarex.p2pipcam.calendar.CalendarActivity;
import obvarex.p2pwificam.client.other.AllVideoCheckActivity;

/** The SD card's recordings of the simulated camera: six today, one yesterday (cameras.json). */
public class SdRecordingsTest extends SettingsTestBase {
	/**
	 * The recordings screen and its list, set by openRecordings before each test that uses them.
	 */
	AllVideoCheckActivity sd;
	ListView list;

	/** Camera list gear → edit screen → advanced setting → "Recordings on the SD card"; today's first page. */
	void openRecordings() {
		startWith(DID, "admin", "admin123");
		sd = open(openSettings(), 4, AllVideoCheckActivity.class);
		list = sd.findViewById(R.id.loaded_act_listview);
		// The first page holds five of today's six recordings, and the date list must also be
		// loaded before the calendar can be opened.
		assertTrue(waitFor(() -> list.getCount() == 5 && sd.dateList != null));
	}

	/** A drag upwards over the list, ending with its last row visible. */
	static void drag(ListView list) {
		// The finger goes down at y = 200 and moves up 30 px in each of five steps to y = 50, a
		// 150 px drag that scrolls the list to its end.
		touch(list, MotionEvent.ACTION_DOWN, 50, 200);
		for (int i = 1; i <= 5; i++)
			touch(list, MotionEvent.ACTION_MOVE, 50, 200 - i * 30);
		touch(list, MotionEvent.ACTION_UP, 50, 50);
		// Runs the work that the touch events posted to the main looper.
		idle();
	}

	@Test
	public void todaysRecordingsAreListedPageByPage() {
		openRecordings();
		assertTrue(toasted("Page 1 loaded"));
		// The next page is counted on the load task's thread after its request goes out; the
		// simulated camera can answer before that, so the task runs at once here.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		drag(list);
		// The second page adds the sixth recording of today.
		assertTrue(waitFor(() -> list.getCount() == 6));
		assertTrue(toasted("Page 2 loaded"));
		drag(list);
		// A third drag finds nothing more, so the count stays at six.
		assertTrue(toasted("All recordings loaded"));
		assertEquals(6, list.getCount());
	}

	/** Taps the day's cell in the calendar's week rows (the first column holds the week numbers). */
	static void tapDay(CalendarView calendar, Calendar day) throws Exception {
		// The fourth child of the calendar's first child is taken as the ListView that holds one
		// row per week.
		ListView weeks = (ListView) ((ViewGroup) calendar.getChildAt(0)).getChildAt(3);
		for (int i = 0; i < weeks.getChildCount(); i++) {
			View week = weeks.getChildAt(i);
			// Each week row keeps its first shown day in a private field, read here by reflection.
			Field first = week.getClass().getDeclaredField("mFirstDay");
			first.setAccessible(true);
			// Cloned so that stepping through the week does not move the row's own calendar.
			android.icu.util.Calendar c = (android.icu.util.Calendar) ((android.icu.util.Calendar) first.get(week)).clone();
			for (int d = 0; d < 7; d++, c.add(Calendar.DAY_OF_MONTH, 1)) {
				// Year and day of year are compared, so the time of day in either calendar does
				// not matter.
				if (c.get(Calendar.YEAR) == day.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
					// A row has eight equal columns, the week number and seven days, so day d is
					// centred at (d + 1.5) eighths; for a width of 800, d = 0 gives x = 150.
					float x = week.getWidth() / 8f * (d + 1.5f), y = week.getHeight() / 2f;
					touch(week, MotionEvent.ACTION_DOWN, x, y);
					touch(week, MotionEvent.ACTION_UP, x, y);
					return;
				}
			}
		}
		// None of the visible week rows contains the day.
		throw new AssertionError("the day is not shown");
	}

	@Test
	public void aDayChosenInTheCalendarListsThatDaysRecordings() throws Exception {
		openRecordings();
		sd.findViewById(R.id.datesearch).performClick();
		CalendarActivity calendar = follow(CalendarActivity.class);
		Dialog dialog = ShadowDialog.getLatestDialog();
		Calendar today = Calendar.getInstance(), yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// On the 15th the title lists "15, 14"; on the 1st yesterday falls in the previous month,
		// so only "1" is listed.
		String days = today.get(Calendar.DAY_OF_MONTH) + (today.get(Calendar.MONTH) == yesterday.get(Calendar.MONTH) ? ", " + yesterday.get(Calendar.DAY_OF_MONTH) : "");
		assertEquals("Days with recordings: " + days, shadowOf(dialog).getTitle().toString());
		CalendarView view = dialog.findViewById(R.id.calendarView1);
		// The test relies on yesterday's week being among the rows shown after this scroll;
		// otherwise tapDay fails.
		view.setDate(yesterday.getTimeInMillis() - 7 * 86400000L); // the user scrolls the weeks
		idle();
		tapDay(view, yesterday);
		View ok = dialog.findViewById(R.id.btn_ok);
		int[] at = new int[2];
		ok.getLocationOnScreen(at);
		// The OK button's bottom edge must lie within the display height, so a user can reach it.
		assertTrue("OK is on the screen", ok.getHeight() > 0
				&& at[1] + ok.getHeight() <= ok.getResources().getDisplayMetrics().heightPixels);
		ok.performClick();
		// Yesterday has a single recording, so the list shows one row once the calendar screen
		// closes.
		assertTrue(waitFor(() -> calendar.isFinishing() && list.getCount() == 1));
		assertTrue(showsText(list, "rec_180000.mp4"));
	}

	/** Whether the view draws a picture. */
	static boolean showsPicture(View v) {
		Canvas canvas = new Canvas();
		v.draw(canvas);
		// Robolectric's canvas records its draw calls as text, and a drawn bitmap shows up there.
		return ShadowCanvas.visualize(canvas).contains("Bitmap");
	}

	@Test
	public void aTappedRecordingPlaysUntilStoppedAndALostConnectionIsToldOf() {
		openRecordings();
		clickRow(list, 0);
		VideoPlayBackActivity play = follow(VideoPlayBackActivity.class);
		View video = play.findViewById(R.id.img_playvideo);
		assertEquals("rec_080000.mp4", text(play, R.id.takevideo_title));
		// Waits for the first decoded frame to be drawn.
		assertTrue(waitFor(() -> showsPicture(video)));
		click(play, R.id.btn_left); // stops; there is no earlier file
		assertTrue(toasted("This is the first recording"));
		// Once playback stops, the view no longer draws a frame.
		assertFalse(showsPicture(video));
		play.findViewById(R.id.btn_play).performClick();
		assertTrue(waitFor(() -> showsPicture(video)));
		// Taking the simulated camera offline during playback must raise the disconnect toast.
		SimCamera.setOnline(DID, false);
		assertTrue(toasted("Disconnected"));
	}

	/** Opens the calendar from the date button and taps OK without touching a day. */
	void confirmCalendarUnchanged() {
		click(sd, R.id.datesearch);
		CalendarActivity calendar = follow(CalendarActivity.class);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
		assertTrue(waitFor(() -> calendar.isFinishing()));
	}

	@Test
	public void theCalendarConfirmedUnchangedListsTheDayItShows() {
		openRecordings();
		// the first opening after a start and a later one
		for (int i = 0; i < 2; i++) {
			confirmCalendarUnchanged();
			// Each confirmation reloads the first page of the shown day.
			assertTrue(toasted("Page 1 loaded"));
		}
	}

	@Test
	public void eachCamerasCalendarOpensOnItsOwnDay() throws Exception {
		storeCamera("Porch", DID, "admin", "admin123");
		storeCamera("Yard", "SIMA-000002-BBBBB", "admin", "888888");
		startApp();
		// Both cameras must be connected before the second one's editor can be used.
		assertTrue(waitFor(() -> IpcamClientActivity.ms_arrCamObjs.get(1).getStatus() == 11));
		sd = open(openSettings(), 4, AllVideoCheckActivity.class);
		click(sd, R.id.datesearch);
		follow(CalendarActivity.class);
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		CalendarView view = ShadowDialog.getLatestDialog().findViewById(R.id.calendarView1);
		view.setDate(yesterday.getTimeInMillis() - 7 * 86400000L);
		idle();
		// The first camera's calendar is moved to yesterday and confirmed.
		tapDay(view, yesterday);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));

		openEditor(1).findViewById(R.id.advancedSetting).performClick();
		click(open(follow(SettingActivity.class), 4, AllVideoCheckActivity.class), R.id.datesearch);
		follow(CalendarActivity.class);
		Calendar shown = Calendar.getInstance(), own = Calendar.getInstance();
		shown.setTimeInMillis(((CalendarView) ShadowDialog.getLatestDialog().findViewById(R.id.calendarView1)).getDate());
		// A new CalendarView starts on the current day, so the second camera's calendar must show
		// today rather than the first camera's chosen yesterday.
		own.setTimeInMillis(new CalendarView(sd).getDate()); // a calendar's own current day
		assertEquals(own.get(Calendar.DAY_OF_YEAR), shown.get(Calendar.DAY_OF_YEAR));
	}

	@Test
	public void eachChannelOfARecorderOpensTheCalendar() {
		// The recorder's date button asks for a channel in a popup before it opens the calendar.
		startWith("SIMA-000004-DDDDD", "admin", "admin123");
		sd = open(openSettings(), 4, AllVideoCheckActivity.class);
		for (int channel : new int[] { R.id.recordchannel3, R.id.recordchannel4 }) {
			click(sd, R.id.datesearch);
			// Channels 3 and 4 are each chosen in turn, and the calendar screen must follow every
			// time.
			click(popup(channel));
			follow(CalendarActivity.class);
		}
	}

	@Test
	public void loadingMoreKeepsTheScreenResponding() throws Exception {
		openRecordings();
		long start = System.currentTimeMillis();
		drag(list);
		assertTrue(waitFor(() -> list.getCount() == 6));
		// The drag must bring the next page within 2.5 s, so the loading cannot hold up the main
		// thread.
		assertTrue("the next page shows without a freeze", System.currentTimeMillis() - start < 2500);
		Thread.sleep(3000); // the load task ends
		// Runs whatever the finished task posted, before the test ends.
		idle();
	}
}
