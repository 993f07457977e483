/*
 * Holds one box recording's name, a selection flag and a download status, each with a plain getter
 * and setter, so a download list can tick rows and update their status in place without rebuilding
 * entries.
 */
package com.drametro.android.kone.model.kfriend;

import java.io.Serializable;

/**
 * A recording kept on the box, as listed for download; downloadStatus runs 0..4.
 */
public class VODRecordEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private boolean isSelect;
	private int downloadStatus;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}
}
