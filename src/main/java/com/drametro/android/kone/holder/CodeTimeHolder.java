package com.drametro.android.kone.holder;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
* Title: CodeTimeHolder
*/
public class CodeTimeHolder {
	private CodeTimeListener mCodeTimeListener;
	private Context mContext;
	/**
	 * Created on the constructing thread, which must have a Looper. Listener calls therefore run
	 * on that thread.
	 */
	private Handler codeTimeHandler = new Handler(new CodeTimeHandler());
	
	public CodeTimeHolder(Context ctx) {
		mContext = ctx;
		// The countdown starts here, so setCodeTimeListener must be called before the first tick,
		// one second after construction.
		startNewThread();
	}

	private class CodeTimeHandler implements Handler.Callback {
		@Override
		public boolean handleMessage(final Message msg) {
			int times = (Integer)msg.obj;
			if(times > 0) {
				switch (msg.what) {
				case 1:
					mCodeTimeListener.onStartTime(times);
					break;
				}
			} else {
				mCodeTimeListener.onEndTime();
			}
			return true;
		}
	}
	
	private void startNewThread() {
		new Thread("sendVerificationCode"){
			int times = 60;
			@Override
			public void run() {
				// Sends 61 messages one second apart, carrying 60 down to 0. The value is stored
				// before the decrement, so the last message carries 0 and triggers onEndTime. The
				// countdown ends early once its screen is destroyed.
				while(times >= 0 && !(mContext instanceof Activity && ((Activity) mContext).isDestroyed())) {
					Message msg = Message.obtain();
					msg.obj = times;
					msg.what = 1;
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					times--;
					codeTimeHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	public void setCodeTimeListener(CodeTimeListener l) {
		mCodeTimeListener = l;
	}
	
	public interface CodeTimeListener {
		public void onEndTime();
		public void onStartTime(int times);
	}
}
