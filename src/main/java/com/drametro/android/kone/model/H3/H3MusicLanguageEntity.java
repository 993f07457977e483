package com.drametro.android.kone.model.H3;

import java.io.Serializable;

/**
 * A song language of the H3 box.
 */
public class H3MusicLanguageEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;

	public String getName() {
		return name;
	}
}
