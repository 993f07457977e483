package com.drametro.android.kone.model.user;

import java.io.Serializable;

/**
 * A work of the user on the server (Gson, under these field names).
 */
public class MyKoneEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String record_name;

	public String getId() {
		return id;
	}

	public String getRecord_name() {
		return record_name;
	}
}
