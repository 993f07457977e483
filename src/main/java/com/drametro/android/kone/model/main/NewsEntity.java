package com.drametro.android.kone.model.main;

import java.io.Serializable;

/**
 * A news item of the app server (Gson, under these field names); update_time in seconds.
 */
public class NewsEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String subtitle;
	private String thumb;
	private String update_time;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getThumb() {
		return thumb;
	}

	public String getUpdate_time() {
		return update_time;
	}
}
