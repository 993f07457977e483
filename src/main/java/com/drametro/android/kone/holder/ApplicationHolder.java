/*
 * Static helpers that tell the user about song requests, queue, scoring, error-code and upload
 * outcomes through dialogs. Most build an Intent to DialogActivity holding title, info,
 * button-label and type-code extras, and start it with FLAG_ACTIVITY_NEW_TASK so any Context can
 * launch it. playMusic and UpLoadInfoDialog first parse a JSON reply string to choose which of
 * these dialogs to open. isPlayNoPro and CloudDialog instead build an AlertDialog in place, so
 * they need a Context that can host a window, such as an Activity.
 */
package com.drametro.android.kone.holder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.DialogActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationHolder {

    // 点歌返回值处理
    public static void playMusic(String info, Context ctx) {
        // Expects {"type":…, "info":{"loading":…, "name":…, "song_id":…}}. For example loading
        // true, name "A", song_id "12", type "k" opens the cloud dialog with parameter "k#12". A
        // missing key or bad JSON is caught and shows nothing.
        JSONObject infoJson;
        try {
            infoJson = new JSONObject(info);
            JSONObject obj = infoJson.getJSONObject("info");
            // All keys are read before branching, so a reply with loading false still needs name
            // and song_id, or nothing is shown.
            boolean loading = obj.getBoolean("loading");
            String name = obj.getString("name");
            String score_id = obj.getString("song_id");
            String type = infoJson.getString("type");
            if (loading) {
                isCloudDialog(ctx, name, type, score_id);
            } else {
                isNOfindDialog(ctx);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** 曲库中没有这首歌显示对话框 */
    public static void isNOfindDialog(Context ctx) {
        // Offers only a right-hand button; no left-button extra is set.
        Intent intent = new Intent(ctx, DialogActivity.class);
        intent.putExtra("key_Intent_dialog_title",
                ctx.getString(R.string.text_nofind_title));
        intent.putExtra("key_Intent_dialog_info",
                ctx.getString(R.string.text_nofind_info));
        intent.putExtra("key_Intent_dialog_right_btn",
                ctx.getString(R.string.text_nofind_ok));
        intent.putExtra("key_Intent_dialog_type",
                500001);
        // Required because ctx may not be an Activity; Android refuses to start an activity from
        // such a context without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /** 同步到云端是否对话框 */
    public static void isCloudDialog(Context ctx, String name, String type,
                                     String score_id) {
        Intent intent = new Intent(ctx, DialogActivity.class);
        // The title wraps the song name between two string resources: title1 + name + title2.
        intent.putExtra("key_Intent_dialog_title", ctx.getString(
                R.string.text_paly_cloud_title1)
                + name + ctx.getString(R.string.text_paly_cloud_title2));
        intent.putExtra("key_Intent_dialog_info",
                ctx.getString(R.string.text_paly_cloud_info));
        intent.putExtra("key_Intent_dialog_left_btn",
                ctx.getString(R.string.setting_bind_dialog_no));
        intent.putExtra("key_Intent_dialog_right_btn",
                ctx.getString(R.string.setting_bind_dialog_yes));
        // Type and song id are packed into one extra with '#' between them, e.g. "k#12".
        intent.putExtra("key_Intent_dialog_parameter", type + "#"
                + score_id);
        // Each dialog here sends its own type code, so DialogActivity can tell which prompt it is
        // showing.
        intent.putExtra("key_Intent_dialog_type",
                500002);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /** 提示错误码的对话框 */
    public static void ErrorCodeDialog(Context ctx) {
        Intent intent = new Intent(ctx, DialogActivity.class);
        intent.putExtra("key_Intent_dialog_title",
                ctx.getString(R.string.text_error_code_title));
        intent.putExtra("key_Intent_dialog_info",
                ctx.getString(R.string.text_error_code_info));
        // Unlike the other intent dialogs, this one sets a second, left-hand button labelled from
        // text_error_code_no_show.
        intent.putExtra("key_Intent_dialog_left_btn",
                ctx.getString(R.string.text_error_code_no_show));
        intent.putExtra("key_Intent_dialog_right_btn",
                ctx.getString(R.string.text_nofind_ok));
        intent.putExtra("key_Intent_dialog_type",
                500003);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /** 点歌队列已满时的提示 */
    public static void AddFullDialog(Context ctx) {
        Intent intent = new Intent(ctx, DialogActivity.class);
        intent.putExtra("key_Intent_dialog_title",
                ctx.getString(R.string.text_add_full_title));
        intent.putExtra("key_Intent_dialog_info",
                ctx.getString(R.string.text_add_full_info));
        intent.putExtra("key_Intent_dialog_right_btn",
                ctx.getString(R.string.text_nofind_ok));
        intent.putExtra("key_Intent_dialog_type",
                500004);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /** 评分中的提示对话框 */
    public static void ScoreIngDialog(Context ctx) {
        Intent intent = new Intent(ctx, DialogActivity.class);
        intent.putExtra("key_Intent_dialog_title",
                ctx.getString(R.string.text_score_ing_title));
        intent.putExtra("key_Intent_dialog_info",
                ctx.getString(R.string.text_score_ing_info));
        intent.putExtra("key_Intent_dialog_right_btn",
                ctx.getString(R.string.text_nofind_ok));
        intent.putExtra("key_Intent_dialog_type",
                500005);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /** 提示上传录音是否成功 */
    public static void UpLoadInfoDialog(String info, Context ctx) {
        // Reads "info" as text: "false" opens the failure dialog, "true" the success dialog, and
        // any other value opens nothing. Bad JSON is caught and printed.
        JSONObject infoJson;
        try {
            infoJson = new JSONObject(info);
            String status = infoJson.getString("info");
            if ("false".equals(status)) {
                UploadErrorDialog(ctx);
            } else if ("true".equals(status)) {
                UploadSuccessDialog(ctx);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** 录音上传成功 */
    public static void UploadSuccessDialog(Context ctx) {
        Intent intent = new Intent(ctx, DialogActivity.class);
        intent.putExtra("key_Intent_dialog_title",
                ctx.getString(R.string.text_upload_rec_title));
        intent.putExtra("key_Intent_dialog_info",
                ctx.getString(R.string.text_upload_rec_info));
        intent.putExtra("key_Intent_dialog_right_btn",
                ctx.getString(R.string.text_cloud_ok));
        intent.putExtra("key_Intent_dialog_type",
                500006);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /** 录音上传失败 */
    public static void UploadErrorDialog(Context ctx) {
        Intent intent = new Intent(ctx, DialogActivity.class);
        intent.putExtra("key_Intent_dialog_title",
                ctx.getString(R.string.text_upload_rec_error_title));
        intent.putExtra("key_Intent_dialog_info",
                ctx.getString(R.string.text_upload_rec_error_info));
        intent.putExtra("key_Intent_dialog_right_btn",
                ctx.getString(R.string.text_cloud_ok));
        intent.putExtra("key_Intent_dialog_type",
                500007);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /** 播放指定曲无配置 */
    public static void isPlayNoPro(Context mContext) {
        // Built in place, so mContext must be able to show a window; the single button only
        // dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.text_isplay_title);
        builder.setMessage(R.string.text_isplay_pro_info);
        builder.setPositiveButton(R.string.text_nofind_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /** 云端提示对话框 */
    public static void CloudDialog(Context mContext) {
        // Same pattern as isPlayNoPro with the cloud strings: one OK button that only dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.text_cloud_title);
        builder.setMessage(R.string.text_cloud_info);
        builder.setPositiveButton(R.string.text_cloud_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

}
