/*
 * Adds a song to the user's often-used list on the server. The constructor sends the request at
 * once, using the stored user id, and skips it when that id is empty. The request is a
 * fire-and-forget form POST: both the failure and the success callbacks leave nothing behind for
 * the caller.
 */
package com.drametro.android.kone.holder;

import android.content.Context;

import com.drametro.android.kone.common.AboutPreferences;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OftenaddHolder {

    private Context mContext;
   	private String mSongid;

   	public OftenaddHolder(Context ctx,String songid) {
   		mContext = ctx;
   		mSongid = songid;
   		String USER_ID = AboutPreferences.getPreference("user_id");
		if(!"".equals(USER_ID)) {
			getaddOften(USER_ID,songid);
		}
   	}
   	
   	/*
   	 * userid 用户id
   	 * songid 歌曲id
   	 */
   	private void getaddOften(String userid,String songid) {
   		// The server expects the form fields member_id and songid.
   		FormBody.Builder params = new FormBody.Builder();
		params.add("member_id", userid);
        params.add("songid", songid);
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url("http://kone.example/web.php?r=expand/Oftenadd")
                .post(params.build())
                .build();
        // enqueue runs the call on OkHttp's own thread, so the constructor returns at once;
        // failures are ignored.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full and then discarded.
                response.body().string();
            }
        });
   	}
}
