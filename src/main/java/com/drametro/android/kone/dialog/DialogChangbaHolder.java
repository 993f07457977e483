/*
 * Shows a dialog for unbinding or rebinding the changba device and acts on the button chosen. The
 * constructor builds and shows the dialog at once. All three buttons share one click handler:
 * cancel posts an unbind request through the static CanselBindChangba, rebind starts a BindHodler
 * camera-permission request, and every click then dismisses the dialog. The unbind request reads
 * user_id from AboutPreferences and, on a true result, passes the whole response to
 * ServerUtil.getUserInfo before showing a success toast.
 */
package com.drametro.android.kone.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drametro.android.kone.R;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.holder.BindHodler;
import com.drametro.android.kone.httputil.ServerUtil;
import com.drametro.android.kone.util.HttpGetPostUtil;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.view.BaseAlertDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这个类用于显示唱吧机解除绑定/重新绑定的对话框
 *
 */
public class DialogChangbaHolder {

    private BaseAlertDialog mChangbaDialog;
    private Context mContext;
    private DownloadMovieListener mDownloadMovieListener;
    private TextView btn_choice_cancel;
    private TextView btn_choice_yes;
    private TextView btn_choice_rebind;

    public DialogChangbaHolder(Context mContext) {
        super();
        this.mContext = mContext;
        InitView();
    }

    /**
     * The layout is applied only after show(), and the button lookups below depend on it, so these
     * calls must keep this order; a missing id in dialog_cancel_changba would make the
     * setOnClickListener calls throw.
     */
    private void InitView() {
        if (mChangbaDialog == null) {
            mChangbaDialog = new BaseAlertDialog(mContext);
        }
        mChangbaDialog.getWindow();
        EditText et_bar_code = new EditText(mContext);
        mChangbaDialog.setView(et_bar_code);
        mChangbaDialog.show();
        mChangbaDialog.setContentView(R.layout.dialog_cancel_changba);
        mChangbaDialog.setCanceledOnTouchOutside(false);

        btn_choice_cancel = (TextView) mChangbaDialog.findViewById(R.id.btn_choice_cancel);
        btn_choice_yes = (TextView) mChangbaDialog.findViewById(R.id.btn_choice_yes);
        btn_choice_rebind = (TextView) mChangbaDialog.findViewById(R.id.btn_choice_rebind);

        btn_choice_cancel.setOnClickListener(new Myonclick());
        btn_choice_yes.setOnClickListener(new Myonclick());
        btn_choice_rebind.setOnClickListener(new Myonclick());
    }

    private class Myonclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // btn_choice_yes has no case here, so pressing it only dismisses the dialog.
            switch (v.getId()) {
                case R.id.btn_choice_cancel:
                    CanselBindChangba(mContext);
                    break;

                case R.id.btn_choice_rebind:
                    new BindHodler(mContext).requestCameraPermission();
                    break;
            }
            // This runs for every button after the switch, so the dialog closes whether unbinding,
            // rebinding or neither was chosen.
            if (mChangbaDialog != null && mChangbaDialog.isShowing()) {
                mChangbaDialog.dismiss();
            }
        }
    }

    /**
     * 解除绑定
     *
     * @param mContext
     *            传递进来的上下文
     */
    public static void CanselBindChangba(final Context mContext) {
        // The id stored under user_id is sent as the only request parameter, and the call returns
        // at once while the response arrives later in the handler.
        String user_id = AboutPreferences.getPreference("user_id");
        RequestParams requestParams = new RequestParams();
        requestParams.put("user_id", user_id);
        HttpGetPostUtil.post("http://api.example/web.php?r=expand/release", requestParams,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            // Only a true result refreshes the user info and shows the toast. A
                            // false result is ignored without feedback, and a missing or
                            // non-boolean result field lands in the catch block.
                            if (response.getBoolean("result")) {
                                ServerUtil.getUserInfo(response);
                                ToastUtil.showToastAndCancel(mContext, mContext.getResources().getString(R.string.get_server_success));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // HTTP or network failures go to the library default and give the user no
                        // message.
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }
                });
    }

    public void setDownloadMovieListener(DownloadMovieListener mDownloadMovieListener) {
        this.mDownloadMovieListener = mDownloadMovieListener;
    }

    // 下载的一些接口
    public interface DownloadMovieListener {

        public void onMoviePlay();

        public void onMovieFirst();

        public void onMusicChoiceOk(int mPosition);

        public void onMusicFirstOk(int mPosition);
    }
}
