/*
 * Holds bitmap helpers: a rounded-corner mask, PNG saving, a two-pass box blur and a power-of-two
 * sample size for decoding. The blur works on a copy, and blurPass is the only internal step.
 */
package com.drametro.android.kone.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片处理：圆角、保存、模糊、采样率
 */
public class ImageUtil {

	/** 圆角图片，pixels 为圆角半径 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		// The ARGB_8888 canvas starts fully transparent, so the corners outside the rounded rect
		// stay clear.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, pixels, pixels, paint);
		// SRC_IN keeps the bitmap's pixels only where the rounded rect was drawn, which cuts the
		// corners.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** 以PNG保存到 dirPath/fileName，目录不存在时创建 */
	public static boolean saveBitmap2file(Bitmap bitmap, String dirPath, String fileName) {
		// The directory is created first because FileOutputStream does not create missing folders.
		FileUtil.MakeDir(dirPath);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(dirPath, fileName));
			// Returns compress's own result. An exception returns false.
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (fos != null) fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 模糊：横向、纵向各做一次半径为 radius 的均值模糊 */
	public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
		// Copies into a mutable ARGB_8888 bitmap so that the caller's bitmap is never changed. A
		// radius below 1 returns this copy unblurred.
		Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		// The horizontal pass writes from pix into tmp, and the vertical pass writes from tmp back
		// into pix. That lets the two buffers alternate without a third one.
		blurPass(pix, tmp, w, h, radius, true);
		blurPass(tmp, pix, w, h, radius, false);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Replaces each pixel with the plain average of the pixels within r on the same row or column.
	 * A horizontal pass walks rows of length w, and a vertical pass walks columns of length h.
	 */
	private static void blurPass(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < len; i++) {
				int a = 0, red = 0, g = 0, b = 0, n = 0;
				// At the edges the window is cut short instead of padded. With r = 2, i = 0
				// averages 3 pixels, while an interior pixel averages 5.
				for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
					int p = horizontal ? in[line * w + k] : in[k * w + line];
					// An unsigned shift is used for alpha because a signed shift would make pixels
					// with alpha of 128 or more negative.
					a += (p >>> 24);
					red += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					n++;
				}
				// Integer division truncates each channel average.
				int v = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
				out[horizontal ? line * w + i : i * w + line] = v;
			}
		}
	}

	/** 不超过目标宽高的最大2的幂采样率 */
	public static int calculateInSampleSize(int rawWidth, int rawHeight, int reqWidth, int reqHeight) {
		// For example, with a raw size of 4000x3000 and a target of 1000x750, the halves are
		// 2000x1500. The loop doubles to 2 and then to 4, and stops because 500 < 1000, so it
		// returns 4. A raw size already within the target returns 1.
		int inSampleSize = 1;
		if (rawHeight > reqHeight || rawWidth > reqWidth) {
			int halfHeight = rawHeight / 2;
			int halfWidth = rawWidth / 2;
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
}
