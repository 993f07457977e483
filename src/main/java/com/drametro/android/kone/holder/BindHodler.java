/*
 * Asks the user to bind a room when AppConfig.IS_BIND is false and opens BindActivity for the code
 * scan if they agree. showDialog hands mHandler and requestCodeBindRoom to DialogUtil, and the
 * answer comes back to mHandler with the request code in what and the result in arg1. A result of
 * 1 leads to requestCameraPermission, which starts BindActivity at once if the camera permission
 * is held, or after it is granted.
 */
package com.drametro.android.kone.holder;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.drametro.android.kone.Permission.PermissionListener;
import com.drametro.android.kone.Permission.PermissionsUtil;
import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.main.BindActivity;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.util.DialogUtil;

public class BindHodler {
    private Context mContext;

    /**
     * Tags the dialog so mHandler acts only on replies carrying this code.
     */
    private static final int requestCodeBindRoom = 0X001;

    public BindHodler(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 提醒绑定房间dialog
     */
    public void showDialog() {
        // Already bound: no dialog is shown.
        if (!AppConfig.IS_BIND) {
            DialogUtil.showDefaultThemeDialog(mContext, R.drawable.setting_bind_room, mContext.getString(R.string.bind_room)
                    , mContext.getString(R.string.bind_room_content_remind), mContext.getString(R.string.bind_room_confirm)
                    , mContext.getString(R.string.setting_bind_dialog_no), mHandler, requestCodeBindRoom);
        }
    }

    /**
     * 启动扫描二维码
     */
    public void requestCameraPermission() {
        if (PermissionsUtil.hasPermission(mContext, Manifest.permission.CAMERA)) {
            Intent mIntent = new Intent(mContext, BindActivity.class);
            mContext.startActivity(mIntent);
        } else {
            // BindActivity starts only from the granted callback; a denial does nothing.
            PermissionsUtil.requestPermission(mContext, new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permissions) {
                            Intent mIntent = new Intent(mContext, BindActivity.class);
                            mContext.startActivity(mIntent);
                        }

                        @Override
                        public void permissionDenied(@NonNull String[] permissions) {

                        }
                    },
                    Manifest.permission.CAMERA);
        }
    }

    /**
     * Created on the thread that builds the holder. Only a reply with what equal to
     * requestCodeBindRoom and arg1 equal to 1 goes on to the permission step; any other message is
     * ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int requestCode = msg.what;
            int resultCode = msg.arg1;
            if (requestCode == requestCodeBindRoom && resultCode == 1) {
                requestCameraPermission();
            }
        }
    };
}
