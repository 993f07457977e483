package com.drametro.android.kone.model.music;

import java.io.Serializable;

/**
 * A ranking of the app server (Gson, under these field names); ids "-1" and "-2" are the two
 * rankings the app makes itself.
 */
public class TopEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String thumb;
	private String image;
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumb() {
		return thumb;
	}

	public String getImage() {
		return image;
	}

	public String getContent() {
		return content;
	}
}
