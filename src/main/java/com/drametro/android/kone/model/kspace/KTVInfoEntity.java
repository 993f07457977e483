package com.drametro.android.kone.model.kspace;

import java.io.Serializable;

/**
 * A KTV venue deal near the user, from the venue service (Gson, under these field names).
 */
public class KTVInfoEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String description;
	private String s_image_url;
	private String deal_h5_url;
	private String purchase_deadline;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getS_image_url() {
		return s_image_url;
	}

	public String getDeal_h5_url() {
		return deal_h5_url;
	}

	public String getPurchase_deadline() {
		return purchase_deadline;
	}
}
