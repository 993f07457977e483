/*
 * Clips the image drawing to a circle centred in the view, then strokes a border circle on top.
 * The border is white and two density-independent pixels wide until setBorderColor changes the
 * colour.
 */
package com.drametro.android.kone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView shown as a circle with a thin border.
 */
public class CircleImageView extends ImageView {
	private final Path mPath = new Path();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		mBorderPaint.setColor(Color.WHITE);
	}

	public void setBorderColor(int color) {
		mBorderPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is half the shorter side, so a 100x60 view gets a circle of radius 30 centred
		// at (50,30).
		float r = Math.min(getWidth(), getHeight()) / 2f;
		mPath.reset();
		mPath.addCircle(getWidth() / 2f, getHeight() / 2f, r, Path.Direction.CW);
		// save and restore limit the clip to the image drawing, so the border afterwards is drawn
		// without it.
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
		// Pulling the radius in by half the stroke width keeps the whole stroke inside the view's
		// edge.
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r - mBorderPaint.getStrokeWidth() / 2, mBorderPaint);
	}
}
