/*
 * Binds local movie entries to poster rows. Each row shows the name, which a stored preference can
 * reduce to pinyin first letters, a poster sized from the stored screen width, and a download icon
 * when the entry has no local path. When a poster load fails with a FileNotFoundException cause, a
 * LoadFromDoubanRunnable thread is started for that entry. Its reply comes back on a main-looper
 * handler, is checked against the current list, and is passed to mHandler, which swaps in the
 * refreshed entity and redraws.
 */
package com.drametro.android.kone.adapter.viewing;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.drametro.android.kone.R;
import com.drametro.android.kone.Runnable.LoadFromDoubanRunnable;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.holder.ImageLoaderHolder;
import com.drametro.android.kone.model.viewing.LocalMovieEntity;
import com.drametro.android.kone.util.Pinyin4jUtil;

import java.util.ArrayList;
import java.util.List;

public class ViewingAdapter extends BaseAdapter {
    private Context mContext;
    private ImageLoaderHolder _imgLoader;
    private LayoutInflater _inflater;
    private List<LocalMovieEntity> _Moviedata = new ArrayList<LocalMovieEntity>();
    private int mScreenWidth;
    private int mScreenHeight;

    public ViewingAdapter(Context context, List<LocalMovieEntity> data) {
        this._Moviedata = data;
        this.mContext = context;
        this._imgLoader = ImageLoaderHolder.create();

        // Poster width is one third of the stored screen width. It is read once here, so a later
        // change to the preference is not picked up until a new adapter is built.
        this.mScreenWidth = AboutPreferences
                .getIntPreference("phone_ScreenWidth") / 3;

        this.mScreenHeight = AboutPreferences
                .getIntPreference("phone_ScreenHeight") / 8;
    }

    public void updateListView(List<LocalMovieEntity> data) {
        this._Moviedata = data;
        notifyDataSetChanged();
    }

    public int getCount() {
        return _Moviedata.size();
    }

    public Object getItem(int position) {
        return _Moviedata.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        private TextView _viewing_name;
        private ImageView _viewing_imgview;
        private ImageView imgbtn_movie_cloud_download;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null) {
            _inflater = LayoutInflater.from(parent.getContext());
            view = _inflater.inflate(R.layout.adapter_viewing_item, null);
            holder = new ViewHolder();
            holder._viewing_name = (TextView) view
                    .findViewById(R.id.tv_viewing_adapter_name_item);
            holder._viewing_imgview = (ImageView) view
                    .findViewById(R.id.img_viewing_adapter_item);
            holder.imgbtn_movie_cloud_download = (ImageView) view
                    .findViewById(R.id.imgbtn_movie_cloud_download);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final LocalMovieEntity entity = _Moviedata.get(position);
        // Read on every bind, so switching the pinyin preference takes effect on the next redraw.
        boolean is_pinyin = AboutPreferences
                .getBooleanPreference("language_is_pinyin");
        if (!is_pinyin) {
            holder._viewing_name.setText(entity.getFILM());
        } else {
            String pinyin = Pinyin4jUtil.converterToFirstSpell(entity
                    .getFILM());
            holder._viewing_name.setText(pinyin);
        }

        ViewGroup.LayoutParams params = holder._viewing_imgview.getLayoutParams();
        params.width = mScreenWidth;
        // Height keeps a 108:147 ratio with integer division. A stored width of 1080 gives a
        // poster width of 360 and a height of 360*147/108 = 490.
        params.height = (mScreenWidth * 147) / 108;

        holder._viewing_imgview.setLayoutParams(params);
        // The download icon gets the same LayoutParams object as the poster, so it matches the
        // poster's size.
        holder.imgbtn_movie_cloud_download.setLayoutParams(params);

        // An entry whose DBID is empty or one of the two fixed words skips the network and shows
        // the bundled default drawable, with no failure listener attached.
        if ("".equals(entity.getDBID()) || "电影".equals(entity.getDBID())
                || "短片".equals(entity.getDBID())) {
            _imgLoader.displayForNoDefaultImageByID(
                    R.drawable.movie_item_default_img, holder._viewing_imgview);
        } else {
            // The DBID becomes the poster file name. The attached listener keeps this position and
            // entity so that a failed load can start a refresh of exactly this entry.
            String url = "http://movieimage.paopaohd.com/" + entity.getDBID() + ".jpg";
            _imgLoader.displayImageForMovieList(url, holder._viewing_imgview,
                    new mImageLoadingListener(position, entity));
        }

        // Any LOCALPATH other than exactly "0", including null, hides the download icon.
        if ("0".equals(entity.getLOCALPATH())) {// 没有下载
            holder.imgbtn_movie_cloud_download.setVisibility(View.VISIBLE);
        } else {
            holder.imgbtn_movie_cloud_download.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * A no-argument Handler binds to the looper of the thread that builds the adapter, so messages
     * it receives are handled there.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) { // 1001 从豆瓣重新获取到电影信息后刷新该项
                LocalMovieEntity entity = (LocalMovieEntity) msg.obj;
                int position = msg.arg1;
                // Replaces the entry by index, so the position must still hold the same entity;
                // the reply handler in onLoadingFailed checks this before forwarding.
                _Moviedata.set(position, entity);
                notifyDataSetChanged();
            }
        }
    };

    private class mImageLoadingListener implements ImageLoadingListener {
        int position;
        LocalMovieEntity mMovieEntity;

        public mImageLoadingListener(int position, LocalMovieEntity entity) {
            this.position = position;
            this.mMovieEntity = entity;
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view,
                Bitmap loadedImage) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view,
                FailReason failReason) {
            // Only failures whose cause's class name contains FileNotFoundException start a
            // refresh. A null cause or any other error is ignored.
            if (failReason.getCause() != null
                    && failReason.getCause().getClass().toString()
                    .contains("FileNotFoundException")) {
                Log.e("ImageLoadingListener", "为空的电影的豆瓣ID是："
                        + mMovieEntity.getDBID());
                if (!"".equals(mMovieEntity.getDBID())
                        && !"电影".equals(mMovieEntity.getDBID())
                        && !"短片".equals(mMovieEntity.getDBID())) { // 海报不存在时，通过豆瓣重新获取图片URL
                    // Each qualifying failure starts its own thread. The runnable gets the
                    // context, the entity, a handler on the main looper and the position.
                    new Thread(new LoadFromDoubanRunnable(mContext,
                            mMovieEntity, new Handler(Looper.getMainLooper()) {
                                @Override
                                public void handleMessage(Message msg) {
                                    // The list may have been replaced by updateListView while the
                                    // thread ran. The identity check (==, not equals) drops
                                    // replies whose slot no longer holds this exact entity object.
                                    if (position < _Moviedata.size()
                                            && _Moviedata.get(position) == mMovieEntity) {
                                        // handleMessage is called directly instead of sending a
                                        // new message, since this code already runs on the main
                                        // looper.
                                        mHandler.handleMessage(msg);
                                    }
                                }
                            }, position)).start();
                }
            }
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }
    };
}
