/*
 * Shows the available skins in a grid and applies the tapped one. A tap moves the selection mark
 * to the tapped cell. If that skin differs from the one stored under "kone_skin_nowskin", the tap
 * saves the drawable id there, caches the drawable in the application's map under the same key and
 * broadcasts a skin-update intent. itemLastSelectedView holds the marked cell, and the adapter can
 * also set it through its change callback.
 */
package com.drametro.android.kone.activity.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.main.SettingSkinAdapter;
import com.drametro.android.kone.common.Constant;
import com.drametro.android.kone.common.KoneApplication;
import com.drametro.android.kone.holder.FontManager;

public class SettingSkinActivity extends BaseActivity
{
	private final String mPageName = "SettingSkinActivity";

	private Context mContext;
	
	private LinearLayout backLL;
	private GridView mGridView;
	private SettingSkinAdapter mAdapter;
	private int[] itemResIds;
	private SharedPreferences mPrefs;
	private SharedPreferences.Editor editor;
	
	private View itemLastSelectedView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_skin_acitivity_layout);
		mContext = this;
		mPrefs = getSharedPreferences("kone_config", 0);
		// One editor is created here and reused for every save in the item click.
		editor = mPrefs.edit();
		initView();
		FontManager.changeFonts((ViewGroup) getWindow().getDecorView(), this);
	}
	
	private void initView()
	{
		backLL = (LinearLayout)findViewById(R.id.setting_skin_back_ll);
		backLL.setOnClickListener(onClickListener);
		mGridView = (GridView)findViewById(R.id.setting_skin_gridview);
		mGridView.setOnItemClickListener(onItemClickListener);
		// The id array must be filled before the adapter is built, because the adapter receives it
		// on the next line.
		getSkinsResIds();
		mAdapter = new SettingSkinAdapter(this, itemResIds);
		mAdapter.setOnItemChangeListener(onItemChangeListener);
		mGridView.setAdapter(mAdapter);
	}
	
	
	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			switch (id)
			{
			case R.id.setting_skin_back_ll:
				finish();
				break;

			default:
				break;
			}
			
		}
	};
	
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent,View view, int position, long id)
		{
			// position indexes the same array the adapter was given, so the id matches the tapped
			// cell.
			int skinResId = itemResIds[position];
			// -1 means nothing is stored yet, so the first choice always differs and is saved.
			int mSkinResIdCache = mPrefs.getInt("kone_skin_nowskin",-1);
			ImageView imageView = (ImageView)view.findViewById(R.id.setting_skin_item_selected_sign_iv);
			imageView.setVisibility(View.VISIBLE);
			// The old mark is hidden only when it sits on a different view; tapping the marked
			// cell again leaves it shown.
			if(itemLastSelectedView != null && itemLastSelectedView != view)
				((ImageView)itemLastSelectedView.findViewById(R.id.setting_skin_item_selected_sign_iv)).setVisibility(View.GONE);
			itemLastSelectedView = view;
			// Picking the current skin again skips the write, the cache and the broadcast.
			if(mSkinResIdCache != skinResId)
			{
				editor.putInt("kone_skin_nowskin", skinResId);
				editor.commit();
				KoneApplication app = (KoneApplication) getApplication();
				Drawable drawable = getResources().getDrawable(skinResId);
				app.putDataToCacheMap("kone_skin_nowskin", drawable);
				Intent skinUpdateIntent = new Intent("com.drametro.kone.setting_skin_update");
				sendBroadcast(skinUpdateIntent);
			}
		}

	};

	//初始化皮肤资源Id数组，供GridView使用
	private void getSkinsResIds()
	{
		// Indices 0 to 5 get the six skin drawables in order, so with SKINS_COUNT at 6 the array
		// holds skin 1 through 6. Above 6 the extra slots stay 0; below 6 only the first entries
		// are filled.
		itemResIds = new int[Constant.SKINS_COUNT];
		for(int i =0;i < Constant.SKINS_COUNT;i++)
		{
			switch (i)
			{
			case 0: itemResIds[i] = R.drawable.setting_skin_1; break;
			case 1: itemResIds[i] = R.drawable.setting_skin_2; break;
			case 2: itemResIds[i] = R.drawable.setting_skin_3; break;
			case 3: itemResIds[i] = R.drawable.setting_skin_4; break;
			case 4: itemResIds[i] = R.drawable.setting_skin_5; break;
			case 5: itemResIds[i] = R.drawable.setting_skin_6; break;
			default:
				break;
			}
		}
	
	}
	
	
	
	private SettingSkinAdapter.OnItemChangeListener onItemChangeListener = new SettingSkinAdapter.OnItemChangeListener()
	{
		
		@Override
		public void back(Object object)
		{
			// The adapter reports a view here, so a later tap can clear its mark.
			itemLastSelectedView = (View) object;
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes the activity and counts as handled; other keys go to the base class.
		boolean isHandcle = false;
        // 按下返回键
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	finish();
	    	isHandcle = true;
	    } else {
	        isHandcle = super.onKeyDown(keyCode, event);
	    }
	    return isHandcle;
	}
		
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(mContext);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}
}
