package com.drametro.android.kone.model.chat;

import java.io.Serializable;

/**
 * A photo of the phone album, by its file path.
 */
public class PhotoItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String path;

	public PhotoItem(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
