package com.drametro.android.kone.model.chat;

import java.io.Serializable;

/**
 * A local video file that can be sent to the box: title, path and size in bytes.
 */
public class VideoInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String filePath;
	private long size;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
