/*
 * Shows the signed-in user's works in a pull-to-refresh XListView, fetched page by page from the
 * server, and lets each row be opened or deleted. getKoneWorksData sends a page request and
 * KoneWorksJsonResponseHandler appends the parsed entities to mKoneWorksList, which the adapter
 * also displays. pageIndex and isLoading are shared by the request method, its response handler
 * and the MyIXListView refresh and load-more callbacks, and isLoading keeps a second page request
 * from starting while one is pending. Deleting goes from an adapter message through mHandle and a
 * confirmation dialog to a server request whose handler removes the row.
 */
package com.drametro.android.kone.activity.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.user.MyKoneWorksAdapter;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.common.value.HandleWhatConfig;
import com.drametro.android.kone.model.user.MyKoneEntity;
import com.drametro.android.kone.util.HttpGetPostUtil;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.view.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的微教学页面
 * 
 *
 */
public class MyKoneWorksActivity extends Activity {
    private Context mContext;
    private LinearLayout layout_mykone_work_title_back;
    private XListView list_my_kone_work;
    private MyKoneWorksAdapter mMyKoneWorksAdapter;
    private Handler mXLHandler;
    /**
     * Backing list for the adapter; pages are appended to it, and a refresh swaps in a fresh empty
     * list.
     */
    private List<MyKoneEntity> mKoneWorksList = new ArrayList<MyKoneEntity>();
    /**
     * Page number the next request will ask for; it starts at 0, is reset to 0 on refresh, and is
     * advanced and rolled back around each request.
     */
    private int pageIndex = 0;
    /**
     * True from the moment a page request is sent until one of its response callbacks runs;
     * refresh and load-more skip the request while it is set.
     */
    private boolean isLoading = false;
    private int mPosition;
    
    // MyKoneWorksAdapter 回调函数
    Handler mHandle = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // The adapter sends 2601 with arg1 set to the tapped item's position. The position is
            // kept in mPosition.
            if(msg.what == HandleWhatConfig.HANDLE_DELETE_MY_KONE_WORKS)
            {
                // 获得button所在item的位置
                mPosition = msg.arg1;
                
                // The delete request is only sent once the user confirms in the dialog.
                deleteDialog(mPosition);
            }
        };  
    };
    
    /**
     * 删除提示框
     * 
     * @param position 删除所在item的位置
     */
    private void deleteDialog(final int position)
    {
        // The position is final so both button listeners can use it; only the positive button
        // sends the delete, and both buttons close the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.delete_work_miaoshu);
        builder.setPositiveButton(R.string.delete_work_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        
                        deleteWork(position);

                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(R.string.delete_work_no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
    
    /**
     * 删除作品
     * 
     * @param position 删除所在item的位置
     */
    private void deleteWork(int position)
    {
        // 从保存参数中获取保存的token
        String tokenId = AboutPreferences.getPreference("user_access_token");
        
        // With no stored access token the delete silently does nothing: no request is sent and no
        // message is shown.
        if ("".equals(tokenId)) {
            return;
        }
        
        RequestParams params = new RequestParams();

        params.put("token", tokenId);
        // The adapter's position is used directly as an index into mKoneWorksList, with no header
        // offset, unlike the item-click path.
        params.put("id", mKoneWorksList.get(position).getId());

        // The entity itself is handed to the response handler so that removal goes by object
        // rather than by position, which could point at a different row if the list changed before
        // the reply.
        HttpGetPostUtil
                .get("http://kone.example/web.php?r=expand/Makingdel", params,
                        new DeleteRecordJsonResponseHandler(mKoneWorksList.get(position)));
    }
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_kone_works);

        mContext = this;

        mXLHandler = new Handler();

        layout_mykone_work_title_back = (LinearLayout) findViewById(R.id.layout_mykone_work_title_back);

        layout_mykone_work_title_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyKoneWorksActivity.this.finish();
            }
        });

        list_my_kone_work = (XListView) findViewById(R.id.list_my_kone_work);

        // 设置Adapter显示内容
        mMyKoneWorksAdapter = new MyKoneWorksAdapter(mHandle,mContext,mKoneWorksList);
        list_my_kone_work.setAdapter(mMyKoneWorksAdapter);

        // 设置可以加载更多
        list_my_kone_work.setPullLoadEnable(true);
        // 设置可以刷新
        list_my_kone_work.setPullRefreshEnable(true);
        list_my_kone_work.setXListViewListener(new MyIXListView());
        
        list_my_kone_work.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // 列表带有头部，位置需减一
                String worksId = mKoneWorksList.get(position-1).getId();

                // The work's id travels as the "my_worksid" extra, which MyWorksDetailsActivity
                // reads to build the page it loads.
                Intent i = new Intent(mContext, MyWorksDetailsActivity.class);
                i.putExtra("my_worksid", worksId);
                startActivity(i);
            }
            
        });

        // 获取我的微教学的数据
        getKoneWorksData();
    }
    
    // 获取我的微教学的数据
    private void getKoneWorksData() {
        // 获取保存参数中获取保存的用户ID
        String tokenId = AboutPreferences
                .getPreference("user_id");

        // With no stored user id the method returns before isLoading is set and before pageIndex
        // moves, so the list simply stays empty.
        if ("".equals(tokenId)) {
            return;
        }
        
        RequestParams params = new RequestParams();

        params.put("member_id", tokenId);
        params.put("page", pageIndex);

        // Set before the request is sent so a refresh or load-more that fires meanwhile does not
        // send a second request.
        isLoading = true;

        HttpGetPostUtil
                .get("http://kone.example/web.php?r=expand/Makinglist", params,
                        new KoneWorksJsonResponseHandler());

        // The page counter moves forward as soon as the request is sent and moves back if it
        // fails. The first call asks for page 0 and leaves pageIndex at 1.
        pageIndex++;
    }
    
    // 刷新完成和加载更多操作
    private void onLoad() {
        // Both the header and footer animations are stopped whichever gesture triggered the load,
        // and the refresh time label is reset.
        list_my_kone_work.stopRefresh();
        list_my_kone_work.stopLoadMore();
        list_my_kone_work.setRefreshTime("刚刚");
    }

    /**
     * 我的微教学列表加载更多或者刷新监听
     * 
     */
    private class MyIXListView implements XListView.IXListViewListener {
        @Override
        public void onRefresh() {
            // The work runs 600 ms later on mXLHandler, created in onCreate on the main thread, so
            // it can touch the list and adapter directly.
            mXLHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If a page request is still pending the refresh is dropped, but onLoad below
                    // still runs so the spinner stops.
                    if (!isLoading) {
                        // This is a new list object, handed to the adapter at once so both stay
                        // in step.
                        mKoneWorksList = new ArrayList<MyKoneEntity>();
                        mMyKoneWorksAdapter.updateListView(mKoneWorksList);

                        // 重新刷新
                        pageIndex = 0;

                        // Since pageIndex was just set to 0, this asks for page 0 again and leaves
                        // pageIndex at 1.
                        getKoneWorksData();
                    }

                    onLoad();
                }
            }, 600);
        }

        @Override
        public void onLoadMore() {
            mXLHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isLoading) {
                        // Asks for whatever page pageIndex points at; for example, after pages 0
                        // and 1 have loaded it is 2.
                        getKoneWorksData();
                    }

                    onLoad();
                }
            }, 600);
        }
    }
    
    // 获取作品列表的返回结果
    private class KoneWorksJsonResponseHandler extends JsonHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers,
                JSONObject response) {
            Gson gson = new Gson();

            try {
                // When "result" is false nothing is added, and because only the failure callbacks
                // step pageIndex back, the page number stays advanced.
                if (response.getBoolean("result") == true) {
                    Type listType = new TypeToken<ArrayList<MyKoneEntity>>() {
                    }.getType();

                    // The rows come from the "notice" array inside "data", parsed by Gson into a
                    // list of MyKoneEntity.
                    List<MyKoneEntity> list = gson.fromJson(response
                            .getJSONObject("data").getJSONArray("notice")
                            .toString(), listType);

                    mKoneWorksList.addAll(list);

                    mMyKoneWorksAdapter.updateListView(mKoneWorksList);
                } 
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Cleared on every path through onSuccess, including a JSONException, so later refresh
            // and load-more gestures are not blocked.
            isLoading = false;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                Throwable throwable, JSONObject errorResponse) {
            ToastUtil.showToastAndCancel(mContext,
                    mContext.getString(R.string.network_error));

            // Steps back the increment made when the request was sent, so the next load-more asks
            // for the same page; for example, a failed request for page 2 leaves pageIndex at 2
            // again rather than 3.
            pageIndex--;
            isLoading = false;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                String responseString, Throwable throwable) {
            ToastUtil.showToastAndCancel(mContext,
                    mContext.getString(R.string.network_error));

            pageIndex--;
            isLoading = false;
        }
    }
    
    // 删除作品返回结果
    private class DeleteRecordJsonResponseHandler extends JsonHttpResponseHandler
    {
        /**
         * The entity that was at the confirmed position when the delete request was built.
         */
        private final MyKoneEntity mItem;

        DeleteRecordJsonResponseHandler(MyKoneEntity item) {
            mItem = item;
        }
        
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                // A false "result" leaves the list unchanged and shows no message.
                if (response.getBoolean("result") == true) {

                    // This removes the item that was captured when the delete was confirmed.
                    mKoneWorksList.remove(mItem);
                    
                    mMyKoneWorksAdapter.updateListView(mKoneWorksList);
                    
                    ToastUtil.showToastAndCancel(mContext,
                            mContext.getString(R.string.fav_delete_success));
                } 
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        @Override
        public void onFailure(int statusCode, Header[] headers,
                Throwable throwable, JSONObject errorResponse) {
            // A failed delete only shows the network error; the row stays in the list.
            ToastUtil.showToastAndCancel(mContext,
                    mContext.getString(R.string.network_error));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                String responseString, Throwable throwable) {
            ToastUtil.showToastAndCancel(mContext,
                    mContext.getString(R.string.network_error));
        }
    }
}
