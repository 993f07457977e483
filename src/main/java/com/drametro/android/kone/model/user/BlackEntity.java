/*
 * Holds a blocked user's id, nickname and avatar as read-only strings; with no setters, the values
 * come from how the object is built.
 */
package com.drametro.android.kone.model.user;

import java.io.Serializable;

/**
 * A user on the black list (Gson).
 */
public class BlackEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String nickname;
	private String avatar;

	public String getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}
}
