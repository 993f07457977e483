/*
 * Maps a city row of table T_City through LiteOrm annotations: name, citySortId and proId are
 * stored under the column names given, while proviceName and sortLetters live only in memory and
 * are never saved. Instances are Serializable, so they can travel in Intent extras.
 */
package com.drametro.android.kone.model.kspace;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;

import java.io.Serializable;

/**
 * 城市实体类
 * 
 */
@Table("T_City")
public class CityEntity implements Serializable {
	@Ignore
	private String proviceName;

	@Column("CityName")
	private String name;// 城市名称

	/**
	 * BY_MYSELF means the ORM does not generate this key, so the code must set it before saving.
	 */
	@PrimaryKey(PrimaryKey.AssignType.BY_MYSELF)
	@Column("CitySort")
	private String citySortId;// 城市Code

	@Column("ProID")
	private String proId;// 省份Code

	@Ignore
	private String sortLetters;// 首字母

	public String getProviceName() {
		return proviceName;
	}

	public void setProviceName(String proviceName) {
		this.proviceName = proviceName;
	}

	public String getCitySortId() {
		return citySortId;
	}

	public void setCitySortId(String citySortId) {
		this.citySortId = citySortId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProId() {
		return proId;
	}

	public void setProId(String proId) {
		this.proId = proId;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
