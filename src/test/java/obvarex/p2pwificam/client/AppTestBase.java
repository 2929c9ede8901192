package obvarex.p2pwificam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.p2p.SimCamera;

import obvarex.p2pipcam.utils.DataBaseHelper;

/** What the tests and the app launcher share: the app started as a user starts it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ActivityController<MainActivity> mainController;
	protected MainActivity main;
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

	@Before
	public void startFresh() throws Exception {
		allowTabActivities();
		SimCamera.reset();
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
	}

	/** Stores a camera as a row of the app's database, before the app starts. */
	protected long storeCamera(String name, String did, String user, String pwd) {
		return DataBaseHelper.getInstance(RuntimeEnvironment.getApplication())
				.createCamera(name, did, user, pwd, 0, 1, "0", 0xff);
	}

	/** Launches StartActivity and follows it to MainActivity, which shows the camera list tab. */
	protected MainActivity startApp() {
		Robolectric.buildActivity(StartActivity.class).setup();
		mainController = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup();
		main = mainController.get();
		idle();
		return main;
	}

	/** The activity shown in MainActivity's tab container. */
	protected Activity tab() {
		return main.getLocalActivityManager().getCurrentActivity();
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

	/** Whether a visible TextView under the view shows exactly this text. */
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
