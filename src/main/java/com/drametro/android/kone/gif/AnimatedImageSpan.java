package com.drametro.android.kone.gif;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * A span that draws, in place of its text, the current frame of an AnimatedGifDrawable (or a
 * plain drawable), on the text's baseline.
 */
public class AnimatedImageSpan extends DynamicDrawableSpan {
	private final Drawable mDrawable;

	public AnimatedImageSpan(Drawable d) {
		mDrawable = d;
	}

	@Override
	public Drawable getDrawable() {
		Drawable d = mDrawable instanceof AnimatedGifDrawable ? ((AnimatedGifDrawable) mDrawable).getDrawable() : mDrawable;
		if (d.getBounds().isEmpty()) {
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		}
		return d;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
			int bottom, Paint paint) {
		Drawable d = getDrawable();
		canvas.save();
		canvas.translate(x, bottom - d.getBounds().bottom - paint.getFontMetricsInt().descent);
		d.draw(canvas);
		canvas.restore();
	}
}
