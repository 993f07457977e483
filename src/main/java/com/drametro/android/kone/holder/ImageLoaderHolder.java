/*
 * Holds display settings for the one ImageLoader that the whole app shares, and passes each call
 * on to it. Avatar calls use the avatar placeholder and picture calls use the square one. File
 * paths and drawable ids become loader addresses through a scheme prefix. The two clear methods
 * act on the shared caches, so every instance is affected.
 */
package com.drametro.android.kone.holder;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.drametro.android.kone.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

/**
 * Loads pictures into views through the ImageLoader that KoneApplication sets up: avatars with a
 * round grey placeholder, every other picture with a square one; all are cached in memory and on
 * disk.
 */
public class ImageLoaderHolder {
	/**
	 * getInstance returns one loader for the whole process, so all holders share its memory and
	 * disk caches.
	 */
	private final ImageLoader mImageLoader = ImageLoader.getInstance();
	private final DisplayImageOptions mAvatarOptions = options(R.drawable.view_default_avatar);
	private final DisplayImageOptions mImageOptions = options(R.drawable.view_default_image);
	/**
	 * Sets no placeholder, so the view keeps its old content while loading and when a load fails.
	 */
	private final DisplayImageOptions mNoDefaultOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	public static ImageLoaderHolder create() {
		return new ImageLoaderHolder();
	}

	/**
	 * The same drawable is shown while loading, for a null or empty address and after a failure.
	 * RGB_565 uses two bytes per pixel instead of four and drops transparency.
	 */
	private static DisplayImageOptions options(int defaultImage) {
		return new DisplayImageOptions.Builder().showImageOnLoading(defaultImage)
				.showImageForEmptyUri(defaultImage).showImageOnFail(defaultImage).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * All four avatar methods share mAvatarOptions and behave the same way.
	 */
	public void displayImageForUserAvatar(String url, ImageView view) {
		mImageLoader.displayImage(url, view, mAvatarOptions);
	}

	public void displayImageForAvatar(String url, ImageView view) {
		mImageLoader.displayImage(url, view, mAvatarOptions);
	}

	public void displayImageForSingerAvatar(String url, ImageView view) {
		mImageLoader.displayImage(url, view, mAvatarOptions);
	}

	public void displayImageForKFriend(String url, ImageView view) {
		mImageLoader.displayImage(url, view, mAvatarOptions);
	}

	/**
	 * Every picture method from here through displayImageForBigMovieItem uses mImageOptions.
	 */
	public void displayImageForTopicImage(String url, ImageView view) {
		mImageLoader.displayImage(url, view, mImageOptions);
	}

	public void displayImageForBigClassify(String url, ImageView view) {
		mImageLoader.displayImage(url, view, mImageOptions);
	}

	public void displayImageForBigLanguage(String url, ImageView view) {
		mImageLoader.displayImage(url, view, mImageOptions);
	}

	public void displayImageForBigtopBand(String url, ImageView view) {
		mImageLoader.displayImage(url, view, mImageOptions);
	}

	public void displayImageForTopbang(String url, ImageView view) {
		mImageLoader.displayImage(url, view, mImageOptions);
	}

	public void displayImageForClassify(String url, ImageView view) {
		mImageLoader.displayImage(url, view, mImageOptions);
	}

	public void displayImageForKSpace(String url, ImageView view) {
		mImageLoader.displayImage(url, view, mImageOptions);
	}

	public void displayImageForBigMovieItem(String url, ImageView view) {
		mImageLoader.displayImage(url, view, mImageOptions);
	}

	/**
	 * The listener gets the loader's start, finish, failure and cancel callbacks for this view.
	 */
	public void displayImageForMovieList(String url, ImageView view, ImageLoadingListener listener) {
		mImageLoader.displayImage(url, view, mImageOptions, listener);
	}

	/** path is a file on the phone. */
	public void displayFromSDCard(String path, ImageView view) {
		mImageLoader.displayImage("file://" + path, view, mImageOptions);
	}

	/** Shows a drawable of the app, without a placeholder. */
	public void displayForNoDefaultImageByID(int drawableId, ImageView view) {
		// The drawable scheme makes the loader read the app resource with this id.
		mImageLoader.displayImage("drawable://" + drawableId, view, mNoDefaultOptions);
	}

	/** Fetches the picture for the listener only, shown nowhere. */
	public void displayImageForMovieDetailItem(String url, ImageLoadingListener listener) {
		// Decodes with the normal options and hands the bitmap to the listener, with no view
		// attached.
		mImageLoader.loadImage(url, mImageOptions, listener);
	}

	public void loadImageForSingerPersionTitleBG(String url, ImageLoadingListener listener) {
		mImageLoader.loadImage(url, mImageOptions, listener);
	}

	/** Forgets the cached picture of this address, so the next display fetches it again. */
	public void clearCacheFromeKey(String url) {
		// The address must match the one used for display exactly, or nothing is removed.
		MemoryCacheUtils.removeFromCache(url, mImageLoader.getMemoryCache());
		DiskCacheUtils.removeFromCache(url, mImageLoader.getDiskCache());
	}

	/**
	 * Empties both shared caches, so every picture loaded after this is fetched again.
	 */
	public void clearAllCache() {
		mImageLoader.clearMemoryCache();
		mImageLoader.clearDiskCache();
	}
}
