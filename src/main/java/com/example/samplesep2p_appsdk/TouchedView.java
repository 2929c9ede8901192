/*
 * Forwards the single- and double-tap hooks it overrides from FrameView to two optional listeners
 * set by the screen. A hook with no listener set does nothing. The double-tap listener receives
 * this view, so one listener can serve several views.
 */
package com.example.samplesep2p_appsdk;

import android.content.Context;
import android.util.AttributeSet;

/** Video view for MJPEG cameras. */
public class TouchedView extends FrameView {

	public interface ITouchView {
		void touchviewDown();
	}

	public interface ITouchViewDoubleClick {
		void touchviewdouble(TouchedView view);
	}

	private ITouchView iTouchView = null;
	private ITouchViewDoubleClick iTouchViewDoubleClick = null;

	public TouchedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setiTouchView(ITouchView l) {
		iTouchView = l;
	}

	public void setiTouchViewDoubleClick(ITouchViewDoubleClick l) {
		iTouchViewDoubleClick = l;
	}

	@Override
	void singleTap() {
		if (iTouchView != null)
			iTouchView.touchviewDown();
	}

	@Override
	void doubleTap() {
		if (iTouchViewDoubleClick != null)
			iTouchViewDoubleClick.touchviewdouble(this);
	}
}
