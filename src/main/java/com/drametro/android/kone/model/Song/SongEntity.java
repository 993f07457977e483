/*
 * Holds one song as Gson reads it from a server's JSON. Field names must match the JSON keys,
 * because Gson maps keys to fields by name. The only state not read from JSON is the list
 * highlight flag.
 */
package com.drametro.android.kone.model.Song;

import java.io.Serializable;

/**
 * A song of the H3 box or of the WeChat song server (parsed by Gson under these field names).
 */
public class SongEntity implements Serializable {
	/**
	 * Java serialization compares this id, so changing it breaks reading entities saved or passed
	 * earlier.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Every server value is kept as a String, counts and flags included; callers parse them where
	 * numbers are needed.
	 */
	private String song_id;
	private String singer;
	private String title;
	private String spell;
	/** word count */
	private String number;
	private String category;
	private String type;
	private String click;
	private String volume;
	private String track;
	private String hd;
	private String language;
	/** highlighted in the list; not sent by the server */
	private boolean isPressed;

	public String getSong_id() {
		return song_id;
	}

	public void setSong_id(String song_id) {
		this.song_id = song_id;
	}

	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSpell() {
		return spell;
	}

	public void setSpell(String spell) {
		this.spell = spell;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getClick() {
		return click;
	}

	public void setClick(String click) {
		this.click = click;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public String getTrack() {
		return track;
	}

	public void setTrack(String track) {
		this.track = track;
	}

	public String getHd() {
		return hd;
	}

	public void setHd(String hd) {
		this.hd = hd;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * Returns false for a new or parsed song, because Gson leaves the primitive at its default
	 * when the key is absent.
	 */
	public boolean getPressed() {
		return isPressed;
	}

	/**
	 * Only the list changes this flag; it is not sent back to the server.
	 */
	public void setPressed(boolean isPressed) {
		this.isPressed = isPressed;
	}
}
