package com.drametro.android.kone.model.main;

import java.io.Serializable;

/**
 * A title (tab) of a title list.
 */
public class TitleEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;

	public String getName() {
		return name;
	}
}
