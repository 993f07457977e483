/*
 * Shows a payment dialog with four plan tiles and two payment-method tiles, fills the plan tiles
 * from a server plan list, and passes the chosen plan to a payment holder. The constructor shows
 * the dialog before it requests the plans, so the text views exist by the time mHandler writes
 * into them. GetPaymentGoods posts the status value and forwards a successful JSON reply to
 * mHandler, which stores four plan objects in info1 to info4 and fills the tile texts. A tile
 * click copies that plan's fields into mPayValue, mId and mPrize, and a method click sets
 * mPaymentType. The submit button checks both before creating PayWeiXinHolder or
 * PayzhifubaoHolder.
 */
package com.drametro.android.kone.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drametro.android.kone.R;
import com.drametro.android.kone.holder.PayWeiXinHolder;
import com.drametro.android.kone.holder.PayzhifubaoHolder;
import com.drametro.android.kone.util.HttpGetPostUtil;
import com.drametro.android.kone.view.BaseAlertDialog;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogPayment {
	private BaseAlertDialog mPaymentDialog;
	private Context mContext;
	private Activity mActivity;

	private RelativeLayout layout_year_money, layout_half_year_money, layout_season_money, layout_month_money;
	private RelativeLayout layout_payment_weixin, layout_payment_zhifubao;
	private TextView tv_1_price, tv_2_price, tv_3_price, tv_4_price;
	private TextView tv_1_cycle, tv_2_cycle, tv_3_cycle, tv_4_cycle;
	private TextView tv_1_describe, tv_2_describe, tv_3_describe, tv_4_describe;
	private TextView tv_dialog_payment_title;
	private TextView tv_payment_btn;
	/**
	 * The four plan entries from the last server reply, in list order. They are null until the
	 * reply arrives, and MyMoneyonclick handles that case by catching NullPointerException.
	 */
	private JSONObject info1, info2, info3, info4;

	/**
	 * mId and mPrize describe the selected plan. mPayValue starts as "" and only acts as the flag
	 * MySubmitOnClick checks to see whether a plan was picked.
	 */
	private String mId;
	private String mdog;
	private String mPrize;
	private int mPaymentType = 0;// 0为没有选择 1为选择微信 2为支付宝
	private String mPayValue = "";
	/**
	 * Serves as the title selector (1 or 2), as the status sent to GetPaymentGoods and as an
	 * argument to the payment holder.
	 */
	private int mWhoPay;

	public DialogPayment(Context context, Activity activity, String dog, int whopay) {
		this.mContext = context;
		this.mActivity = activity;
		this.mdog = dog;
		mWhoPay = whopay;
		InitShowDialog();
		// mHandler is set by a field initializer, and field initializers run before the
		// constructor body, so it is ready here even though it is declared at the end of the
		// class.
		GetPaymentGoods(mHandler, whopay);
	}

	private void InitShowDialog() {
		if (mPaymentDialog == null) {
			mPaymentDialog = new BaseAlertDialog(mContext);
		}
		mPaymentDialog.show();
		// A transparent window background leaves only the layout's own drawables visible.
		mPaymentDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
		mPaymentDialog.setContentView(R.layout.dialog_payment);

		layout_year_money = (RelativeLayout) mPaymentDialog.findViewById(R.id.layout_year_money);
		layout_half_year_money = (RelativeLayout) mPaymentDialog.findViewById(R.id.layout_half_year_money);
		layout_season_money = (RelativeLayout) mPaymentDialog.findViewById(R.id.layout_season_money);
		layout_month_money = (RelativeLayout) mPaymentDialog.findViewById(R.id.layout_month_money);

		/*** 四个周期的点击事件 ***/
		layout_year_money.setOnClickListener(new MyMoneyonclick());
		layout_half_year_money.setOnClickListener(new MyMoneyonclick());
		layout_season_money.setOnClickListener(new MyMoneyonclick());
		layout_month_money.setOnClickListener(new MyMoneyonclick());

		layout_payment_weixin = (RelativeLayout) mPaymentDialog.findViewById(R.id.layout_payment_weixin);
		layout_payment_zhifubao = (RelativeLayout) mPaymentDialog.findViewById(R.id.layout_payment_zhifubao);

		/*** 微信支付宝点击 ***/
		layout_payment_weixin.setOnClickListener(new MyPayOnClick());
		layout_payment_zhifubao.setOnClickListener(new MyPayOnClick());

		tv_dialog_payment_title = (TextView) mPaymentDialog.findViewById(R.id.tv_dialog_payment_title);
		// Any whopay other than 1 or 2 leaves the title the layout defines.
		if (mWhoPay == 1) {
			tv_dialog_payment_title.setText(mContext.getString(R.string.text_cloud_download_xufei));
		} else if (mWhoPay == 2) {
			tv_dialog_payment_title.setText(mContext.getString(R.string.text_cloud_storage_promote));
		}
		tv_1_price = (TextView) mPaymentDialog.findViewById(R.id.tv_1_price);
		tv_1_cycle = (TextView) mPaymentDialog.findViewById(R.id.tv_1_cycle);
		tv_1_describe = (TextView) mPaymentDialog.findViewById(R.id.tv_1_describe);
		tv_2_price = (TextView) mPaymentDialog.findViewById(R.id.tv_2_price);
		tv_2_cycle = (TextView) mPaymentDialog.findViewById(R.id.tv_2_cycle);
		tv_2_describe = (TextView) mPaymentDialog.findViewById(R.id.tv_2_describe);
		tv_3_price = (TextView) mPaymentDialog.findViewById(R.id.tv_3_price);
		tv_3_cycle = (TextView) mPaymentDialog.findViewById(R.id.tv_3_cycle);
		tv_3_describe = (TextView) mPaymentDialog.findViewById(R.id.tv_3_describe);
		tv_4_price = (TextView) mPaymentDialog.findViewById(R.id.tv_4_price);
		tv_4_cycle = (TextView) mPaymentDialog.findViewById(R.id.tv_4_cycle);
		tv_4_describe = (TextView) mPaymentDialog.findViewById(R.id.tv_4_describe);

		tv_payment_btn = (TextView) mPaymentDialog.findViewById(R.id.tv_payment_btn);
		tv_payment_btn.setOnClickListener(new MySubmitOnClick());

		// Both tile groups start unhighlighted; a tile is highlighted only after a click on it
		// succeeds.
		clearmoneybackground();
		clearpaybackground();
	}

	private void clearmoneybackground() {
		layout_year_money.setBackgroundResource(R.drawable.background_payment_money_normal);
		layout_half_year_money.setBackgroundResource(R.drawable.background_payment_money_normal);
		layout_season_money.setBackgroundResource(R.drawable.background_payment_money_normal);
		layout_month_money.setBackgroundResource(R.drawable.background_payment_money_normal);
	}

	private void clearpaybackground() {
		layout_payment_weixin.setBackgroundResource(R.drawable.background_payment_type_normal);
		layout_payment_zhifubao.setBackgroundResource(R.drawable.background_payment_type_normal);
	}

	/***
	 * 获取服务器支付网络请求
	 ***/
	public static void GetPaymentGoods(final Handler mmHandler, int status) {
		// Static, so it works with any Handler; status is the only request parameter.
		RequestParams params = new RequestParams();
		params.put("status", status);
		HttpGetPostUtil.post("https://pay.example/pay.php/Pay/Goods", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
				super.onSuccess(statusCode, headers, obj);
				try {
					// getBoolean throws JSONException if result is missing or not a boolean, and
					// the catch below only logs it. A false result sends nothing, so the tiles
					// keep their layout texts.
					boolean backinfo = obj.getBoolean("result");
					if (backinfo) {
						// msg.what stays 0; mHandler ignores what and casts obj to JSONObject.
						Message msg = new Message();
						msg.obj = obj;
						mmHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});

	}

	private class MyMoneyonclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Clearing first keeps at most one plan tile highlighted. If the plans have not
			// arrived yet, infoN is null, the NullPointerException is caught, no tile ends up
			// highlighted, and any earlier selection values are kept.
			clearmoneybackground();
			switch (v.getId()) {
			case R.id.layout_year_money:
				try {
					// prizes is the amount shown after the currency sign and prize is the cycle
					// text. Only id and prize go on to the payment holders, while mPayValue serves
					// just as the selection flag.
					mPayValue = info1.getString("prizes");
					mId = info1.getString("id");
					mPrize = info1.getString("prize");
					layout_year_money.setBackgroundResource(R.drawable.background_payment_money_pressed);
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.layout_half_year_money:
				try {
					mPayValue = info2.getString("prizes");
					mId = info2.getString("id");
					mPrize = info2.getString("prize");

					layout_half_year_money.setBackgroundResource(R.drawable.background_payment_money_pressed);
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.layout_season_money:
				try {
					mPayValue = info3.getString("prizes");
					mId = info3.getString("id");
					mPrize = info3.getString("prize");

					layout_season_money.setBackgroundResource(R.drawable.background_payment_money_pressed);
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case R.id.layout_month_money:
				try {
					mPayValue = info4.getString("prizes");
					mId = info4.getString("id");
					mPrize = info4.getString("prize");

					layout_month_money.setBackgroundResource(R.drawable.background_payment_money_pressed);
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	private class MyPayOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Clearing first keeps at most one method tile highlighted.
			clearpaybackground();
			switch (v.getId()) {
			case R.id.layout_payment_weixin:
				layout_payment_weixin.setBackgroundResource(R.drawable.background_payment_type_pressed);
				// 1 and 2 are the codes described on the mPaymentType field, and MySubmitOnClick
				// branches on them.
				mPaymentType = 1;
				break;
			case R.id.layout_payment_zhifubao:
				layout_payment_zhifubao.setBackgroundResource(R.drawable.background_payment_type_pressed);
				mPaymentType = 2;
				break;

			}
		}

	}

	private class MySubmitOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The method is checked before the plan, so with neither chosen the user sees only the
			// payment-type toast.
			if (mPaymentType == 0) {
				Toast.makeText(mContext, mContext.getString(R.string.toast_select_payment_type), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// A plan whose prizes value is itself "" is also treated as not chosen.
			if ("".equals(mPayValue)) {
				Toast.makeText(mContext, mContext.getString(R.string.toast_select_payment_set_meal),
						Toast.LENGTH_SHORT).show();
				return;
			}
			/**** 点击提交之后 判断支付类型后开启不同的支付 ***/
			if (mPaymentType == 1) {
				/***** 微信 支付 ***/
				new PayWeiXinHolder(mContext, mId, mdog, mPrize, mWhoPay);
			} else if (mPaymentType == 2) {
				/*** 支付宝 **/
				new PayzhifubaoHolder(mContext, mActivity, mId, mdog, mPrize, mWhoPay);
			}
		}
	}

	/*** 处理返回数据 **/
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The cast has no check; in the code shown, only the success path of GetPaymentGoods
			// posts to this handler, and it always puts a JSONObject in obj.
			JSONObject obj = (JSONObject) msg.obj;
			try {
				// Expects data.data to be an array of at least four entries. With fewer,
				// getJSONObject throws at the first missing index and the entries set before it
				// stay. For example, three entries fill tiles 1 to 3 and leave info4 null, so the
				// month tile cannot be selected.
				JSONArray infos = obj.getJSONObject("data").getJSONArray("data");
				info1 = infos.getJSONObject(0);
				// The "￥" sign is prefixed to prizes; prize fills the cycle text and title fills
				// the description.
				tv_1_price.setText("￥" + info1.getString("prizes"));
				tv_1_cycle.setText(info1.getString("prize"));
				tv_1_describe.setText(info1.getString("title"));

				info2 = infos.getJSONObject(1);
				tv_2_price.setText("￥" + info2.getString("prizes"));
				tv_2_cycle.setText(info2.getString("prize"));
				tv_2_describe.setText(info2.getString("title"));

				info3 = infos.getJSONObject(2);
				tv_3_price.setText("￥" + info3.getString("prizes"));
				tv_3_cycle.setText(info3.getString("prize"));
				tv_3_describe.setText(info3.getString("title"));

				info4 = infos.getJSONObject(3);
				tv_4_price.setText("￥" + info4.getString("prizes"));
				tv_4_cycle.setText(info4.getString("prize"));
				tv_4_describe.setText(info4.getString("title"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

}
