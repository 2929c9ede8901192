/*
 * Listens on one CamObj at a time. attachCamera registers an IAVListener that keeps the newest
 * Bitmap and asks for a redraw, and onDraw paints that bitmap scaled to fit. Taps go through a
 * GestureDetector to the subclass's singleTap and doubleTap.
 */
package com.example.samplesep2p_appsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the latest frame of the attached camera, scaled to fit and centred, and reports single
 * and double taps. Base of TouchedView and TouchedViewGL.
 */
abstract class FrameView extends View {

	private CamObj camera = null;
	/**
	 * Written on the library's thread and read in onDraw on the UI thread.
	 */
	private volatile Bitmap frame = null;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final RectF dst = new RectF();
	private final GestureDetector gestures;

	// frames arrive on the SDK's thread; postInvalidate redraws on the UI thread
	private final IAVListener avListener = new IAVListener() {
		@Override
		public void updateMsg(Object camObj, int msgType, byte[] data, int dataLen, int param) {
		}

		@Override
		public void updateFrameInfo(Object camObj, int width, int height) {
		}

		@Override
		public void updateBmpFrame(Object camObj, byte[] rgb, Bitmap bmp) {
			frame = bmp;
			postInvalidate();
		}

		@Override
		public void updateFrameTimestamp(Object camObj, long timestampMs, long reserved, int n) {
		}
	};

	FrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event lets the detector receive the rest of the gesture.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				singleTap();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				doubleTap();
				return true;
			}
		});
	}

	abstract void singleTap();

	abstract void doubleTap();

	public void attachCamera(CamObj cam) {
		// Detaching first keeps the listener on at most one camera.
		deattachCamera();
		camera = cam;
		if (cam != null)
			cam.regAVListener(avListener);
	}

	public void deattachCamera() {
		if (camera != null) {
			camera.unregAVListener(avListener);
			camera = null;
		}
		// Clearing the frame leaves the view empty until the next camera's first frame.
		frame = null;
		postInvalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = gestures.onTouchEvent(event);
		// a click listener set by the screen still gets its clicks
		return super.onTouchEvent(event) || handled;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bmp = frame;
		// Without a drawable bitmap, nothing is painted; zero sizes are excluded because they
		// would make the scale below infinite.
		if (bmp == null || bmp.isRecycled() || bmp.getWidth() == 0 || bmp.getHeight() == 0)
			return;
		// Example: a 400x400 view and a 640x360 frame give scale min(0.625, 1.11) = 0.625, so the
		// image is 400x225, placed from y 87.5 to 312.5.
		float scale = Math.min((float) getWidth() / bmp.getWidth(),
				(float) getHeight() / bmp.getHeight());
		float w = bmp.getWidth() * scale, h = bmp.getHeight() * scale;
		dst.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2,
				(getHeight() + h) / 2);
		canvas.drawBitmap(bmp, null, dst, paint);
	}
}
