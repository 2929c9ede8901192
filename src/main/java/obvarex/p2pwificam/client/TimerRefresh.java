/*
 * Repeatedly posts one Runnable on a main-looper Handler: each tick calls back and then reposts
 * itself with the current period. stopTimer removes any pending post.
 */
package obvarex.p2pwificam.client;

import android.os.Handler;
import android.os.Looper;

/** Calls onTimerUpdate on the UI thread every period until stopped. */
public class TimerRefresh {

	public interface IUpdate {
		void onTimerUpdate();
	}

	private final IUpdate update;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int period = 0;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			update.onTimerUpdate();
			handler.postDelayed(this, period);
		}
	};

	public TimerRefresh(IUpdate update) {
		this.update = update;
	}

	public void startTimer(int periodMs) {
		// Stopping first leaves only one pending tick when restarting; the first call comes one
		// period after start, not at once.
		stopTimer();
		period = periodMs;
		handler.postDelayed(tick, periodMs);
	}

	public void stopTimer() {
		handler.removeCallbacks(tick);
	}
}
