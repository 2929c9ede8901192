package obvarex.p2pipcam.utils;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Like ScreenObserver, and also reports the user unlocking the screen. */
public class ScreenObserverNew {

	public interface ScreenStateListener {
		void onScreenOn();

		void onScreenOff();

		void onUserPresent();
	}

	private final Context context;
	private ScreenStateListener listener = null;
	private BroadcastReceiver receiver = null;

	public ScreenObserverNew(Context context) {
		this.context = context;
	}

	public static boolean isScreenLocked(Context context) {
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return km != null && km.isKeyguardLocked();
	}

	public void requestScreenStateUpdate(ScreenStateListener listener) {
		this.listener = listener;
		if (receiver != null)
			return;
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				String action = intent.getAction();
				if (Intent.ACTION_SCREEN_ON.equals(action))
					ScreenObserverNew.this.listener.onScreenOn();
				else if (Intent.ACTION_SCREEN_OFF.equals(action))
					ScreenObserverNew.this.listener.onScreenOff();
				else if (Intent.ACTION_USER_PRESENT.equals(action))
					ScreenObserverNew.this.listener.onUserPresent();
			}
		};
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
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
