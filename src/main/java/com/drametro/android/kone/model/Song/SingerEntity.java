package com.drametro.android.kone.model.Song;

import java.io.Serializable;

/**
 * A singer of the H3 box or of the WeChat song server (parsed by Gson under these field names).
 */
public class SingerEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String singer_id;
	private String name;

	public String getSinger_id() {
		return singer_id;
	}

	public void setSinger_id(String singer_id) {
		this.singer_id = singer_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
