/*
 * Walks the whole external storage tree on a background thread, collecting files whose extension
 * is in VIDEO_TYPES. The finished list is posted to mHandler on the main thread. The handler
 * stores it in the application object, sets have_scan_video, shows the count and closes the screen
 * with RESULT_OK.
 */
package com.drametro.android.kone.activity.chat;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.common.KoneApplication;
import com.drametro.android.kone.model.chat.VideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：扫描手机存储里的视频文件，结果放进 KoneApplication 的视频列表，
 * 记下"已扫描"（have_scan_video），返回 VideoActivity 后它从那里重新读取。
 */
public class ScanVideoFileActivity extends Activity {
	/**
	 * Matched against the lowercased file name, so extensions are found regardless of case.
	 */
	private static final String[] VIDEO_TYPES = { ".mp4", ".3gp", ".avi", ".mkv", ".mpg", ".mov", ".flv", ".wmv", ".rmvb" };
	private TextView tv_scan_video_state;
	private KoneApplication _KoneApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_video_file);
		_KoneApplication = (KoneApplication) getApplication();
		tv_scan_video_state = (TextView) findViewById(R.id.tv_scan_video_state);
		LinearLayout layout_scan_video_back_ll = (LinearLayout) findViewById(R.id.layout_scan_video_back_ll);
		layout_scan_video_back_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A recursive scan of the full tree can be slow, so it stays off the main thread; only the
		// handler touches views and application state.
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<VideoInfo> list = new ArrayList<VideoInfo>();
				scan(Environment.getExternalStorageDirectory(), list);
				mHandler.obtainMessage(1, list).sendToTarget();
			}
		}).start();
	}

	private void scan(File dir, List<VideoInfo> list) {
		// listFiles returns null for unreadable directories, so they are skipped rather than
		// stopping the scan.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				scan(f, list);
			} else {
				String name = f.getName().toLowerCase();
				for (String type : VIDEO_TYPES) {
					// The break stops at the first matching type, so a file is added only once.
					// The title drops only the last extension: "Trip.Day1.MP4" gives "Trip.Day1".
					// The size is the byte count from File.length.
					if (name.endsWith(type)) {
						VideoInfo info = new VideoInfo();
						info.setTitle(f.getName().substring(0, f.getName().lastIndexOf('.')));
						info.setFilePath(f.getAbsolutePath());
						info.setSize(f.length());
						list.add(info);
						break;
					}
				}
			}
		}
	}

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// The handler ignores what and takes obj as the list sent by the scan thread.
			List<VideoInfo> list = (List<VideoInfo>) msg.obj;
			// Replaces the application's video list, then sets the have_scan_video flag.
			_KoneApplication.setmVideoInfo(list);
			AboutPreferences.saveBooleanPreference("have_scan_video", true);
			tv_scan_video_state.setText(getString(R.string.scan_video_found, list.size()));
			// RESULT_OK tells the calling screen a new list is in KoneApplication. finish follows
			// at once, so the count text is only briefly visible.
			setResult(RESULT_OK);
			finish();
		}
	};
}
