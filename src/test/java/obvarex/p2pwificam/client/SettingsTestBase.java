package obvarex.p2pwificam.client;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.example.samplesep2p_appsdk.CamObj;

/**
 * The settings screens as a user reaches them: the camera row's gear icon, the editor's
 * advanced-setting button, then a row of the settings list.
 */
public abstract class SettingsTestBase extends AppTestBase {
	protected static final String DID = "SIMA-000001-AAAAA";
	protected CamObj cam;
	/** Starts the app with one stored camera and waits until it is online. */
	protected CamObj startWith(String did, String pwd) {
		storeCamera("Porch", did, "admin", pwd);
		startApp();
		cam = IpcamClientActivity.ms_arrCamObjs.get(0);
		assertTrue(waitFor(() -> cam.getStatus() == 11));
		return cam;
	}

	protected SettingActivity openSettings() {
		assertTrue(waitFor(() -> tab().findViewById(R.id.imgBtnPPPPSetting) != null));
		tab().findViewById(R.id.imgBtnPPPPSetting)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		follow(EditCameraActivity.class).findViewById(R.id.advancedSetting).performClick();
		return follow(SettingActivity.class);
	}

	protected <T extends Activity> T open(SettingActivity settings, int row, Class<T> cls) {
		((ListView) settings.findViewById(R.id.setting_listview)).performItemClick(null, row, row);
		return follow(cls);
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

	protected static boolean checked(Activity a, int id) {
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	/** Taps the view; the toasts shown before are forgotten. */
	protected static void click(Activity a, int id) {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		idle();
	}

	/** Waits for a toast that starts with the string. */
	protected static boolean toasted(int resId) {
		return waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(str(resId)));
	}

	/** A view of the drop-down that is shown last. */
	protected static View popup(int id) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** An entry of the PopMenuTxt that is shown last. */
	protected static void pickEntry(int index) {
		((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
				.getChildAt(index).performClick();
	}

	protected static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}
}
