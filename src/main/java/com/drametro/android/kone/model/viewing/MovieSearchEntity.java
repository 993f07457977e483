/*
 * Stores one movie search entry in table moviesearch: keyword and ltime are persisted, and id is
 * assigned by the database on insert, so new entries need no key from the caller; COL_KEYWORD and
 * COL_LTIME name those columns for queries.
 */
package com.drametro.android.kone.model.viewing;

import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;

import java.io.Serializable;

@Table("moviesearch")
public class MovieSearchEntity implements Serializable {
	private static final long serialVersionUID = 667831649831001865L;
	@Ignore
	public static final String COL_KEYWORD = "keyword";
	@Ignore
	public static final String COL_LTIME = "ltime";
	@PrimaryKey(PrimaryKey.AssignType.AUTO_INCREMENT)
	private long id;
	private String keyword;
	private int ltime;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public int getLtime() {
		return ltime;
	}

	public void setLtime(int ltime) {
		this.ltime = ltime;
	}

}
