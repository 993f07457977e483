package com.drametro.android.kone.model.chat;

import java.io.Serializable;

/**
 * A local mp3 file that can be sent to the box: title, artist, path and size in bytes.
 */
public class Mp3Info implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String artist;
	/** path of the file */
	private String url;
	private long size;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
