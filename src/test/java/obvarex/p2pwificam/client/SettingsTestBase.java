package obvarex.p2pwificam.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.CheckBox;

import org.robolectric.RuntimeEnvironment;

/**
 * The settings screens as a user reaches them: the camera row's gear icon, the editor's
 * advanced-setting button, then a row of the settings list.
 */
public abstract class SettingsTestBase extends AppTestBase {
	protected SettingActivity openSettings() {
		openEditor(0).findViewById(R.id.advancedSetting).performClick();
		return follow(SettingActivity.class);
	}

	protected <T extends Activity> T open(SettingActivity settings, int row, Class<T> cls) {
		clickRow(settings.findViewById(R.id.setting_listview), row);
		return follow(cls);
	}

	protected static boolean checked(Activity a, int id) {
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	/** An entry of the PopMenuTxt that is shown last. */
	protected static void pickEntry(int index) {
		((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
				.getChildAt(index).performClick();
	}
}
