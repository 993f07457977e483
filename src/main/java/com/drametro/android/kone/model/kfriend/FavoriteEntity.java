package com.drametro.android.kone.model.kfriend;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import java.io.Serializable;

/**
 * A favourite song of a user (kone_cloud.db, table favorite): number is the song id, sid the
 * server id.
 */
@Table("favorite")
public class FavoriteEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@PrimaryKey(PrimaryKey.AssignType.AUTO_INCREMENT)
	private long id;
	private String number;
	private String userId;
	private String sid;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}
}
