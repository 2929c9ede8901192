// Stand-in for the GIF view library (com.gifview), which no registry serves. It plays a raw GIF
// resource with android.graphics.Movie; where Movie cannot decode it (as under Robolectric), it
// shows the GIF's first frame instead.
package com.gifview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class GifView extends View {

	private Movie movie = null;
	private Bitmap firstFrame = null;
	private long movieStart = 0;
	private int pausedTime = 0;
	private boolean paused = false;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movie draws only on a software canvas
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setMovieResource(int resId) {
		movie = Movie.decodeStream(getResources().openRawResource(resId));
		firstFrame = movie == null
				? BitmapFactory.decodeStream(getResources().openRawResource(resId)) : null;
		movieStart = 0;
		pausedTime = 0;
		requestLayout();
		invalidate();
	}

	public void setPaused(boolean paused) {
		if (this.paused == paused)
			return;
		this.paused = paused;
		// resuming continues from the frame where the animation stopped
		if (!paused)
			movieStart = SystemClock.uptimeMillis() - pausedTime;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = movie != null ? movie.width() : firstFrame != null ? firstFrame.getWidth() : 0;
		int h = movie != null ? movie.height() : firstFrame != null ? firstFrame.getHeight() : 0;
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = movie != null ? movie.width() : firstFrame != null ? firstFrame.getWidth() : 0;
		int h = movie != null ? movie.height() : firstFrame != null ? firstFrame.getHeight() : 0;
		if (w <= 0 || h <= 0)
			return;
		// scaled to fit and centred
		float scale = Math.min((float) getWidth() / w, (float) getHeight() / h);
		canvas.save();
		canvas.translate((getWidth() - w * scale) / 2, (getHeight() - h * scale) / 2);
		canvas.scale(scale, scale);
		if (movie != null) {
			if (!paused) {
				long now = SystemClock.uptimeMillis();
				if (movieStart == 0)
					movieStart = now;
				int duration = movie.duration() > 0 ? movie.duration() : 1000;
				pausedTime = (int) ((now - movieStart) % duration);
			}
			movie.setTime(pausedTime);
			movie.draw(canvas, 0, 0);
			if (!paused)
				postInvalidateOnAnimation();
		} else {
			canvas.drawBitmap(firstFrame, 0, 0, null);
		}
		canvas.restore();
	}
}
