package com.drametro.android.kone.model.main;

import java.io.Serializable;

/**
 * A file of the user's cloud storage (Gson, under these field names); fsize in bytes.
 */
public class QiniuPhotoEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String fname;
	private String fsize;
	private String url;

	public QiniuPhotoEntity() {
	}

	/** the first cell of the grid (the add button) is an entry made only with an id */
	public QiniuPhotoEntity(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getFname() {
		return fname;
	}

	public String getFsize() {
		return fsize;
	}

	public String getUrl() {
		return url;
	}
}
