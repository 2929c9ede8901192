package obvarex.p2pwificam.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Base of the app's screens: toasts and the exit confirmation. onCreate is left to Activity, so
 * subclasses may still request window features after super.onCreate.
 */
public class BaseActivity extends Activity {

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Asks whether to leave the app. A screen embedded in MainActivity's ActivityGroup has no
	 * window token of its own, so the dialog is built on the parent, and OK finishes the parent
	 * too; a screen of its own finishes with the screens below it (the tab host among them).
	 */
	public void showSureDialog(Context context) {
		final Activity parent = getParent();
		Context host = parent != null ? parent : context;
		AlertDialog.Builder builder = new AlertDialog.Builder(host, AlertDialog.THEME_TRADITIONAL);
		builder.setIcon(R.drawable.app);
		builder.setTitle(getString(R.string.app_name) + " " + getString(R.string.exit) + "?");
		builder.setNegativeButton(R.string.str_cancel, null);
		builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (parent != null)
					parent.finish();
				else
					finishAffinity();
			}
		});
		if (!isFinishing())
			builder.show();
	}
}
