/*
 * Shows the installed app version, asks a server whether a newer one exists, and offers to
 * download it. onCreate shows the version name and sends it in an asynchronous GET.
 * CheckVersionJsonBackHandler stores the download address, the newer version text and the isNewest
 * flag from the reply. The click handler reads that flag to start UpdateVersionService with the
 * address, or else shows a toast that no update exists. Until a successful reply arrives, the flag
 * stays false, so the button reports no update.
 */
package com.drametro.android.kone.activity.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.drametro.android.kone.R;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.service.UpdateVersionService;
import com.drametro.android.kone.util.HttpGetPostUtil;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.util.ToolUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 功能：关于KONE；
 */

public class AboutKoneActivity extends Activity {
  private Context mContext;
  private CheckVersionJsonBackHandler mCheckVersionJsonBackHandler;

  private String nowVersion;

  private LinearLayout layout_about_kone;
  private TextView tv_current_version;
  private TextView tv_new_version;
  private TextView tv_upapp_button;

  /**
   * Filled only by a successful version reply and passed to the download service as "apkUrl".
   */
  private String apkUrl = "";
  private boolean isNewest = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_about_kone);
    this.mContext = this;
    SaveInfoHolder.getSaveInfo(savedInstanceState);

    layout_about_kone = (LinearLayout) findViewById(R.id.layout_about_kone);
    tv_current_version = (TextView) findViewById(R.id.tv_current_version);
    tv_new_version = (TextView) findViewById(R.id.tv_new_version);
    tv_upapp_button = (TextView) findViewById(R.id.tv_upapp_button);

    String version = ToolUtil.GetVersionName(mContext);
    tv_current_version.setText(version);

    /*获取最新的App版本信息*/
    mCheckVersionJsonBackHandler = new CheckVersionJsonBackHandler();
    nowVersion = ToolUtil.GetVersionName(mContext);
    // The current version travels as a query parameter so the server can compare it with its
    // latest build.
    String url = "http://app-server.example/web.php?r=new/Edition&application=Android&version=" + nowVersion;
    // Returns at once; the reply is handled later by CheckVersionJsonBackHandler on the main
    // thread.
    HttpGetPostUtil.get(url, mCheckVersionJsonBackHandler);
    tv_upapp_button.setOnClickListener(new Myonclick());
    layout_about_kone.setOnClickListener(new Myonclick());
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    SaveInfoHolder.putSaveInfo(outState);
  }

  private class Myonclick implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        // Tapping the title area closes the screen.
        case R.id.layout_about_kone:
          finish();
          break;
        case R.id.tv_upapp_button:
          // Depends on the version reply having arrived; clicking earlier always gives the
          // no-update toast.
          if (isNewest) {
            Intent intentUp = new Intent(mContext, UpdateVersionService.class);
            intentUp.putExtra("apkUrl", apkUrl);
            mContext.startService(intentUp);

            String client_downapp_notice = mContext.getString(
                R.string.app_client_downloading);
            ToastUtil.showToastAndCancel(mContext, client_downapp_notice);
          } else {
            String client_downnoapp_notice = mContext.getString(
                R.string.app_client_update_noversion_message);
            ToastUtil.showToastAndCancel(mContext, client_downnoapp_notice);
          }

          break;
      }
    }
  }

  /**
   * 获取最新的APK版本Json
   */
  private class CheckVersionJsonBackHandler extends JsonHttpResponseHandler {
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
      try {
        // True means a newer build is offered: its address and version are stored and the button
        // will download it.
        boolean result = response.getBoolean("result");
        if (result) {
          JSONObject obtain = response.getJSONObject("data");
          apkUrl = obtain.getString("attach");
          String version = obtain.getString("version");
          tv_new_version.setText("" + version);

          isNewest = true;
        } else {
          isNewest = false;

          // With no newer build, the current version is shown as the newest.
          tv_new_version.setText("" + nowVersion);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    /**
     * Failures are ignored: no text changes and the button keeps reporting no update.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
    }
  }
}
