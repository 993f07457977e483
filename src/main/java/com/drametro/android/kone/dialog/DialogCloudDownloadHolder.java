/*
 * Asks the user to confirm a resource that needs cloud download, then reports the confirmation to
 * a listener callback chosen by mType. The constructor shows the dialog immediately with a fixed
 * title. The caller then supplies the DownloadMovieListener through setDownloadMovieListener,
 * which must happen before the yes button is pressed because the click handler calls the listener
 * without a null check.
 */
package com.drametro.android.kone.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.view.BaseAlertDialog;

/**
 * 提示资源需要云盘下载的对话框
 *
 */
public class DialogCloudDownloadHolder {

    private BaseAlertDialog mPassWordDialog;

    private Context mContext;

    private DownloadMovieListener mDownloadMovieListener;

    private TextView btn_choice_cancel;
    private TextView btn_choice_yes;
    /**
     * mType selects the callback on confirm. Values 1 and 2 pass mPosition to onMusicChoiceOk and
     * onMusicFirstOk, 3 and 4 call onMoviePlay and onMovieFirst, and any other value calls
     * nothing.
     */
    private int mType;
    private int mPosition;

    private TextView tv_cloud_download_title;

    public DialogCloudDownloadHolder(Context mContext, int mType, int mPosition) {
        super();
        this.mContext = mContext;
        this.mType = mType;
        this.mPosition = mPosition;
        InitView();
    }

    private void InitView() {
        if (mPassWordDialog == null) {
            mPassWordDialog = new BaseAlertDialog(mContext);
        }
        mPassWordDialog.getWindow();
        EditText et_bar_code = new EditText(mContext);
        mPassWordDialog.setView(et_bar_code);
        mPassWordDialog.show();
        // The content view is set after show(), and the findViewById calls below rely on it being
        // in place.
        mPassWordDialog.setContentView(R.layout.dialog_cloud_download);
        mPassWordDialog.setCanceledOnTouchOutside(false);

        tv_cloud_download_title = (TextView) mPassWordDialog.findViewById(R.id.tv_cloud_download_title);
        String title = mContext.getString(R.string.textshow_movie_need_cloud_download);
        tv_cloud_download_title.setText(title);

        btn_choice_cancel = (TextView) mPassWordDialog.findViewById(R.id.btn_choice_cancel);
        btn_choice_yes = (TextView) mPassWordDialog.findViewById(R.id.btn_choice_yes);

        btn_choice_cancel.setOnClickListener(new Myonclick());
        btn_choice_yes.setOnClickListener(new Myonclick());
    }

    private class Myonclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                // There is no break after the type dispatch, so confirming falls into the cancel
                // case and reaches the dismiss below; for example mType 2 with mPosition 5 calls
                // onMusicFirstOk(5) and then closes the dialog.
                case R.id.btn_choice_yes:
                    if (mType == 1) {
                        mDownloadMovieListener.onMusicChoiceOk(mPosition);
                    } else if (mType == 2) {
                        mDownloadMovieListener.onMusicFirstOk(mPosition);
                    } else if (mType == 3) {
                        mDownloadMovieListener.onMoviePlay();
                    } else if (mType == 4) {
                        mDownloadMovieListener.onMovieFirst();
                    }

                case R.id.btn_choice_cancel:
                    break;

                // Clicks from any other view return early and leave the dialog open.
                default:
                    return;
            }
            if (mPassWordDialog != null && mPassWordDialog.isShowing()) {
                mPassWordDialog.dismiss();
            }
        }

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
