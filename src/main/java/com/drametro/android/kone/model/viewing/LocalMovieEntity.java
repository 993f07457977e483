/*
 * Describes one film row of table films for LiteOrm. The upper-case fields and kind, year and
 * country are persisted under their own names, with FILMID as a key the caller assigns, while
 * summary, movieImg, castsStr, directorStr, genres and the lower-case average exist only in
 * memory. The COL_ constants give column names for queries, and the class is Serializable so a
 * whole entity can be passed between screens.
 */
package com.drametro.android.kone.model.viewing;

import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;

import java.io.Serializable;

@Table("films")
public class LocalMovieEntity implements Serializable {
	@Ignore
	private static final long serialVersionUID = -1436050386536557104L;
	/**
	 * Each constant must match its field's name exactly, including case: COL_KIND is kind, not
	 * KIND.
	 */
	@Ignore
	public static final String COL_MOVIE_ID = "FILMID";
	@Ignore
	public static final String COL_DOU_BAN_ID = "DBID";
	@Ignore
	public static final String COL_MOVIE_NAME = "FILM";
	@Ignore
	public static final String COL_PLAY_COUNT = "CLICKNUM";
	@Ignore
	public static final String COL_FILMT_YPE = "FILMTYPE";
	@Ignore
	public static final String COL_KIND = "kind";
	@Ignore
	public static final String COL_YEAR = "year";
	@Ignore
	public static final String COL_COUNTRY = "country";
	/**
	 * Assigned by the caller, not generated, so it must be set before saving.
	 */
	@PrimaryKey(PrimaryKey.AssignType.BY_MYSELF)
	private String FILMID;// 主键
	private String FIRSTCHAR;// 大写字母
	private String DBID;
	private String FILM;
	/**
	 * Unlike the other stored fields this one is an int, so a fresh instance reports 0 rather than
	 * null.
	 */
	private int CLICKNUM;
	private String LOCALPATH;
	private String FILMTYPE;
	private String DVD_VCD;
	private String FILMSORT;
	private String VOL;
	private String DURATION;
	private String AVERAGE;
	private String kind;
	private String year;
	private String country;
	/**
	 * Separate from the stored AVERAGE above: getAverage and setAverage reach this unsaved copy,
	 * getAVERAGE and setAVERAGE the stored one, so writing one leaves the other unchanged.
	 */
	@Ignore
	private String average;
	@Ignore
	private String summary;
	@Ignore
	private String movieImg;
	@Ignore
	private String castsStr;
	@Ignore
	private String directorStr;
	/**
	 * Returned and stored by reference in its accessors, so changing the array's elements changes
	 * this entity.
	 */
	@Ignore
	private String[] genres;

	public String getFILMID() {
		return FILMID;
	}

	public void setFILMID(String FILMID) {
		this.FILMID = FILMID;
	}

	public String getDBID() {
		return DBID;
	}

	public void setDBID(String DBID) {
		this.DBID = DBID;
	}

	public String getFILM() {
		return FILM;
	}

	public void setFILM(String FILM) {
		this.FILM = FILM;
	}

	public int getCLICKNUM() {
		return CLICKNUM;
	}

	public void setCLICKNUM(int cLICKNUM) {
		CLICKNUM = cLICKNUM;
	}

	public String getFIRSTCHAR() {
		return FIRSTCHAR;
	}

	public void setFIRSTCHAR(String fIRSTCHAR) {
		FIRSTCHAR = fIRSTCHAR;
	}

	public String getLOCALPATH() {
		return LOCALPATH;
	}

	public void setLOCALPATH(String LOCALPATH) {
		this.LOCALPATH = LOCALPATH;
	}

	public String getFILMTYPE() {
		return FILMTYPE;
	}

	public void setFILMTYPE(String FILMTYPE) {
		this.FILMTYPE = FILMTYPE;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getMovieImg() {
		return movieImg;
	}

	public void setMovieImg(String movieImg) {
		this.movieImg = movieImg;
	}

	public String getCastsStr() {
		return castsStr;
	}

	public void setCastsStr(String castsStr) {
		this.castsStr = castsStr;
	}

	public String getDirectorStr() {
		return directorStr;
	}

	public void setDirectorStr(String directorStr) {
		this.directorStr = directorStr;
	}

	public String[] getGenres() {
		return genres;
	}

	public void setGenres(String[] genres) {
		this.genres = genres;
	}

	public String getAverage() {
		return average;
	}

	public void setAverage(String average) {
		this.average = average;
	}

	public String getDVD_VCD() {
		return DVD_VCD;
	}

	public void setDVD_VCD(String DVD_VCD) {
		this.DVD_VCD = DVD_VCD;
	}

	public String getVOL() {
		return VOL;
	}

	public void setVOL(String VOL) {
		this.VOL = VOL;
	}

	public String getFILMSORT() {
		return FILMSORT;
	}

	public void setFILMSORT(String FILMSORT) {
		this.FILMSORT = FILMSORT;
	}

	/**
	 * Reads the persisted column, not the in-memory average field.
	 */
	public String getAVERAGE() {
		return AVERAGE;
	}

	public void setAVERAGE(String AVERAGE) {
		this.AVERAGE = AVERAGE;
	}

	public String getDURATION() {
		return DURATION;
	}

	public void setDURATION(String DURATION) {
		this.DURATION = DURATION;
	}

}
