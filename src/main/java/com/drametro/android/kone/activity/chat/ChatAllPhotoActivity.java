/*
 * Lets the user pick one image from the device's media store, then either returns its path or
 * uploads it. onCreate reads "to_photo_from_where", queries all image paths newest first and shows
 * them in a grid. Tapping a cell stores its path in mPath and highlights it. The send button
 * depends on mFromWhere: 1 returns the path as the activity result, and 2 compresses the image,
 * shows a waiting dialog and uploads it. The upload goes by HTTP to the push service when
 * AppConfig.IS_GETUI_4G_MODE is set, and otherwise to port 8080 at UDPClient.ADDRESS. Other values
 * do nothing. The dialog is dismissed by the callbacks of whichever upload ran.
 */
package com.drametro.android.kone.activity.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drametro.android.kone.util.OnUploadProcessListener;
import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.chat.AllPhotoAdapter;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.util.HttpFileUtil;
import com.drametro.android.kone.httputil.PushJsonUtil;
import com.drametro.android.kone.log.Logger;
import com.drametro.android.kone.model.chat.PhotoItem;
import com.drametro.android.kone.socket.UDPClient;
import com.drametro.android.kone.util.DialogUtil;
import com.drametro.android.kone.util.ImageFactory;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.util.UploadUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：从相册选择图片并返回或发送
 */
public class ChatAllPhotoActivity extends Activity {
    private static final String[] STORE_IMAGES = {
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.LONGITUDE,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
    };
    /**
     * Passed to setResult as the result code when a path is returned.
     */
    public static final int REQUEST_CODE_LOCAL = 19;
    private AllPhotoAdapter madapter;
    private List<PhotoItem> aibumList;
    private ContentResolver mContentResolver;
    private GridView aibumGV;
    private LinearLayout layout_photo_title_back_ll;// 返回按钮
    private TextView tv_photo_send;
    private Context mContext;
    private ImageFactory mImageFactory;
    /**
     * 1 means return the path, 2 means upload it; it is 0 when the extra is missing, and then the
     * send button does nothing.
     */
    private int mFromWhere;
    /**
     * An empty string means no image has been chosen; the send branches test for exactly "".
     */
    private String mPath = "";
    /**
     * Created on the first upload and reused for later attempts.
     */
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoalbum);
        mContext = this;
        SaveInfoHolder.getSaveInfo(savedInstanceState);

        mFromWhere = getIntent().getIntExtra("to_photo_from_where", 0);

        mImageFactory = new ImageFactory();
        mContentResolver = getContentResolver();
        aibumGV = (GridView) this.findViewById(R.id.album_gridview);
        layout_photo_title_back_ll = (LinearLayout) findViewById(R.id.layout_photo_title_back_ll);
        tv_photo_send = (TextView) findViewById(R.id.tv_photo_send);

        // 通过查询得到所有图片
        aibumList = getPhotoAlbum();
        // Grid positions match list indices, which the click listener relies on to look up the
        // path.
        madapter = new AllPhotoAdapter(aibumList, ChatAllPhotoActivity.this);
        aibumGV.setAdapter(madapter);
        aibumGV.setOnItemClickListener(aibumClickListener);

        layout_photo_title_back_ll.setOnClickListener(new MyOnclick());
        tv_photo_send.setOnClickListener(new MyOnclick());

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SaveInfoHolder.putSaveInfo(outState);
    }

    /**
     * Only one image is tracked; a new tap replaces mPath and moves the highlight.
     */
    AdapterView.OnItemClickListener aibumClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //选中的图片
            mPath = aibumList.get(position).getPath();
            madapter.setSeclection(position);
            madapter.notifyDataSetChanged();
        }
    };

    /**
     * 查询得到图片
     */
    private List<PhotoItem> getPhotoAlbum() {
        List<PhotoItem> AlbumList = new ArrayList<>();

        // Only the DATA column is read, with no filter, ordered by DATE_ADDED descending so the
        // newest images come first.
        Cursor cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA}, "", null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // An empty result skips the loop and returns an empty list.
        if (cursor.moveToFirst()) {
            int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            do {
                String path = cursor.getString(dataIndex);
                //仅存文件的路径
                AlbumList.add(new PhotoItem(path));
                new File(path).getParentFile();
            } while (cursor.moveToNext());
        }
        // The cursor is closed before returning.
        cursor.close();
        return AlbumList;
    }

    /**
     * 个推发送
     */
    private void GeiTui4G() {
        // The file is sent under "img2"; if it is missing, the exception is printed and the
        // request goes out without it.
        RequestParams params = new RequestParams();
        File imgFile = new File(mPath);
        try {
            params.put("img2", imgFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The outcome reaches HttpUploadResponseHandlerJson, which closes the screen only on a
        // true status.
        HttpFileUtil.upLoadFile("http://push.example/TP/Frontend/Kone/Img", params, new HttpUploadResponseHandlerJson());
    }

    /**
     * WIFI发送
     */
    private void SocketWifi() {
        // Upload to the device: one text parameter goes with the file, and completion is reported
        // to UpphotoProcess.
        Map<String, String> params = new HashMap<>();
        params.put("yc_http_cmd", "httpCmd_pushPicture");
        UploadUtil fileUploadUtil = UploadUtil.getInstance();
        fileUploadUtil.setOnUploadProcessListener(new UpphotoProcess());
        String serverUrl = "http://" + UDPClient.ADDRESS + ":8080";
        fileUploadUtil.uploadFile(mPath, "key", serverUrl,
                params);
    }

    private class MyOnclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_photo_title_back_ll:
                    finish();
                    break;
                case R.id.tv_photo_send:
                    // Mode 1 returns a result, mode 2 uploads, and any other value leaves the
                    // screen as it is.
                    if (mFromWhere != 1) {
                        if (mFromWhere == 2) {
                            if (!"".equals(mPath)) {
                                // The dialog is built once and shown again on retries.
                                if (null == mDialog) {
                                    mDialog = DialogUtil.obtianWaitingProgressDialog(mContext,
                                            mContext.getString(R.string.record_uploading));
                                }
                                mDialog.setCanceledOnTouchOutside(false);
                                mDialog.show();
                                // mPath now points to the compressed copy. If compression throws,
                                // the send is abandoned and the selection is kept.
                                String compressedPath = handleImage(mPath);
                                if ("".equals(compressedPath)) {
                                    mDialog.dismiss();
                                    ToastUtil.showToastAndCancel(mContext, R.string.public_system_error);
                                    break;
                                }
                                mPath = compressedPath;

                                Log.e("播控—发生的图片，有压缩", mPath + "");
                                // Exactly one upload path runs; each must dismiss mDialog when it
                                // ends.
                                if (AppConfig.IS_GETUI_4G_MODE) {
                                    GeiTui4G();//个推发送
                                } else {
                                    SocketWifi();//WIFI发送
                                }
                            } else {
                                ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.please_select_pictures));
                            }
                        }
                    } else {
                        if (!"".equals(mPath)) {
                            final Intent intent = new Intent();
                            intent.putExtra("photo_choose", mPath);

                            // The result is set only when a path exists; with none, a toast is
                            // shown and the screen still closes without a result.
                            ChatAllPhotoActivity.this.setResult(REQUEST_CODE_LOCAL, intent);
                        } else {
                            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.please_select_pictures));
                        }
                        finish();
                    }
                    break;
            }

        }

    }

    /**
     * 对文件传输监听
     */
    private class UpphotoProcess implements OnUploadProcessListener {

        /**
         * Size and progress reports are ignored.
         */
        @Override
        public void initUpload(int fileSize) {
        }

        @Override
        public void onUploadProcess(int uploadSize) {
        }

        @Override
        public void onUploadDone(int responseCode, String message) {
            // Completes the screen whatever responseCode is.
            mDialog.dismiss();
            finish();
        }
    }

    private class HttpUploadResponseHandlerJson extends JsonHttpResponseHandler {
        private Gson mGson = new Gson();


        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            // Percentage sent so far, for example 512 of 2048 bytes gives 25.
            Logger.e("HttpLoadRecordService", "上传进度值" + bytesWritten * 100 / totalSize);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                Logger.e("已经在解析json", response.toString());
                // Only when status is true is the returned data forwarded as SEND_IMAGE and the
                // activity closed. Otherwise the dialog is dismissed and the user is told.
                if (response.getBoolean("status")) {

                    // Forwards the upload's "data" string to the push endpoint as a SEND_IMAGE
                    // order.
                    PushJsonUtil.postOrderJson("https://push.example/TP/Frontend//Weixin/Push", "SEND_IMAGE",
                            response.getString("data"), null);
                    mDialog.dismiss();
                    finish();
                } else {
                    sendFailed();
                }
            } catch (JSONException e) {
                // Reached when "status" or "data" is missing or of the wrong type; it is handled
                // like a refused upload.
                e.printStackTrace();
                sendFailed();
            }
        }


        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // Failure is logged, the waiting dialog is dismissed and the user is told.
            Log.e("sdsdsd", "sdsedwesdfewefsdfedfewfef");
            sendFailed();
        }

        /**
         * The JSON-body failure variant is handled the same way as the text one.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            sendFailed();
        }

        /**
         * The dialog is dismissed but the screen stays open, so the user can send again.
         */
        private void sendFailed() {
            mDialog.dismiss();
            ToastUtil.showToastAndCancel(mContext, R.string.get_server_failed);
        }
    }

    /**
     * Returns the path of a compressed copy of the image, or "" if an IOException occurs.
     */
    private String handleImage(String path) {
        String s = "";// 返回值
        try {
            // 把原图压缩后保存到AppConfig.PATH_OF_UPDATE目录
            File f1 = new File(path);
            File dir = new File(AppConfig.PATH_OF_UPDATE);
            // Creates the output folder and any missing parents on first use.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The current milliseconds name the output as "<millis>.png", one name per
            // millisecond.
            String date = "" + System.currentTimeMillis();

            mImageFactory.compressAndGenImage(f1.getAbsolutePath(), AppConfig.PATH_OF_UPDATE + date + ".png",
                    1000, false);
            // Set only after compression returns, so a thrown exception leaves the result empty.
            s = AppConfig.PATH_OF_UPDATE + date + ".png";
        } catch (IOException e) {
            e.printStackTrace();
        }
        return s;
    }
}
