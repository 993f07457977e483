package com.drametro.android.kone.model.music;

import java.io.Serializable;

/**
 * A topic of the app server (Gson, under these field names); id is a number.
 */
public class TopicEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String summary;
	private String image;
	private String content;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getImage() {
		return image;
	}

	public String getContent() {
		return content;
	}
}
