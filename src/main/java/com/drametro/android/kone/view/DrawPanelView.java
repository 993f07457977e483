/*
 * Keeps an off-screen bitmap the size of the view, white at first, into which each finished stroke
 * is painted. While the finger moves, the stroke lives only in mPath, and onDraw draws it over the
 * bitmap. On ACTION_UP it is drawn into the bitmap and cleared. Colour and width are fixed at
 * ACTION_DOWN, so setColor or setBlock affect only the next stroke.
 */
package com.drametro.android.kone.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The graffiti pad: draws on a white picture what the finger traces, in the pen colour and width
 * (dt tuya) or rubs out to white (dt xiangpi). getBitmap() gives the picture to save.
 */
public class DrawPanelView extends View {
	/**
	 * Public and read at each ACTION_DOWN; xiangpi paints white at the same width.
	 */
	public Drawtype dt = Drawtype.tuya;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
	private final Path mPath = new Path();
	private int mColor = Color.BLACK;
	private int mBlock = 10;
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private float mX, mY;

	public DrawPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setColor(int color) {
		mColor = color;
	}

	public void setBlock(int block) {
		mBlock = block;
	}

	public Bitmap getBitmap() {
		// Before the first layout, width and height may be 0, which createBitmap rejects, hence
		// the minimum of 1 pixel.
		if (mBitmap == null) {
			onSizeChanged(Math.max(getWidth(), 1), Math.max(getHeight(), 1), 0, 0);
		}
		return mBitmap;
	}

	public void clearAll() {
		if (mCanvas != null) {
			mCanvas.drawColor(Color.WHITE);
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// On resize, the old picture is copied to the top-left of the new white bitmap so drawings
		// survive, and parts beyond the new size are cut off.
		Bitmap old = mBitmap;
		mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		mCanvas.drawColor(Color.WHITE);
		if (old != null) {
			mCanvas.drawBitmap(old, 0, 0, null);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, 0, 0, null);
		}
		canvas.drawPath(mPath, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPaint.setColor(dt == Drawtype.xiangpi ? Color.WHITE : mColor);
			mPaint.setStrokeWidth(mBlock);
			mPath.reset();
			mPath.moveTo(x, y);
			// A tiny segment makes a single tap leave a round dot, which a path with only moveTo
			// would not draw.
			mPath.lineTo(x + 0.1f, y);
			break;
		case MotionEvent.ACTION_MOVE:
			// Smoothing: the curve uses the previous point as control and ends at the midpoint to
			// the current touch, e.g. previous (0,0) and now (10,0) ends at (5,0).
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			break;
		case MotionEvent.ACTION_UP:
			mPath.lineTo(x, y);
			// getBitmap makes sure mCanvas exists before the stroke is drawn into it.
			getBitmap();
			mCanvas.drawPath(mPath, mPaint);
			mPath.reset();
			break;
		default:
			// Other actions, such as cancel, are not consumed and leave mPath as it is.
			return false;
		}
		mX = x;
		mY = y;
		invalidate();
		return true;
	}
}
