/*
 * Registers one receiver for screen on, screen off and user present broadcasts and forwards them
 * to a listener, and stopScreenStateUpdate unregisters it. The receiver reads the listener field
 * at each broadcast, so calling requestScreenStateUpdate again swaps the listener without a second
 * registration. User present reaches the listener only when it implements ScreenObserverNew's
 * extended interface.
 */
package obvarex.p2pipcam.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Reports the screen going on and off (and, to a ScreenObserverNew listener, the user unlocking it). */
public class ScreenObserver {

	public interface ScreenStateListener {
		void onScreenOn();

		void onScreenOff();
	}

	private final Context context;
	private ScreenStateListener listener = null;
	private BroadcastReceiver receiver = null;

	public ScreenObserver(Context context) {
		this.context = context;
	}

	public void requestScreenStateUpdate(ScreenStateListener listener) {
		this.listener = listener;
		if (receiver != null)
			return;
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				String action = intent.getAction();
				// Read at delivery rather than captured, so the latest listener set gets the
				// event.
				ScreenStateListener l = ScreenObserver.this.listener;
				if (Intent.ACTION_SCREEN_ON.equals(action))
					l.onScreenOn();
				else if (Intent.ACTION_SCREEN_OFF.equals(action))
					l.onScreenOff();
				else if (Intent.ACTION_USER_PRESENT.equals(action) && l instanceof ScreenObserverNew.ScreenStateListener)
					((ScreenObserverNew.ScreenStateListener) l).onUserPresent();
			}
		};
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		// Added so unlocking is seen; listeners of the plain interface get no call for it.
		filter.addAction(Intent.ACTION_USER_PRESENT);
		context.registerReceiver(receiver, filter);
	}

	public void stopScreenStateUpdate() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}
}
