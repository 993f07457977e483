/*
 * Shows a verification-code dialog for one phone number, with an input field, an image loaded from
 * the server, a refresh button and a confirm button. Constructing the holder displays the dialog
 * and starts the image download at once. Confirm sends the trimmed code through ServerUtil and
 * closes the dialog. The server's answer then arrives on getVerificationCodeHandler, which passes
 * it to the registered GetCodeListener as onOK or onError.
 */
package com.drametro.android.kone.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.holder.ImageLoaderHolder;
import com.drametro.android.kone.httputil.ServerUtil;
import com.drametro.android.kone.util.phoneUtil;
import com.drametro.android.kone.view.BaseAlertDialog;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DiaglogGetCodeHolder {

	private Context mContext;
	private BaseAlertDialog getCodeDialog;
	private EditText edt_input_code;
	private ImageView img_show_code;
	private TextView tvbtn_refresh_code, tvbtn_code_determine;
	private ImageLoaderHolder _imgLoader;
	private GetCodeListener mGetCodeListener;

	/**
	 * Built without an explicit Looper, so callbacks run on the thread that created the holder.
	 */
	private Handler getVerificationCodeHandler = new Handler(
			new GetVerificationCodeHandlerCallback());
	private String mPhone;

	public DiaglogGetCodeHolder(Context mContext, String mPhone) {
		this.mContext = mContext;
		this.mPhone = mPhone;
		_imgLoader = ImageLoaderHolder.create();
		showlightdiaglog();
	}

	private void showlightdiaglog() {
		if (getCodeDialog == null) {
			getCodeDialog = new BaseAlertDialog(mContext);
		}
		getCodeDialog.show();

		getCodeDialog.setContentView(R.layout.diaglog_get_code);
		
		// Clearing this flag lets the soft keyboard appear for the EditText inside the dialog
		// window.
		getCodeDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		edt_input_code = (EditText) getCodeDialog
				.findViewById(R.id.edt_input_code);
		
		// The field is made focusable and asked for focus both ways, so typing can start without
		// tapping it first.
		edt_input_code.setFocusable(true);
		edt_input_code.setFocusableInTouchMode(true);
		edt_input_code.requestFocus();
		edt_input_code.requestFocusFromTouch();
		
		img_show_code = (ImageView) getCodeDialog
				.findViewById(R.id.img_show_code);
		tvbtn_refresh_code = (TextView) getCodeDialog
				.findViewById(R.id.tvbtn_refresh_code);
		tvbtn_code_determine = (TextView) getCodeDialog
				.findViewById(R.id.tvbtn_code_determine);

		tvbtn_refresh_code.setOnClickListener(new Myonclick());
		tvbtn_code_determine.setOnClickListener(new Myonclick());
		
		loaderImage();
	}

	public void setGetCodeListener(GetCodeListener mGetCodeListener) {
		this.mGetCodeListener = mGetCodeListener;
	}

	private class Myonclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvbtn_refresh_code:
				// Refresh empties the field, restores the hint and downloads a new image.
				edt_input_code.setText("");
				edt_input_code.setHint(mContext.getString(R.string.text_get_code_edit_hint));
				loaderImage();
				break;
			case R.id.tvbtn_code_determine:
				String code = edt_input_code.getText().toString().trim();
				// An empty trimmed code sends nothing, but the dialog is still dismissed below, so
				// the user cannot retry in this dialog.
				if (!("").equals(code)) {
					new ServerUtil(mContext, getVerificationCodeHandler)
							.getCode(mPhone, phoneUtil.getLanguageEvn(), code);
				}
				if (getCodeDialog != null) {
					if (getCodeDialog.isShowing()) {
						getCodeDialog.dismiss();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	private void loaderImage() {
		// Requests the image with the parameters r and phone. The response is delivered as a File,
		// which onSuccess decodes with Drawable.createFromPath. Errors and cancellation are only
		// printed, so the image view keeps its previous content.
		RequestParams params = new RequestParams("http://code-server.example/web.php");
		params.addParameter("r","audio/yanzhen");
		params.addParameter("phone",mPhone);
		x.http().get(params, new Callback.CommonCallback<File>() {
			@Override
			public void onSuccess(File result) {
				Drawable drawable = Drawable.createFromPath(result.getAbsolutePath());
				img_show_code.setImageDrawable(drawable);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ex.printStackTrace();
			}

			@Override
			public void onCancelled(CancelledException cex) {
				cex.printStackTrace();
			}

			@Override
			public void onFinished() {

			}
		});
	}


	/**
	 * what 1 forwards the trimmed obj text to onOK and what 2 forwards it to onError.
	 * setGetCodeListener must be called before a reply arrives, because the listener is invoked
	 * here without a check. Returning true marks every message as handled.
	 */
	private class GetVerificationCodeHandlerCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String resultString = msg.obj.toString().trim();
				mGetCodeListener.onOK(resultString);
				break;

			case 2:
				String errInfo = msg.obj.toString().trim();
				mGetCodeListener.onError(errInfo);
				break;
			default:
				break;
			}
			return true;
		}
	}

	public interface GetCodeListener {
		void onOK(String fileName);

		void onError(String errInfo);
	}

}
