/*
 * Entry screen with four tappable areas, each opening a separate activity: friend search, the
 * popularity ranking, the score ranking and the area ranking. The fragment registers itself as the
 * click listener for all four in onCreateView and picks the target activity by view id in onClick.
 */
package com.drametro.android.kone.nouse.fragment.find;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.kfriend.DiquActivity;
import com.drametro.android.kone.activity.kfriend.PingfenActivity;
import com.drametro.android.kone.activity.kfriend.RenqiActivity;
import com.drametro.android.kone.nouse.activity.dynamic.SearchFriendActivity;

/**
 * 发现 片段：找朋友、人气榜、评分榜、地区榜的入口
 */
public class FindFragment extends Fragment implements View.OnClickListener {
    /**
     * Set from getActivity when the view is created; the intents in onClick use it as their
     * context.
     */
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View mView = inflater.inflate(R.layout.fragment_find, container, false);
        mView.findViewById(R.id.layout_find_search_friend).setOnClickListener(this);
        mView.findViewById(R.id.layout_find_renqi).setOnClickListener(this);
        mView.findViewById(R.id.layout_find_pingfen).setOnClickListener(this);
        mView.findViewById(R.id.layout_find_diqu).setOnClickListener(this);
        return mView;
    }

    @Override
    public void onClick(View v) {
        // Only the four views registered in onCreateView reach this method, one case each.
        switch (v.getId()) {
            case R.id.layout_find_search_friend:
                startActivity(new Intent(mContext, SearchFriendActivity.class));
                break;
            case R.id.layout_find_renqi:
                startActivity(new Intent(mContext, RenqiActivity.class));
                break;
            case R.id.layout_find_pingfen:
                startActivity(new Intent(mContext, PingfenActivity.class));
                break;
            case R.id.layout_find_diqu:
                startActivity(new Intent(mContext, DiquActivity.class));
                break;
        }
    }
}
