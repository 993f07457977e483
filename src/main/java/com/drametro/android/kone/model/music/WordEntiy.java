/*
 * Wraps one phrase string in a mutable field so chat screens can list and edit ready phrases.
 */
package com.drametro.android.kone.model.music;

import java.io.Serializable;

/**
 * A ready phrase of the chat.
 */
public class WordEntiy implements Serializable {
	private static final long serialVersionUID = 1L;
	private String wordname;

	public String getWordname() {
		return wordname;
	}

	public void setWordname(String wordname) {
		this.wordname = wordname;
	}
}
