package com.drametro.android.kone.model.box;

import java.io.Serializable;

/**
 * A box found by the broadcast scan: its IP and MAC (put in Intents as a list).
 */
public class AloneIpEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String boxip;
	private String boxmac;

	public String getBoxip() {
		return boxip;
	}

	public void setBoxip(String boxip) {
		this.boxip = boxip;
	}

	public String getBoxmac() {
		return boxmac;
	}

	public void setBoxmac(String boxmac) {
		this.boxmac = boxmac;
	}
}
