/*
 * Lets the user write a message for a photo MV, uploads the chosen photos, then pushes the MV to
 * the server. A submit click shows a waiting dialog, captures the message and starts
 * UpdateRunnable on a new thread. That thread compresses each photo through handleImage, adds it
 * to one RequestParams and posts progress, failure or completion messages to mHandler. mHandler
 * then starts the upload on the main thread. HttpUploadResponseHandlerJson collects the returned
 * saved names and pushes them with the message and song id; once the push reports success, this
 * screen and earlier ones close.
 */
package com.drametro.android.kone.activity.mv;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drametro.android.kone.Listener.OnPushListener;
import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.music.SingerPersonalActivity;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.holder.ImageLoaderHolder;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.util.HttpFileUtil;
import com.drametro.android.kone.httputil.PushJsonUtil;
import com.drametro.android.kone.log.Logger;
import com.drametro.android.kone.model.music.SongEntity;
import com.drametro.android.kone.util.DialogUtil;
import com.drametro.android.kone.util.ImageFactory;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.view.BaseProgressDialog;
import com.drametro.android.kone.view.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：MV制作照片，点击下一步，输入对MV想说的话
 */

public class MVSendActivity extends Activity {

  private Context mContext;

  private ImageLoaderHolder imageLoaderHolder;
  private BaseProgressDialog mDialog;
  private ImageFactory mImageFactory;

  private SongEntity mSongEntity;
  /**
   * Photo file paths from the intent; only entries from index 1 on are shown or uploaded, so index
   * 0 is never read here.
   */
  private List<String> tempphotoList = new ArrayList<>();
  /**
   * Saved names returned by the upload server, in response order; nothing in this class clears it.
   */
  private ArrayList<String> mMvUrlList = new ArrayList<>();

  /**
   * Captured on the main thread at submit time and read later by the push call in the upload
   * callback.
   */
  private String description;

  private LinearLayout layout_send_mv_title_back;
  private CircleImageView tv_song_mv_picture;
  private TextView tv_send_mv_song_name;
  private TextView tv_make_mv_submit;
  private EditText edt_make_mv_content;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_send_mv);
    this.mContext = this;
    this.imageLoaderHolder = ImageLoaderHolder.create();
    mImageFactory = new ImageFactory();
    layout_send_mv_title_back = (LinearLayout) findViewById(R.id.layout_send_mv_title_back);
    layout_send_mv_title_back.setOnClickListener(new Myonclick());
    tv_song_mv_picture = (CircleImageView) findViewById(R.id.tv_song_mv_picture);
    tv_send_mv_song_name = (TextView) findViewById(R.id.tv_send_mv_song_name);
    edt_make_mv_content = (EditText) findViewById(R.id.edt_make_mv_content);
    tv_make_mv_submit = (TextView) findViewById(R.id.tv_make_mv_submit);
    tv_make_mv_submit.setOnClickListener(new Myonclick());

    // Both extras must be present, since a null list or entity throws in the lines below.
    tempphotoList = getIntent().getStringArrayListExtra("key_send_mv_photolist");
    mSongEntity = (SongEntity) getIntent().getSerializableExtra("key_send_mv_song_entity");

    // The thumbnail uses the entry at index 1, so the list needs at least two entries or get
    // throws.
    String pictureUrl = tempphotoList.get(1);
    imageLoaderHolder.displayFromSDCard(pictureUrl, tv_song_mv_picture);
    tv_send_mv_song_name.setText(mSongEntity.getSONG());

    SaveInfoHolder.getSaveInfo(savedInstanceState);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    SaveInfoHolder.putSaveInfo(outState);
  }

  private class Myonclick implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.layout_send_mv_title_back:
          finish();
          break;
        case R.id.tv_make_mv_submit:
          // An empty push id stops the submit with a toast asking the user to rebind, and no
          // upload starts.
          if ("".equals(AppConfig.GE_TUI_BOX_ID)) {
            ToastUtil.showToastAndCancel(mContext, mContext.getResources().getString(R.string.text_to_re_bind));
          } else {
            // Created once and reused, so repeated submits share one dialog.
            if (mDialog == null) {
              mDialog = DialogUtil.obtianNewWaitingProgressDialog(
                  mContext,
                  mContext.getString(R.string.dialog_show_upload_now));
            }
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();

            // Read before the thread starts so the worker never touches the EditText.
            description = edt_make_mv_content.getText().toString().trim();
            Thread updateThread = new Thread(new UpdateRunnable());
            updateThread.start();
          }
          break;
      }
    }
  }

  private class UpdateRunnable implements Runnable {
    @Override
    public void run() {
      RequestParams params = new RequestParams();
      // Starting at 1 shifts upload keys down by one: the path at index 1 becomes img[0] and index
      // 3 becomes img[2].
      for (int i = 1; i < tempphotoList.size(); i++) {
        Message message = new Message();
        // 更新压缩进度文本
        message.what = 2502;
        message.arg1 = i;
        // Posted before compressing, so the dialog shows which photo is in progress.
        mHandler.sendMessage(message);

        File fileimage = new File(tempphotoList.get(i));
        if (fileimage != null) {
          // Replaces the original path with a compressed PNG copy in the upload folder.
          fileimage = handleImage(fileimage, i);
        }
        try {
          params.put("img[" + (i - 1) + "]", fileimage);
        } catch (FileNotFoundException e) {
          e.printStackTrace();
          // 图片处理失败，停止上传
          mHandler.sendEmptyMessage(2503);
          return;
        }
      }
      // Reached only after every photo has been added, so the upload always carries the full
      // batch.
      Message message = new Message();
      // 开始上传图片
      message.what = 2501;
      message.obj = params;
      mHandler.sendMessage(message);
    }
  }

  /**
   * Created as a field while the activity is built on the main thread, so its messages run there
   * and may update the dialog.
   */
  Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 2501:
          RequestParams params = (RequestParams) msg.obj;
          HttpUploadResponseHandlerJson responseHandler = new HttpUploadResponseHandlerJson();
          /*上传图片文件*/
          HttpFileUtil.upLoadFile("http://mv-server.example/TP/Frontend/Weixin/photos", params, responseHandler);
          break;
        case 2502:
          int arg1 = msg.arg1;
          // Fills the progress placeholder with the photo number, for example "3" while the third
          // uploaded photo compresses.
          String s = String.format(mContext.getResources().getString(
              R.string.mv_make_up), "" + arg1);
          mDialog.setText(s);
          break;
        case 2503:
          mDialog.dismiss();
          ToastUtil.showToastAndCancel(mContext, R.string.text_upload_rec_error_title);
          break;
        default:
          break;
      }
    }
  };

  /**
   * Makes sure the upload folder exists, then writes a compressed PNG copy and returns a File for
   * it. On IOException it returns null.
   */
  private File handleImage(File mtempFile, int index) {
    File mFile = null;
    try {
      //        判断文件夹是否存在 不存在就创建文件夹
      File file = new File(AppConfig.PATH_OF_UPDATE);
      if (!file.exists()) {
        file.mkdirs();
      }
      // The index suffix keeps names distinct when several photos are compressed within the same
      // millisecond.
      String newTempFileName = System.currentTimeMillis() + "_" + index;
      mImageFactory.compressAndGenImage(
          mtempFile.getAbsolutePath(),
          AppConfig.PATH_OF_UPDATE + newTempFileName + ".png", 1000, false);
      mFile = new File(AppConfig.PATH_OF_UPDATE, newTempFileName + ".png");
    } catch (IOException e) {
      e.printStackTrace();
    }
    return mFile;
  }

  private class HttpUploadResponseHandlerJson extends JsonHttpResponseHandler {
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
      try {
        Logger.e("制作照片MV", response.toString());
        // A false status and a missing or malformed key both end in showUploadFailed.
        boolean isSuccess = response.getBoolean("status");
        if (isSuccess) {
          // 获取上传的图片的地址
          JSONArray data = response.getJSONArray("data");
          for (int i = 0; i < data.length(); i++) {
            JSONObject obtain = data.getJSONObject(i);
            String photosUrl = obtain.getString("savename");
            mMvUrlList.add(photosUrl);
          }

          // Sends the message, song id and collected saved names; the listener runs only when the
          // push succeeds.
          PushJsonUtil.postMVJsonString(
              "http://mv-server.example/TP/Frontend//Weixin/Push",
              description,
              mSongEntity.getSONGID(),
              mMvUrlList,
              new OnPushListener() {
                @Override
                public void SendOk() {
                  Log.e("照片MV", "关闭页面");
                  // Closes this screen first, then the earlier MV and singer screens, so the user
                  // returns past the whole flow.
                  finish();
                  MVEditActivity.mInstance.finish();
                  if (MVPhotoActivity.mInstance != null) {
                    MVPhotoActivity.mInstance.finish();
                  }
                  if (SingerPersonalActivity.mInstance != null) {
                    SingerPersonalActivity.mInstance.finish();
                  }
                }
              });
          // Dismissed as soon as the push request is issued, not when it completes.
          mDialog.dismiss();
        } else {
          showUploadFailed();
        }
      } catch (JSONException e) {
        e.printStackTrace();
        showUploadFailed();
      }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
      Logger.e("上传失败了");
      showUploadFailed();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
      Logger.e("上传失败了");
      showUploadFailed();
    }

    /**
     * Shared ending for every failure path: hide the dialog, then show the error toast.
     */
    private void showUploadFailed() {
      mDialog.dismiss();
      ToastUtil.showToastAndCancel(mContext, R.string.text_upload_rec_error_title);
    }

    @Override
    public void onProgress(long bytesWritten, long totalSize) {
      // Multiplies before dividing to keep integer precision: 512000 of 1024000 bytes gives 50.
      int bfbValue = (int) (bytesWritten * 100 / totalSize);
      String s = String.format(mContext.getResources().getString(R.string.dialog_show_upload_now),
          "" + bfbValue);
      mDialog.setText(s);
      Logger.e("HttpLoadRecordService", "上传进度值" + bfbValue);
    }
  }
}
