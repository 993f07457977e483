/*
 * Shows one input dialog for a room in one of two modes chosen by mType: 1 checks a password
 * against the room's Base64-encoded code, and 2 collects a time value. On OK, mode 1 compares the
 * trimmed input with the decoded code. On a match it calls PassWordOK and stores the Base64 of the
 * input in EnumConfig.ROOM_PASSWORD, which DialogRoomManage appends to its room commands. Mode 2
 * passes the raw text and the action code to getTime. The constructor shows the dialog at once, so
 * the listener is set afterwards and must be in place before OK is pressed.
 */
package com.drametro.android.kone.dialog;

import android.content.Context;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drametro.android.kone.Listener.RoomDialogListener;
import com.drametro.android.kone.R;
import com.drametro.android.kone.common.value.EnumConfig;
import com.drametro.android.kone.model.box.RoomEntity;
import com.drametro.android.kone.view.BaseAlertDialog;

public class DialogRoomSetHolder {
    private Context mContext;

    private EditText edt_input_room_info;
    private TextView btn_commit_ok;
    private TextView btn_commit_cansel;
    private TextView tv_room_set_tishi;
    private TextView tv_room_set_title;
    /*1.密码 2.时间*/
    private int mType;
    private RoomEntity mRoomEntity;
    private int mRoomAction;

    /**
     * action is not read here. It is handed back unchanged to getTime so the caller knows which
     * command to build.
     */
    public DialogRoomSetHolder(Context context, int type, RoomEntity roomEntity, int action){
        mContext = context;
        mType = type;
        mRoomEntity = roomEntity;
        mRoomAction= action;
        showRoomDialog();
    }

    private void showRoomDialog() {
        // The dialog object is created only on first use and reused after that.
        if (mBaseRoomDialog == null) {
            mBaseRoomDialog = new BaseAlertDialog(mContext);
        }

        // This placeholder is set before show(), then the layout installed below replaces it, and
        // the fields are found inside that layout.
        EditText poweroff = new EditText(mContext);
        mBaseRoomDialog.setView(poweroff);
        mBaseRoomDialog.show();

        mBaseRoomDialog.setContentView(R.layout.dialog_room_set);

        mBaseRoomDialog.getWindow().setBackgroundDrawableResource(
                R.color.transparent);

        edt_input_room_info = (EditText) mBaseRoomDialog
                .findViewById(R.id.edt_input_room_info);
        btn_commit_ok = (TextView) mBaseRoomDialog
                .findViewById(R.id.btn_commit_ok);
        btn_commit_ok.setOnClickListener(new myOnClickListener());
        btn_commit_cansel = (TextView) mBaseRoomDialog
                .findViewById(R.id.btn_commit_cansel);
        btn_commit_cansel.setOnClickListener(new myOnClickListener());

        mBaseRoomDialog.setCanceledOnTouchOutside(true);
        edt_input_room_info.setFocusable(true);
        edt_input_room_info.setFocusableInTouchMode(true);
        edt_input_room_info.requestFocus();
        edt_input_room_info.requestFocusFromTouch();

        tv_room_set_title = (TextView) mBaseRoomDialog
                .findViewById(R.id.tv_room_set_title);
        tv_room_set_tishi = (TextView) mBaseRoomDialog
                .findViewById(R.id.tv_room_set_tishi);

        // Any other type keeps the layout's default texts, and OK then only closes the dialog.
        if(mType==1){
            tv_room_set_title.setText(mContext.getString( R.string.dialog_text_room_title1 ));
            tv_room_set_tishi.setText(mContext.getString( R.string.dialog_text_room_tishi ));
        }else if(mType==2){
            tv_room_set_title.setText(mContext.getString( R.string.dialog_text_room_title2 ));
            tv_room_set_tishi.setText(mContext.getString( R.string.dialog_text_room_tishi2 ));
        }

        // 弹出软键盘
        InputMethodManager imm2 = (InputMethodManager) edt_input_room_info
                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm2.showSoftInput(edt_input_room_info, 0);

    }

    private BaseAlertDialog mBaseRoomDialog;

    private class myOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_commit_cansel:
                    if (mBaseRoomDialog != null && mBaseRoomDialog.isShowing()) {
                        mBaseRoomDialog.dismiss();
                    }
                    break;
                case R.id.btn_commit_ok:
                    String str = edt_input_room_info.getText().toString().trim();

                    if(mType==1){
                        String code = mRoomEntity.getCode();
                        // The stored code is Base64-decoded with DEFAULT flags and turned into
                        // text with the platform default charset before the comparison.
                        byte[] decode = Base64.decode(code.getBytes(), Base64.DEFAULT);
                        if(str.equals(new String(decode))){
                            mRoomDialogListener.PassWordOK(mRoomEntity);
                            // Base64.DEFAULT ends the encoded text with a line break, and that
                            // exact value is what the room commands carry.
                            EnumConfig.ROOM_PASSWORD = Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
                        }else{
                            // On a wrong password only a toast appears. The dialog is still
                            // dismissed below, so the user must open it again to retry.
                            Toast.makeText(mContext,mContext.getString( R.string.toast_room_manage_password_error ),Toast.LENGTH_SHORT).show();
                        }
                    }else if(mType==2){
                        //开通时长
                        mRoomDialogListener.getTime(str,mRoomAction);
                    }

                    if (mBaseRoomDialog != null && mBaseRoomDialog.isShowing()) {
                        mBaseRoomDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private RoomDialogListener mRoomDialogListener;

    public void setmRoomDialogListener(RoomDialogListener roomDialogListener) {
        this.mRoomDialogListener = roomDialogListener;
    }
}
