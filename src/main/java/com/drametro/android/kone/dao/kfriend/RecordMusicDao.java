/*
 * Keeps recently played records in kone_cloud.db, using the shared instance from BaseCloudDao.
 * Inserts use REPLACE, so a record that conflicts with an existing key overwrites it. Reads return
 * all rows, the rows for a where clause the caller supplies, or the rows for one user_id. Update,
 * delete and the existence check each act on a single entity.
 */
package com.drametro.android.kone.dao.kfriend;

import android.content.Context;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.SQLBuilder;
import com.litesuits.orm.db.impl.SQLStatement;
import com.litesuits.orm.db.model.ConflictAlgorithm;
import com.drametro.android.kone.model.kfriend.RecordEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近播放
 */
public class RecordMusicDao extends BaseCloudDao
{

    public RecordMusicDao(Context context)
    {
        super(context);
    }


    /**
     * 插入一条数据
     * @param recordEntity
     * @return
     */
    public long insertOneRecordMusic(RecordEntity recordEntity)
    {
        // Stays -1 if the insert throws; otherwise it holds what execInsert returns.
        long rowId = -1;
        SQLStatement stmt = SQLBuilder.buildInsertSql(recordEntity, ConflictAlgorithm.Replace);
        try
        {
            rowId = stmt.execInsert(dataBase.getWritableDatabase());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return rowId;
    }


    /**
     * 获得所有的最新播放
     * @return
     */
    public List<RecordEntity> getALLRecordMusic()
    {


        return dataBase.query(RecordEntity.class);
    }

    /***
     *
     * @param where 查询条件字符串
     * @param  array 占位符的参数
     **/
    public ArrayList<RecordEntity> getRecordFromWhere(String where, String[] array)
    {
        QueryBuilder qb = new QueryBuilder(RecordEntity.class);
        qb.where(where, array);
        // The list from query is cast to ArrayList before it is returned.
        return (ArrayList<RecordEntity>) dataBase.query(qb);

    }


    /***
     *
     * @param user_id 用户id
     **/
    public ArrayList<RecordEntity> getRecordFromWhereNew(String user_id)
    {
        // Filters on the user_id column, with the id passed as a bound argument.
        String where = "user_id = ?";
        QueryBuilder qb = new QueryBuilder(RecordEntity.class);
        qb.where(where, new String[] { user_id });
        return (ArrayList<RecordEntity>) dataBase.query(qb);

    }

    public int deleteOneRecordMusic(RecordEntity recordEntity)
    {


        return dataBase.delete(recordEntity);
    }



    public int updateOneRecordMusic(RecordEntity recordEntity)
    {


        return dataBase.update(recordEntity);
    }

    public boolean isExist(RecordEntity recordEntity){

        // The id is concatenated into the clause instead of bound, so id 5 gives "id = 5", and
        // where receives null arguments.
        String where = "id = " + recordEntity.getId();
        QueryBuilder<RecordEntity> qb = new QueryBuilder<RecordEntity>(RecordEntity.class).where(where,//
                null);
        // Any nonzero count, including one from duplicate rows, reports the record as existing.
        int longth = (int)dataBase.queryCount(qb);
        if(longth ==0){
            return false;
        }else{
            return true;
        }



    }





}
