/*
 * Copies konebox_db.db from the app's databases directory to AppConfig.TEMP_DB_PATH on a
 * background thread that the constructor starts. The copy therefore finishes some time after the
 * constructor returns.
 */
package com.drametro.android.kone.dao.DefaultDb;

import android.content.Context;
import android.util.Log;

import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.util.ToolUtil;

import java.io.File;

/**
 * 把应用数据库目录中的歌曲数据库拷贝到临时目录
 */
public class CopyDataDBHolder
{
    private String TAG = "CopyDataDBHolder";

    private Context mContext;

    public CopyDataDBHolder(Context context)
    {
        mContext = context;
        new Thread(new MyRunnable()).start();

    }





    private class MyRunnable implements Runnable {
        @Override
        public void run() {
            // Built the same way as the path in DBCopy.
            String BUILT_IN_DB_PATH = new File(mContext.getFilesDir().getParentFile(), "databases").getPath() + "/";
            ToolUtil.CopyDBFile(BUILT_IN_DB_PATH+ "konebox_db.db",AppConfig.TEMP_DB_PATH+"konebox_db.db");
            Log.e(TAG,"拷贝完歌曲");
        }
    }







}
