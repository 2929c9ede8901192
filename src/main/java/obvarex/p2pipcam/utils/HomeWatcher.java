/*
 * Turns the system's close-dialogs broadcast into Home key callbacks. startWatch registers a
 * receiver on the given context that maps the reason "homekey" to onHomePressed and "recentapps"
 * to onHomeLongPressed, and stopWatch unregisters it.
 */
package obvarex.p2pipcam.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Reports presses of the Home key, which closes the system dialogs with a "reason" extra. */
public class HomeWatcher {

	public interface OnHomePressedListener {
		void onHomePressed();

		void onHomeLongPressed();
	}

	private final Context context;
	private OnHomePressedListener listener = null;
	private BroadcastReceiver receiver = null;

	public HomeWatcher(Context context) {
		this.context = context;
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		this.listener = listener;
	}

	public void startWatch() {
		// A second start without a stop keeps the one receiver instead of registering another.
		if (receiver != null)
			return;
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				String reason = intent.getStringExtra("reason");
				// The listener is read at each broadcast, so it may be set after startWatch; any
				// other reason is ignored.
				if (listener == null || reason == null)
					return;
				if (reason.equals("homekey"))
					listener.onHomePressed();
				else if (reason.equals("recentapps"))
					listener.onHomeLongPressed();
			}
		};
		context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	public void stopWatch() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}
}
