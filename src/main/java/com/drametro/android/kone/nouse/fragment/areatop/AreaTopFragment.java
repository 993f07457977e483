/*
 * Shows a ranking of recordings for the city saved under l_city in the kone_config preferences.
 * onCreateView builds the list with an empty adapter and then calls getAreaTop. getAreaTop writes
 * the city name into the header, maps it to an area code with CityUtil, and asks the server for up
 * to 99 records of that area sorted by score. On success the parsed list replaces the adapter's
 * contents, and no request is made when the city has no code.
 */
package com.drametro.android.kone.nouse.fragment.areatop;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.drametro.android.kone.R;
import com.drametro.android.kone.model.kfriend.RecordEntity;
import com.drametro.android.kone.nouse.adapter.dynamic.DynamicAdapter;
import com.drametro.android.kone.util.CityUtil;
import com.drametro.android.kone.util.HttpGetPostUtil;
import com.drametro.android.kone.util.NetworkErrorHandler;
import com.drametro.android.kone.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地区赛 片段：所选城市（kone_config 的 l_city）的录音作品按评分排行
 */
public class AreaTopFragment extends Fragment {
    private Context mContext;
    private View mView;
    private TextView tv_area_top_city;
    private ListView list_area_top;
    private DynamicAdapter mDynamicAdapter;
    /**
     * Starts empty so the adapter has a list to show before the response arrives; the response
     * replaces it with a new list.
     */
    private List<RecordEntity> mRecords = new ArrayList<RecordEntity>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mView = inflater.inflate(R.layout.fragment_area_top, container, false);
        tv_area_top_city = (TextView) mView.findViewById(R.id.tv_area_top_city);
        list_area_top = (ListView) mView.findViewById(R.id.list_area_top);
        mDynamicAdapter = new DynamicAdapter(new Handler(), mContext, mRecords, true);
        list_area_top.setAdapter(mDynamicAdapter);
        getAreaTop();
        return mView;
    }

    private void getAreaTop() {
        // Empty string when no city was ever saved; an empty name also ends with citycode -1
        // below.
        String city = mContext.getSharedPreferences("kone_config", Context.MODE_PRIVATE).getString("l_city", "");
        tv_area_top_city.setText(city);
        // For example "上海市" gives 310100, and a name missing from CityUtil's table gives -1.
        int citycode = CityUtil.getInstance().Getcitycode(city);
        // 没有城市编号时不请求
        if (citycode == -1) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("limit", 99);
        params.put("type", "score");
        params.put("area_id", citycode);
        HttpGetPostUtil.get("http://api.example/api/get_audio_list2", params, new NetworkErrorHandler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // When result is false the list keeps what it showed before.
                    if (response.getBoolean("result")) {
                        // The TypeToken keeps the element type RecordEntity, which a plain class
                        // literal would lose to erasure.
                        mRecords = new Gson().fromJson(response.getJSONArray("data").toString(),
                                new TypeToken<ArrayList<RecordEntity>>() {
                                }.getType());
                        mDynamicAdapter.updateListView(mRecords);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
