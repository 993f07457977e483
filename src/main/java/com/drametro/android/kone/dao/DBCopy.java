/*
 * Rebuilds the bundled song database in the app's databases directory from split asset files.
 * createDefaultDataBase creates the directory if it is missing, deletes any existing copy, and
 * creates and closes an empty SQLite file at that path. copyBigDataBase then appends each numbered
 * part from assets into that file, in order. An IOException anywhere in this sequence reaches the
 * caller as an Error, not as a checked exception.
 */
package com.drametro.android.kone.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 从assets目录中复制整个数据库的类
 */
public class DBCopy
{

    private String TAG="DBCopy";

    private Context mContext;

    private String DB_PATH = "";

    private String DB_NAME="konebox_db.db";



    public DBCopy(Context context)
    {
        mContext = context;
        // The databases folder is the sibling of the files directory, and the trailing slash lets
        // DB_NAME be appended directly.
        DB_PATH = new File(mContext.getFilesDir().getParentFile(), "databases").getPath() + "/";
    }



    public  void createDefaultDataBase() throws IOException
    {


        try
        {
            //首先判断文件是否存在，若不存在则需要创建文件路径
            File dbPath = new File(DB_PATH);
            if (!dbPath.exists())
            {
                dbPath.mkdirs();
            }

            File TempDb = new File(DB_PATH+ DB_NAME);
            //要复制到的目的路径中，若数据库文件已经存在，为保证文件能跟新，首先将已存在的文件删除

            if (TempDb.exists())
            {
                // Removes the old copy so that each call rebuilds the file from the assets.
                TempDb.delete();
            }
            //先创建一个空的数据库文件

            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(TempDb, null);
            // The empty database is opened and closed before the raw copy, so this call holds no
            // handle on the file when FileOutputStream writes over it.
            db.disableWriteAheadLogging();
            db.close();
            // 数据库文件在assets中分卷存储，逐个拷贝合并到目标文件
            copyBigDataBase(DB_PATH, DB_NAME, ASSETS_DEFAULT_DB_SUFFIX_BEGIN, ASSETS_DEFAULT_DB_SUFFIX_END);
        }
        catch (IOException e)
        {

            throw new Error("数据库创建失败");
        }


    }




    /** 在assets文件夹下分卷存储数据库文件的文件名后缀开始值 */
    private static final  int ASSETS_DEFAULT_DB_SUFFIX_BEGIN = 1;
    /** 同一个数据库文件分卷文件的文件名后缀结尾 */
    private static final  int ASSETS_DEFAULT_DB_SUFFIX_END =74;
    /**
     * 拷贝assets资产目录下大文件数据库到本地指定目录下
     *  原理就是将各分卷依次读出，然后将流写至同一文件
     * @param dbPath 目标文件路径
     * @param file 拷贝文件名
     * @param start 分卷文件名后缀开始值
     * @param end 分卷文件名后缀结尾值
     * @throws IOException 读写文件失败
     */
    private void copyBigDataBase(String dbPath, String file, int start, int end) throws IOException {
        final String bdPath = dbPath + file;
        final OutputStream  myOutput = new FileOutputStream(bdPath);

        // Parts are read from start to end inclusive, so with the constants here parts 1 through
        // 74 are joined, the first being defaultdb/konebox_db.db.part1. If a part is missing, open
        // throws and the copy stops partway.
        for (; start <= end; ++start)
        {
            final InputStream myInput = mContext.getAssets().open("defaultdb/" + file +  ".part" + start);
            final byte[] buffer = new byte[1024*2];
            int length;
            // read returns -1 at the end of each part, which ends that part's loop before the next
            // part is opened.
            while ((length = myInput.read(buffer))>0)
                myOutput.write(buffer, 0, length);
            myOutput.flush();
            try {
                myInput.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            myOutput.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG,"大数据库已经复制");

    }











}
