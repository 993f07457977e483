/*
 * Parses a movie-info JSON string in the constructor and saves it as a YCMovie through YCMovieDao.
 * It pulls out genres, countries, the large image URL, the average rating, the cast and director
 * arrays kept as JSON text, summary and year. Gson first maps the whole string onto YCMovie, then
 * setters overwrite those fields and tie the record to the local film id. getLocalMovie, called
 * after construction, copies the same parsed values onto the given LocalMovieEntity. If any key is
 * missing, parsing stops with a caught JSONException: nothing is saved, and fields not reached
 * stay null or 0.
 */
package com.drametro.android.kone.holder;

import android.content.Context;

import com.google.gson.Gson;
import com.drametro.android.kone.dao.localmovie.YCMovieDao;
import com.drametro.android.kone.model.viewing.LocalMovieEntity;
import com.drametro.android.kone.model.viewing.YCMovie;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* Title: DoubanHolder
*/
public class DoubanHolder {

	/**
	 * Static, so inserts from every instance on any thread run one at a time.
	 */
	private static Object DATA_LOCK = new Object();
	
	/** 本地影片实体 */
	private LocalMovieEntity mLocalMovieEntity;
	/** 数据表操作Dao对象 */
	private YCMovieDao mYCMovieDao;
	
	private String movieImg;
	private String castsString;
	private String mdirectorString;
	private String mSummary;
	
	/**
	 * Stays 0 if parsing stopped before the rating was read.
	 */
	private float average;
	private String[] genresArray;

	public DoubanHolder(Context ctx, String doubanJson,
			LocalMovieEntity entity) {
		mYCMovieDao = new YCMovieDao(ctx);
		mLocalMovieEntity = entity;
		
		try {
			JSONObject infoObj = new JSONObject(doubanJson);
			
			JSONArray jsonArray = infoObj.getJSONArray("genres");
			// Sized from the JSON array, so an empty "genres" gives a zero-length array rather
			// than null.
			genresArray = new String[jsonArray.length()];
			for(int i = 0; i<jsonArray.length(); i++){
				genresArray[i] = (String) jsonArray.get(i);
			}
			
			JSONArray countriesArray = infoObj.getJSONArray("countries");
			String [] countries = new String[countriesArray.length()];
			for(int i =0; i<countriesArray.length(); i++){
				countries[i] = (String)countriesArray.get(i);
			}
			
			JSONObject imgObj = infoObj.getJSONObject("images");
			movieImg = imgObj.getString("large");
			
			JSONObject ratingObj = infoObj.getJSONObject("rating");
			// The JSON double is narrowed to float and later stored as text, e.g. 7.5 becomes
			// "7.5".
			average = (float) ratingObj.getDouble("average");
			
			JSONArray castsArr = infoObj.getJSONArray("casts");
			// The cast and director arrays are stored as their raw JSON text, not split into
			// names.
			castsString = castsArr.toString();
			
			JSONArray directorsArr = infoObj.getJSONArray("directors");
			mdirectorString = directorsArr.toString();
			
			mSummary = infoObj.getString("summary");
			
			String year = infoObj.getString("year");
			
			Gson gson = new Gson();
			// Gson fills fields whose names match the JSON; the setters below then override the
			// ones this class derives.
			YCMovie mYCMovie = gson.fromJson(doubanJson, YCMovie.class);
			
			mYCMovie.setDouBanId(infoObj.getString("id"));
			// Links the saved record to the local film through its FILMID.
			mYCMovie.setMovieId(entity.getFILMID());
			mYCMovie.setMovieName(infoObj.getString("title"));
			mYCMovie.setGenres(genresArray);
			mYCMovie.setMovieImg(movieImg);
			mYCMovie.setSummary(mSummary);
			mYCMovie.setYear(year);
			mYCMovie.setAverage("" + average);
			mYCMovie.setCountries(countries);
			mYCMovie.setCastsStr(castsString);
			// 导演字段
			mYCMovie.setDirectorStr(mdirectorString);

			synchronized (DATA_LOCK) {
				// Replaces any existing row for the same key, so saving one movie again overwrites
				// it.
				mYCMovieDao.insertOrReplace(mYCMovie);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/** 更新LocalMovieEntity中的导演、演员等字段 */
	public LocalMovieEntity getLocalMovie() {
		// Changes the given entity in place and returns that same object; values are whatever the
		// constructor managed to parse.
		mLocalMovieEntity.setSummary(mSummary);
		mLocalMovieEntity.setMovieImg(movieImg);
		mLocalMovieEntity.setAverage(""+average);
		mLocalMovieEntity.setCastsStr(castsString);
		mLocalMovieEntity.setDirectorStr(mdirectorString);
		mLocalMovieEntity.setGenres(genresArray);
		return mLocalMovieEntity;
	}
}
