/*
 * Shows a bottom-anchored, screen-wide confirmation for deleting a comment and reports a confirmed
 * delete to DeleteCommentListener. The dialog is built and shown in the constructor, so the
 * listener has to be set right after construction and before the yes button is tapped.
 */
package com.drametro.android.kone.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.drametro.android.kone.R;
import com.drametro.android.kone.view.BaseAlertDialog;

public class DialogDeleteCommentHolder {
    private Context mContext;
    private Activity mActivity;

    private BaseAlertDialog mBarrageAlertDialog;

    public DialogDeleteCommentHolder(Context mContext) {
        super();
        this.mContext = mContext;
        // The context is cast to Activity to reach its WindowManager, so passing a context that is
        // not an Activity throws ClassCastException here.
        mActivity = (Activity) mContext;
        showdeleteCommentdiaglog();
    }

    private void showdeleteCommentdiaglog() {
        if (mBarrageAlertDialog == null) {
            mBarrageAlertDialog = new BaseAlertDialog(mContext);
        }
        mBarrageAlertDialog.show();
        Display d = mActivity.getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        Window window = mBarrageAlertDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams p = mBarrageAlertDialog
                .getWindow().getAttributes(); // 获取对话框当前的参数值
        // The window attributes are changed after show(), and the width is copied from the default
        // display, so a 1080-pixel-wide display gives a 1080-pixel-wide dialog.
        p.width = d.getWidth(); // 宽度设置为屏幕的1.0
        mBarrageAlertDialog.getWindow().setAttributes(p); // 设置生效

        // The layout replaces the window content after sizing, and both button lookups below need
        // it in place first.
        mBarrageAlertDialog.getWindow().setContentView(
                R.layout.popup_delete_comment_layout);
        Button btn_delete_comment_yes = (Button) mBarrageAlertDialog
                .findViewById(R.id.btn_delete_comment_yes);
        Button btn_delete_comment_no = (Button) mBarrageAlertDialog
                .findViewById(R.id.btn_delete_comment_no);
        btn_delete_comment_yes.setOnClickListener(new deleteComment());
        btn_delete_comment_no.setOnClickListener(new deleteComment());
    }

    private class deleteComment implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Yes calls onDeleteOk and then falls through into the no case, so both buttons
                // share the dismiss, and the listener runs before the dialog closes.
                case R.id.btn_delete_comment_yes:
                    mDeleteCommentListener.onDeleteOk();
                case R.id.btn_delete_comment_no:
                    if (mBarrageAlertDialog != null
                            && mBarrageAlertDialog.isShowing()) {
                        mBarrageAlertDialog.dismiss();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private DeleteCommentListener mDeleteCommentListener;

    /**
     * 设置删除评论的时修改ui的监听
     */
    public void setDeleteCommentListener(
            DeleteCommentListener mDeleteCommentListener) {
        this.mDeleteCommentListener = mDeleteCommentListener;
    }

    public interface DeleteCommentListener {

        public void onDeleteOk();
    }
}
