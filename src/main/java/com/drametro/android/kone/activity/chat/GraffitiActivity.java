/*
 * Lets the user draw on a DrawPanelView and send the drawing back to the calling screen as a PNG
 * file. onCreate starts the panel in tuya mode with the red swatch at size 14. It wires the seek
 * bar to stroke size, the radio buttons to colours, and one click listener to back, send, eraser,
 * pen and clear. On send, savePic() takes the panel's bitmap and writes it under the tuya folder
 * on external storage. If that works it returns the file path in the result intent and finishes;
 * otherwise it shows a toast and stays open.
 */
package com.drametro.android.kone.activity.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drametro.android.kone.R;
import com.drametro.android.kone.util.FileUtil;
import com.drametro.android.kone.util.ToolUtil;
import com.drametro.android.kone.view.DrawPanelView;
import com.drametro.android.kone.view.Drawtype;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @Description: 涂鸦界面
 */
public class GraffitiActivity extends Activity {

	public static int width;

	public static int height;

	/**
	 * 定义当前屏幕的宽高
	 */
	public static int ScreenWidth;

	public static int ScreenHeight;

	/**
	 * Passed to setResult as the result code when a drawing is sent, so the caller sees 27
	 * alongside the send_tuya_photo extra.
	 */
	public static final int REQUEST_CODE_DRAW_PEN = 27;

	private final String APP_PATH = Environment.getExternalStorageDirectory()
			.getPath() + "/drametro/";

	private final String DATABASE_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/drametro/tuya/";

	/**
	 * Path of the last PNG named by savePic(Bitmap); it is assigned only while external storage is
	 * mounted, so it stays null until a mounted call.
	 */
	private String savpath = null;

	private LinearLayout layout_tuya_title_back_ll; // 返回键

	private TextView tv_graffiti_send; // 发送

	private ImageView tuya_xiangbica; // 橡皮擦

	private ImageView tuya_drawpen; // 画笔

	private ImageView tuya_shanchu; // 删除图标

	private SeekBar sbr_pen_seekbar;

	private RadioButton radio1_group_two;

	private RadioButton radio2_group_two;

	private RadioButton radio3_group_two;

	private RadioButton radio4_group_two;

	private RadioButton radio5_group_two;

	private RadioGroup group_two;

	private DrawPanelView view_graffitiview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);

		setContentView(R.layout.activity_graffiti);
		// 获得当前视图对象
		view_graffitiview = (DrawPanelView) findViewById(R.id.view_graffitiview);

		// Starts in the same mode the drawpen button selects; the eraser and pen buttons later
		// switch dt between xiangpi and tuya.
		view_graffitiview.dt = Drawtype.tuya;
		layout_tuya_title_back_ll = (LinearLayout) findViewById(R.id.layout_tuya_title_back_ll);
		tv_graffiti_send = (TextView) findViewById(R.id.tv_graffiti_send);
		tuya_xiangbica = (ImageView) findViewById(R.id.tuya_xiangbica);
		tuya_drawpen = (ImageView) findViewById(R.id.tuya_drawpen);
		tuya_shanchu = (ImageView) findViewById(R.id.tuya_shanchu);
		radio1_group_two = (RadioButton) findViewById(R.id.radio1_group_two);
		radio2_group_two = (RadioButton) findViewById(R.id.radio2_group_two);
		radio3_group_two = (RadioButton) findViewById(R.id.radio3_group_two);
		radio4_group_two = (RadioButton) findViewById(R.id.radio4_group_two);
		radio5_group_two = (RadioButton) findViewById(R.id.radio5_group_two);
		group_two = (RadioGroup) findViewById(R.id.group_two);
		// The checked swatch, panel colour and stroke size are set together so the first stroke
		// matches the controls: radio4 maps to #d63131 in the listener below, and 14 equals the
		// seek bar's starting progress.
		group_two.check(radio4_group_two.getId());
		view_graffitiview.setColor(Color.parseColor("#d63131"));
		view_graffitiview.setBlock(14);
		sbr_pen_seekbar = (SeekBar) findViewById(R.id.sbr_pen_seekbar);
		layout_tuya_title_back_ll.setOnClickListener(new myonclick());
		tv_graffiti_send.setOnClickListener(new myonclick());
		tuya_xiangbica.setOnClickListener(new myonclick());
		tuya_drawpen.setOnClickListener(new myonclick());
		tuya_shanchu.setOnClickListener(new myonclick());

		// Progress runs 0 to 40 and reaches setBlock unchanged, so 0 is a reachable size.
		sbr_pen_seekbar.setMax(40);
		sbr_pen_seekbar.setProgress(14);

		// The listener is attached after setProgress(14), so that first value never reaches it;
		// the setBlock(14) call above covers it instead.
		sbr_pen_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            public void onProgressChanged(SeekBar seekBar, int progress,
            	boolean fromUser)
            {
                // Dragging to 25 calls setBlock(25).
                view_graffitiview.setBlock(progress);
            }

            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });

		group_two.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Ids are compared with the five buttons in turn; an id matching none leaves the
				// colour unchanged.
				if (checkedId == radio1_group_two.getId()) {
					view_graffitiview.setColor(Color.parseColor("#FFFFFF"));
				} else if (checkedId == radio2_group_two.getId()) {
					view_graffitiview.setColor(Color.parseColor("#FFF100"));
				} else if (checkedId == radio3_group_two.getId()) {
					view_graffitiview.setColor(Color.parseColor("#0068B7"));
				} else if (checkedId == radio4_group_two.getId()) {
					view_graffitiview.setColor(Color.parseColor("#d63131"));
				} else if (checkedId == radio5_group_two.getId()) {
					view_graffitiview.setColor(Color.parseColor("#000000"));
				}

			}

		});

	}

	/**
	 * 保存图片
	 */
	private void savePic() {
		Bitmap pic = view_graffitiview.getBitmap();
		// The overload returns true only after the PNG has been written and its stream closed.
		boolean isSave = savePic(pic);

		if (isSave) {
			Intent intent = new Intent();
			intent.putExtra("send_tuya_photo", savpath);
			// finish() then closes the screen, which delivers this result and the path under
			// send_tuya_photo to the caller.
			setResult(REQUEST_CODE_DRAW_PEN, intent);
			finish();
		} else {
			// Reached whenever the overload returns false; the screen stays open with the drawing
			// intact.
			Toast.makeText(getApplicationContext(), "生成文件失败", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 保存图片到SD卡
	 * 
	 * @param bitmap
	 * @return 是否保存成功
	 */
	private boolean savePic(Bitmap bitmap) {
		boolean result = false;
		File file = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			// 判断文件夹是否存在，不存在则创建文件夹
			File appDir = new File(APP_PATH);
			// APP_PATH is created before DATABASE_PATH because mkdir creates only the last path
			// element, so the tuya folder needs its parent to exist first.
			if (!appDir.exists()) {
				appDir.mkdir();
			}
			File dataBasePath = new File(DATABASE_PATH);
			if (!dataBasePath.exists()) {
				dataBasePath.mkdir();
			}
			int times = ToolUtil.getCurrentTime();
			String time = Integer.toString(times);
			// Name is "tuya" plus the current time. For example, a time of 1234 gives
			// ".../drametro/tuya/tuya1234.png".
			savpath = DATABASE_PATH + "tuya" + time + ".png";
		}

		// 删除已截图文件
		File file2 = new File(DATABASE_PATH);
		// Runs on the tuya folder before the new file is written, whether or not storage is
		// mounted.
		FileUtil.deleteSpecifyFile(file2);

		if (savpath != null) {
			file = new File(savpath);
		}

		// Without a path or a bitmap nothing is written and result stays false.
		if (file != null && null != bitmap) {
			try {
				if (!file.exists()) {
					file.createNewFile();
				}
				FileOutputStream fos = new FileOutputStream(file);
				try {
					// PNG is lossless, so compress ignores the quality of 100; the finally block
					// closes the stream even if compress or flush throws.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
				} finally {
					fos.close();
				}
				result = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;

	}

	class myonclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_tuya_title_back_ll: // 返回
				finish();
				break;
			case R.id.tv_graffiti_send: // 发送
				savePic();
				break;
			// The eraser and pen buttons swap visibility so only the button for the other mode
			// shows, and each sets the panel's dt.
			case R.id.tuya_xiangbica: // 橡皮擦
				tuya_drawpen.setVisibility(View.VISIBLE);
				tuya_xiangbica.setVisibility(View.GONE);
				view_graffitiview.dt = Drawtype.xiangpi;
				break;
			case R.id.tuya_drawpen: // 画笔
				tuya_drawpen.setVisibility(View.GONE);
				tuya_xiangbica.setVisibility(View.VISIBLE);
				view_graffitiview.dt = Drawtype.tuya;
				break;
			case R.id.tuya_shanchu: // 清除所有
				view_graffitiview.clearAll();
				break;

			default:
				break;
			}
		}

	}

}
