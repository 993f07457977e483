/*
 * Describes one bound box by id, MAC and owning username, all fixed at construction, plus a
 * selection flag that list code toggles to choose target boxes.
 */
package com.drametro.android.kone.model.user;

import java.io.Serializable;

/**
 * A box bound to the user, offered for cloud download.
 */
public class EquipmentEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String mac;
	private String username;
	private String expire_time;
	/**
	 * Starts false for every new entry, since no constructor sets it.
	 */
	private boolean isSelect;

	public EquipmentEntity(String id, String mac, String username, String expire_time) {
		this.id = id;
		this.mac = mac;
		this.username = username;
		this.expire_time = expire_time;
	}

	public String getId() {
		return id;
	}

	public String getMac() {
		return mac;
	}

	public String getUsername() {
		return username;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
}
