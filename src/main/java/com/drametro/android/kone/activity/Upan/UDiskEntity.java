package com.drametro.android.kone.activity.Upan;

import java.io.Serializable;

/**
 * A song file on the USB stick in the box.
 */
public class UDiskEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private boolean isPressed;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean getIsPressed() {
		return isPressed;
	}

	public void setIsPressed(boolean isPressed) {
		this.isPressed = isPressed;
	}
}
