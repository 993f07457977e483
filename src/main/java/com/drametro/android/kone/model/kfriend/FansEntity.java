package com.drametro.android.kone.model.kfriend;

import java.io.Serializable;

/**
 * A follower or followed user, as the user centre lists them.
 */
public class FansEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String user_id;
	private String rel_user_id;
	private String nickname;
	private String avatar;

	public String getUser_id() {
		return user_id;
	}

	public String getRel_user_id() {
		return rel_user_id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}
}
