/*
 * Shows a scrolling list of records in one of two modes: a public list sorted by play count, or a
 * friend feed that needs a stored user. Each fetch sends a request with the current page number
 * and then advances the page. The response handler turns each JSON item into a new record, fills
 * in its local name, nickname and image URLs, appends it to the shown list and refreshes the
 * adapter. Pull-to-refresh, the title popup and the mode switch each replace the shown list with a
 * new one, so answers still in flight for the old list are ignored. Like and share actions go
 * through one message handler, which keeps the tapped row position in a shared field.
 */
package com.drametro.android.kone.nouse.fragment.dynamic;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drametro.android.kone.R;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.common.value.Constant;
import com.drametro.android.kone.common.value.HandleWhatConfig;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.holder.ShareSDKHolder;
import com.drametro.android.kone.httputil.WorksHttpUtil;
import com.drametro.android.kone.model.kfriend.RecordEntity;
import com.drametro.android.kone.model.user.UserEntity;
import com.drametro.android.kone.nouse.activity.dynamic.SearchFriendActivity;
import com.drametro.android.kone.nouse.adapter.dynamic.DynamicAdapter;
import com.drametro.android.kone.util.HttpGetPostUtil;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.view.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现哩 片段
 */
public class DynamicFragment extends Fragment {

    /**
     * Set from the host activity in onCreate and used for preferences, strings, toasts and
     * inflation. It stays null until onCreate runs.
     */
    private Context mContext;
    private View mView;
    /**
     * Read again from preferences before each request that needs a user id, so a login or logout
     * is picked up on the next request.
     */
    private UserEntity mUserEntity;

    // 发现哩
    private XListView list_find_dynamic;
    /**
     * Built in onCreateView with the list that is current at that moment. Each handler hands it
     * the newest list through updateListView before notifying it.
     */
    private DynamicAdapter mDynamicAdapter;
    /**
     * A new empty list is put here on refresh and on each mode switch, and response handlers
     * append to it. The list object itself serves as a token: handlers compare the list they
     * captured against this field to spot stale responses.
     */
    private List<RecordEntity> _dynamicdata = new ArrayList<RecordEntity>();

    private TextView tv_find_dynamic_title;
    /**
     * Created in onCreate on the main thread, so the delayed refresh and load-more runnables run
     * on the UI thread and may touch views.
     */
    private Handler mXLHandler;

    private LayoutInflater mInflater;

    // 分页的数据
    private int pageIndex = 1;

    // 顶上的Id 监听
    private LinearLayout layout_find_dynamic_title;
    /**
     * A new popup is built on every title tap. PopuOnclick dismisses the one built last.
     */
    private PopupWindow mPopuwindow;

    // 点击进入搜索朋友的框框
    private ImageView imgbtn_into_search_friend;

    // 1 = 发现哩界面，2 = 好友动态
    private int mCurrentStyle = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Restores the holder's saved state before the first request, and onSaveInstanceState
        // writes it back.
        SaveInfoHolder.getSaveInfo(savedInstanceState);

        mXLHandler = new Handler();

        // Fetches page 1 of the public list before any view exists. pageIndex then moves to 2, so
        // the first load-more asks for page 2.
        getDynamicData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SaveInfoHolder.putSaveInfo(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_find_dynamic, container, false);

        tv_find_dynamic_title = ((TextView) mView.findViewById(R.id.tv_find_dynamic_title));

        list_find_dynamic = ((XListView) mView.findViewById(R.id.list_find_dynamic));
        // The adapter gets DynamicHandle so that like and share taps on a row come back as
        // messages, with the row position in arg1.
        mDynamicAdapter = new DynamicAdapter(DynamicHandle, mContext, _dynamicdata, false);
        list_find_dynamic.setAdapter(mDynamicAdapter);
        list_find_dynamic.setPullLoadEnable(true);// 设置加载更多
        list_find_dynamic.setPullRefreshEnable(true);// 设置刷新
        // Pull-down triggers onRefresh and pull-up triggers onLoadMore. Both defer their work by
        // 600 ms on mXLHandler.
        list_find_dynamic.setXListViewListener(new MyIXListView());

        layout_find_dynamic_title = ((LinearLayout) mView.findViewById(R.id.layout_find_dynamic_title));
        layout_find_dynamic_title.setOnClickListener(new Myonclick());

        imgbtn_into_search_friend = ((ImageView) mView.findViewById(R.id.imgbtn_into_search_friend));
        imgbtn_into_search_friend.setOnClickListener(new Myonclick());

        return mView;
    }

    // IXListView
    private class MyIXListView implements XListView.IXListViewListener {

        @Override
        public void onRefresh() {
            // Refresh drops the shown rows by putting in a new list, then restarts paging at the
            // first page of the current mode. Public pages start at 1 and friend pages start at 0.
            mXLHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    _dynamicdata = new ArrayList<RecordEntity>();
                    if (mCurrentStyle == 1) {
                        pageIndex = 1;
                        getDynamicData();
                    } else if (mCurrentStyle == 2) {
                        pageIndex = 0;
                        getFriendDynamic();
                    }

                    // Runs as soon as the request is sent, not when the answer arrives, so the
                    // pull indicator closes after the 600 ms delay whether the request succeeds or
                    // not.
                    onLoad();
                }
            }, 600);
        }

        @Override
        public void onLoadMore() {
            // Does not set pageIndex, because the previous fetch already advanced it. Example:
            // after the first public fetch pageIndex is 2, so this call requests page 2 and leaves
            // pageIndex at 3.
            mXLHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mCurrentStyle == 1) {
                        getDynamicData();
                    } else if (mCurrentStyle == 2) {
                        getFriendDynamic();
                    }
                    onLoad();
                }
            }, 600);
        }

    }

    /**
     * Stops both the refresh and the load-more indicator, whichever is running, and sets the
     * refresh time label to the "just now" text.
     */
    private void onLoad() {
        list_find_dynamic.stopRefresh();
        list_find_dynamic.stopLoadMore();
        list_find_dynamic.setRefreshTime("刚刚");
    }

    /**
     * Requests one page of 20 public records sorted by play count. When no user is stored, user_id
     * is sent as an empty string.
     */
    private void getDynamicData() {
        mUserEntity = AboutPreferences.getUser(mContext);
        String user_id = "";
        if (mUserEntity != null) {
            user_id = mUserEntity.getUserId();
        }

        RequestParams params = new RequestParams();
        params.put("limit", 20);
        params.put("page", pageIndex);// 分页
        params.put("type", "play_times");// 排序类型
        params.put("user_id", user_id);

        // The handler is built here, so it captures the list that is current at this moment. A
        // refresh or mode switch that happened just before has already put its new list in place.
        HttpGetPostUtil.get("http://media-app.example/api/get_audio_list2", params, new DynamicJsonResponseHandler());

        // The page number is advanced when the request is sent, not when it succeeds. A failed
        // page is therefore skipped by the next load-more.
        pageIndex++;
    }

    private class DynamicJsonResponseHandler extends JsonHttpResponseHandler {
        /**
         * The list that was current when the request was sent. If _dynamicdata is replaced later,
         * this response is stale.
         */
        private final List<RecordEntity> mTargetList = _dynamicdata;

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // Drops a response whose target list is no longer shown. Without this check, an old
            // page could be appended to the list after a refresh or mode switch.
            if (mTargetList != _dynamicdata) {
                return;
            }
            // Gson
            Gson mGson = new Gson();

            try {
                if (response.getBoolean("result") == true) {
                    JSONArray array = response.getJSONArray("data");

                    // The shared static list is replaced by a new list that holds this page's
                    // items, so it only ever holds the latest page.
                    Constant.PingfenRecords.clear();
                    Constant.PingfenRecords = mGson.fromJson(array.toString(), new TypeToken<ArrayList<RecordEntity>>() {
                    }.getType());

                    RecordEntity recordentity;
                    // i starts at 1 and becomes the record's sort number. The number restarts at 1
                    // on each page, and item i-1 is read.
                    for (int i = 1; i <= Constant.PingfenRecords.size(); i++) {
                        // The local name is the part of the attachment path after the last slash.
                        // For "a/b/c.mp3" it is "c.mp3". When the path has no slash, lastIndexOf
                        // gives -1, so substring(0) keeps the whole path.
                        RecordEntity entity = Constant.PingfenRecords.get(i - 1);
                        // 设置 local name
                        entity.setLocal_name(entity.getAttach().substring(entity.getAttach().lastIndexOf("/") + 1));

                        // An empty or missing nickname is replaced by the no-nickname text before
                        // the copy is made, so every shown row has a display name.
                        if (((entity.getNickname() == null) || (entity.getNickname().equals("")))) {
                            entity.setNickname(mContext.getString(R.string.kfriend_no_nickname));
                        }

                        // Builds a new record from the parsed one. The local-name argument is
                        // passed as empty when it equals the no-nickname text.
                        recordentity = new RecordEntity(entity.getDb_id(), entity.getId(), entity.getUser_id(), entity.getTitle(), entity.getAvatar(), entity.getAttach(), entity.getShare(), entity.getComment(), entity.getLike(), entity.getAdd_time(), entity.getStatus(), entity.getNickname(), entity.getUser_signature(), entity.getLocal_name().equals(mContext.getString(R.string.kfriend_no_nickname)) ? "" : entity.getLocal_name(), entity.getScore(), entity.isSelect(), entity.getUploadStatus(), entity.getDownloadStatus(), entity.getArea_id(), entity.getRecord_description(), entity.getDianzan(), entity.getPlays(), entity.getCount());
                        recordentity.setRecordSort(i);

                        recordentity.setNickname(recordentity.getNickname());
                        recordentity.setImg(entity.getImg());
                        recordentity.setImg2(entity.getImg2());
                        recordentity.setShare_times(entity.getShare_times());

                        // 图片集合地址
                        String share_status = recordentity.getShare();
                        // For share status "0" or "2", img holds relative paths, and each path
                        // gets the media host prefix. Example: "up/1.jpg" becomes the host
                        // followed by "/up/1.jpg". An empty string, null or Boolean img gives an
                        // empty URL list, and that empty list is still set.
                        if ("0".equals(share_status) || "2".equals(share_status)) {
                            ArrayList<String> imageUrls = new ArrayList<String>();
                            Object obj = entity.getImg();
                            // The string check, the null check and the Boolean check each rule out
                            // a value that is not a list before the cast below.
                            if ((!"".equals(obj)) && (obj != null) && !(obj instanceof Boolean)) {
                                ArrayList<String> img_url = (ArrayList<String>) obj;
                                for (int j = 0; j < img_url.size(); j++) {
                                    imageUrls.add("http://media-app.example/" + img_url.get(j));
                                }
                            }
                            recordentity.setImageUrls(imageUrls);
                        } else if ("1".equals(share_status)) {
                            // 图片集合地址
                            Object obj = entity.getImg();
                            if ((!"".equals(obj)) && (obj != null) && !(obj instanceof Boolean)) {
                                // For share status "1", img holds a list of maps, and each map's
                                // "path" value is used as it is, with no host prefix. When img is
                                // empty or absent, no URL list is set. For any other status no URL
                                // list is set either.
                                List<Map<String, String>> imageUrl = (List<Map<String, String>>) obj;
                                List<String> imageUrls = new ArrayList<>();
                                for (int j = 0; j < imageUrl.size(); j++) {
                                    imageUrls.add(imageUrl.get(j).get("path"));
                                }
                                recordentity.setImageUrls(imageUrls);
                            }
                        }

                        // Appended in server order after any rows from earlier pages.
                        _dynamicdata.add(recordentity);
                    }

                    // Passes the current list to the adapter because _dynamicdata may be a
                    // different object from the one the adapter was built with.
                    mDynamicAdapter.updateListView(_dynamicdata);
                    mDynamicAdapter.notifyDataSetChanged();
                }

            } catch (JSONException e) {
                // A missing "result" or "data" key ends up here. The list is left unchanged and no
                // message is shown.
                e.printStackTrace();
            }
        }

        /**
         * Both failure forms, one with a JSON error body and one with a plain text body, show the
         * same network error toast.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
        }

    }

    /**
     * 顶上的标题栏和搜索按钮的点击事件
     */
    private class Myonclick implements View.OnClickListener {
        /**
         * The title bar opens the mode popup, and the search icon opens the friend search screen.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_find_dynamic_title:
                    // The popup is shown only when a user is stored. This keeps the friend mode,
                    // which needs a user id, from being chosen while logged out.
                    if (AboutPreferences.getUser(mContext) != null) {
                        // 展示出popuwindow
                        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View view = mInflater.inflate(R.layout.popuwindow_dynamic_holder, null);

                        // 获取整个popuwindow 的 宽高
                        float kone_dynamic_pop_hand_width = mContext.getResources().getDimension(R.dimen.dynamic_popuwindow_all_width);
                        // The popup size comes from dimension resources and is cut to whole pixels
                        // when the popup is built below.
                        float kone_dynamic_pop_hand_height = mContext.getResources().getDimension(R.dimen.dynamic_popuwindow_all_height);

                        // 绑定监听
                        TextView mTextView_last_share = (TextView) view.findViewById(R.id.tv_dynamic_last_share);
                        mTextView_last_share.setOnClickListener(new PopuOnclick());
                        TextView mTextView_friend_dynamic = (TextView) view.findViewById(R.id.tv_dynamic_friend_dynamic);
                        mTextView_friend_dynamic.setOnClickListener(new PopuOnclick());

                        mPopuwindow = new PopupWindow(view, (int) kone_dynamic_pop_hand_width, (int) kone_dynamic_pop_hand_height);
                        // A transparent background together with focusable and outside-touchable
                        // lets a tap outside the popup close it.
                        mPopuwindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
                        mPopuwindow.setFocusable(true);
                        mPopuwindow.setOutsideTouchable(true);
                        mPopuwindow.update();

                        // 计算坐标的偏移量
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);// 得到按钮所在的坐标，然后显示再按钮的正下方
                        // Places the popup's top-left corner 10 px left of the title's left edge
                        // and 40 px below its bottom edge, in screen coordinates. For a title at
                        // (100, 200) that is 80 px high, the popup goes to (90, 320).
                        mPopuwindow.showAtLocation(layout_find_dynamic_title, Gravity.NO_GRAVITY, location[0] - 10, location[1] + layout_find_dynamic_title.getHeight() + 40);
                    } else {
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.toast_you_need_login));
                    }

                    break;
                case R.id.imgbtn_into_search_friend:
                    // 进入找朋友的界面
                    Intent _Intent = new Intent(mContext, SearchFriendActivity.class);
                    // Opens the friend search screen. It needs no stored user.
                    startActivity(_Intent);
                    break;

            }
        }
    }

    /**
     * Handles the two popup entries. Each one sets the title text, resets paging and the shown
     * list, fetches the first page of its mode, records the mode and closes the popup.
     */
    private class PopuOnclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // 两个界面的切换
            switch (v.getId()) {
                case R.id.tv_dynamic_last_share:
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.dynamic_zuixin_fengxiang));
                    tv_find_dynamic_title.setText(mContext.getString(R.string.dynamic_zuixin_fengxiang));
                    pageIndex = 1;
                    // A new list makes any request still in flight for the old mode stale, so its
                    // rows are not mixed into the new mode.
                    _dynamicdata = new ArrayList<RecordEntity>();
                    getDynamicData();
                    mCurrentStyle = 1;
                    mPopuwindow.dismiss();
                    break;
                case R.id.tv_dynamic_friend_dynamic:
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.dynamic_haoyou_dongtai));
                    tv_find_dynamic_title.setText(mContext.getString(R.string.dynamic_haoyou_dongtai));
                    // Friend pages start at 0, while public pages start at 1.
                    pageIndex = 0;
                    _dynamicdata = new ArrayList<RecordEntity>();
                    getFriendDynamic();
                    mCurrentStyle = 2;
                    mPopuwindow.dismiss();
                    break;
            }

        }
    }

    /**
     * 获取朋友的动态
     */
    private void getFriendDynamic() {
        // Requests one page of the friend feed and then advances pageIndex the same way
        // getDynamicData does. It reads the user id without a null check, so a stored user is
        // required. Mode 2 is only entered from the popup, which opens only when a user is stored.
        UserEntity mUserEntity = AboutPreferences.getUser(mContext);

        RequestParams _params = new RequestParams();
        _params.put("user_id", mUserEntity.getUserId());
        _params.put("page", pageIndex);
        // Type "2" selects the friend feed.
        _params.put("type", "2");// type =2，获取朋友动态
        HttpGetPostUtil.get("http://media-app.example/web.php?r=new/Dynamic", _params, new FriendJsonResponseHandler());

        pageIndex++;
    }

    /**
     * 获取朋友动态的 http 回调类
     */
    private class FriendJsonResponseHandler extends JsonHttpResponseHandler {
        /**
         * Works like DynamicJsonResponseHandler, with two differences: the records come from the
         * "user" array and are parsed into the shared friend list. The same stale check, copy
         * steps and image rules apply.
         */
        private final List<RecordEntity> mTargetList = _dynamicdata;

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            if (mTargetList != _dynamicdata) {
                return;
            }
            // Gson
            Gson mGson = new Gson();
            try {
                if (response.getBoolean("result") == true) {
                    // A response without a "user" array throws JSONException, and the list stays
                    // unchanged.
                    JSONArray array = response.getJSONArray("user");

                    // The shared friend list is replaced on each successful page, so it only holds
                    // the latest page.
                    Constant.FriendDynamicList.clear();
                    Constant.FriendDynamicList = mGson.fromJson(array.toString(), new TypeToken<ArrayList<RecordEntity>>() {
                    }.getType());

                    RecordEntity recordentity;
                    // Sort numbers are 1-based within each page, as in the public handler.
                    for (int i = 1; i <= Constant.FriendDynamicList.size(); i++) {
                        RecordEntity entity = Constant.FriendDynamicList.get(i - 1);
                        // 设置 local name
                        entity.setLocal_name(entity.getAttach().substring(entity.getAttach().lastIndexOf("/") + 1));

                        if (((entity.getNickname() == null) || (entity.getNickname().equals("")))) {
                            entity.setNickname(mContext.getString(R.string.kfriend_no_nickname));
                        }

                        recordentity = new RecordEntity(entity.getDb_id(), entity.getId(), entity.getUser_id(), entity.getTitle(), entity.getAvatar(), entity.getAttach(), entity.getShare(), entity.getComment(), entity.getLike(), entity.getAdd_time(), entity.getStatus(), entity.getNickname(), entity.getUser_signature(), entity.getLocal_name().equals(mContext.getString(R.string.kfriend_no_nickname)) ? "" : entity.getLocal_name(), entity.getScore(), entity.isSelect(), entity.getUploadStatus(), entity.getDownloadStatus(), entity.getArea_id(), entity.getRecord_description(), entity.getDianzan(), entity.getPlays(), entity.getCount());
                        recordentity.setRecordSort(i);

                        recordentity.setNickname(recordentity.getNickname());
                        recordentity.setImg(entity.getImg());
                        recordentity.setImg2(entity.getImg2());
                        recordentity.setShare_times(entity.getShare_times());

                        // 图片集合地址
                        String share_status = recordentity.getShare();
                        // The image URL rules are the same as in the public handler: statuses "0"
                        // and "2" get host-prefixed paths, and status "1" uses the maps' "path"
                        // values.
                        if ("0".equals(share_status) || "2".equals(share_status)) {
                            ArrayList<String> imageUrls = new ArrayList<String>();
                            Object obj = entity.getImg();
                            if ((!"".equals(obj)) && (obj != null) && !(obj instanceof Boolean)) {
                                ArrayList<String> img_url = (ArrayList<String>) obj;
                                for (int j = 0; j < img_url.size(); j++) {
                                    imageUrls.add("http://media-app.example/" + img_url.get(j));
                                }
                            }
                            recordentity.setImageUrls(imageUrls);
                        } else if ("1".equals(share_status)) {
                            // 图片集合地址
                            Object obj = entity.getImg();
                            if ((!"".equals(obj)) && (obj != null) && !(obj instanceof Boolean)) {
                                List<Map<String, String>> imageUrl = (List<Map<String, String>>) obj;
                                List<String> imageUrls = new ArrayList<>();
                                for (int j = 0; j < imageUrl.size(); j++) {
                                    imageUrls.add(imageUrl.get(j).get("path"));
                                }
                                recordentity.setImageUrls(imageUrls);
                            }
                        }

                        // Appended to the list that is shown now, which the check at the top has
                        // matched to the captured one.
                        _dynamicdata.add(recordentity);
                    }

                    mDynamicAdapter.updateListView(_dynamicdata);
                    mDynamicAdapter.notifyDataSetChanged();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));
        }

    }

    // 全局的Handle
    private Handler DynamicHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Receives like and share taps from the adapter and like results from WorksHttpUtil.
            // The row position is kept in mPosition between sending a request and getting its
            // result. Each case first checks the position against the current list size, because a
            // refresh may have shrunk the list while a request was in flight.
            switch (msg.what) {
                case HandleWhatConfig.ADD_WORK_DIANZAN:
                    // mPosition was set when the like was sent. If the list has since become
                    // shorter, the result is ignored.
                    if (mPosition >= _dynamicdata.size()) {
                        break;
                    }
                    // arg1 1 means the like was added, so the count goes up by one. arg1 2 leads
                    // to a cancel request, which turns the like into an unlike. The count then
                    // changes when CANSEL_WORK_DIANZAN arrives.
                    if (msg.arg1 == 1) {
                        // 赞成功
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.point_to_success));
                        // The like count is stored as a string, so it is parsed, incremented and
                        // stored back. Example: "4" becomes "5".
                        int dianzan = Integer.parseInt(_dynamicdata.get(mPosition).getDianzan()) + 1;
                        _dynamicdata.get(mPosition).setDianzan(Integer.toString(dianzan));
                        mDynamicAdapter.notifyDataSetChanged();
                    } else if (msg.arg1 == 2) {
                        // 取消赞
                        mUserEntity = AboutPreferences.getUser(mContext);
                        String user_id = "";
                        if (mUserEntity != null) {
                            user_id = mUserEntity.getUserId();
                        }
                        // Its result comes back to this handler as CANSEL_WORK_DIANZAN and uses
                        // the same mPosition.
                        WorksHttpUtil.CanselDianzan(DynamicHandle, _dynamicdata.get(mPosition).getId(), user_id);
                    }

                    break;
                case HandleWhatConfig.CANSEL_WORK_DIANZAN:
                    if (mPosition >= _dynamicdata.size()) {
                        break;
                    }
                    // 取消赞成功
                    ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.cancel_point_praise));
                    // Decrements the stored string count, for example "5" becomes "4".
                    int dianzan = Integer.parseInt(_dynamicdata.get(mPosition).getDianzan()) - 1;
                    _dynamicdata.get(mPosition).setDianzan(Integer.toString(dianzan));
                    mDynamicAdapter.notifyDataSetChanged();
                    break;
                case HandleWhatConfig.ADD_WORK_SHARE:
                    // 分享
                    if (msg.arg1 >= _dynamicdata.size()) {
                        break;
                    }
                    // Storing the position here means a like result that is still pending will
                    // then apply to this row instead.
                    mPosition = msg.arg1;
                    ShareSDKHolder mShareSDKHolder = new ShareSDKHolder(mContext);
                    mShareSDKHolder.SetShareCallbackListener(new MymShareCallbackListener());
                    // Builds a share object for the tapped record and shows the share dialog.
                    // MymShareCallbackListener reports a completed share.
                    mShareSDKHolder.getRecordShareObject(_dynamicdata.get(mPosition)).show(mContext);
                    break;
                case HandleWhatConfig.HANDLE_ACTION_ADD_DIANZAN:
                    // 点赞
                    if (msg.arg1 >= _dynamicdata.size()) {
                        break;
                    }
                    // Remembers the row, so the later ADD_WORK_DIANZAN or CANSEL_WORK_DIANZAN
                    // result updates the right record.
                    mPosition = msg.arg1;

                    // 添加赞
                    mUserEntity = AboutPreferences.getUser(mContext);
                    String user_id = "";
                    if (mUserEntity != null) {
                        user_id = mUserEntity.getUserId();
                    }
                    // The result comes back to this handler as ADD_WORK_DIANZAN, with arg1 telling
                    // whether the like was added.
                    WorksHttpUtil.addDianzan(DynamicHandle, _dynamicdata.get(mPosition).getId(), user_id);
                    break;
            }
        }
    };

    /**
     * The row for the latest like or share action. Like and share both write it, so only one
     * action's position is kept at a time.
     */
    private int mPosition;

    private class MymShareCallbackListener implements ShareSDKHolder.ShareCallbackListener {
        /**
         * After a completed share, the record's id is sent to the server to count the share. The
         * count shown in the list is not changed here.
         */
        @Override
        public void ShareOk(RecordEntity entity) {
            // 分享成功
            WorksHttpUtil.addShareNum(entity.getId());
        }

        @Override
        public void ShareError() {

        }
    }

}
