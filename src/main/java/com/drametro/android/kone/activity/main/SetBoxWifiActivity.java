/*
 * Lists the Wi-Fi networks reported by GetWifiDataHolder and lets the user switch the box's WLAN
 * on or off. onCreate creates the holder, starts the fetch, registers the listener and then builds
 * the views, and onDestroy stops the fetch. The listener takes the text after the "WIFI#" marker,
 * parses its "WifiGetResult" array into WifiEntity objects and posts an empty message. The handler
 * then gives the new list to the adapter on the main thread.
 */
package com.drametro.android.kone.activity.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drametro.android.kone.Listener.OnGetWifiListener;
import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.main.WifiAdapter;
import com.drametro.android.kone.holder.socket.GetWifiDataHolder;
import com.drametro.android.kone.model.main.WifiEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetBoxWifiActivity extends Activity
{

    private Context mContext;

    private LinearLayout layout_set_wifi_break;
    private ToggleButton togbtn_wifi_setting_WLAN_switching;
    private ListView lst_show_wifi_data;
    /**
     * The adapter is built with this empty list; putJson later replaces the field with a new list,
     * which reaches the adapter only through updateListView.
     */
    private List<WifiEntity> mWifiEntityList=new ArrayList<WifiEntity>();

    private WifiAdapter mWifiAdapter;
    private GetWifiDataHolder mGetWifiDataHolder;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_box_wifi);
        mContext=this;
        mGetWifiDataHolder=new GetWifiDataHolder(mContext);
        // The fetch starts and the listener is registered before InitView creates mWifiAdapter,
        // which the handler uses when it processes a message.
        mGetWifiDataHolder.GetWifiData();
        mGetWifiDataHolder.SetOnGetWifiListener(new OnMyGetWifi());
        InitView();
    }

    @Override
    protected void onDestroy() {
        mGetWifiDataHolder.StopGetWifiData();
        super.onDestroy();
    }

    private void InitView()
    {
        layout_set_wifi_break= (LinearLayout) findViewById(R.id.layout_set_wifi_break);
        layout_set_wifi_break.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                SetBoxWifiActivity.this.finish();
            }
        });
        togbtn_wifi_setting_WLAN_switching= (ToggleButton) findViewById(R.id.togbtn_wifi_setting_WLAN_switching);
        togbtn_wifi_setting_WLAN_switching.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b)
                {
                    // Checked sends "1" and unchecked sends "0" as the value of the setWIFIOnOFF
                    // order.
                    mGetWifiDataHolder.SettingXmlOrder("setWIFIOnOFF","1");
                }else{
                    mGetWifiDataHolder.SettingXmlOrder("setWIFIOnOFF","0");
                }
            }
        });

        lst_show_wifi_data= (ListView) findViewById(R.id.lst_show_wifi_data);
        mWifiAdapter=new WifiAdapter(mContext,mWifiEntityList);
        lst_show_wifi_data.setAdapter(mWifiAdapter);

    }

    private class OnMyGetWifi implements OnGetWifiListener
    {
        @Override
        public void putJson(String str) {
            // indexOf gives the position of "W", and adding 5 skips the five characters "WIFI#".
            // For example, "R WIFI#{...}" yields "{...}". If the marker is absent, indexOf returns
            // -1 and the text is taken from index 4.
            String WifiJson=str.substring(str.indexOf("WIFI#") + 5);
            Gson gson=new Gson();
            try {
                JSONObject mJson=new JSONObject(WifiJson);

                // A missing "WifiGetResult" array or invalid JSON throws JSONException, so the
                // list stays as it was and no message is sent.
                JSONArray mJsonArray=mJson.getJSONArray("WifiGetResult");
                mWifiEntityList=gson.fromJson(mJsonArray.toString(),
                        new TypeToken<ArrayList<WifiEntity>>(){}.getType());
                // The message carries no data; the handler reads the mWifiEntityList field
                // directly.
                Message message=new Message();
                mHander.sendMessage(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created in a field initializer during activity construction, so it is bound to the main
     * looper and the adapter update runs on the UI thread.
     */
    private Handler mHander=new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            mWifiAdapter.updateListView(mWifiEntityList);
        };
    };
}
