/*
 * Runs the song and movie database refresh off the main thread, bracketed by
 * Constant.UPDATE_DB_STATUS_IS_UPDATING, which onPreExecute sets and onPostExecute clears.
 * doInBackground downloads the data files into AppConfig.TEMP_DB_PATH, parses them into song,
 * singer and movie lists, rebuilds the backup tables, and then renames konebox_db_new.db onto the
 * konebox_db.db path. The Boolean it returns is true only when the download, parsing, table writes
 * and rename all finish without an exception or a failed rename. onPostExecute turns that result
 * into broadcasts and a toast, and on success it also starts UpdateService.
 */
package com.drametro.android.kone.async;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.drametro.android.kone.R;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.common.value.Constant;
import com.drametro.android.kone.dao.localmovie.LocalMovieDao;
import com.drametro.android.kone.dao.music.BackupMusicDao;
import com.drametro.android.kone.dao.music.ClassifyMusicDao;
import com.drametro.android.kone.dao.music.SingerMusicDao;
import com.drametro.android.kone.dao.music.SongMusicDao;
import com.drametro.android.kone.log.Logger;
import com.drametro.android.kone.service.UpdateService;
import com.drametro.android.kone.util.FTPHelper;
import com.drametro.android.kone.util.KoneUtil;
import com.drametro.android.kone.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 从FTP下载歌曲、歌手、分类数据文件，解析后生成备份数据库并替换原数据库，完成后发送广播通知。
 */
public class UpdateDataTask extends AsyncTask<String, Integer, Boolean> {
    private Context mContext;
    private FTPHelper mFtpHelper;
    /**
     * A second connection to the same FTP_URL with its own credentials, used only to fetch
     * topsinger.dat when the main account lacks it.
     */
    private FTPHelper _OtherFTPHelper;
    private LocalMovieDao _LocalMovieDao;
    private SingerMusicDao _SingerMusicDao;
    private ClassifyMusicDao _ClassifyMusicDao;
    private SongMusicDao _SongMusicDao;
    /**
     * Used only to decide whether the download result is logged.
     */
    private boolean isAuto;

    public UpdateDataTask(Context context, boolean isAuto) {
        this.mFtpHelper = new FTPHelper(AppConfig.FTP_URL,
                AppConfig.FTP_USERNAME, AppConfig.FTP_PASSWORD);
        this._OtherFTPHelper = new FTPHelper(AppConfig.FTP_URL, "<ftp-user>",
                "<ftp-password>");
        this.mContext = context;
        this.isAuto = isAuto;
    }

    @Override
    protected void onPreExecute() {
        Constant.UPDATE_DB_STATUS_IS_UPDATING = true;
    }

    @Override
    protected Boolean doInBackground(String... arg0) {
        boolean isComplet = false;// 是否完成的标记
        try {
            // 发送歌曲库下载的系列广播
            Intent enable_intent = new Intent("show_down_load_db");
            // Paired with the hide_down_load_db broadcast in onPostExecute, which is sent whatever
            // the outcome.
            mContext.sendBroadcast(enable_intent);

            // Whether the main account has topsinger.dat picks the layout. Without it, three files
            // come from the main account and topsinger.dat comes from the second account; with it,
            // all four come from the main account in one call.
            boolean isHave = mFtpHelper.HaveTopsinger("topsinger.dat");
            if (!isHave) {
                // IS_SINGLE chooses song.dat or song.cluster as the song source, and the parsing
                // below makes the same choice, so the two must stay in step.
                if (AppConfig.IS_SINGLE) {
                    mFtpHelper
                            .directDownloadFileForStrict(new String[] {
                                    "song.dat",
                                    "singer.dat",
                                    "kone.sql" },
                                    AppConfig.TEMP_DB_PATH);
                    _OtherFTPHelper
                            .IndirectDownloadFileForStrict(
                                    new String[] { "topsinger.dat" },
                                    AppConfig.TEMP_DB_PATH);
                } else {
                    mFtpHelper
                            .directDownloadFileForStrict(new String[] {
                                    "song.cluster",
                                    "singer.dat",
                                    "kone.sql" },
                                    AppConfig.TEMP_DB_PATH);
                    _OtherFTPHelper
                            .IndirectDownloadFileForStrict(
                                    new String[] { "topsinger.dat" },
                                    AppConfig.TEMP_DB_PATH);
                }

                Logger.e("UpdateDataTask", "老版本NFS下载地址");
            } else if (isHave) {
                mFtpHelper
                        .directDownloadFileForStrict(
                                new String[] {
                                        AppConfig.IS_SINGLE ? "song.dat" : "song.cluster",
                                        "singer.dat",
                                        "kone.sql",
                                        "topsinger.dat" },
                                AppConfig.TEMP_DB_PATH);
                Logger.e("UpdateDataTask", "新版本NFS下载地址");
            }

            // Reached only if every download call returned without throwing. Any exception leaves
            // isComplet false, so parsing and the database swap are skipped.
            isComplet = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!isAuto) {
            if (isComplet) {
                Logger.e("UpdateDataTask", "下载成功");
            } else {
                Logger.e("UpdateDataTask", "下载失败");
            }
        }

        // 解析txt文件，转换成列表
        if (isComplet) {
            try {
                List songList = new ArrayList();
                if (AppConfig.IS_SINGLE) {
                    songList = KoneUtil.analysesTextForSongData(
                            AppConfig.TEMP_DB_PATH
                                    + "song.dat", true);
                } else {
                    songList = KoneUtil.analysesTextForSongData(
                            AppConfig.TEMP_DB_PATH
                                    + "song.cluster", true);
                }
                Logger.e("UpdateDataTask", "解析歌曲的数量是" + songList.size());

                List singerList = KoneUtil.analysesTextForSingerData(AppConfig.TEMP_DB_PATH
                        + "singer.dat");
                Logger.e("UpdateDataTask", "解析歌手的数量是" + singerList.size());

                List movieList = new ArrayList();
                if (AppConfig.IS_SINGLE) {
                    // Movies are parsed from the same song file as the songs, not from a separate
                    // download.
                    movieList = KoneUtil.analysesTextForMovieData(AppConfig.TEMP_DB_PATH
                            + "song.dat");
                } else {
                    movieList = KoneUtil.analysesTextForMovieData(AppConfig.TEMP_DB_PATH
                            + "song.cluster");
                }
                Logger.e("UpdateDataTask", "电影数量" + movieList.size());

                BackupMusicDao backupDao = new BackupMusicDao(mContext);
                try {
                // All six backup tables are cleared before inserting, so the backup holds only
                // this download's data. kone.sql is applied after the three parsed lists.
                backupDao.deleteAllBackupSongs();
                backupDao.deletleAllBackupSinger();
                backupDao.deletleAllBackupMovie();
                backupDao.deletleAllBackupLanguageClass();
                backupDao.deletleAllBackupSingerClass();
                backupDao.deletleAllBackupSongClass();
                backupDao.saveBackupSongsFromList(songList);// 备份歌曲数据进入数据库
                backupDao.saveBackupSingerFromList(singerList);
                backupDao.saveBackupMovieFromList(movieList);
                backupDao.insertBackupDBDataFromSQLFile(AppConfig.TEMP_DB_PATH,
                        "kone.sql");
                } finally {
                    backupDao.closeBackupDB();
                }

                Logger.e("UpdateDataTask", "歌曲     备份db生成完成");

                File oldDBfile = mContext
                        .getDatabasePath("konebox_db.db");
                File newDBfile = mContext.getDatabasePath("konebox_db_new.db");
                // 覆盖原名
                if (!newDBfile.renameTo(oldDBfile)) {
                    isComplet = false;
                    Logger.e("UpdateDataTask", "歌曲  重命名失败！");
                } else {
                    // 数据库更新成功以后，将当前更新时间写入配置文件
                    SharedPreferences spf = mContext
                            .getSharedPreferences("kone_config", 0);
                    SharedPreferences.Editor editor = spf.edit();
                    // Both keys get the current wall-clock milliseconds, and they are written only
                    // after a successful rename.
                    editor.putLong("pre_update_time", System.currentTimeMillis());// 更新下载数据的时间
                    editor.putLong("pre_db_changed", System.currentTimeMillis());// 数据库变更时间
                    editor.commit();
                    AppConfig.IS_HAS_TYPE = true;
                }

                // Each DAO is built and closed right after the swap, and an exception from either
                // also makes the result false.
                _SongMusicDao = new SongMusicDao(mContext);
                _SongMusicDao.close();
                _LocalMovieDao = new LocalMovieDao(mContext);
                _LocalMovieDao.close();
                Logger.e("UpdateDataTask", "db重名完成");
            } catch (Exception e) {
                // Any failure in parsing, the backup writes or the later steps marks the run
                // failed even though the download succeeded.
                isComplet = false;
                e.printStackTrace();
            }
        }
        Logger.e("UpdateDataTask", "已经删除下载的文件");
        return isComplet;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // 发送隐藏的广播
        Intent hide_radom_reying = new Intent("hide_down_load_db");
        // Sent before the result is checked, so the download indicator is dismissed on success and
        // failure alike.
        mContext.sendBroadcast(hide_radom_reying);
        if (result) {
            ToastUtil.showToastAndCancel(mContext,
                    mContext.getString(R.string.update_music_db_success));

            // The success flag, the date broadcast and the UpdateService start happen only when
            // doInBackground returned true.
            Constant.UPDATE_MUSIC_DB_SUCCESS = true;
            Intent changeDB_intent = new Intent(
                    "com.drametro.kone.update_music_db_success_date");
            mContext.sendBroadcast(changeDB_intent);

            Intent server = new Intent(mContext, UpdateService.class);
            server.putExtra("update", 4100);
            server.putExtra("syncType", 4);
            mContext.startService(server);
        } else {
            Constant.UPDATE_MUSIC_DB_SUCCESS = false;
            ToastUtil.showToastAndCancel(mContext,
                    mContext.getString(R.string.update_music_db_failure));
        }
        // Cleared last, after both the success and the failure handling.
        Constant.UPDATE_DB_STATUS_IS_UPDATING = false;
    }

    @Override
    protected void onCancelled() {
        // Only calls super. None of onPostExecute's broadcasts, toasts or flag changes run for a
        // cancelled task.
        super.onCancelled();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

    }

}
