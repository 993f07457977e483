/*
 * Holds one song row of table songs via LiteOrm: each field without @Ignore is stored under a
 * column named like the field, and the COL_ constants repeat those names so queries can refer to
 * columns without literal strings. The selection, pressed, PATH and record_id fields carry screen
 * or session state and are skipped by the ORM. Two constructors fill the stored fields, the longer
 * one also PATH, while LOCALPATH and record_id are set only through setters.
 */
package com.drametro.android.kone.model.music;

import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;

import java.io.Serializable;

/**
 * 歌曲实体类
 * 
 */
@Table("songs")
public class SongEntity implements Serializable {
	/**
	 * Each value equals a field name below, so renaming a field without its constant would make
	 * queries built from the constant miss the column.
	 */
	public static final String COL_NUMBER = "SONGID";
	public static final String COL_MUSICCLASS = "SONGSORT";
	public static final String COL_NAME = "SONG";
	public static final String COL_VOLUME = "VOL";
	public static final String COL_LANGUAGE = "LANGUAGE";
	public static final String COL_ORIGINALACCOMPANY = "DVD_VCD";
	public static final String COL_WORDCOUNT = "SONGSIZE";
	public static final String COL_SINGER = "SINGER";
	public static final String COL_FIRSTNAME = "FIRSTCHAR";
	public static final String COL_HIT = "CLICKNUM";
	public static final String COL_SONGCLASS = "SONGTYPE";
	public static final String COL_CLOUD = "LOCALPATH";

	/**
	 * The ORM does not generate this key, so it must be set before the entity is saved.
	 */
	@PrimaryKey(PrimaryKey.AssignType.BY_MYSELF)
	private String SONGID; // 歌曲编号
	private int DVD_VCD;
	private String SONG; // 歌曲名称
	private int VOL; // 音量
	private int LANGUAGE; // 语言
	private int SONGSORT;// 歌曲类型
	private int SONGSIZE; // 歌曲字数
	private String SINGER; // 演唱者
	private String FIRSTCHAR; // 首字母
	private int CLICKNUM; // 点击率
	private int SONGTYPE;
	private String LOCALPATH;
	@Ignore
	private boolean isSelect = false;
	/**
	 * Boxed, unlike isSelect, so setPressed(null) is accepted and getPressed then returns null;
	 * callers that unbox it rely on the false default.
	 */
	@Ignore
	private Boolean isPressed = false;
	@Ignore
	private String PATH;
	@Ignore
	private String record_id;

	/**
	 * @return the record_id
	 */
	public String getRecord_id() {
		return record_id;
	}

	/**
	 * @param record_id
	 *            the record_id to set
	 */
	public void setRecord_id(String record_id) {
		this.record_id = record_id;
	}

	/**
	 * Leaves every field at its default: ids and text null, numbers 0, isSelect and isPressed
	 * false.
	 */
	public SongEntity() {

	}

	public SongEntity(String sONGID, int dVD_VCD, String sONG, int vOL,
			int lANGUAGE, int sONGSORT, int sONGSIZE, String sINGER,
			String fIRSTCHAR, int cLICKNUM, int sONGTYPE) {
		super();
		SONGID = sONGID;
		DVD_VCD = dVD_VCD;
		SONG = sONG;
		VOL = vOL;
		LANGUAGE = lANGUAGE;
		SONGSORT = sONGSORT;
		SONGSIZE = sONGSIZE;
		SINGER = sINGER;
		FIRSTCHAR = fIRSTCHAR;
		CLICKNUM = cLICKNUM;
		SONGTYPE = sONGTYPE;
	}

	/**
	 * Same as the constructor above plus the in-memory PATH, which is not written to the table.
	 */
	public SongEntity(String sONGID, int dVD_VCD, String sONG, int vOL,
			int lANGUAGE, int sONGSORT, int sONGSIZE, String sINGER,
			String fIRSTCHAR, int cLICKNUM, int sONGTYPE, String PATH) {
		super();
		SONGID = sONGID;
		DVD_VCD = dVD_VCD;
		SONG = sONG;
		VOL = vOL;
		LANGUAGE = lANGUAGE;
		SONGSORT = sONGSORT;
		SONGSIZE = sONGSIZE;
		SINGER = sINGER;
		FIRSTCHAR = fIRSTCHAR;
		CLICKNUM = cLICKNUM;
		SONGTYPE = sONGTYPE;
		this.PATH = PATH;
	}

	public Boolean getPressed() {
		return isPressed;
	}

	public void setPressed(Boolean isPressed) {
		this.isPressed = isPressed;
	}

	public String getSONGID() {
		return SONGID;
	}

	public void setSONGID(String sONGID) {
		SONGID = sONGID;
	}

	public int getDVD_VCD() {
		return DVD_VCD;
	}

	public void setDVD_VCD(int dVD_VCD) {
		DVD_VCD = dVD_VCD;
	}

	public String getSONG() {
		return SONG;
	}

	public void setSONG(String sONG) {
		SONG = sONG;
	}

	public int getVOL() {
		return VOL;
	}

	public void setVOL(int vOL) {
		VOL = vOL;
	}

	public int getLANGUAGE() {
		return LANGUAGE;
	}

	public void setLANGUAGE(int lANGUAGE) {
		LANGUAGE = lANGUAGE;
	}

	public int getSONGSORT() {
		return SONGSORT;
	}

	public void setSONGSORT(int sONGSORT) {
		SONGSORT = sONGSORT;
	}

	public int getSONGSIZE() {
		return SONGSIZE;
	}

	public void setSONGSIZE(int sONGSIZE) {
		SONGSIZE = sONGSIZE;
	}

	public String getSINGER() {
		return SINGER;
	}

	public void setSINGER(String sINGER) {
		SINGER = sINGER;
	}

	public String getFIRSTCHAR() {
		return FIRSTCHAR;
	}

	public void setFIRSTCHAR(String fIRSTCHAR) {
		FIRSTCHAR = fIRSTCHAR;
	}

	public int getCLICKNUM() {
		return CLICKNUM;
	}

	public void setCLICKNUM(int cLICKNUM) {
		CLICKNUM = cLICKNUM;
	}

	public int getSONGTYPE() {
		return SONGTYPE;
	}

	public void setSONGTYPE(int sONGTYPE) {
		SONGTYPE = sONGTYPE;
	}

	public String getLOCALPATH() {
		return LOCALPATH;
	}

	/**
	 * LOCALPATH is stored under COL_CLOUD yet set by neither constructor, so it stays null until
	 * this setter runs.
	 */
	public void setLOCALPATH(String LOCALPATH) {
		this.LOCALPATH = LOCALPATH;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public String getPATH() {
		return PATH;
	}

	public void setPATH(String PATH) {
		this.PATH = PATH;
	}

}
