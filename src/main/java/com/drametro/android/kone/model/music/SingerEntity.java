package com.drametro.android.kone.model.music;

import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import java.io.Serializable;

/**
 * A singer (konebox_db.db, table singers); REGION is the area code '1'..'18', SEX the sex code,
 * HIT the popularity. Also parsed by Gson under these field names.
 */
@Table("singers")
public class SingerEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@PrimaryKey(PrimaryKey.AssignType.BY_MYSELF)
	private String SINGERID;
	private String SINGER;
	private String FIRSTCHAR;
	private int HIT;
	private String REGION;
	private String SEX;
	/** first letter for sorting and grouping */
	@Ignore
	private String sortLetters;

	public String getSINGERID() {
		return SINGERID;
	}

	public void setSINGERID(String SINGERID) {
		this.SINGERID = SINGERID;
	}

	public String getSINGER() {
		return SINGER;
	}

	public void setSINGER(String SINGER) {
		this.SINGER = SINGER;
	}

	public String getFIRSTCHAR() {
		return FIRSTCHAR;
	}

	public void setFIRSTCHAR(String FIRSTCHAR) {
		this.FIRSTCHAR = FIRSTCHAR;
	}

	public int getHIT() {
		return HIT;
	}

	public void setHIT(int HIT) {
		this.HIT = HIT;
	}

	public String getREGION() {
		return REGION;
	}

	public void setREGION(String REGION) {
		this.REGION = REGION;
	}

	public String getSEX() {
		return SEX;
	}

	public void setSEX(String SEX) {
		this.SEX = SEX;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
