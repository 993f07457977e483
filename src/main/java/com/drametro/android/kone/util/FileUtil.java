/*
 * Holds static helpers for sizes, directories, file names, recursive deletion and saving a bitmap
 * as PNG. deleteSpecifyFile and deleteFile call each other to walk a directory tree. None of the
 * methods report failure to the caller.
 */
package com.drametro.android.kone.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

/**
 * 文件与目录操作
 */
public class FileUtil {

	/** 以KB为单位的容量转为 KB/MB/GB */
	public static String GetFileSize(long sizeKB) {
		DecimalFormat df = new DecimalFormat("0.00");
		// The input is already in KB. For example, 500 gives "500KB" and 1536 gives "1.50MB".
		if (sizeKB < 1024) {
			return sizeKB + "KB";
		} else if (sizeKB < 1024 * 1024) {
			return df.format(sizeKB / 1024.0) + "MB";
		}
		return df.format(sizeKB / (1024.0 * 1024)) + "GB";
	}

	public static void MakeDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			// mkdirs also creates any missing parent directories. Its result is not checked.
			dir.mkdirs();
		}
	}

	/** 路径最后一个"/"之后的文件名 */
	public static String getFileNameFromPath(String path) {
		if (path == null) {
			return "";
		}
		// When there is no "/", lastIndexOf gives -1, so the whole path is returned. A path ending
		// in "/" gives "".
		return path.substring(path.lastIndexOf("/") + 1);
	}

	/** 删除目录下的全部文件；是文件时删除该文件 */
	public static void deleteSpecifyFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			// listFiles returns null when the directory cannot be read, hence the null check.
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					// Each child goes through deleteFile, which empties a subdirectory first and
					// then removes it. The directory passed in is only emptied here, not removed.
					deleteFile(f);
				}
			}
		} else {
			file.delete();
		}
	}

	/** 删除文件或整个目录 */
	public static void deleteFile(File file) {
		// The directory is emptied first because File.delete does not remove a directory that
		// still has entries.
		deleteSpecifyFile(file);
		if (file != null) {
			file.delete();
		}
	}

	public static boolean isFileExist(File file) {
		return file != null && file.exists();
	}

	/** 以PNG保存图片 */
	public static void storeImage(Bitmap bitmap, File file) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		} catch (Exception e) {
			// Failures are only printed, so the caller cannot tell whether the PNG was written.
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
