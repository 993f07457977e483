package com.drametro.android.kone.model.box;

import java.io.Serializable;

/**
 * A room (box) of the venue, as the box reports it after STBListInfo=>: name, MAC, IP,
 * status (0 closed, 1 open), time (seconds, "0" for none) and code (the Base64 room password).
 */
public class RoomEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String mac;
	private String ip;
	private int status;
	private String time;
	private String code;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
