/*
 * Manages konebox_db_new.db, a separate backup database at version 2. It clears and refills songs,
 * singers and movies, clears the three class tables, and imports class rows from a GB18030 SQL
 * dump. The constructor opens the file, keeps a writable handle and ensures the singer, song and
 * language class tables exist before any other call. The import works like AddKoneDBDao's:
 * insertBackupDBDataFromSQLFile stores the path and file name in fields, and the transactional
 * worker then reads them.
 */
package com.drametro.android.kone.dao.music;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.litesuits.orm.db.DataBase;
import com.litesuits.orm.db.TableManager;
import com.litesuits.orm.db.assit.Transaction;
import com.drametro.android.kone.dao.DaoFactory;
import com.drametro.android.kone.model.music.LanguageClassEntity;
import com.drametro.android.kone.model.music.SingerClassEntity;
import com.drametro.android.kone.model.music.SingerEntity;
import com.drametro.android.kone.model.music.SongClassEntity;
import com.drametro.android.kone.model.music.SongEntity;
import com.drametro.android.kone.model.viewing.LocalMovieEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

public class BackupMusicDao {
	
	public DataBase dataBase = null;
	public  Context mContext;

	public final String dbName = "konebox_db_new.db";
	public final int dbVersion = 2;

	/**
	 * Codes for the worker's switch; the literals 0, 1 and 2 assigned below match them.
	 */
	private final int SINGER_CLASS = 0;
	private final int SONG_CLASS = 1;
	private final int LANGUAGE_CLASS = 2;
	
	public SQLiteDatabase db;
	public TableManager tableManager;
	private Transaction.Worker worker = new Transaction.Worker(){
		
		 @Override
		    public Object doTransaction(SQLiteDatabase db) throws Exception {

			 /** 路径 */
		        File usersFile = new File(sqlFilePath + fileName);

		        FileInputStream fis = new FileInputStream(usersFile);
		        BufferedReader in = new BufferedReader(new InputStreamReader(fis, "gb18030"));
		        try {
		        String temp = null;
		        while ((temp = in.readLine()) != null) {
		            if (!TextUtils.isEmpty(temp)) {
		            	// 未匹配到其他分类时按歌手分类处理
		            	int classIndex = SINGER_CLASS;
		            	// Order matters: song_type wins over lang_type, and a line naming no type
		            	// keyword falls back to singer_class.
		            	boolean isClass = temp.contains("song_type");
		            	if(isClass){//分类
		            		classIndex = 1;
		            	}else{
		            		isClass = temp.contains("lang_type");
		            		if(isClass){
		            			classIndex = 2;
		            		}else{
		            			isClass = temp.contains("singer_type");
		            			if(isClass){
		            				classIndex = 0;
		            			}
		            		}
		            	}
		                
		                // A singer_type line ending VALUES (5,'Name','HK',1); becomes INSERT INTO
		                // singer_class (id, name, area,sex) VALUES (5,'Name','HK',1);. Without
		                // VALUES, substring throws and the exception leaves the transaction.
		                int wordIndex = temp.indexOf("VALUES");
		                int end = temp.length();
		                String sqlStr = temp.substring(wordIndex, end);
		                // Only a file named exactly kone.sql produces inserts; other names are
		                // read through with no effect.
		                if("kone.sql".equals(fileName)){
		                	switch(classIndex){
		                	case SINGER_CLASS:
		                		StringBuilder singerSB = new StringBuilder();
		                		singerSB.append("INSERT INTO singer_class (id, name, area,sex) ");
		                		singerSB.append(sqlStr);
		                		db.execSQL(singerSB.toString());
		                		break;
		                	case SONG_CLASS:
		                		StringBuilder songSB = new StringBuilder();
		                		songSB.append("INSERT INTO song_class (name,id,classId) ");
		                		songSB.append(sqlStr);
		                		db.execSQL(songSB.toString());
		                		break;
		                	case LANGUAGE_CLASS:
		                		StringBuilder languageSB = new StringBuilder();
		                		languageSB.append("INSERT INTO language_class (name,id) ");
		                		languageSB.append(sqlStr);
		                		db.execSQL(languageSB.toString());
		                		break;
		                	}
		                }
		            }
		        }

		        } finally {
		        	// Runs even when a statement throws, closing the reader and its underlying
		        	// stream.
		        	in.close();
		        }
                return null;

		    }
	};
	
	private String fileName;
	
	private String sqlFilePath;
	
	public BackupMusicDao(Context context){
		mContext = context;
		dataBase = DaoFactory.createDatabase(mContext, dbName,dbVersion, null);
		db = dataBase.getWritableDatabase();
		tableManager = dataBase.getTableManager();
		
		tableManager.checkOrCreateTable(db,SingerClassEntity.class);
		tableManager.checkOrCreateTable(db,SongClassEntity.class);
		tableManager.checkOrCreateTable(db,LanguageClassEntity.class);
	}
	/**
	 * 删除所有的备份数据
	 */
	public void deleteAllBackupSongs() {
		dataBase.deleteAll(SongEntity.class);
	}


	/**
	 * 保存备份歌曲列表信息
	 * 
	 * @param list
	 */
	public long saveBackupSongsFromList(List<SongEntity> list) {
		// Saves the whole list in one call and returns what the library's save reports; the singer
		// and movie save methods below follow the same pattern.
		return dataBase.save(list);
	}

	/**
	 * 删除所有的备份歌手数据
	 */
	public void deletleAllBackupSinger() {
		dataBase.deleteAll(SingerEntity.class);
	}


	/**
	 * 保存备份歌手列表信息
	 * 
	 * @param list
	 */
	public long saveBackupSingerFromList(List<SingerEntity> list) {
		return dataBase.save(list);
	}
	
	/**
	 * 删除所有的备份电影数据
	 */
	public void deletleAllBackupMovie() {
		dataBase.deleteAll(LocalMovieEntity.class);
	}


	/**
	 * 保存备份电影列表信息
	 * 
	 * @param list
	 */
	public long saveBackupMovieFromList(List<LocalMovieEntity> list) {
		return dataBase.save(list);
	}
	
	
	/**
	 * 删除备份数据的LanguageClass
	 */
	public void deletleAllBackupLanguageClass(){
		// Uses dataBase.delete with the class, whereas the song, singer and movie methods above
		// use deleteAll.
		dataBase.delete(LanguageClassEntity.class);
	}
	
	/**
	 * 删除备份数据的SongClass
	 */
	public void deletleAllBackupSongClass(){
		dataBase.delete(SongClassEntity.class);
	}
	/**
	 * 删除备份数据的SingerClass
	 */
	public void deletleAllBackupSingerClass(){
		dataBase.delete(SingerClassEntity.class);
	}
	
	
	/** 向KONE数据库中插入数据 */
    public void insertBackupDBDataFromSQLFile(String filePath,String sqlName) throws Exception {
    	// Both fields must be set before Transaction.execute, because the worker reads them rather
    	// than taking arguments.
    	sqlFilePath = filePath;
    	fileName = sqlName;
        try {
        	Transaction.execute(db, worker);
        }catch (Exception e){
        	throw e;
        }
    }
	
	/**
	 * 关闭备份音乐库数据接口
	 */
	public void closeBackupDB() {
		DaoFactory.Close(dbName);
	}
}
