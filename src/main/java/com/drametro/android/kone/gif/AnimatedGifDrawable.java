package com.drametro.android.kone.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;

/**
 * An animated GIF (a chat emoticon) as frames taken every FRAME_MS from the decoded movie. While
 * it is drawn it steps through them and calls the listener on each step so the text holding it
 * redraws; once nothing draws it (the text is gone), it stops. A stream that is no GIF throws
 * IllegalArgumentException.
 */
@SuppressWarnings("deprecation")
public class AnimatedGifDrawable extends AnimationDrawable {
	private static final int FRAME_MS = 100;
	private static final int MAX_FRAMES = 50;

	public interface UpdateListener {
		void update();
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private int mCurrentFrame;
	private Runnable mNextFrame;
	private boolean mNextFrameDue;

	public AnimatedGifDrawable(InputStream source, final UpdateListener listener) {
		Movie movie = Movie.decodeStream(source);
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			throw new IllegalArgumentException("not a GIF");
		}
		int duration = Math.max(movie.duration(), 1);
		int frames = Math.min(MAX_FRAMES, (duration + FRAME_MS - 1) / FRAME_MS);
		for (int i = 0; i < frames; i++) {
			Bitmap bitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
			movie.setTime(i * FRAME_MS);
			movie.draw(new Canvas(bitmap), 0, 0);
			BitmapDrawable frame = new BitmapDrawable(Resources.getSystem(), bitmap);
			frame.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
			addFrame(frame, FRAME_MS);
		}
		setBounds(0, 0, movie.width(), movie.height());
		setOneShot(false);
		if (frames > 1) {
			mNextFrame = new Runnable() {
				@Override
				public void run() {
					mNextFrameDue = false;
					mCurrentFrame = (mCurrentFrame + 1) % getNumberOfFrames();
					if (listener != null) {
						listener.update();
					}
				}
			};
		}
	}

	/** The frame to draw now; the next one is due after its duration. */
	public Drawable getDrawable() {
		if (mNextFrame != null && !mNextFrameDue) {
			mNextFrameDue = true;
			mHandler.postDelayed(mNextFrame, getDuration(mCurrentFrame));
		}
		return getFrame(mCurrentFrame);
	}
}
