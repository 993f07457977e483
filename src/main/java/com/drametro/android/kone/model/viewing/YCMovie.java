/*
 * Collects one film's data through setters only, keyed by douBanId under LiteOrm so that each film
 * maps to one ycmovie row.
 */
package com.drametro.android.kone.model.viewing;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import java.io.Serializable;

/**
 * Film data of the movie service (ycMovie_db.db, table ycmovie), keyed by its douBanId.
 */
@Table("ycmovie")
public class YCMovie implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The ORM does not generate this key; the value passed to setDouBanId becomes the row key, so
	 * it needs a value before the object is saved.
	 */
	@PrimaryKey(PrimaryKey.AssignType.BY_MYSELF)
	private String douBanId;
	private String movieId;
	private String movieName;
	private String[] genres;
	private String movieImg;
	private String summary;
	private String year;
	private String average;
	private String[] countries;
	/**
	 * Casts and directors are single strings, unlike genres and countries, which are arrays.
	 */
	private String castsStr;
	private String directorStr;

	public void setDouBanId(String douBanId) {
		this.douBanId = douBanId;
	}

	public void setMovieId(String movieId) {
		this.movieId = movieId;
	}

	public void setMovieName(String movieName) {
		this.movieName = movieName;
	}

	/**
	 * Keeps the caller's array itself, not a copy, so later edits to that array show here too.
	 */
	public void setGenres(String[] genres) {
		this.genres = genres;
	}

	public void setMovieImg(String movieImg) {
		this.movieImg = movieImg;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public void setAverage(String average) {
		this.average = average;
	}

	public void setCountries(String[] countries) {
		this.countries = countries;
	}

	public void setCastsStr(String castsStr) {
		this.castsStr = castsStr;
	}

	public void setDirectorStr(String directorStr) {
		this.directorStr = directorStr;
	}
}
