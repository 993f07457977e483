/*
 * Loads singer, song and language class rows from a GB18030-encoded SQL dump into konebox_db.db.
 * The constructor opens the database, takes a writable handle and makes sure the three class
 * tables exist. insertDBDataFromSQLFile then stores the path and file name in fields and runs the
 * worker inside one Transaction; the worker reads those fields to find the file. Each line is
 * routed to a table by the type keyword it contains and rewritten as an INSERT with a fixed column
 * list.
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
import com.drametro.android.kone.model.music.SongClassEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * Kone数据库
 * 
 * */
public class AddKoneDBDao 
{
	public TableManager tableManager;
	public SQLiteDatabase db;
	public DataBase dataBase = null;
	public  Context mContext;
	
	/**
	 * Table codes for the worker's switch; the literals 0, 1 and 2 it assigns match these
	 * constants.
	 */
	private final int SINGER_CLASS = 0;
	private final int SONG_CLASS = 1;
	private final int LANGUAGE_CLASS = 2;

	public final String dbName = "konebox_db.db";
	public final int dbVersion = 2;
	
	private Transaction.Worker worker = new Transaction.Worker(){
		
		 @Override
		    public Object doTransaction(SQLiteDatabase db) throws Exception {

			 /** 路径 */
		        File usersFile = new File(sqlFilePath + fileName);

		        FileInputStream fis = new FileInputStream(usersFile);
		        BufferedReader in = new BufferedReader(new InputStreamReader(fis, "gb18030"));
		        String temp = null;
		        try {
		        while ((temp = in.readLine()) != null) {
		            if (!TextUtils.isEmpty(temp)) {
		                // 未匹配到其他分类时按歌手分类处理
		                int classIndex = SINGER_CLASS;
		            	// Keywords are checked in the order song_type, lang_type, singer_type, so
		            	// a line containing both song_type and lang_type goes to song_class.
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
		                
		                // Everything from VALUES onward is kept: "INSERT INTO song_type VALUES
		                // ('Pop',3,1);" becomes "INSERT INTO song_class (name,id,classId) VALUES
		                // ('Pop',3,1);". A nonblank line without VALUES makes indexOf return -1,
		                // and substring then throws.
		                int wordIndex = temp.indexOf("VALUES");
		                int end = temp.length();
		                String sqlStr = temp.substring(wordIndex, end);
		                // Lines are parsed for any file name, but rows are only written when the
		                // name is exactly kone.sql.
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
		        	// Closing the reader also closes the FileInputStream beneath it, even when a
		        	// line throws.
		        	in.close();
		        }

	                return null;

		    }
	};
	
	private String fileName;
	
	private String sqlFilePath;
	
	public AddKoneDBDao(Context context){
		mContext = context;
		dataBase = DaoFactory.createDatabase(mContext, dbName,dbVersion, null);
		db = dataBase.getWritableDatabase();
		tableManager = dataBase.getTableManager();
		
		tableManager.checkOrCreateTable(db,SingerClassEntity.class);
		tableManager.checkOrCreateTable(db,SongClassEntity.class);
		tableManager.checkOrCreateTable(db,LanguageClassEntity.class);
	}
	
	/** 向KONE数据库中插入数据 */
    public void insertDBDataFromSQLFile(String filePath,String sqlName) throws Exception {
    	// The worker takes no parameters of its own, so these fields must be set before
    	// Transaction.execute runs it.
    	sqlFilePath = filePath;
    	fileName = sqlName;
        try {
        	Transaction.execute(db, worker);
        }catch (Exception e){
        	throw e;
        }
    }
    
	public void close() {
		DaoFactory.Close(dbName);
	}
}
