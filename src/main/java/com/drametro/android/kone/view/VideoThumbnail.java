package com.drametro.android.kone.view;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows the system thumbnail of a video from the media store, fetched off the
 * main thread.
 */
public class VideoThumbnail extends ImageView {
	private Long mVideoId;

	public VideoThumbnail(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressWarnings("deprecation")
	public void fetchImage(final Long videoId) {
		mVideoId = videoId;
		if (videoId == null) {
			return;
		}
		final ContentResolver cr = getContext().getContentResolver();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, videoId,
						MediaStore.Video.Thumbnails.MINI_KIND, null);
				post(new Runnable() {
					@Override
					public void run() {
						// A row reused for another video meanwhile keeps the newer request.
						if (bitmap != null && videoId.equals(mVideoId)) {
							setImageBitmap(bitmap);
						}
					}
				});
			}
		}).start();
	}
}
