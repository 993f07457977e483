/*
 * Shows one user's cloud photo storage: a header with avatar and name, total and remaining space,
 * a paged grid of stored photos, picker-driven uploads and deletes. Type 1 reads the signed-in
 * user's own data from preferences; type 2 decodes a Base64 token from the intent and looks up
 * that owner first. Network callbacks post numbered messages to mHandler, whose cases update the
 * views and chain the next step: upload the next file, report the space change, or reload the grid
 * through 2112. photoList, mPage, mHaveSpace and mChangeFileSize are shared between those
 * callbacks and the handler.
 */
package com.drametro.android.kone.activity.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.chat.SelectPictureActivity;
import com.drametro.android.kone.adapter.main.QiniuPotoAdapter;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.holder.ImageLoaderHolder;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.model.main.QiniuPhotoEntity;
import com.drametro.android.kone.nouse.activity.dynamic.ImagePagerActivity;
import com.drametro.android.kone.util.DialogUtil;
import com.drametro.android.kone.util.FileUtil;
import com.drametro.android.kone.util.HttpGetPostUtil;
import com.drametro.android.kone.util.TimeUtil;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.util.ToolUtil;
import com.drametro.android.kone.view.BaseProgressDialog;
import com.drametro.android.kone.view.CircleImageView;
import com.drametro.android.kone.view.NoScrollableGridView;
import com.drametro.android.kone.view.PageScrollView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云储存界面
 */
public class CloudStorageActivity extends Activity {
    private Context mContext;
    private Activity mActivity;
    private LinearLayout layout_cloud_storage_title_back;
    private CircleImageView img_cloud_storage_user_avatar;
    private TextView tv_cloud_storage_user_name;
    private TextView tv_cloud_storage_space_size;
    private TextView tv_cloud_storage_surplus_size;
    private TextView tv_cloud_storage_guanli;//管理
    private TextView tv_tisheng_uaser_storage_space;//提升用户的储存空间
    private NoScrollableGridView gv_cloud_storage_photo;
    /**
     * Grid data. Index 0 always holds the entity built from "1000", added in InitView and again on
     * every 2112 reset, so stored photos start at index 1; the viewer list loop and case 2110 both
     * skip that first slot.
     */
    private List<QiniuPhotoEntity> photoList=new ArrayList<>();
    /**
     * Paths returned by the picker. getUpimg walks them by mTheIndexPhoto, and their count is the
     * target that ends an upload batch.
     */
    private ArrayList<String> tempphotoList = new ArrayList<>();
    /**
     * One "ret" value per finished upload, renewed before each batch; once its size equals
     * tempphotoList's size, the batch is complete.
     */
    private List<String> upimg_key_list = new ArrayList<>();//上传的图片名称
    /**
     * Filled asynchronously by getQiniutoken; getUpimg uses whatever it holds at that moment, so
     * an upload started before the reply arrives sends "".
     */
    private String mQiniuToken = "";//七牛的token

    /**
     * Page number the next getYunStoragePhoto call sends. It advances before each request, goes
     * back one on failure, and is reset to 0 by 2112.
     */
    private int mPage = 0;   //七牛图片的加载页
    private final static int REQUEST_PICK = 10;
    private BaseProgressDialog mDialog;
    private ImageLoaderHolder imageLoaderHolder;
    private QiniuPotoAdapter mQiniuPotoAdapter;
    private PageScrollView pgSv_cloud_storage;
    private boolean isDeleteStatus=false;
    /**
     * Index into tempphotoList of the file being uploaded; the dialog text shows it plus one.
     */
    private int mTheIndexPhoto = 0;//上传第几张图片
    private SharedPreferences mPrefs;   //设置
    /**
     * Viewer URLs rebuilt in 2109 from photoList entries after the placeholder, with
     * "NotImagePhoto" for names without an image extension.
     */
    private ArrayList<String> mTempList=new ArrayList<>();  //适配器的参数
    private String mUserid;
    private String mUserAvatar;
    private String mUserName;
    private String mKTVMode;   //盒子类型
    private String mUsreToken;
    /**
     * 1 loads the signed-in user's storage, 2 another owner's via an intent token; any other value
     * loads nothing in getOtherInfo.
     */
    private int mStorageType=0;    //类型
    /**
     * Remaining space from the last space reply. It stays 0 until a reply arrives, and since a
     * selection's size is never negative, no upload passes the check in onActivityResult before
     * then.
     */
    private long mHaveSpace=0;      //剩余空间
    /**
     * Kilobytes of the last upload batch or deleted photo; 2106 and 2108 send it as used_space
     * when reporting the change.
     */
    private long mChangeFileSize=0;    //选择图片，图片的大小

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_storage);
        mContext = this;
        mActivity = this;
        // Read before getOtherInfo, which branches on it.
        mStorageType = getIntent().getIntExtra("key_storage_type", 0);   //1,自己的，2他人的
        SaveInfoHolder.getSaveInfo(savedInstanceState);
        imageLoaderHolder = ImageLoaderHolder.create();
        mPrefs = mActivity.getSharedPreferences("kone_config", Context.MODE_PRIVATE);
        // Must run before getOtherInfo, because that method and the handler cases write into the
        // views and the adapter that InitView creates.
        InitView();
        getOtherInfo();  /**获取个人信息*/
    }


    /**
     * 获取个人信息和空间信息
     */
    private void getOtherInfo() {
        // Selects the space service for type 1 here and in cases 2106 and 2108.
        mKTVMode = AboutPreferences.getPreference("kone_drametro_model");
        // Own storage: the third-party-login flag decides whether name and avatar come from the
        // shared preferences or from the third-party entries in mPrefs.
        if (mStorageType==1) {
            //自己的云储存
            if (!mPrefs.getBoolean("kone_is_thrid_login",false)) {
                //普通登录
                String user_avatar = AboutPreferences.getPreference("user_avatar");
                imageLoaderHolder.displayImageForUserAvatar(user_avatar, img_cloud_storage_user_avatar);
                String user_name = AboutPreferences.getPreference("user_name");
                // An empty stored name shows a prompt string in its place.
                if (user_name.equals("")) {
                    tv_cloud_storage_user_name.setText(getResources().getString(R.string.setting_now_set_nickname_remind));
                } else {
                    tv_cloud_storage_user_name.setText(user_name);
                }
            } else if (mPrefs.getBoolean("kone_is_thrid_login",false)) {
                //这是第三方登录
                String thrid_name = mPrefs.getString("kone_thrid_login_name", "");
                tv_cloud_storage_user_name.setText(thrid_name);
                String thrid_user_headimg = mPrefs.getString("kone_thrid_login_imgurl", "");
                imageLoaderHolder.displayImageForUserAvatar(thrid_user_headimg, img_cloud_storage_user_avatar);
            }
            mUsreToken = AboutPreferences.getPreference("user_access_token");  //用户的豆多多token
            mUserid = AboutPreferences.getPreference("user_id");
            // "Q10" mode asks the space service keyed by box MAC and user id; other modes use the
            // token-based request, which is skipped when no token is stored.
            if (mKTVMode.equals("Q10")) {
                getQ10RoomInfo();/**q10获取空间信息*/
            } else {
                if (!"".equals(mUsreToken)) {
                    getRoomInfo(mUsreToken);/**获取空间信息*/
                }
            }
            // Both the upload token and the first photo page need a user id, so neither is
            // requested when it is "".
            if (!"".equals(mUserid)) {
                getQiniutoken(mUserid);/**获取七牛云token*/
                getYunStoragePhoto(mUserid);/**获取七牛图片*/
            }
        } else if (mStorageType==2) {
            //获取他人的云储存
            mUsreToken = getIntent().getStringExtra("key_storage_token");
            try {
                mUsreToken=getFromBASE64(mUsreToken);  //解码
            } catch (Exception e) {

            }
            // getFromBASE64 returns null for a missing or undecodable extra, so no lookup is made
            // then.
            if (mUsreToken!=null) {
                getUserInfoByToken(mUsreToken);  //豆多多获取个人信息
            }
        }
    }


    /**
     * attributes:Base64解码
     */
    public static String getFromBASE64(String s) {
        if (s == null) return null;
        try {
            // Decodes with DEFAULT flags and rebuilds text in the platform's default charset; a
            // decode error falls into the catch, which returns null.
            byte[] b = Base64.decode(s.getBytes(),Base64.DEFAULT);
            return new String(b);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written here so that onCreate can hand the same bundle back to
        // SaveInfoHolder.getSaveInfo.
        SaveInfoHolder.putSaveInfo(outState);
    }

    private void InitView() {
        layout_cloud_storage_title_back = (LinearLayout) findViewById(R.id.layout_cloud_storage_title_back);
        img_cloud_storage_user_avatar = (CircleImageView) findViewById(R.id.img_cloud_storage_user_avatar);
        tv_cloud_storage_user_name = (TextView) findViewById(R.id.tv_cloud_storage_user_name);
        tv_cloud_storage_space_size = (TextView) findViewById(R.id.tv_cloud_storage_space_size);
        tv_cloud_storage_surplus_size = (TextView) findViewById(R.id.tv_cloud_storage_surplus_size);
        tv_cloud_storage_guanli = (TextView) findViewById(R.id.tv_cloud_storage_guanli);
        tv_tisheng_uaser_storage_space = (TextView) findViewById(R.id.tv_tisheng_uaser_storage_space);
        // A fresh MyOnclick per view is enough because it holds no state and switches on the
        // clicked view's id.
        layout_cloud_storage_title_back.setOnClickListener(new MyOnclick());
        tv_tisheng_uaser_storage_space.setOnClickListener(new MyOnclick());
        tv_cloud_storage_guanli.setOnClickListener(new MyOnclick());
        pgSv_cloud_storage = (PageScrollView) findViewById(R.id.pgSv_cloud_storage);
        // Reaching the bottom loads the next page; 2109 removes this listener when a page comes
        // back empty, and 2112 installs a new one.
        pgSv_cloud_storage.setOnScrollToBottomLintener(new MyScrollBottom());
        gv_cloud_storage_photo = (NoScrollableGridView) findViewById(R.id.gv_cloud_storage_photo);
        // The placeholder goes in before the adapter is built. The adapter also gets mHandler, the
        // handler whose cases 2104, 2105 and 2110 open the picker, delete an entry and open the
        // viewer.
        photoList.add(new QiniuPhotoEntity("1000"));
        mQiniuPotoAdapter=new QiniuPotoAdapter(mHandler,mContext,photoList,isDeleteStatus);
        gv_cloud_storage_photo.setAdapter(mQiniuPotoAdapter);
    }


    /**
     * attributes:查看大图
     */
    protected void imageBrower(int position, ArrayList<String> urls) {
        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        // 喂它路径集合
        intent.putExtra("image_urls", urls);
        // 喂它当前位置
        intent.putExtra("image_index", position);
        // The viewer gets the whole URL list plus a start index, so the index must match positions
        // in that same list.
        mContext.startActivity(intent);
    }

    /**
     * attributes:获取七牛授权Token
     */
    public void getQiniutoken(String userId) {
        // The user id is sent as form field "uid"; enqueue runs the request off the calling
        // thread.
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("uid",userId);
        OkHttpClient okHttpClient = new OkHttpClient();
        Request.Builder builder1 = new Request.Builder()
                .url("http://cloud-api.example/web.php?r=expand/Qiniu")
                .post(builder.build());
        Request request = builder1.build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The raw body text becomes the upload token without parsing and is also saved
                // under "qiniu_access_token". This runs on OkHttp's callback thread, and a failed
                // call leaves the old token in place.
                String string = response.body().string();
                mQiniuToken=string;
                AboutPreferences.savePreference("qiniu_access_token",string);
            }
        });
    }


    /**
     * attributes:获取空间信息
     */
    private void getRoomInfo(String mUsreToken) {
        RequestParams params = new RequestParams();
        params.put("token", mUsreToken);
        // Only a reply whose "result" is true posts 2103 with the whole JSON; a false result or a
        // transport failure changes nothing.
        HttpGetPostUtil.post("http://cloud-api.example/web.php?r=expand/Room", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    Boolean mResult = response.getBoolean("result");
                    if (mResult) {
                        Message msg = new Message();
                        msg.obj = response;
                        msg.what = 2103;
                        mHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }


    /**
     * attributes:q10获取空间信息
     */
    private void getQ10RoomInfo() {
        Log.e("getQ10RoomInfo", AppConfig.BOX_MAC_VALUE);
        Log.e("mUserid", mUserid);
        RequestParams params = new RequestParams();
        // Sends the box MAC, a fixed ddpush_id and the user id. The reply is posted as 2114
        // without checking any status field.
        params.put("mac", AppConfig.BOX_MAC_VALUE);
        params.put("ddpush_id", "123456");
        params.put("user_id", mUserid);
        HttpGetPostUtil.post("http://space-api.example/api/vip/space", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.e("新空间", response.toString());
                Message msg = new Message();
                msg.obj = response;
                msg.what = 2114;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("存error", String.valueOf(responseString));
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e("存error", String.valueOf(errorResponse));
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * 获取云盘图片
     */
    private void getYunStoragePhoto(String mUserid) {
        RequestParams params = new RequestParams();
        // The page sent is the value before the increment: the first call sends 0 and leaves mPage
        // at 1.
        params.put("id", mUserid);
        params.put("page", mPage);
        /**加载数+1*/
        mPage++;
        HttpGetPostUtil.post("http://cloud-api.example/web.php?r=expand/Files", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    Boolean mResult = response.getBoolean("result");
                    // Only result true posts 2109; otherwise nothing is shown and mPage stays
                    // advanced.
                    if (mResult) {
                        Message msg=new Message();
                        msg.obj=response;
                        msg.what=2109;
                        mHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Stepping back means the next scroll to the bottom asks for the same page again.
                mPage--;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                mPage--;
            }
        });
    }


    /**
     * 删除云盘的图片
     */
    private void deleteYunStoragePhoto(String photoid) {
        RequestParams params = new RequestParams();
        // Result true posts 2106, which reports the freed space and reloads; result false shows a
        // delete-error toast; a transport failure shows nothing.
        params.put("id", photoid);
        HttpGetPostUtil.post("http://cloud-api.example/web.php?r=expand/Files_del", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    Boolean mResult = response.getBoolean("result");
                    if (mResult) {
                        Message msg=new Message();
                        msg.obj=response;
                        msg.what=2106;
                        mHandler.sendMessage(msg);
                    } else {
                        ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.toast_delete_error));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK) {
            if (data != null) {
                // Sums the lengths of the chosen files that still exist and skips missing ones,
                // then converts to kilobytes by integer division. For example, 300000 and 724000
                // bytes give 1024000 / 1024 = 1000 KB.
                tempphotoList = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
                long mFileSize=0;
                for(int i=0;i<tempphotoList.size();i++){
                    File file=new File(tempphotoList.get(i));
                    if(file.exists()){
                        mFileSize+=file.length();
                    }
                }
                mChangeFileSize=mFileSize/1024;
                Log.e("上传大小",mChangeFileSize+"kb");
                // A batch starts only if its kilobytes are strictly below mHaveSpace; 1000 KB
                // against 1000 remaining is refused with the no-space toast.
                if(mChangeFileSize<mHaveSpace){
                    // A new list restarts the completion count for this batch.
                    upimg_key_list = new ArrayList<>();
                    // The waiting dialog is created once and reused; each batch only resets its
                    // text.
                    if (mDialog == null) {
                        mDialog = DialogUtil.obtianNewWaitingProgressDialog(mContext,
                                mContext.getString(R.string.dialog_show_upload_now));
                    }
                    mDialog.setCanceledOnTouchOutside(false);
                    mDialog.show();
                    // Only the first file starts here. Each later one starts from case 2107 after
                    // the previous upload completes, so files go up one at a time in selection
                    // order.
                    mTheIndexPhoto = 0;  //第一张图片开始
                    String ing_number=String.format(mContext.getResources().getString(R.string.dialog_cloud_storage_up),""+(mTheIndexPhoto+1));
                    mDialog.setText(ing_number);
                    getUpimg(tempphotoList.get(mTheIndexPhoto)); /**七牛逐张上传图片*/
                }else{
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.toast_have_no_space));
                }
            }
        }
    }


    /**
     * 七牛逐张上传图片
     */
    public void getUpimg(String filePath) {
        // Every file gets a new UploadManager configured for the fixed zone2.
        Configuration config = new Configuration.Builder().zone(FixedZone.zone2)
                .build();
        // The key is the current time text plus the extension after the last dot:
        // "/sdcard/a.b.jpg" gives ".jpg". The path must contain a dot, because lastIndexOf returns
        // -1 without one and substring then throws.
        String children_photo_end = filePath.substring(filePath.lastIndexOf("."));
        String mCurrentTime = TimeUtil.getcurrentTime();
        String key = mCurrentTime+ children_photo_end;
        String token = mQiniuToken;
        UploadManager uploadManager = new UploadManager(config);
        uploadManager.put(filePath, key, token, new UpCompletionHandler(){
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // A failed upload (no answer, or one without the key) ends the upload and says so,
                // on the main thread: a failure may be told on the uploader's own thread.
                if (response == null || !response.has("ret")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.dismiss();
                            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.text_upload_rec_error_title));
                        }
                    });
                } else {
                    try {
                        // The returned "ret" is collected. With 3 files, the first two completions
                        // raise the index to 1 and then 2 and post 2107; the third makes the count
                        // 3 and posts 2108.
                        String ret = response.getString("ret");
                        upimg_key_list.add(ret);
                        Log.e("云储存","完成一首");
                        if (upimg_key_list.size()==tempphotoList.size()) {
                            Log.e("云储存","上传完成！");
                            mHandler.sendEmptyMessage(2108);
                        } else {
                            mTheIndexPhoto++;
                            mHandler.sendEmptyMessage(2107);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            }, null);
    }


    /**
     * attributes:豆多多获取个人信息
     */
    private void getUserInfoByToken(String mUsreToken) {
        RequestParams params = new RequestParams();
        params.put("token", mUsreToken);
        // Profile lookup for another owner: if "result" is true, reads data.user's id, name and
        // avatar into the fields, then posts 2111.
        HttpGetPostUtil.post("http://cloud-api.example/web.php?r=expand/login_self", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                try {
                    Boolean mResult = object.getBoolean("result");
                    if (mResult) {
                        JSONObject data = object.getJSONObject("data");
                        JSONObject user = data.getJSONObject("user");
                        mUserid = user.getString("id");          //获取id
                        mUserName = user.getString("name");
                        mUserAvatar = user.getString("avatar");
                        // org.json returns a JSON null as the text "null", which is left
                        // untouched; any other avatar without an http prefix is joined to the
                        // service host.
                        if (!"null".equals(mUserAvatar)) {
                            if (mUserAvatar != null) {
                                if (!ToolUtil.isHaveHttp(mUserAvatar)) {
                                    mUserAvatar = "http://cloud-api.example/" + mUserAvatar;
                                }
                            }
                        }
                        Message msg = new Message();
                        msg.what = 2111;
                        mHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }


    /**
     * attributes:修改使用空间信息
     * user_id	String
     * mac	String
     * ddpush_id	String
     * used_space	String
     * type	String	 //1增加2减少
     */
    private void setChangeQ10RoomInfo(long nusize ,String type) {
        // Reports a change of nusize kilobytes; type "1" adds to used space and "2" reduces it. A
        // reply with status 200 posts 2113, which reads the space again.
        RequestParams params = new RequestParams();
        params.put("user_id", mUserid);
        params.put("mac", AppConfig.BOX_MAC_VALUE);
        params.put("ddpush_id", "123456");
        params.put("used_space", "" + nusize);
        params.put("type", type);
        HttpGetPostUtil.post("http://space-api.example/api/vip/set_space", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    int mResult = response.getInt("status");
                    if (mResult == 200) {
                        Message msg = new Message();
                        msg.obj = response;
                        msg.what = 2113;
                        mHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }


    /**
     * 点击事件
     */
    private class MyOnclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_cloud_storage_title_back:
                    //头部的返回键
                    finish();
                    break;
                case R.id.tv_cloud_storage_guanli:  //管理
                    // Toggles between the manage and done labels, then pushes the new state to the
                    // adapter.
                    if (isDeleteStatus==false) {
                        isDeleteStatus=true;
                        tv_cloud_storage_guanli.setText(mContext.getString(R.string.text_cloud_storage_end));
                    } else if (isDeleteStatus==true){
                        isDeleteStatus=false;
                        tv_cloud_storage_guanli.setText(mContext.getString(R.string.text_cloud_storage_administration));
                    }
                    mQiniuPotoAdapter.updateStatus(isDeleteStatus);
                    break;
                case R.id.tv_tisheng_uaser_storage_space:  //提升空间
                    // Information dialog only: its single button does nothing beyond closing it.
                    new AlertDialog.Builder(mContext)
                            .setTitle(mContext.getString(R.string.app_client_update_title))//提示框标题
                            .setMessage(mContext.getString(R.string.text_cloud_storage_dialog))//提示内容
                            .setPositiveButton(mContext.getString(R.string.text_nofind_ok), new DialogInterface.OnClickListener() {//确定按钮的响应事件
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                    break;
            }
        }
    }


    /**
     * attributes:滚动到底部的监听
     */
    private class MyScrollBottom implements PageScrollView.OnScrollToBottomListener {

        @Override
        public void onScrollBottomListener(boolean isBottom) {
            // Loads the next page using the current mPage for the user id held now.
            if(isBottom){
                getYunStoragePhoto(mUserid);
            }
        }
    }


    /**
     * attributes:线程
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Reload: back to page 0 with a new list holding only the placeholder, a fresh
                // bottom listener, then the first page. The adapter keeps the old list until 2109
                // passes it this one.
                case 2112:
                    mPage = 0;
                    photoList=new ArrayList<QiniuPhotoEntity>();
                    photoList.add(new QiniuPhotoEntity("1000"));
                    pgSv_cloud_storage.setOnScrollToBottomLintener(new MyScrollBottom());
                    getYunStoragePhoto(mUserid);
                    break;
                case 2103:
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    try {
                        // Reads data.data.store_t, store_b and store_u; only store_u is divided by
                        // 1024. With t=1000, b=500 and u=204800, u becomes 200, the total shown is
                        // 1500 and mHaveSpace becomes 1300.
                        long mStorage_t = jsonObject.getJSONObject("data").getJSONObject("data").getLong("store_t");
                        long mStorage_b = jsonObject.getJSONObject("data").getJSONObject("data").getLong("store_b");
                        long mStorage_u = jsonObject.getJSONObject("data").getJSONObject("data").getLong("store_u");
                        mStorage_u = mStorage_u / 1024;
                        long mStorage = mStorage_t + mStorage_b;
                        String storage = FileUtil.GetFileSize(mStorage);
                        tv_cloud_storage_space_size.setText("" + storage);  //总空间输出
                        mHaveSpace = mStorage - mStorage_u;
                        // Zero or negative remaining space shows the fixed "0.0M" text, but
                        // mHaveSpace keeps the computed value.
                        if (mHaveSpace > 0) {
                            storage = FileUtil.GetFileSize(mHaveSpace);
                            tv_cloud_storage_surplus_size.setText("" + storage);//剩余空间出来
                        } else {
                            tv_cloud_storage_surplus_size.setText("0.0M");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2104:
                    //选择图片
                    Intent intent = new Intent(mContext, SelectPictureActivity.class);
                    startActivityForResult(intent, REQUEST_PICK);
                    break;
                case 2105:
                    //适配器删除图片
                    QiniuPhotoEntity photoEntity = (QiniuPhotoEntity) msg.obj;
                    String fsize = photoEntity.getFsize();
                    // The stored size string is parsed and turned into kilobytes: "2048000" gives
                    // 2000. A non-numeric string makes parseLong throw.
                    mChangeFileSize=Long.parseLong(fsize)/1024;
                    Log.e("删除大小",mChangeFileSize+"kb");
                    deleteYunStoragePhoto(photoEntity.getId());
                    break;
                case 2106:  //删除成功
                    /**删除成功后，重新获取空间信息*/
                    if(mStorageType==1){
                        if(mKTVMode.equals("Q10")){
                            setChangeQ10RoomInfo(mChangeFileSize,"2");
                        }else{
                            if (!"".equals(mUsreToken)) {
                                getRoomInfo(mUsreToken);/**获取空间信息*/
                            }
                        }
                    }else if(mStorageType==2){
                        setChangeQ10RoomInfo(mChangeFileSize,"2");
                    }
                    Message msg2 = new Message();
                    msg2.what = 2112;
                    mHandler.sendMessage(msg2);   /**获取新的界面*/
                    break;
                case 2107:
                    // The index was already advanced in the upload callback, so this uploads the
                    // next file and shows its one-based number.
                    String ing_number=String.format(mContext.getResources().getString(R.string.dialog_cloud_storage_up),""+(mTheIndexPhoto+1));
                    mDialog.setText(ing_number);
                    getUpimg(tempphotoList.get(mTheIndexPhoto));
                    break;
                case 2108:
                    // Same space handling as 2106 but with type "1", since the batch added space;
                    // the grid then reloads.
                    mDialog.dismiss();  //上传完成
                    /**上传成功后，重新获取空间信息*/
                    if(mStorageType==1){
                        if(mKTVMode.equals("Q10")){
                            setChangeQ10RoomInfo(mChangeFileSize,"1");
                        }else{
                            if (!"".equals(mUsreToken)) {
                                getRoomInfo(mUsreToken);/**获取空间信息*/
                            }
                        }
                    }else if(mStorageType==2){
                        setChangeQ10RoomInfo(mChangeFileSize,"1");
                    }
                    Message msg1 = new Message();
                    msg1.what = 2112;
                    mHandler.sendMessage(msg1);
                    break;
                case 2109:
                    try {
                        JSONObject jsonObjec1 = (JSONObject) msg.obj;
                        Log.e("qiniu_photo:list",jsonObjec1.toString());
                        // The page is the array at data.data, mapped by Gson into entities.
                        JSONArray data1 = jsonObjec1.getJSONObject("data").getJSONArray("data");
                        Gson gson = new Gson();
                        List<QiniuPhotoEntity> tempQiniuList = new ArrayList<>();
                        TypeToken<ArrayList<QiniuPhotoEntity>> typeToken = new TypeToken<ArrayList<QiniuPhotoEntity>>() {
                        };
                        tempQiniuList = (List<QiniuPhotoEntity>) gson.fromJson(data1.toString(), typeToken.getType());
                        // A non-empty page is appended; an empty one redraws the list as it is and
                        // drops the bottom listener, which stops further paging.
                        if(tempQiniuList.size()>0){
                            photoList.addAll(tempQiniuList);
                            mTempList=new ArrayList<String>();
                            // Rebuilt over every page loaded so far, from index 1. Only the listed
                            // spellings count as images (".jpg"/".JPG", ".png"/".PNG",
                            // ".jpeg"/".JPEG"), and an entry with a null name adds nothing.
                            for (int i = 1; i < photoList.size(); i++) {
                                QiniuPhotoEntity children_photo = photoList.get(i);
                                String fname = children_photo.getFname();
                                if(fname!=null){
                                    if(fname.contains(".jpg")||fname.contains(".JPG")||fname.contains(".png")||fname.contains(".PNG")||fname.contains(".jpeg")||fname.contains(".JPEG")){
                                        mTempList.add(children_photo.getUrl());
                                    }else{
                                        mTempList.add("NotImagePhoto");
                                    }
                                }
                            }
                            mQiniuPotoAdapter.updateListView(photoList);
                        }else{
                            mQiniuPotoAdapter.updateListView(photoList);
                            pgSv_cloud_storage.setOnScrollToBottomLintener(null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2110:
                    //单张图片显示
                    int position = msg.arg1;
                    // arg1 is the grid position; one is taken off for the placeholder, so position
                    // 3 opens viewer index 2.
                    int toint = position - 1;
                    imageBrower(toint,mTempList);
                    break;
                case 2111:
                    /**获取使用空间信息*/
                    getQ10RoomInfo();  //获取空间信息
                    /**获取七牛token信息*/
                    getQiniutoken(mUserid);
                    /**获取云储存信息*/
                    getYunStoragePhoto(mUserid);
                    imageLoaderHolder.displayImageForUserAvatar(mUserAvatar,img_cloud_storage_user_avatar);
                    tv_cloud_storage_user_name.setText(mUserName);
                    break;
                case 2113:
                    /**获取使用空间信息*/
                    getQ10RoomInfo();  //获取空间信息
                    default:
                        break;
                    case 2114:
                    // Here total_space and used_space sit at the top of the reply: 5000 and 1200
                    // show 5000 as total and set mHaveSpace to 3800.
                    JSONObject response = (JSONObject) msg.obj;
                    try {
                        long storage_size = response.getLong("total_space");
                        long storage_t_size = response.getLong("used_space");
                        //打印数据
                        String mtemp = FileUtil.GetFileSize(storage_size);
                        tv_cloud_storage_space_size.setText(mtemp);  //总空间输出
                        //剩余空间
                        mHaveSpace = storage_size - storage_t_size;
                        if (mHaveSpace > 0) {
                            mtemp = FileUtil.GetFileSize(mHaveSpace);
                            tv_cloud_storage_surplus_size.setText("" + mtemp);//剩余空间出来
                        } else {
                            tv_cloud_storage_surplus_size.setText("0.0M");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

}
