package com.drametro.android.kone.model.music;

import java.io.Serializable;

/**
 * A film news item of the app server (Gson, under these field names).
 */
public class NewSongEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String content;
	private String image;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getImage() {
		return image;
	}
}
