/*
 * Screen hosting playback controls. It sets the layout, builds a PlayControlHolder and hands it
 * this activity for its views, and lets the close icon finish the screen. Saved info is restored
 * at the end of onCreate and stored again in onSaveInstanceState. onDestroy passes the teardown on
 * to the holder.
 */
package com.drametro.android.kone.activity.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.holder.PlayControlHolder;
import com.drametro.android.kone.holder.SaveInfoHolder;

/**
 * 播放控制界面
 */
public class PlayControlActivity extends Activity {
    private Context mContext;
    private PlayControlHolder _PlayControlHolder;
    private ImageView img_close_music_control;
    private View mView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_music_control_layout);

        mContext = this;
        _PlayControlHolder = new PlayControlHolder(mContext);
        // Called after setContentView, with the activity itself, so the holder can reach the
        // inflated layout.
        _PlayControlHolder.initview(this);

        img_close_music_control = (ImageView)findViewById(R.id.img_close_music_control);

        img_close_music_control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Restored after the holder and close button are set up, unlike the other screens that
        // restore first.
        SaveInfoHolder.getSaveInfo(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SaveInfoHolder.putSaveInfo(outState);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The holder's own teardown runs after the activity's.
        _PlayControlHolder.onDestroy();

    }
}
