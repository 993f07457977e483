package com.drametro.android.kone.model.chat;

import java.io.Serializable;

/**
 * One entry of the chat with the box screen. type: 1 text, 2 photo, 3 magic expression,
 * 4 mp3, 5 video; fromOrTo: 0 from the box, 1 sent to the screen.
 */
public class ChatInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String content;
	public int fromOrTo;
	public int type;
	public String time;
	public String photopath;
	public int magicid;
	public Long videoid;
}
