/*
 * Adds the unlock callback interface that ScreenObserver's receiver checks for, and a static check
 * of whether the keyguard is locked right now.
 */
package obvarex.p2pipcam.utils;

import android.app.KeyguardManager;
import android.content.Context;

/** Like ScreenObserver, and also reports the user unlocking the screen. */
public class ScreenObserverNew extends ScreenObserver {

	public interface ScreenStateListener extends ScreenObserver.ScreenStateListener {
		void onUserPresent();
	}

	public ScreenObserverNew(Context context) {
		super(context);
	}

	public static boolean isScreenLocked(Context context) {
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		// Also false when the keyguard service is unavailable.
		return km != null && km.isKeyguardLocked();
	}
}
