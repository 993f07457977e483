/*
 * Builds the text commands that the app sends for playback, song lists, sound, lights, service
 * calls and movies. Each method returns one string and sends nothing itself. Most commands start
 * with AppConfig.MD5, read at call time, so it must already be set; a null value would produce a
 * literal "null" prefix. The body takes one of a few shapes: a bare keyword, a keyword followed by
 * "==>" and an optional argument, fields separated by "#", or a song or movie record with
 * tab-separated fields and a trailing newline. The class has no fields, so any instance gives the
 * same results.
 */
package com.drametro.android.kone.holder;

import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.model.music.SongEntity;
import com.drametro.android.kone.model.viewing.LocalMovieEntity;

public class SocketOperateHolder {
    /**
     * 已点歌曲
     */
    public String getOrderedSongs() {
        StringBuffer b = new StringBuffer();
        // Several requests end in "==>" with nothing after it, and others such as GET_PLAYEDLIST
        // do not. With MD5 "abc" this returns "abcGET_VODLIST==>", and each keyword has to be sent
        // exactly, separator included.
        b.append(AppConfig.MD5 + "GET_VODLIST==>");
        return b.toString();
    }

    /**
     * 已唱歌曲
     */
    public String getBeenSinging() {
        StringBuffer b = new StringBuffer();
        b.append(AppConfig.MD5 + "GET_PLAYEDLIST");
        return b.toString();
    }

    /**
     * 录音姬-录音试听
     */
    public String getLuyinSong() {
        StringBuffer b = new StringBuffer();
        b.append(AppConfig.MD5 + "REC_LIST==>");
        return b.toString();
    }

    /**
     * 查询录音状态情况
     */
    public String getRecordSongs() {
        StringBuffer b = new StringBuffer();
        b.append(AppConfig.MD5 + "GET_RECLIST==>");
        return b.toString();
    }

    /**
     * 重唱
     */
    public String replay() {
        StringBuffer b = new StringBuffer();
        // This is a bare keyword, unlike next(), whose keyword carries the "==>" suffix.
        b.append(AppConfig.MD5 + "REPEAT");
        return b.toString();
    }

    /**
     * 切歌
     */
    public String next() {
        StringBuffer b = new StringBuffer();
        b.append(AppConfig.MD5 + "NEXT==>");
        return b.toString();
    }

    /**
     * 暂停
     */
    public String pause() {
        StringBuffer b = new StringBuffer();
        b.append(AppConfig.MD5 + "PAUSE");
        return b.toString();
    }

    /**
     * 播放
     */
    public String play() {
        StringBuffer b = new StringBuffer();
        b.append(AppConfig.MD5 + "PLAY");
        return b.toString();
    }

    /**
     * 原唱
     */
    public String original() {
        StringBuffer b = new StringBuffer();
        b.append(AppConfig.MD5 + "YC");
        return b.toString();
    }

    /**
     * 伴唱
     */
    public String accompany() {
        StringBuffer b = new StringBuffer();
        b.append(AppConfig.MD5 + "BC");
        return b.toString();
    }

    /**
     * 音乐音量递增
     */
    public String increaseMusicVolume() {
        StringBuffer b = new StringBuffer();
        // Each call returns the same string. The up and down commands differ only by the sign in
        // VOL+/VOL- and MIC+/MIC-.
        b.append(AppConfig.MD5 + "VOL+");
        return b.toString();
    }

    /**
     * 音乐音量递减
     */
    public String decreaseMusicVolume() {
        StringBuffer b = new StringBuffer();
        b.append(AppConfig.MD5 + "VOL-");
        return b.toString();
    }

    /**
     * 话筒音量递增
     */
    public String increaseMicVolume() {
        StringBuffer b = new StringBuffer();
        b.append(AppConfig.MD5 + "MIC+");
        return b.toString();
    }

    /**
     * 话筒音量递减
     */
    public String decreaseMicVolume() {
        StringBuffer b = new StringBuffer();
        b.append(AppConfig.MD5 + "MIC-");
        return b.toString();
    }

    /**
     * 扫码连接Wifi
     */
    public String getWifiCode(String mSSID) {
        StringBuffer b = new StringBuffer();
        // This command has no MD5 prefix and uses "#" as its separator. An SSID of "Home" gives
        // "GET_WIFI_CODE#Home", and a null SSID gives "GET_WIFI_CODE#null".
        b.append("GET_WIFI_CODE#" + mSSID);
        return b.toString();
    }

    /**
     * 点持关机
     */
    public String powerOffHavePWD(String shutDownPassword) {
        StringBuffer b = new StringBuffer();
        // The password follows "==>". With MD5 "abc" and password "1234" the result is
        // "abcHALT==>1234", while powerOffNoPWD sends the bare "abcHALT".
        b.append(AppConfig.MD5 + "HALT" + "==>" + shutDownPassword);
        return b.toString();
    }

    /**
     * 直接关机
     */
    public String powerOffNoPWD() {
        StringBuffer b = new StringBuffer();
        b.append(AppConfig.MD5 + "HALT");
        return b.toString();
    }

    /**
     * 点歌
     */
    public String AddSongToOrderList(SongEntity songEntity) {
        StringBuffer b = new StringBuffer();
        try {
            // Writes eleven fields in fixed order, from SONGID through SONGTYPE, with ten tabs
            // between them and a newline at the end. InsertSongToOrderList uses the same order
            // after INSERT==>, so the two must be changed together. A getter that returns null is
            // written as the text null.
            b.append(AppConfig.MD5).append("ADD==>").append(songEntity.getSONGID()).append("\t").append(songEntity.getDVD_VCD())
                    .append("\t").append(songEntity.getSONG()).append("\t").append(songEntity.getVOL()).append("\t")
                    .append(songEntity.getLANGUAGE()).append("\t").append(songEntity.getSONGSORT()).append("\t").append(songEntity.getSONGSIZE())
                    .append("\t").append(songEntity.getSINGER()).append("\t").append(songEntity.getFIRSTCHAR()).append("\t").append(songEntity.getCLICKNUM())
                    .append("\t").append(songEntity.getSONGTYPE()).append("\n");
        } catch (Exception e) {
            // Any exception while building the string, such as one from a null songEntity, returns
            // null instead of a partial string, so callers must check for null before sending.
            return null;
        }
        return b.toString();
    }

    /**
     * 插歌 下一首优先 MD5 + INSERT==> + SongID + \t + DVD_VCD +
     * \t + SONG + \t + VOL + \t + LANGUAGE + \t + SONGSORT + \t + SONGSIZE +
     * \t + SINGER + \t + FIRSTCHAR + \t + CLICKNUM + \t + SONGTYPE + \n
     */
    public String InsertSongToOrderList(SongEntity songEntity) {
        StringBuffer b = new StringBuffer();
        try {
            // Uses the same field layout as AddSongToOrderList; only the keyword differs.
            b.append(AppConfig.MD5).append("INSERT==>").append(songEntity.getSONGID()).append("\t").append(songEntity.getDVD_VCD())
                    .append("\t").append(songEntity.getSONG()).append("\t").append(songEntity.getVOL()).append("\t")
                    .append(songEntity.getLANGUAGE()).append("\t").append(songEntity.getSONGSORT()).append("\t").append(songEntity.getSONGSIZE())
                    .append("\t").append(songEntity.getSINGER()).append("\t").append(songEntity.getFIRSTCHAR()).append("\t").append(songEntity.getCLICKNUM())
                    .append("\t").append(songEntity.getSONGTYPE()).append("\n");
        } catch (Exception e) {
            return null;
        }
        return b.toString();
    }

    /**
     * 置顶
     */
    public String PriortySongToOrderList(SongEntity songEntity) {
        StringBuffer b = new StringBuffer();
        // Sends only the song id. There is no try/catch here, so a null songEntity throws a
        // NullPointerException instead of returning null.
        b.append(AppConfig.MD5).append("PRIORTY==>").append(songEntity.getSONGID());
        return b.toString();
    }

    /**
     * 删歌
     */
    public String deleteSongFromDemandsList(String songID) {
        StringBuffer b = new StringBuffer();
        // A songID of "57" with MD5 "abc" gives "abcDELETE==>57".
        b.append(AppConfig.MD5 + "DELETE==>" + songID);
        return b.toString();
    }

    /**
     * 播放状态
     */
    public String getPlaying() {
        StringBuffer b = new StringBuffer();
        b.append(AppConfig.MD5 + "GET_PLAYING==>");
        return b.toString();
    }

    /**
     * 播放暂停
     */
    public String playPause() {
        StringBuffer b = new StringBuffer();
        // A single toggle keyword, separate from the PAUSE and PLAY commands above.
        b.append(AppConfig.MD5 + "ZT");
        return b.toString();
    }

    /**
     * 获取伴唱原唱状态
     */
    public String getAccompanySate() {
        StringBuffer b = new StringBuffer();
        b.append(AppConfig.MD5 + "GET_ACCOMPANY==>");
        return b.toString();
    }

    /**
     * 伴唱原唱切换
     */
    public String changeAccompanyOriginalSate() {
        StringBuffer b = new StringBuffer();
        // A single switch keyword, separate from the fixed YC and BC commands built by original()
        // and accompany().
        b.append(AppConfig.MD5 + "YCBC");
        return b.toString();
    }

    /**
     * 鼓掌
     */
    public String clap() {
        StringBuffer b = new StringBuffer();
        // Produces the same string as Guzhang(). Likewise whistle() matches Koushao(), like()
        // matches Huanhu() and disLike() matches Daocai().
        b.append(AppConfig.MD5 + "GZ");
        return b.toString();
    }

    /**
     * 口哨
     */
    public String whistle() {
        StringBuffer b = new StringBuffer();
        b.append(AppConfig.MD5 + "KS");
        return b.toString();
    }

    /**
     * 欢呼
     */
    public String like() {
        StringBuffer b = new StringBuffer();
        b.append(AppConfig.MD5 + "HH");
        return b.toString();
    }

    /**
     * 倒彩
     */
    public String disLike() {
        StringBuffer b = new StringBuffer();
        b.append(AppConfig.MD5 + "DC");
        return b.toString();
    }

    /**
     * 弹幕
     */
    public String message(String pMessageText) {
        StringBuffer b = new StringBuffer();
        // The text goes in raw after the fixed "0013#" marker, and any "#" or newline inside it is
        // not escaped. With MD5 "abc", "hi" becomes "abc0013#hi".
        b.append(AppConfig.MD5 + "0013#" + pMessageText);
        return b.toString();
    }
    /**
     * 点歌省电 执行命令 检测插座
     */
    public String getRockey6Info(String plugName) {
        StringBuffer b = new StringBuffer();
        // The plug name comes first and there is no MD5 prefix, so "P1" gives
        // "P1#GET_ROCKEY6_INFO".
        b.append(plugName + "#" + "GET_ROCKEY6_INFO");
        return b.toString();
    }

    /**
     * 点歌省电 执行命令 三模插座控制
     */
    public String getKtvInfo(String plugInfo) {
        StringBuffer b = new StringBuffer();
        // Same shape as getRockey6Info, with plugInfo first and no MD5 prefix.
        b.append(plugInfo + "#" + "GET_KTV_INFO");
        return b.toString();
    }

    /**
     * 控制主机开关 GET_KONE_CODE
     */
    public String getKoneCode() {
        StringBuffer b = new StringBuffer();
        // Returns the bare keyword. getKongCode below sends the same keyword with the MD5 prefix.
        b.append("GET_KONE_CODE");
        return b.toString();
    }

    /**
     * 点歌省电获取二维码命令
     */
    public String getKongCode() {
        StringBuffer b = new StringBuffer();
        // Differs from getKoneCode only by the MD5 prefix.
        b.append(AppConfig.MD5 + "GET_KONE_CODE");
        return b.toString();
    }

    /**
     * UDP部分 刷新数据库
     */
    public String refreshDatabase() {
        StringBuffer b = new StringBuffer();
        b.append(AppConfig.MD5 + "REFRESH_DATABASE");
        return b.toString();
    }

    /**
     * UDP部分 汤姆逊退出系统
     */
    public String exit() {
        StringBuffer b = new StringBuffer();
        b.append(AppConfig.MD5 + "TOM_EXIT");
        return b.toString();
    }

    /**
     * 发送呼叫服务器命令
     */
    public String callServer() {
        StringBuffer b = new StringBuffer();
        // SERVICE_ON, SERVICE_OFF and GET_SERVICE_STATUS are three separate keywords, each built
        // with the MD5 prefix.
        b.append(AppConfig.MD5 + "SERVICE_ON");
        return b.toString();
    }

    /**
     * 关闭呼叫服务器命令
     */
    public String closeServer() {
        StringBuffer b = new StringBuffer();
        b.append(AppConfig.MD5 + "SERVICE_OFF");
        return b.toString();
    }

    /**
     * 获取目前呼叫服务器状态命令
     */
    public String getServerStatus() {
        StringBuffer b = new StringBuffer();
        b.append(AppConfig.MD5 + "GET_SERVICE_STATUS");
        return b.toString();
    }

    /**
     * 灯光控制柔和 NET_RH
     */
    public String lightSoft() {
        StringBuffer b = new StringBuffer();
        // The light modes use NET_ keywords, while switching all lights on or off uses V5_LIGHT_
        // keywords.
        b.append(AppConfig.MD5 + "NET_RH");
        return b.toString();
    }

    /**
     * 灯光控制明亮 NET_ML
     */
    public String lightBright() {
        StringBuffer b = new StringBuffer();
        b.append(AppConfig.MD5 + "NET_ML");
        return b.toString();
    }

    /**
     * 灯光控制高光 NET_DG
     */
    public String lightHigh() {
        StringBuffer b = new StringBuffer();
        b.append(AppConfig.MD5 + "NET_DG");
        return b.toString();
    }

    /**
     * 灯光控制律动 NET_RQ
     */
    public String lightMotion() {
        StringBuffer b = new StringBuffer();
        b.append(AppConfig.MD5 + "NET_RQ");
        return b.toString();
    }

    /**
     * 灯光控制关闭所有灯 V5_LIGHT_OFF
     */
    public String lightAllOFF() {
        StringBuffer b = new StringBuffer();
        b.append(AppConfig.MD5 + "V5_LIGHT_OFF");
        return b.toString();
    }

    /**
     * 灯光控制打开所有灯 V5_LIGHT_ON
     */
    public String lightAllOn() {
        StringBuffer b = new StringBuffer();
        b.append(AppConfig.MD5 + "V5_LIGHT_ON");
        return b.toString();
    }

    /**
     * 获取服务器版本号
     */
    public String getServerVersion() {
        StringBuffer b = new StringBuffer();
        b.append(AppConfig.MD5 + "GET_VERSION");
        return b.toString();
    }

    /**
     * 点播电影
     */
    public String getPalyMovieMsg(LocalMovieEntity localMovieEntity) {
        // Uses the same ADD==> keyword as AddSongToOrderList but writes the eleven movie fields,
        // FILMID through DURATION, with ten tabs and a trailing newline. This method uses a
        // StringBuilder, which yields the same text as the StringBuffer used elsewhere.
        StringBuilder builder = new StringBuilder();
        try {
            builder.append(AppConfig.MD5).append("ADD==>").append(localMovieEntity.getFILMID()).append("\t")
                    .append(localMovieEntity.getDVD_VCD()).append("\t").append(localMovieEntity.getFILM())
                    .append("\t").append(localMovieEntity.getVOL()).append("\t").append(localMovieEntity.getFILMTYPE())
                    .append("\t").append(localMovieEntity.getFILMSORT()).append("\t").append(localMovieEntity.getAVERAGE()).append("\t")
                    .append(localMovieEntity.getDBID()).append("\t").append(localMovieEntity.getFIRSTCHAR()).append("\t")
                    .append(localMovieEntity.getCLICKNUM()).append("\t").append(localMovieEntity.getDURATION()).append("\n");
        } catch (Exception e) {
            // As with songs, any exception returns null, so the caller must check before sending.
            return null;
        }
        return builder.toString();
    }

    /**
     * 插播电影 MD5 + INSERT==> +FILMID + \t + DVD_VCD + \t + FILM +
     * \t + VOL + \t + FILMTYPE + \t + FILMSORT + \t + AVERAGE + \t + DBID +
     * \t + FIRSTCHAR + \t + CLICKNUM + \t + DURATION + \n
     */
    public String getPalyInssertMovieMsg(LocalMovieEntity localMovieEntity) {
        StringBuffer b = new StringBuffer();
        try {
            // Same layout as getPalyMovieMsg, with INSERT==> in place of ADD==>.
            b.append(AppConfig.MD5).append("INSERT==>").append(localMovieEntity.getFILMID()).append("\t")
                    .append(localMovieEntity.getDVD_VCD()).append("\t").append(localMovieEntity.getFILM())
                    .append("\t").append(localMovieEntity.getVOL()).append("\t").append(localMovieEntity.getFILMTYPE())
                    .append("\t").append(localMovieEntity.getFILMSORT()).append("\t").append(localMovieEntity.getAVERAGE()).append("\t")
                    .append(localMovieEntity.getDBID()).append("\t").append(localMovieEntity.getFIRSTCHAR()).append("\t")
                    .append(localMovieEntity.getCLICKNUM()).append("\t").append(localMovieEntity.getDURATION()).append("\n");
        } catch (Exception e) {
            return null;
        }
        return b.toString();
    }

    /**
     * 获取影片总长度
     */
    public String getMovieLengthMsg() {
        // From here on, simple commands are returned by direct concatenation, which yields the
        // same text as the buffer-based methods above.
        return AppConfig.MD5 + "GET_MOVIE_LENGTH";
    }

    /**
     * 获取播放进度
     */
    public String getMovieProgressMsg() {
        return AppConfig.MD5 + "GET_MOVIE_PROGRESS";
    }

    /**
     * 拖进度条到
     */
    public String getSeekMovieMsg(String msg) {
        // msg is appended after "SEEK_" without a separator or any checks, so "300" with MD5 "abc"
        // gives "abcSEEK_300".
        return AppConfig.MD5 + "SEEK_" + msg;
    }

    /**
     * 增加混响
     */
    public String setReverberationAdd() {
        // Echo and key changes come in ADD/SUB pairs that differ only in their last word.
        return AppConfig.MD5 + "V5_ECHO_ADD";
    }

    /**
     * 减少混响
     */
    public String setReverberationReduce() {
        return AppConfig.MD5 + "V5_ECHO_SUB";
    }

    /**
     * 升高音调
     */
    public String setRisingTone() {
        return AppConfig.MD5 + "V5_KEY_ADD";
    }

    /**
     * 降低音调
     */
    public String setFallingTone() {
        return AppConfig.MD5 + "V5_KEY_SUB";
    }


    /* 异能控制-环保汤姆逊*/

    /**
     * 专业
     */
    public String setControlMajor() {
        // The V5_YX_ family has one method per preset, and only the suffix after V5_YX_ changes.
        return AppConfig.MD5 + "V5_YX_PRO";
    }


    /**
     * 流行
     */
    public String setControlPopular() {
        return AppConfig.MD5 + "V5_YX_POP";
    }


    /**
     * 绵情
     */
    public String setControlLyric() {
        return AppConfig.MD5 + "V5_YX_SOFT";
    }


    /**
     * 摇滚
     */
    public String setControlRock() {
        return AppConfig.MD5 + "V5_YX_ROCK";
    }

    /**
     * 金嗓
     */
    public String setControlSir() {
        return AppConfig.MD5 + "V5_YX_JZ";
    }


    /**
     * 会议
     */
    public String setControlMeeting() {
        return AppConfig.MD5 + "V5_YX_MEET";
    }
    /* 异能控制-环保汤姆逊 完*/


    /* 异能音源-环保汤姆逊 */
    /**
     * VOD
     */
    public String setControlVOD() {
        // The SOUND_ family selects a source, one suffix per method.
        return AppConfig.MD5 + "SOUND_VOD";
    }


    /**
     * DVD
     */
    public String setControlDVD() {
        return AppConfig.MD5 + "SOUND_DVD";
    }


    /**
     * 广前
     */
    public String setControlGuangqian() {
        return AppConfig.MD5 + "SOUND_GX";
    }
    /* 服务控制-环保汤姆逊 */

    /**
     * 清理
     */
    public String setControlClean() {
        // The V5_SERVER_ family has one suffix per service request.
        return AppConfig.MD5 + "V5_SERVER_CLEAN";
    }

    /**
     * 结帐
     */
    public String setControlCheckout() {
        return AppConfig.MD5 + "V5_SERVER_PAY";
    }

    /**
     * 调频
     */
    public String setControlTuner() {
        return AppConfig.MD5 + "V5_SERVER_TY";
    }

    /**
     * 其他
     */
    public String setControlOther() {
        return AppConfig.MD5 + "V5_SERVER_OTHER";
    }
    /* 服务控制-環保湯姆遜  完 */

    /**
     * 静音
     */
    public String setControlMute() {
        // The mute keyword is a single command; no separate unmute command is built here.
        return AppConfig.MD5 + "V5_SOUND_S_MUTE";
    }

    /**
     * 退后
     */
    public String setPlayBack() {
        return AppConfig.MD5 + "V5_SEEK_BACK";
    }

    /**
     * 快进
     */
    public String setPlayForwd() {
        return AppConfig.MD5 + "V5_SEEK_FORWD";
    }

    /**
     * 上下移歌
     */
    public String setSongUpset() {
        // A fixed keyword with no song argument.
        return AppConfig.MD5 + "V5_YD_LIST_DL";
    }

    /**
     * 鼓掌
     */
    public String Guzhang() {
        return AppConfig.MD5 + "GZ";
    }

    /**
     * 欢呼
     */
    public String Huanhu() {
        return AppConfig.MD5 + "HH";
    }

    /**
     * 倒彩
     */
    public String Daocai() {
        return AppConfig.MD5 + "DC";
    }

    /**
     * 口哨
     */
    public String Koushao() {
        return AppConfig.MD5 + "KS";
    }

    /**
     * 点赞
     */
    public String Dianzan() {
        // The V5_ reaction keywords differ from the older two-letter ones above, such as GZ and
        // HH.
        return AppConfig.MD5 + "V5_DZ";
    }

    /**
     * 太累人了
     */
    public String Taileirenliao() {
        return AppConfig.MD5 + "V5_TLRL";
    }

    /**
     * YOYOYO
     */
    public String Yoyoyo() {
        return AppConfig.MD5 + "V5_YYY";
    }

    /**
     * 生日快乐
     */
    public String Shengrikuaile() {
        return AppConfig.MD5 + "V5_SRKL";
    }

    /**
     * 三合一一点列表
     */
    public String getAloneYidianPlayingList() {
        StringBuffer sb = new StringBuffer();
        // H5S# commands end with "#" even when no argument follows, so this returns
        // "abcH5S#getPlayingList#" with MD5 "abc".
        sb.append(AppConfig.MD5).append("H5S#getPlayingList#");
        return sb.toString();
    }

    /**
     * 三合一已唱列表
     */
    public String getAloneYichangPlayingList() {
        StringBuffer sb = new StringBuffer();
        sb.append(AppConfig.MD5).append("H5S#getYiChangList#");
        return sb.toString();
    }

    /**
     * 三合一一点删歌
     */
    public String DeleteDownload(String pDownIp) {
        StringBuffer sb = new StringBuffer();
        // pDownIp goes after the last "#", so "x" gives "abcH5S#DELETE_DOWNLOADING_SONG#x".
        sb.append(AppConfig.MD5).append("H5S#DELETE_DOWNLOADING_SONG#").append(pDownIp);
        return sb.toString();
    }

    /**
     * 控制服务器切换字幕
     */
    public String changeSubtitle() {
        StringBuffer b = new StringBuffer();
        b.append(AppConfig.MD5 + "EXC_SUBTITLES");
        return b.toString();
    }

    /**
     * 控制服务器双声道
     */
    public String changeTrack() {
        StringBuffer b = new StringBuffer();
        b.append(AppConfig.MD5 + "EXC_SOUNDTRACKS");
        return b.toString();
    }

    /**
     * 设置聚合KTV信息
     */
    public String SetHomeKTVInfo(String pSing, String pName) {
        StringBuffer b = new StringBuffer();
        // SetHomeKTVInfo("a", "b") with MD5 "abc" gives "abcH5S#setting#a#b", and a null argument
        // becomes the text null.
        b.append(AppConfig.MD5 + "H5S#setting#" + pSing + "#" + pName);
        return b.toString();
    }

    /**
     * 设置聚合KTV信息
     */
    public String SetHomeKTVInfo2(String pSing, String pName, String pDiff) {
        StringBuffer b = new StringBuffer();
        // Adds a third field to SetHomeKTVInfo, giving "abcH5S#setting#a#b#c".
        b.append(AppConfig.MD5 + "H5S#setting#" + pSing + "#" + pName + "#" + pDiff);
        return b.toString();
    }

    /**
     * 录音状态查询
     */
    public String getRecordStatus() {
        StringBuffer b = new StringBuffer();
        b.append(AppConfig.MD5 + "GET_RECORD_STATE==>");
        return b.toString();
    }

    /**
     * 录音设置
     */
    public String getRecordEnableDisability(String state) {
        StringBuffer b = new StringBuffer();
        // state is appended raw after "==>", and its allowed values are not checked here.
        b.append(AppConfig.MD5 + "RECORD_ENABLE==>" + state);
        return b.toString();
    }
    /**
     * 查询U盘曲目名
     */
    public String getUDiskList(){
        StringBuffer sb = new StringBuffer();
        // Keeps the trailing "#" used by the other H5S commands.
        sb.append(AppConfig.MD5).append("H5S#usbPlaySongScanUsb#");
        return sb.toString();
    }
}
