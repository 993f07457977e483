/*
 * Shows a menu of movie years: tapping a year row (2015 down to 2010, or "other") opens
 * ViewingListActivity with a display title and an integer movie_type code in the intent extras.
 * onCreate keeps the host activity as mContext and restores SaveInfoHolder state, then
 * onCreateView inflates the layout and InitView wires every row to one of three listener classes.
 * The back row pops the fragment back stack, and the separate row and its label both construct a
 * YidianMovieHolder. onResume and onPause report the page to MobclickAgent under a fixed page
 * name.
 */
package com.drametro.android.kone.fragment.movie;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.movie.ViewingListActivity;
import com.drametro.android.kone.fragment.BackHandledFragment;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.holder.YidianMovieHolder;

/** 电影分类年代 */
public class ViewingYearsFragment extends BackHandledFragment {
    private View mView;
    private Context mContext;
    /**
     * Used by both onPageStart and onPageEnd, so the start and end events for this page carry the
     * same name.
     */
    private final String mPageName = "ViewingYearsActivity";

    private LinearLayout _layout_years_viewing_title_back;// 返回
    private RelativeLayout _layout_years_2015, _layout_years_2014, _layout_years_2013, _layout_years_2012, _layout_years_2011,
            _layout_years_2010, _layout_years_qita;

    private TextView tv_music_yidian;// 点电影布局相关
    private RelativeLayout layout_music_yidian;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// onCreate runs after the fragment is attached, so getActivity returns the host here; the
    	// click listeners and the analytics calls all read mContext later.
    	InitData();
    	// Pairs with putSaveInfo in onSaveInstanceState so the shared holder state survives the
    	// activity being recreated.
    	SaveInfoHolder.getSaveInfo(savedInstanceState);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	SaveInfoHolder.putSaveInfo(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.activity_viewing_years, container,
                false);
        // Must run after mView is assigned, since every lookup in InitView goes through mView.
        InitView();
        return mView;
    }
    
    private void InitData(){
    	mContext = getActivity();
    }

    /** 初始化View */
    private void InitView() {
        _layout_years_viewing_title_back = (LinearLayout) mView.findViewById(R.id.layout_years_viewing_title_back);
        _layout_years_2015 = (RelativeLayout) mView.findViewById(R.id.layout_years_2015);
        _layout_years_2014 = (RelativeLayout) mView.findViewById(R.id.layout_years_2014);
        _layout_years_2013 = (RelativeLayout) mView.findViewById(R.id.layout_years_2013);
        _layout_years_2012 = (RelativeLayout) mView.findViewById(R.id.layout_years_2012);
        _layout_years_2011 = (RelativeLayout) mView.findViewById(R.id.layout_years_2011);
        _layout_years_2010 = (RelativeLayout) mView.findViewById(R.id.layout_years_2010);
        _layout_years_qita = (RelativeLayout) mView.findViewById(R.id.layout_years_qita);
        layout_music_yidian = (RelativeLayout) mView.findViewById(R.id.layout_music_yidian);// 点电影布局
        tv_music_yidian = (TextView) mView.findViewById(R.id.tv_music_yidian);// 点电影布局

        // The row and the text view inside it get the same action, so a tap on either one
        // constructs the holder.
        layout_music_yidian.setOnClickListener(new yidianonclick());
        tv_music_yidian.setOnClickListener(new yidianonclick());
        
        _layout_years_viewing_title_back.setOnClickListener(new breakonclick());
        // Each year row gets its own Myclick instance, but they all behave alike because onClick
        // switches on the clicked view's id.
        _layout_years_2015.setOnClickListener(new Myclick());

        _layout_years_2014.setOnClickListener(new Myclick());

        _layout_years_2013.setOnClickListener(new Myclick());

        _layout_years_2012.setOnClickListener(new Myclick());

        _layout_years_2011.setOnClickListener(new Myclick());

        _layout_years_2010.setOnClickListener(new Myclick());

        _layout_years_qita.setOnClickListener(new Myclick());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName); // 统计页面
        MobclickAgent.onResume(mContext);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(mContext);
    }

    @Override
    protected boolean onBackPressed() {
        // Always reports the back press as not handled by this fragment.
        return false;
    }
    
    /**
     * Maps the clicked row to a title and a movie_type code. For example, tapping the 2013 row
     * puts titlename "2013" and movie_type 43. The "other" row takes its title from a string
     * resource and uses code 47. An id that matches no case leaves the bundle empty, but the
     * activity is still started.
     */
    private class Myclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ViewingListActivity mViewingListActivity = new ViewingListActivity();
            Bundle bundle = new Bundle();
            switch (v.getId()) {
                case R.id.layout_years_2015:// 2015
                    bundle.putString("titlename", "2015");
                    bundle.putInt("movie_type", 41);
                    break;
                case R.id.layout_years_2014:// 2014
                    bundle.putString("titlename", "2014");
                    bundle.putInt("movie_type", 42);
                    break;
                case R.id.layout_years_2013:// 2013
                    bundle.putString("titlename", "2013");
                    bundle.putInt("movie_type", 43);
                    break;
                case R.id.layout_years_2012:// 2012
                    bundle.putString("titlename", "2012");
                    bundle.putInt("movie_type", 44);
                    break;
                case R.id.layout_years_2011:// 2011
                    bundle.putString("titlename", "2011");
                    bundle.putInt("movie_type", 45);
                    break;
                case R.id.layout_years_2010:// 2010
                    bundle.putString("titlename", "2010");
                    bundle.putInt("movie_type", 46);
                    break;
                case R.id.layout_years_qita:// 其他
                    bundle.putString("titlename", mContext.getString(R.string.viewing_tv_years_qita));
                    bundle.putInt("movie_type", 47);
                    break;
            }
            // The extras reach ViewingListActivity under the keys titlename and movie_type.
            startActivity(new Intent(mContext, ViewingListActivity.class).putExtras(bundle));
        }
    }
    
    /**
     * Constructing YidianMovieHolder with the context is the whole action; the instance is not
     * kept anywhere.
     */
    private class yidianonclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_music_yidian:
                case R.id.tv_music_yidian:
                    YidianMovieHolder mYidianMusicHolder = new YidianMovieHolder(mContext);
                    break;
            }
        }

    }
    

    /**
     * Pops the top back-stack entry, so the screen returns to whatever fragment was shown before
     * this one.
     */
    class breakonclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_years_viewing_title_back:
                    getFragmentManager().popBackStack();
                    break;
            }
        }

    }

}
