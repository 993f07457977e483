/*
 * Shrinks an image file to a target size by re-encoding it as JPEG at falling quality, writes the
 * result to a new path and can delete the source. The encoding happens in memory first, so the
 * output file is written only once.
 */
package com.drametro.android.kone.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前压缩图片
 */
public class ImageFactory {

	/**
	 * 把 imgPath 的图片压缩到不超过 maxSize KB 后写入 outPath
	 *
	 * @param needsDelete 是否删除原图
	 */
	public void compressAndGenImage(String imgPath, String outPath, int maxSize, boolean needsDelete) throws IOException {
		Bitmap image = BitmapFactory.decodeFile(imgPath);
		// When the image cannot be decoded, nothing is written and the source is not deleted.
		if (image == null) {
			return;
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		int options = 100;
		image.compress(Bitmap.CompressFormat.JPEG, options, os);
		// Quality drops by 10 per step and stops at 10, so the output can still exceed maxSize.
		// Sizes use integer KB, so 200.9 KB counts as 200. For example, with maxSize 200 and sizes
		// of 800, 400 and 190 KB at qualities 100, 90 and 80, it stops at 80.
		while (os.size() / 1024 > maxSize && options > 10) {
			os.reset();
			options -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, options, os);
		}
		FileOutputStream fos = null;
		try {
			File out = new File(outPath);
			// Creates missing parent directories so that FileOutputStream does not fail on a new
			// folder.
			if (out.getParentFile() != null) {
				out.getParentFile().mkdirs();
			}
			fos = new FileOutputStream(out);
			fos.write(os.toByteArray());
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrowing means the deletion below is skipped when the write fails, so the source
			// survives.
			throw new IOException(e);
		} finally {
			try {
				if (fos != null) fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (needsDelete) {
			new File(imgPath).delete();
		}
	}
}
