package com.drametro.android.kone.model.music;

import java.io.Serializable;

/**
 * A magic expression of the chat: its name, picture and the command sent to the box.
 */
public class MagicEntiy implements Serializable {
	private static final long serialVersionUID = 1L;
	private String magicname;
	private int imgid;
	private String magiccmd;

	public void setMagicname(String magicname) {
		this.magicname = magicname;
	}

	public String getMagicname() {
		return magicname;
	}

	public int getImgid() {
		return imgid;
	}

	public void setImgid(int imgid) {
		this.imgid = imgid;
	}

	public String getMagiccmd() {
		return magiccmd;
	}

	public void setMagiccmd(String magiccmd) {
		this.magiccmd = magiccmd;
	}
}
