/*
 * Wires the activity's chat button so that a tap starts camera-permission binding through
 * BindHodler or opens PlayControlActivity, chosen by AppConfig.IS_BIND at the moment of the tap.
 */
package com.drametro.android.kone.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.chat.PlayControlActivity;
import com.drametro.android.kone.common.value.AppConfig;

public class ToControlHolder {
    private ImageView imgbtn_into_chat;
    private Context mContext;
    private Activity mActivity;

    public ToControlHolder(Context mContext,Activity mActivity){
        this.mContext = mContext;
        this.mActivity = mActivity;
        // The activity's current layout must contain imgbtn_into_chat; otherwise findViewById
        // returns null and the next line throws.
        imgbtn_into_chat = (ImageView) mActivity.findViewById(R.id.imgbtn_into_chat);
        imgbtn_into_chat.setOnClickListener(new intoOnclick());
    }

    /**
     * 未绑定时请求相机权限去绑定，已绑定则进入播放控制页
     */
    private void showDialog() {
        // IS_BIND is read on every click, so a binding made after construction takes effect
        // without rebuilding the holder.
        boolean bindState = AppConfig.IS_BIND;
        if (bindState == false) {
            new BindHodler(mContext).requestCameraPermission();
        } else {
            Intent linkIntent = new Intent();
            linkIntent.setClass(mContext, PlayControlActivity.class);
            mContext.startActivity(linkIntent);
        }
    }

    class intoOnclick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            showDialog();
        }
    }
}
