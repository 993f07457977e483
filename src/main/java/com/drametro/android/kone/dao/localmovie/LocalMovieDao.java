/*
 * Reads and writes LocalMovieEntity rows in the database opened by BaseMovieDao, whose dataBase
 * field every method uses. Single lookups return the first match or null. The paged queries turn a
 * zero-based page and a page size into a SQLite "offset,count" limit string, then pass their
 * result through getFromYCMovie, which returns it unchanged. Several methods put caller text
 * (column names, where clauses, id lists, orderBy) straight into the SQL, so those arguments must
 * already be valid SQL fragments.
 */
package com.drametro.android.kone.dao.localmovie;

import android.content.Context;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.drametro.android.kone.model.viewing.LocalMovieEntity;

import java.util.ArrayList;
import java.util.List;

public class LocalMovieDao extends BaseMovieDao {
	private Context mContext;

	public LocalMovieDao(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * 根据条件获取音乐库电影列表
	 * 
	 * @param whereStr
	 * @return
	 */
	public List<LocalMovieEntity> GetLocalMovieListByWhere(String whereStr) {
		// whereStr is used as the whole WHERE clause with no bound arguments, so any values must
		// be written into it as SQL literals.
		QueryBuilder qb = new QueryBuilder(LocalMovieEntity.class).where(
				whereStr, null);
		return dataBase.query(qb);
	}

	/**
	 * 获取所有音乐库电影列表
	 * 
	 * @return
	 */
	public List<LocalMovieEntity> GetAllLocalMovieList() {
		QueryBuilder qb = new QueryBuilder(LocalMovieEntity.class);
		return dataBase.query(qb);
	}
	

	/**
	 * 获取系统ID，搜索电影
	 * 
	 * @param movieID
	 * @return
	 */
	public LocalMovieEntity GetLocalMovieListByID(String movieID) {
		// Matches on DBID. If dataBase is null the list stays empty and the method returns null
		// without querying.
		QueryBuilder qb = new QueryBuilder(LocalMovieEntity.class).where(
				"DBID = ?", new String[] { movieID });
		List<LocalMovieEntity> list = new ArrayList<LocalMovieEntity>();
		if (dataBase != null) {
			list = (List<LocalMovieEntity>) dataBase.query(qb);
		}
		// When several rows share the id only the first is returned; an empty result gives null.
		return list.size() > 0 ? list.get(0) : null;
	}


	/**
	 * 根据电影ID搜索音乐库数据
	 * 
	 * @param movieId
	 * @return
	 */
	public LocalMovieEntity getLocalMovieListByMovieID(String movieId) {
		// Same first-or-null pattern as GetLocalMovieListByID, but keyed on FILMID.
		QueryBuilder qb = new QueryBuilder(LocalMovieEntity.class).where(
				"FILMID = ?", new String[] { movieId });
		List<LocalMovieEntity> list = new ArrayList<LocalMovieEntity>();
		if (dataBase != null) {
			list = (List<LocalMovieEntity>) dataBase.query(qb);
		}
		return list.size() > 0 ? list.get(0) : null;
	}


	/**
	 * 分页获取电影列表
	 * 
	 * @param orderBy
	 * @param page
	 * @param limit
	 * @return
	 */
	public List<LocalMovieEntity> getMovie(String orderBy, int page,
			int limit) {
		// page is zero-based: page 2 with limit 20 gives offset 40 and the string " 40,20", which
		// SQLite reads as skip 40 rows and return up to 20.
		int offset = page * limit;
		StringBuilder sb = new StringBuilder();
		sb.append(" ");
		sb.append(String.valueOf(offset));
		sb.append(",");
		sb.append(String.valueOf(limit));
		String strLimt = sb.toString();
		QueryBuilder qb = new QueryBuilder(LocalMovieEntity.class).orderBy(
				orderBy).limit(strLimt);
		return getFromYCMovie(dataBase.query(qb));
	}

	/**
	 * 获取电影分类里面的列表
	 * 
	 * @param orderBy
	 * @param type
	 * @param page
	 * @param limit
	 * @return
	 */
	public List<LocalMovieEntity> getMovieByClass(String orderBy,
			String type, int page, int limit) {
		List<LocalMovieEntity> result = new ArrayList<LocalMovieEntity>();
		int offset = page * limit;
		StringBuilder sb = new StringBuilder();
		sb.append(" ");
		sb.append(String.valueOf(offset));
		sb.append(",");
		sb.append(String.valueOf(limit));
		String strLimt = sb.toString();
		// Wrapping type in % turns LIKE into a substring match: type "abc" matches FILMTYPE values
		// "abc" and "xabcx" alike.
		String[] str = { "%" + type + "%" };

		QueryBuilder qb = new QueryBuilder(LocalMovieEntity.class)
				.where("FILMTYPE LIKE ? ", str).orderBy(orderBy)
				.limit(strLimt);
		result = getFromYCMovie(dataBase.query(qb));
		return result;
	}

	/**
	 * 按照关键字进行搜索
	 * 
	 * @param orderBy
	 * @param type
	 *            字段名
	 * @param keyWord
	 * @param page
	 * @param limit
	 * @return
	 */
	public List<LocalMovieEntity> getMovieByKeyWord(
			String orderBy, String type, String keyWord, int page,
			int limit) {
		List<LocalMovieEntity> result;
		int offset = page * limit;
		StringBuilder sb = new StringBuilder();
		sb.append(" ");
		sb.append(String.valueOf(offset));
		sb.append(",");
		sb.append(String.valueOf(limit));
		String strLimt = sb.toString();

		// type is spliced in as the column name while keyWord is bound, so this is an exact match
		// on that column; e.g. type "year" and keyWord "2014" give year = ? with 2014 bound.
		QueryBuilder qb = new QueryBuilder(LocalMovieEntity.class)
				.where(type + " = ?", new String[] { keyWord }).orderBy(orderBy)
				.limit(strLimt);

		result = getFromYCMovie(dataBase.query(qb));
		return result;
	}

	/**
	 * 年份不在2010至2015之间的数据
	 * 
	 * @param orderBy
	 * @param page
	 * @param limit
	 * @return
	 */
	public List<LocalMovieEntity> getMovieByOtherYear(
			String orderBy, int page, int limit) {
		List<LocalMovieEntity> result;
		int offset = page * limit;
		StringBuilder sb = new StringBuilder();
		sb.append(" ");
		sb.append(String.valueOf(offset));
		sb.append(",");
		sb.append(String.valueOf(limit));
		String strLimt = sb.toString();
		// The six year strings fill the six placeholders one to one. Rows whose year is NULL also
		// fail NOT IN and are left out.
		String[] str = { "2015", "2014", "2013", "2012", "2011", "2010" };

		QueryBuilder qb = new QueryBuilder(LocalMovieEntity.class)
				.where("year not in (?,?,?,?,?,?)", str).orderBy(orderBy)
				.limit(strLimt);
		result = getFromYCMovie(dataBase.query(qb));
		return result;
	}

	/**
	 * 按指定字段模糊查询
	 * 
	 * @param orderBy
	 * @param keyWord
	 *            字段名
	 * @param likeKeyWord
	 * @param page
	 * @param limit
	 * @return
	 */
	public List<LocalMovieEntity> getMovieByLikeKeyWord(
			String orderBy, String keyWord, String likeKeyWord,
			int page, int limit) {
		List<LocalMovieEntity> result;
		int offset = page * limit;
		StringBuilder sb = new StringBuilder();
		sb.append(" ");
		sb.append(String.valueOf(offset));
		sb.append(",");
		sb.append(String.valueOf(limit));
		String strLimt = sb.toString();
		// keyWord names the column and likeKeyWord is wrapped in % for a substring match, unlike
		// getMovieByKeyWord, which compares for equality.
		String str = "%" + likeKeyWord + "%";
		String[] stra = { str };

		QueryBuilder qb = new QueryBuilder(LocalMovieEntity.class)
				.where(keyWord + " LIKE ?", stra).orderBy(orderBy)
				.limit(strLimt);
		result = getFromYCMovie(dataBase.query(qb));
		return result;
	}

	/**
	 * 获取不属于列出国家和地区的其他电影
	 * 
	 * @param orderBy
	 * @param page
	 * @param limit
	 * @return
	 */
	public List<LocalMovieEntity> getOtherMovieByLikeKeyWord(
			String orderBy, int page, int limit) {
		List<LocalMovieEntity> result;
		int offset = page * limit;
		StringBuilder sb = new StringBuilder();
		sb.append(" ");
		sb.append(String.valueOf(offset));
		sb.append(",");
		sb.append(String.valueOf(limit));
		String strLimt = sb.toString();
		// Each of the ten patterns binds to one NOT LIKE placeholder in order. A row is kept only
		// when its country contains none of them, and a NULL country is dropped because NOT LIKE
		// on NULL is not true.
		String[] stra = { "%美国%", "%香港%", "%大陆%", "%韩国%", "%俄罗斯%", "%泰国%",
				"%印度%", "%英国%", "%台湾%", "%日本%" };
		QueryBuilder qb = new QueryBuilder(LocalMovieEntity.class)
				.where("country NOT LIKE ? and country NOT LIKE ? and country NOT LIKE ? and country NOT LIKE ? and country NOT LIKE ? and " + 
						"country NOT LIKE ? and country NOT LIKE ? and country NOT LIKE ? and country NOT LIKE ? and country NOT LIKE ? ", stra)
				.orderBy(orderBy).limit(strLimt);
		
		result = getFromYCMovie(dataBase.query(qb));
		return result;
	}

	/**
	 * Applies the same FILMTYPE substring filter as getMovieByClass, with the % wrapping built
	 * from likeKeyWord.
	 */
	public List<LocalMovieEntity> getClassMovieByLikeKeyWord(
			String orderBy, String likeKeyWord, int page, int limit) {
		List<LocalMovieEntity> result;
		int offset = page * limit;
		StringBuilder sb = new StringBuilder();
		sb.append(" ");
		sb.append(String.valueOf(offset));
		sb.append(",");
		sb.append(String.valueOf(limit));
		String strLimt = sb.toString();
		String str = "%" + likeKeyWord + "%";
		String[] stra = { str };

		QueryBuilder qb = new QueryBuilder(LocalMovieEntity.class)
				.where("FILMTYPE LIKE ? ", stra).orderBy(orderBy)
				.limit(strLimt);
		result = getFromYCMovie(dataBase.query(qb));
		return result;
	}
	
	/**
	 * Runs no query: getFromYCMovie is given null and hands it back, so callers receive null
	 * rather than a list.
	 */
	public List<LocalMovieEntity> getOtherClassMovieByLikeKeyWord(
			String orderBy, int page, int limit) {
		List<LocalMovieEntity> result;
		int offset = page * limit;
		StringBuilder sb = new StringBuilder();
		sb.append(" ");
		sb.append(String.valueOf(offset));
		sb.append(",");
		sb.append(String.valueOf(limit));
		String strLimt = sb.toString();
		result = getFromYCMovie(null);
		return result;
	}
	/**
	 * 根据ID列表返回电影列表，不保证顺序
	 * 
	 * @param musicIDList
	 * @return
	 */
	public List<LocalMovieEntity> getMovieByIdsNoOrder(String musicIDList) {
		// musicIDList goes inside IN ( ) as written, so it must be a comma-separated list of
		// literals; e.g. "3,7,12" yields FILMID IN (3,7,12). Rows come back in database order, not
		// in list order.
		String where = "FILMID IN (" + musicIDList + ")";
		QueryBuilder qb = new QueryBuilder(LocalMovieEntity.class);
		qb.where(where, null);
		return dataBase.query(qb);
	}


	/**
	 * Narrows the long row count to int. Works for any mapped class, not only LocalMovieEntity.
	 */
	public int getCountFromTable(Class clazz) {
		return (int) dataBase.queryCount(clazz);
	}

	public int getCountFromTableAndWhere(Class clazz, String whereStr) {
		// whereStr is a raw clause with no bound arguments, as in GetLocalMovieListByWhere.
		QueryBuilder qb = new QueryBuilder(clazz).where(whereStr, null);
		return (int) dataBase.queryCount(qb);
	}
	

	/**
	 * 删除所有的本地电影数据
	 */
	public void deletleAllLocalMovie() {
		// Removes every LocalMovieEntity row from this database, not from the backup file that
		// BackupMovieDao writes.
		dataBase.deleteAll(LocalMovieEntity.class);
	}

	/**
	 * 保存电影列表数据
	 * 
	 * @param list
	 */
	public long saveLocalMovieFormList(List<LocalMovieEntity> list) {
		return dataBase.save(list);
	}
	

	/**
	 * 直接返回传入的列表
	 * 
	 * @param inputList
	 * @return
	 */
	public List<LocalMovieEntity> getFromYCMovie(List<LocalMovieEntity> inputList) {
		// Every paged query routes its result through this identity step; the input, null
		// included, comes back unchanged.
		return inputList;
	}
}
