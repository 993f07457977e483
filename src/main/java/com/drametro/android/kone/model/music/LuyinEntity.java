/*
 * Carries one recording's id, song, singer and attachment plus two list flags; only song, attach
 * and the selection flag have setters, so screens edit those in place while the rest stay as
 * parsed.
 */
package com.drametro.android.kone.model.music;

import java.io.Serializable;

/**
 * A recording of the user on the box (Gson, under these field names).
 */
public class LuyinEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String song;
	private String singer;
	private String attach;
	private boolean isPressed;
	private boolean isSelect;

	public String getId() {
		return id;
	}

	public String getSong() {
		return song;
	}

	public void setSong(String song) {
		this.song = song;
	}

	public String getSinger() {
		return singer;
	}

	public String getAttach() {
		return attach;
	}

	public void setAttach(String attach) {
		this.attach = attach;
	}

	/**
	 * No setter exists for isPressed, so this reports whatever was parsed, or false.
	 */
	public boolean getPressed() {
		return isPressed;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
}
