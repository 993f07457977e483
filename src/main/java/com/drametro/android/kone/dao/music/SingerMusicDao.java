/*
 * Queries and replaces the singer table through the ORM handle dataBase inherited from
 * BaseMusicDao. Paged methods share one scheme: a zero-based page index becomes SQLite LIMIT
 * offset,count text. The top lists order by HIT descending, so the most-played singers come first.
 * Filters come either as bound LIKE patterns on a name or first-letter prefix, or as
 * caller-supplied raw WHERE text. Two count methods, a delete-all and a batch save complete the
 * set.
 */
package com.drametro.android.kone.dao.music;

import android.content.Context;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.drametro.android.kone.model.music.SingerEntity;

import java.util.ArrayList;
import java.util.List;

public class SingerMusicDao extends BaseMusicDao {

	public SingerMusicDao(Context context) {
		super(context);
	}

	public List<SingerEntity> GetHitSingerList(){
		List<SingerEntity> SingerArray_list = new ArrayList<SingerEntity>();
		
		QueryBuilder query = new QueryBuilder(SingerEntity.class);
		// Fixed offset 0 and count 10 return the ten singers with the highest HIT, with no paging.
		query.orderBy("HIT desc").limit(0, 10);
		
		return dataBase.query(query);
	}
	
	/**
	 * 分页按点击次序从多到少，获取所有歌手记录得列表
	 * @param page
	 * @param pageSize
	 */
	public List<SingerEntity> GetAllTopSingerList(int page, int pageSize){
		List<SingerEntity> SingerArray_list = new ArrayList<SingerEntity>();
		
		// Page 1 with pageSize 12 gives " 12,12", which is the second page of twelve.
		String limitString = " " + String.valueOf(page * pageSize) + ","+ String.valueOf(pageSize); // 读取的条数
		
		QueryBuilder query = new QueryBuilder(SingerEntity.class);
		query.orderBy("HIT desc").limit(limitString);
		SingerArray_list = dataBase.query(query);
		
		return SingerArray_list;
	}
	
	/**
	 * 分页按点击次序从多到少，按照某首字母，获取歌手记录的列表
	 * @param firstChar 某首字母
	 */
	public List<SingerEntity> GetByLetterTopSingerList(String firstChar, int page, int pageSize){
		List<SingerEntity> SingerArray_list = new ArrayList<SingerEntity>();
		
		String limitString = " " + String.valueOf(page * pageSize) + ","+ String.valueOf(pageSize); // 读取的条数
		
		QueryBuilder query = new QueryBuilder(SingerEntity.class)
				.where("FIRSTCHAR LIKE ? ", new String[]{firstChar+"%"});
		query.orderBy("HIT desc").limit(limitString);
		
		SingerArray_list = dataBase.query(query);
		
		return SingerArray_list;
	}
	
	/**
	 * 分页按自定义查询条件获取歌手列表
	 * @param where
	 */
	public List<SingerEntity> GetSingerListByWhere(String where, int page, int pageSize){
		List<SingerEntity> SingerArray_list = new ArrayList<SingerEntity>();
		
		String limitString = " " + String.valueOf(page * pageSize) + ","+ String.valueOf(pageSize); // 读取的条数
		
		// The caller's where is raw SQL with no bound arguments. No ORDER BY is set, so page
		// contents follow the database's row order.
		QueryBuilder query = new QueryBuilder(SingerEntity.class).where(where, null).limit(limitString);
		SingerArray_list = dataBase.query(query);
		
		return SingerArray_list;
	}
	
	/**
	 * 分页按自定义查询条件,某首字母获取歌手列表
	 * @param where
	 * @param firstChar
	 */
	public List<SingerEntity> GetByLetterSingerListByWhere(String firstChar, String where, int page, int pageSize){
		List<SingerEntity> SingerArray_list = new ArrayList<SingerEntity>();
		
		String limitString = " " + String.valueOf(page * pageSize) + ","+ String.valueOf(pageSize); // 读取的条数
		
		where = where + " AND FIRSTCHAR LIKE ? ";
		
		QueryBuilder query = new QueryBuilder(SingerEntity.class)
				.where(where, new String[]{firstChar+"%"})
				.orderBy("HIT desc")
				.limit(limitString);
				
		SingerArray_list = dataBase.query(query);
		
		return SingerArray_list;
	}
	
	
	
	/**
	 * 按歌手名字模糊匹配，获取第一个匹配的歌手
	 * @param singername
	 */
	public SingerEntity GetSingerByName(String singername){
		List<SingerEntity> SingerArray_list = new ArrayList<SingerEntity>();
		
		String queryWhere = "SINGER LIKE ? ";
		QueryBuilder query = new QueryBuilder(SingerEntity.class).where(queryWhere,new String[]{"%"+singername+"%"});
		SingerArray_list = dataBase.query(query);
		
		// No ORDER BY is set, so when several rows match, the first row the database returns wins;
		// null means no singer name contains the text.
		return SingerArray_list.size() > 0 ? SingerArray_list.get(0): null;
	}
	
	
	
	
	/**
	 * 权据歌手名称关健字进行模糊搜索得到要搜索的歌手列表
	 * @param keywords
	 * @param page
	 * @param pageSize
	 */
	public List<SingerEntity> getSingerByLikeKeyWord(String keywords, int page, int pageSize){
		List<SingerEntity> SingerArray_list = new ArrayList<SingerEntity>();
		
		String limitString = " " + String.valueOf(page * pageSize) + ","+ String.valueOf(pageSize); // 读取的条数
		
		// The keyword may match anywhere in either the name or the first-letter column; results
		// are paged but not ordered.
		String queryWhere = "SINGER LIKE ?  OR FIRSTCHAR LIKE ? ";
		QueryBuilder query = new QueryBuilder(SingerEntity.class)
				.where(queryWhere, new String[]{"%"+keywords+"%","%"+keywords+"%"})
				.limit(limitString);
		
		return (List<SingerEntity>) dataBase.query(query);
	}
	
	
	public List<SingerEntity> GetAllSingerList(){
		List<SingerEntity> SingerArray_list = new ArrayList<SingerEntity>();
		
		SingerArray_list = dataBase.query(SingerEntity.class);
		
		return SingerArray_list;
	}
	
	/**
	 * 获取表里所有内容的个数
	 * 
	 * @param tableName
	 */
	public int getCountFromTable(Class<?> tableName) {
		return (int) dataBase.queryCount(tableName);
	}
	
	
	/**
	 * 根据sql获取歌手数量
	 * @param tableName 
	 * @param where
	 * @return int
	 */
	public int getCountFromTableAndWhere(Class<?> tableName, String where){
		// The where text goes in unbound, so it must carry its own literal values; the long count
		// is narrowed to int.
		QueryBuilder query = new QueryBuilder(tableName).where(where , null);
		return (int)dataBase.queryCount(query);
	}
	
	public void deletleAllSinger() {
		dataBase.deleteAll(SingerEntity.class);
	}

	public long saveSingerFormList(List<SingerEntity> singerList) {
		return dataBase.save(singerList);
	}
	
	 
}
