/*
 * Extends ImageButton with a text and a Paint. Each setter stores its value and calls invalidate,
 * and onDraw paints the text over the image the superclass draws.
 */
package com.example.samplesep2p_appsdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

/** Image button that draws a text label centred over its image. */
public class CustomImageButton extends ImageButton {

	private String text = "";
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CustomImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	public void setTextSize(float size) {
		paint.setTextSize(size);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (text != null) {
			// ascent is negative, so this puts the middle of the text at the middle of the view.
			// For example, height 100, ascent -30 and descent 10 give a baseline of 60.
			float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(text, getWidth() / 2f, y, paint);
		}
	}
}
