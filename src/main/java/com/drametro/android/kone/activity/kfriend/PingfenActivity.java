/*
 * Shows a grid of recordings fetched from the server's audio list with type score, and opens a
 * player when one is tapped. onCreate wires the views, then sends one GET with limit 99 and type
 * score. The response handler parses the "data" array with Gson into the shared
 * Constant.PingfenRecords list, derives each entry's local file name and rank, and copies the
 * entries into TempRecords, which becomes the adapter's data. The item click handler passes every
 * entry in TempRecords plus the tapped position to RecordPlayerActivity, while onResume and
 * onPause report page start and end to analytics.
 */
package com.drametro.android.kone.activity.kfriend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.kfriend.RenqiAdapter;
import com.drametro.android.kone.common.Constant;
import com.drametro.android.kone.model.kfriend.RecordEntity;
import com.drametro.android.kone.util.HttpGetPostUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评分界面
 */

public class PingfenActivity extends Activity {
    private LinearLayout _title_back_ll;
    private TextView _activity_title;
    private GridView _renqi_gridview;
    private RenqiAdapter _PingfenAdapter;
    
    private Context mContext;
	private final String mPageName = "PingfenActivity";

    /**
     * Filled only by the success handler and read by the click handler, so a tap before the
     * response arrives sends a length of 0.
     */
    private List<RecordEntity> TempRecords=new ArrayList<RecordEntity>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renqi);
        
        mContext = this;

        _title_back_ll=(LinearLayout)findViewById(R.id.activity_renqi_title_back_ll);
        _renqi_gridview=(GridView)findViewById(R.id.gv_renqi_gridview);
        // A transparent selector hides the default highlight when a cell is pressed.
        _renqi_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        _activity_title=(TextView)findViewById(R.id.tv_activity_title);
        _activity_title.setText("评分榜");
        _PingfenAdapter=new RenqiAdapter();
        _renqi_gridview.setAdapter(_PingfenAdapter);

        RequestParams params = new RequestParams();
        params.put("limit", 99);
        params.put("type", "score");


        _title_back_ll.setOnClickListener(new myOnclick());
        _renqi_gridview.setOnItemClickListener(new myOnitemclick());
        // The request is sent after both listeners are attached; its results arrive in
        // PingfenJsonResponseHandler.
        HttpGetPostUtil.get("http://api.example/api/get_audio_list2",params, new PingfenJsonResponseHandler());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(mContext);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(mContext);
    }
    
    /**
     * Only the back area gets this listener, so the single matching case closes the activity.
     */
    private class myOnclick implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.activity_renqi_title_back_ll:
				PingfenActivity.this.finish();
				break;

			default:
				break;
			}
		}
	}

    private class PingfenJsonResponseHandler extends JsonHttpResponseHandler{

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            Gson  mGson=new Gson();
            try {
                // When "result" is false nothing changes and the grid stays empty; a missing key
                // throws JSONException, which is only printed.
                if(response.getBoolean("result")){
                     JSONArray jsonArray=response.getJSONArray("data");
                     // Clearing empties the previous list object in place before the field is
                     // replaced, so any other code still holding that old list sees it empty.
                     Constant.PingfenRecords.clear();
                    //直接全部将 数据赋值,然后for循环更改sort
                    Constant.PingfenRecords = mGson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<RecordEntity>>() {}.getType());
                    // The loop counts from 1 so that i doubles as the 1-based rank while element i
                    // - 1 is read; the first element gets rank 1.
                    for (int i = 1; i <=Constant.PingfenRecords.size(); i++) {
                        RecordEntity recordEntity = Constant.PingfenRecords.get(i - 1);

                        // Keeps the text after the last slash, e.g. "x/y/song" gives "song"; with
                        // no slash lastIndexOf returns -1 and the whole string is kept.
                        recordEntity.setLocal_name(recordEntity.getAttach().substring(recordEntity.getAttach().lastIndexOf("/") + 1));//截取服务器上录音文件名字

                        // An empty nickname is replaced with a localized placeholder; equals is
                        // called on the nickname, so it must not be null.
                        if (recordEntity.getNickname().equals("")) {
                            recordEntity.setNickname(getString(R.string.kfriend_no_nickname));
                        }
                        RecordEntity tempEecordEntity = null;
                        // A new entity is built from the parsed one's fields, so TempRecords holds
                        // objects separate from those in Constant.PingfenRecords.
                        tempEecordEntity = new RecordEntity(recordEntity.getDb_id(), recordEntity.getId(),
                                recordEntity.getUser_id(), recordEntity.getTitle(),
                                recordEntity.getAvatar(), recordEntity.getAttach(),
                                recordEntity.getShare(), recordEntity.getComment(),
                                recordEntity.getLike(), recordEntity.getAdd_time(),
                                recordEntity.getStatus(), recordEntity.getNickname(),
                                recordEntity.getUser_signature(),
                                recordEntity.getLocal_name().equals(getString(R.string.kfriend_no_nickname)) ? "" : recordEntity.getLocal_name(),
                                recordEntity.getScore(), recordEntity.isSelect(),
                                recordEntity.getUploadStatus(), recordEntity.getDownloadStatus(),
                                recordEntity.getArea_id(), recordEntity.getRecord_description(),recordEntity.getDianzan());
                        tempEecordEntity.setRecordSort(i);
                        tempEecordEntity.setNickname(tempEecordEntity.getNickname());
                        TempRecords.add(tempEecordEntity);
                    }
                    //填充数据
                    _PingfenAdapter._gridview_data =TempRecords;
                    // The adapter's list is swapped by direct field assignment, and this call
                    // redraws the grid with it.
                    _PingfenAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(int statusCode,Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // loopj calls this overload when the error body parses as JSON; it shows a toast
            // saying the network seems to be down.
            Toast.makeText(PingfenActivity.this, "亲，您的网络似乎断了", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // This overload handles error bodies that are not JSON and shows the same toast.
            Toast.makeText(PingfenActivity.this,"亲，您的网络似乎断了",Toast.LENGTH_SHORT).show();
        }
    }


    private class  myOnitemclick implements android.widget.AdapterView.OnItemClickListener{

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent=new Intent(PingfenActivity.this, RecordPlayerActivity.class);
                //判断是不是从k友来的 如果是从k友进入的从这里传递intent
                intent.putExtra("isFromKone",true);
                //将数据传递过去
                intent.putExtra("length",TempRecords.size());
                intent.putExtra("isLocal",false);

                // Each entry goes under its index as a string key, "0" to length - 1, so the
                // receiver can rebuild the list from "length"; the cast requires RecordEntity to
                // be Serializable at runtime.
                for (int i=0;i<TempRecords.size();i++){
                    intent.putExtra(i+"",(Serializable)TempRecords.get(i));
                }

                // The grid position equals the TempRecords index because that list is the
                // adapter's data.
                intent.putExtra("position",position);
                PingfenActivity.this.startActivity(intent);
            }
        }
    }
