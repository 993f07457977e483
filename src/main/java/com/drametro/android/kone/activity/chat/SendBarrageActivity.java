/*
 * Lets the user pick or type a short text and send it through KTVControlHolder. Tapping a preset
 * phrase copies it into the input box. The send button rejects empty input and otherwise sends a
 * command built from AppConfig.MD5, the marker "0113#" and the text.
 */
package com.drametro.android.kone.activity.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.chat.BarrageAdapter;
import com.drametro.android.kone.common.AppConfig;
import com.drametro.android.kone.holder.KTVControlHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 弹幕发送界面
 */
public class SendBarrageActivity extends Activity {

	private KTVControlHolder _ktvControlHolder;

	private TextView tv_send_submit; // 发送键

	private EditText barrage_edit_text; // 点击输入框

	private BarrageAdapter _BarrageAdapter;

	private ListView barrage_listview;

	private List<String> BarrageList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_send_barrage);
		_ktvControlHolder = new KTVControlHolder(this);
		barrage_edit_text = (EditText) findViewById(R.id.barrage_edit_text);
		tv_send_submit = (TextView) findViewById(R.id.tv_send_submit);
		barrage_listview = (ListView) findViewById(R.id.barrage_listview);
		tv_send_submit.setOnClickListener(new myonclick());

		// Must run before the adapter is built, since BarrageList is null until this fills it.
		getBarrageDate();
		_BarrageAdapter = new BarrageAdapter(BarrageList);
		barrage_listview.setAdapter(_BarrageAdapter);
		barrage_listview.setOnItemClickListener(new myOnItemClick());

	}

	/**
	 * 预设弹幕数据
	 */
	private void getBarrageDate() {
		BarrageList = new ArrayList<String>();
		BarrageList.add("酷毙了");
		BarrageList.add("哥、能不这么帅吗？");
		BarrageList.add("傻X，别丢人啦！");
		BarrageList.add("姐姐，哥喜欢你的奔放");
		BarrageList.add("大哥，停下来");
	}

	/**
	 * 预设弹幕Item点击
	 *
	 */
	private class myOnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The adapter was given this same list, so a row's position indexes straight into it.
			barrage_edit_text.setText(BarrageList.get(position));

		}

	}

	/**
	 * 发送键
	 * 
	 *
	 */
	private class myonclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_send_submit:
				// Only the empty string is refused; text made only of spaces is sent.
				if ("".equals(barrage_edit_text.getText().toString())) {
					Toast.makeText(SendBarrageActivity.this,
							getString(R.string.barrage_edit_text),
							Toast.LENGTH_SHORT).show();
				} else {
					String md5 = AppConfig.MD5;
					String BarrageText = barrage_edit_text.getText().toString();
					// For input "hi" the command is the AppConfig.MD5 value followed by "0113#hi".
					String Cmd = md5 + "0113#" + BarrageText;
					// Sent with the code 10405 and the flag true; the input box keeps its text
					// after sending.
					_ktvControlHolder.sendMessages(
							10405, Cmd,
							true);
				}

				break;

			default:
				break;
			}
		}

	}
}
