/*
 * Uses the same tap routing as TouchedView, with its own listener types. Each tap hook overridden
 * from FrameView calls its single- or double-tap listener when one is set and is ignored
 * otherwise.
 */
package com.example.samplesep2p_appsdk;

import android.content.Context;
import android.util.AttributeSet;

/** Video view for H.264 cameras and playback; it draws the decoded frames with a Canvas. */
public class TouchedViewGL extends FrameView {

	public interface ITouchViewGL {
		void touchviewglDown();
	}

	public interface ITouchViewGLDoubleClick {
		void touchviewgldouble(TouchedViewGL view);
	}

	private ITouchViewGL iTouchView = null;
	private ITouchViewGLDoubleClick iTouchViewDoubleClick = null;

	public TouchedViewGL(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setiTouchView(ITouchViewGL l) {
		iTouchView = l;
	}

	public void setiTouchViewGLDoubleClick(ITouchViewGLDoubleClick l) {
		iTouchViewDoubleClick = l;
	}

	@Override
	void singleTap() {
		if (iTouchView != null)
			iTouchView.touchviewglDown();
	}

	@Override
	void doubleTap() {
		// Passes this view so that a listener shared by several views can tell which one was
		// double-tapped.
		if (iTouchViewDoubleClick != null)
			iTouchViewDoubleClick.touchviewgldouble(this);
	}
}
