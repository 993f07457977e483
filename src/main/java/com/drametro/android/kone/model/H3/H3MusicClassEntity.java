package com.drametro.android.kone.model.H3;

import java.io.Serializable;

/**
 * A song category of the H3 box (its id names the category image).
 */
public class H3MusicClassEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
