/*
 * Seeds the classification tables of konebox_db.db with fixed language, singer and song category
 * rows. The constructor gets the shared database at version 2 through DaoFactory and checks that
 * the three category tables exist, on the calling thread. It then starts a background thread that
 * builds the lists and passes each one to ClassifyMusicDao. The constructor returns before that
 * thread finishes, so callers cannot assume the rows exist right after construction.
 */
package com.drametro.android.kone.dao.DefaultDb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.litesuits.orm.db.DataBase;
import com.litesuits.orm.db.TableManager;
import com.drametro.android.kone.dao.DaoFactory;
import com.drametro.android.kone.dao.music.ClassifyMusicDao;
import com.drametro.android.kone.model.music.LanguageClassEntity;
import com.drametro.android.kone.model.music.SingerClassEntity;
import com.drametro.android.kone.model.music.SongClassEntity;

import java.util.ArrayList;
import java.util.List;

/**
 *增加分类数据的标签
 */
public class AddClassDataHolder
{
    private String TAG = "CopyDataDBHolder";

    private Context mContext;
    public DataBase dataBase = null;
    public SQLiteDatabase db;
    /**
     * This is the same file name that DBCopy and CopyDataDBHolder use.
     */
    public final String dbName = "konebox_db.db";
    public final int dbVersion  =2;
    public TableManager tableManager;


    private ClassifyMusicDao mClassifyMusicDao;



    public AddClassDataHolder(Context context)
    {
        mContext = context;

        // Created before the tables are checked, although its saves only happen later on the
        // worker thread.
        mClassifyMusicDao = new ClassifyMusicDao(mContext);

        // Passing null means no upgrade callback is supplied. If this name is already cached, that
        // instance is returned and the version given here is not applied.
        dataBase = DaoFactory.createDatabase(mContext, dbName, dbVersion, null);
        db = dataBase.getWritableDatabase();
        tableManager = dataBase.getTableManager();


        // The table checks run synchronously, so the tables exist before the worker thread saves
        // into them.
        tableManager.checkOrCreateTable(db, SingerClassEntity.class);
        tableManager.checkOrCreateTable(db, SongClassEntity.class);
        tableManager.checkOrCreateTable(db, LanguageClassEntity.class);



        // Runs the inserts off the calling thread, and nothing waits for them to finish; the only
        // sign of completion is the log line.
        new Thread(new MyRunnable()).start();



    }





    /**
     * Builds three in-memory lists of category rows, each entity with a numeric id, and saves them
     * in this order: language, then singer, then song.
     */
    private class MyRunnable implements Runnable {
        @Override
        public void run() {


            List<LanguageClassEntity> mLanguageClassEntities = new ArrayList<LanguageClassEntity>();
            /** 语言分类 1,国语;2,粤语;3,英语;4,日语;5,韩语;6,闽南语;9,方言;0,其它语言 */
            mLanguageClassEntities.add(new LanguageClassEntity(1L, "国语"));
            mLanguageClassEntities.add(new LanguageClassEntity(2L, "粤语"));
            mLanguageClassEntities.add(new LanguageClassEntity(3L, "英语"));
            mLanguageClassEntities.add(new LanguageClassEntity(4L, "日语"));
            mLanguageClassEntities.add(new LanguageClassEntity(5L, "韩语"));
            mLanguageClassEntities.add(new LanguageClassEntity(6L, "闽南语"));
            mLanguageClassEntities.add(new LanguageClassEntity(9L, "方言"));
            mLanguageClassEntities.add(new LanguageClassEntity(0L, "其它语言"));

            List<SingerClassEntity> mSingerClassEntities = new ArrayList<SingerClassEntity>();
            /** 1,大陆男星 ;2,大陆女星; 3,港台男星;4,港台女星;5,国外男星;6,国外女星;7,乐对组合;8,全部歌星; */
            mSingerClassEntities.add(new SingerClassEntity(1L,"大陆男星","1","1"));
            mSingerClassEntities.add(new SingerClassEntity(2L,"大陆女星","1","2"));
            mSingerClassEntities.add(new SingerClassEntity(3L,"港台男星","2","1"));
            mSingerClassEntities.add(new SingerClassEntity(4L,"港台女星","2","2"));
            mSingerClassEntities.add(new SingerClassEntity(5L,"国外男星","3","1"));
            mSingerClassEntities.add(new SingerClassEntity(6L,"国外女星","3","2"));
            mSingerClassEntities.add(new SingerClassEntity(7L,"乐对组合","-1","3"));
            mSingerClassEntities.add(new SingerClassEntity(8L,"全部歌星","88","8"));

            // Song categories split into two groups by their second argument: eight rows carry "0"
            // and five carry "1". The ids are not consecutive, for example 22, 18, 13.
            List<SongClassEntity> mSongClassEntities = new ArrayList<SongClassEntity>();
            mSongClassEntities.add(new SongClassEntity(22L,"0","喜庆歌"));
            mSongClassEntities.add(new SongClassEntity(18L,"0","儿童"));
            mSongClassEntities.add(new SongClassEntity(13L,"0","戏曲"));
            mSongClassEntities.add(new SongClassEntity(23L,"0","舞曲"));
            mSongClassEntities.add(new SongClassEntity(8L,"0","合唱"));
            mSongClassEntities.add(new SongClassEntity(12L,"0","革命歌曲"));
            mSongClassEntities.add(new SongClassEntity(29L,"0","高清歌曲"));
            mSongClassEntities.add(new SongClassEntity(11L,"0","DISCO"));

            mSongClassEntities.add(new SongClassEntity(37L,"1","相声小品"));
            mSongClassEntities.add(new SongClassEntity(33L,"1","卡通片"));
            mSongClassEntities.add(new SongClassEntity(39L,"1","港台电影"));
            mSongClassEntities.add(new SongClassEntity(38L,"1","大陆电影"));
            mSongClassEntities.add(new SongClassEntity(30L,"1","欧美大片"));

            // Each save goes through ClassifyMusicDao, and the three calls run one after another
            // on this worker thread.
            mClassifyMusicDao.saveLanguageClassFormList(mLanguageClassEntities);
            mClassifyMusicDao.saveSingerClassFormList(mSingerClassEntities);
            mClassifyMusicDao.saveSongClassFormList(mSongClassEntities);

            Log.e(TAG,"分类制作完成完歌曲");




        }



    }








}
