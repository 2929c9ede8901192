package obvarex.p2pwificam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.SimCamera;

import obvarex.p2pipcam.utils.DataBaseHelper;

/** What the tests and the app launcher share: the app started as a user starts it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** The simulated IPC camera most tests use (admin/admin123). */
	protected static final String DID = "SIMA-000001-AAAAA";
	protected ActivityController<MainActivity> mainController;
	protected MainActivity main;
	/** The camera that startWith stored, once online. */
	protected CamObj cam;
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
	/** This case's AsyncTask executor, serial like the app's, so no case waits behind another's tasks. */
	private final ExecutorService tasks = Executors.newSingleThreadExecutor();

	@Before
	public void startFresh() throws Exception {
		allowTabActivities();
		SimCamera.reset();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
	}

	/** The screens go first; MainActivity's onDestroy disconnects the cameras and clears the static camera list. */
	@After
	public void closeApp() {
		for (ActivityController<? extends Activity> c : screens)
			if (!c.get().isDestroyed())
				c.pause().stop().destroy();
		if (mainController != null) {
			mainController.pause().stop().destroy();
		}
		idle();
		tasks.shutdown();
	}

	/** The app's database. */
	protected static DataBaseHelper db() {
		return DataBaseHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Stores a camera as a row of the app's database, before the app starts. */
	protected static void storeCamera(String name, String did, String user, String pwd) {
		db().createCamera(name, did, user, pwd, 0, 1, "0", 0xff);
	}

	/** Launches StartActivity and follows it to MainActivity, which shows the camera list tab. */
	protected void startApp() {
		startApp(null);
	}

	/** The same, with the intent that launches StartActivity. */
	protected void startApp(Intent launch) {
		Robolectric.buildActivity(StartActivity.class, launch).setup();
		mainController = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup();
		main = mainController.get();
		idle();
	}

	/** Stores one camera, starts the app and waits until the camera ({@link #cam}) is online. */
	protected void startWith(String did, String user, String pwd) {
		storeCamera("Porch", did, user, pwd);
		startApp();
		cam = IpcamClientActivity.ms_arrCamObjs.get(0);
		assertTrue(waitFor(() -> cam.getStatus() == 11));
	}

	/** The activity shown in MainActivity's tab container. */
	protected Activity tab() {
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** The camera list tab's list. */
	protected ListView cameraList() {
		return tab().findViewById(R.id.listviewCamera);
	}

	/** The row of the camera at this index (the list's one header row comes first). */
	protected View cameraRow(int index) {
		ListView list = cameraList();
		return list.getChildAt(index + 1 - list.getFirstVisiblePosition());
	}

	/** Touches the gear of the camera's row, which opens the camera's form. */
	protected EditCameraActivity openEditor(int index) {
		assertTrue(waitFor(() -> cameraRow(index) != null));
		touch(cameraRow(index).findViewById(R.id.imgBtnPPPPSetting));
		return follow(EditCameraActivity.class);
	}

	/** Fills the camera form and taps Done. */
	protected static void fill(EditCameraActivity form, String name, String did, String user, String pwd) {
		type(form, R.id.editDevName1, name);
		type(form, R.id.editDID1, did);
		type(form, R.id.editUser1, user);
		type(form, R.id.editPwd1, pwd);
		click(form, R.id.done);
	}

	/** Waits (up to 10 s) for the next activity any screen starts. */
	protected static Intent nextStarted() {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The next started activity, which must be of the given class. */
	private static Intent started(Class<? extends Activity> cls) {
		Intent next = nextStarted();
		assertNotNull("an activity is started", next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * Starts the next activity any screen started, which must be of the given class; the screens
	 * that finished are gone by now, as on a device. Every screen is destroyed after the test.
	 */
	protected <T extends Activity> ActivityController<T> followController(Class<T> cls) {
		Intent intent = started(cls);
		for (ActivityController<? extends Activity> c : screens)
			if (c.get().isFinishing() && !c.get().isDestroyed())
				c.pause().stop().destroy();
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		screens.add(c);
		return c;
	}

	protected <T extends Activity> T follow(Class<T> cls) {
		return followController(cls).get();
	}

	/** Runs the main looper until the condition holds; the simulated cameras answer on their own thread. */
	protected static boolean waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 200; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Moves the main looper's clock on, running what falls due (the app's timers). */
	protected static void idleFor(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	/** Taps the view; the toasts shown before are forgotten. */
	protected static void click(View v) {
		ShadowToast.reset();
		v.performClick();
		idle();
	}

	protected static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	/** Taps a row of the list. */
	protected static void clickRow(AdapterView<?> list, int position) {
		list.performItemClick(null, position, position);
		idle();
	}

	/** Puts a finger down on the view, as the screens that act on touch want. */
	protected static void touch(View v) {
		touch(v, MotionEvent.ACTION_DOWN, 1, 1);
		idle();
	}

	/** One event of a gesture on the view. */
	protected static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** Taps OK on the alert dialog shown last. */
	protected static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** A view of the popup window shown last. */
	protected static <T extends View> T popup(int id) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** Waits for a toast that reads exactly this. */
	protected static boolean toasted(String text) {
		return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static boolean toasted(int resId) {
		return toasted(str(resId));
	}

	protected static String str(int resId) {
		return RuntimeEnvironment.getApplication().getString(resId);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** A camera parameter as the simulated camera holds it now. */
	protected static int param(String did, String name) {
		try {
			return SimCamera.state(did).getJSONObject("params").getInt(name);
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** Whether a visible TextView under the view shows exactly this text. */
	/** Makes the phone's Wi-Fi scan find one network with this SSID and these capabilities. */
	protected static void scanFinds(String ssid, String capabilities) {
		ScanResult ap = new ScanResult();
		ap.SSID = ssid;
		ap.capabilities = capabilities;
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wm).setScanResults(Collections.singletonList(ap));
	}

	protected static boolean showsText(View v, String text) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (showsText(g.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * MainActivity shows its tabs through LocalActivityManager. On SDK 35 that path asks the SDK
	 * sandbox flags, and with the sandbox-activity flag on it reaches a package-manager call that
	 * Robolectric does not support; a device without an SDK sandbox has the flag off, as here.
	 */
	public static void allowTabActivities() throws Exception {
		Class<?> flags = Class.forName("com.android.sdksandbox.flags.Flags");
		Class<?> featureFlags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
		Field field = flags.getDeclaredField("FEATURE_FLAGS");
		field.setAccessible(true);
		field.set(null, Proxy.newProxyInstance(featureFlags.getClassLoader(), new Class<?>[] { featureFlags },
				(proxy, method, args) -> false));
	}
}
