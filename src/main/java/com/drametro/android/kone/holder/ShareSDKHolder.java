/*
 * Prepares OnekeyShare objects for two kinds of share: a song share with fixed text and links, and
 * a record share built from a RecordEntity's title, image fields and id. Only the record share
 * attaches MyPlatformActionListener. That listener turns each platform result into a Message with
 * a result code in arg1 and passes it to UIHandler with an mCallback bound to the same record.
 * mCallback then shows a toast through mContext and calls the ShareCallbackListener last set on
 * the holder. A song share sets no callback, so it produces neither toasts nor listener calls from
 * this class.
 */
package com.drametro.android.kone.holder;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.mob.tools.utils.UIHandler;
import com.drametro.android.kone.R;
import com.drametro.android.kone.model.kfriend.RecordEntity;

import java.util.HashMap;

/**
 * Keeps one OnekeyShare object per holder, filled anew on each call with the song or record
 * passed. Share results become toasts and ShareCallbackListener calls.
 */
public class ShareSDKHolder {
    // 分享回调消息
    private static final int MSG_ACTION_CCALLBACK = 2;

    /**
     * Used by mCallback for its toasts and string resources, so it must still be usable when a
     * share result arrives.
     */
    private Context mContext;
    // 指定分享类型
    private OnekeyShare oks = null;

    /**
     * 构造方法
     *
     * @param mContext
     */
    public ShareSDKHolder(Context mContext){
        // The OnekeyShare is not built here but on the first call to either share getter.
        this.mContext = mContext;
    }

    /**
     * 分享 start
     */
    // 分享歌曲
    public OnekeyShare getSongShareObject(String songName) {
        // Both getters create the shared OnekeyShare on first use and then reuse it, so each
        // getter has to reset any field the other one may have set.
        if (oks == null) {
            // 新建实例
            oks = new OnekeyShare();
            // Applied only when the instance is created; later calls reuse the object with this
            // setting already in place.
            oks.disableSSOWhenAuthorize();
        }
        // 设置分享标题
        oks.setTitle("我正在使用Kone点歌手机版");
        // 设置网络地址
        oks.setTitleUrl("http://www.share-site.example/products_info.php?id=48");
        // 设置网络链接
        oks.setUrl("http://www.share-site.example/products_info.php?id=48");
        // 设置名称
        oks.setSite("Kone点歌");
        // 设置网页地址
        oks.setSiteUrl("http://www.share-site.example/products_info.php?id=48");
        // 是否直接分享
        oks.setSilent(false);
        // Clearing the image and the callback drops values left by an earlier getRecordShareObject
        // call on this holder, so a song share carries no picture and no listener.
        oks.setImageUrl(null);
        oks.setCallback(null);
        // 设置分享内容
        oks.setText("我正在使用手机Kone点歌，在KTV嗨歌的时候觉得“" + songName + "”这首歌真的不错，故推荐给您，免费下载Kone地址：http://www.share-site.example/products_info.php?id=48");
        // The shared instance is returned, not a copy, so a later call to either getter on this
        // holder changes this same object.
        return oks;
    }

    // 录音作品分享
    public OnekeyShare getRecordShareObject(RecordEntity mRecordEntity) {
        String id = mRecordEntity.getId();
        // The record id goes into one page link, which is used as the share URL, as the site URL
        // and as the last-resort image.
        String site = "http://media-host.example/web.php?r=expand/Inside&id=" + id;
        if (oks == null) {
            // 新建实例
            oks = new OnekeyShare();
            oks.disableSSOWhenAuthorize();
        }
        // 设置分享标题
        oks.setTitle(mRecordEntity.getTitle());
        String attach = mRecordEntity.getAttach();
        String defaultImage = "";
        // The default picture name takes the two characters just before the last four of attach.
        // For example, "song01.mp3" has length 10, so substring(4, 6) gives "01" and the URL ends
        // in "x01.jpg". attach must be non-null, and a length of 6 or less leaves defaultImage
        // empty.
        if (attach.length() > 6){
            defaultImage = "http://media-host.example/kone/singer/x" + attach.substring(attach.length() - 6, attach.length() - 4) + ".jpg";
        }

        String img2 = mRecordEntity.getImg2();
        // The image is chosen in this order: img2 on the media host if it is non-empty, then the
        // default singer picture, then the page link. A null img2 still reaches the else branch,
        // because "".equals(null) is false and img2 != null then fails.
        if (!"".equals(img2) && img2 != null){
            String imgUrl = "http://media-host.example/" + img2;
            oks.setImageUrl(imgUrl);
        }else{
            if (!"".equals(defaultImage)){
                oks.setImageUrl(defaultImage);
            }else{
                oks.setImageUrl(site);
            }
        }
        // 设置网络链接
        oks.setUrl(site);
        // 设置名称
        oks.setSite("Kone");
        // 设置网页地址
        oks.setSiteUrl(site);
        // 是否直接分享
        oks.setSilent(false);

        // 分享回调
        oks.setCallback(new MyPlatformActionListener(mRecordEntity));
        // The returned object now carries a listener bound to mRecordEntity, which replaces any
        // listener set by an earlier record share.
        return oks;
    }

    /***
     * 集成回调通知使用
     *
     *
     */
    public interface ShareCallbackListener{
        /**
         * Receives the same RecordEntity that was passed to getRecordShareObject.
         */
        void ShareOk(RecordEntity pRecordEntity);
        /**
         * Called for failures and also for cancellations, so a listener cannot tell the two apart.
         */
        void ShareError();
    }

    /**
     * 集成回调通知使用
     */
    private ShareCallbackListener mShareCallbackListener = null;
    /**
     * Only one listener is kept, and a new call replaces the old one. Passing null stops the
     * listener calls, but the toasts still appear.
     */
    public void SetShareCallbackListener(ShareCallbackListener pShareCallbackListener) {
        mShareCallbackListener = pShareCallbackListener;
    }

    /**
     * Handles one share result. Under what equal to MSG_ACTION_CCALLBACK, arg1 1 means success, 2
     * means failure and 3 means cancel. Any other what or arg1 value does nothing.
     */
    private class mCallback implements Handler.Callback{
        RecordEntity mRecordEntity;
        mCallback(RecordEntity pRecordEntity){
            mRecordEntity = pRecordEntity;
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_ACTION_CCALLBACK: {
                    switch (msg.arg1) {
                        case 1:
                        {
                            // 成功
                            Toast.makeText(mContext, mContext.getString(R.string.sharing_completed), Toast.LENGTH_SHORT).show();
                            // The listener is optional, so it is checked for null before each
                            // call.
                            if (mShareCallbackListener != null)  mShareCallbackListener.ShareOk(mRecordEntity);
                        } break;
                        case 2:
                        {
                            // 失败
                            Toast.makeText(mContext, mContext.getString(R.string.share_failure), Toast.LENGTH_SHORT).show();
                            if (mShareCallbackListener != null)  mShareCallbackListener.ShareError();
                        } break;
                        case 3:
                        {
                            // 取消
                            Toast.makeText(mContext, mContext.getString(R.string.share_cancellation), Toast.LENGTH_SHORT).show();
                            // Cancellation shows its own toast but reports through ShareError, the
                            // same as a failure.
                            if (mShareCallbackListener != null)  mShareCallbackListener.ShareError();
                        } break;
                    }
                }
                break;
            }
            // Returning false tells Android's Handler that further handling is allowed. Every
            // branch above has already done its work by this point.
            return false;
        }
    }

    /**
     * Keeps the shared record so that each result message can carry it to mCallback and on to
     * ShareOk.
     */
    private class MyPlatformActionListener implements PlatformActionListener {
        RecordEntity mRecordEntity;
        MyPlatformActionListener(RecordEntity pRecordEntity){
            mRecordEntity = pRecordEntity;
        }

        public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
            // Each result builds a new Message with the same what value and its result code in
            // arg1. arg2 holds the int passed by the platform and obj holds the platform, but
            // mCallback reads only what and arg1.
            Message msg = new Message();
            msg.what = MSG_ACTION_CCALLBACK;
            msg.arg1 = 1;
            msg.arg2 = i;
            msg.obj = platform;
            UIHandler.sendMessage(msg, new mCallback(mRecordEntity));
        }

        public void onCancel(Platform platform, int i) {
            Message msg = new Message();
            msg.what = MSG_ACTION_CCALLBACK;
            msg.arg1 = 3;
            msg.arg2 = i;
            msg.obj = platform;
            UIHandler.sendMessage(msg, new mCallback(mRecordEntity));
        }

        public void onError(Platform platform, int i, Throwable throwable) {
            // The stack trace is printed first, and here obj carries the Throwable rather than the
            // Platform.
            throwable.printStackTrace();
            Message msg = new Message();
            msg.what = MSG_ACTION_CCALLBACK;
            msg.arg1 = 2;
            msg.arg2 = i;
            msg.obj = throwable;
            UIHandler.sendMessage(msg, new mCallback(mRecordEntity));
        }
    }

}
