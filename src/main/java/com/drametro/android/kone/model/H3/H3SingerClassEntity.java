package com.drametro.android.kone.model.H3;

import java.io.Serializable;

/**
 * A singer category of the H3 box.
 */
public class H3SingerClassEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;

	public String getName() {
		return name;
	}
}
