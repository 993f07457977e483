/*
 * Runs an Alipay payment in two steps, each off the main thread. paymentOrder posts the order form
 * to the backend that who_pay selects. Its response body is taken as the Alipay order string and
 * passed to SetAlipay. SetAlipay runs PayTask.payV2 on a new thread and posts the result map to
 * mHandler. mHandler, on the constructing thread's looper, shows a success toast only for
 * resultStatus "9000".
 */
package com.drametro.android.kone.holder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.drametro.android.kone.zhifubaopayment.PayResult;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PayzhifubaoHolder {

    /**
     * PayTask needs this Activity to show the Alipay payment screen.
     */
    private Activity mActivity;
    private Context mContext;

    private String mdog;
    private String mId;
    private String mPrize;
    private int mWhoPay;

    public PayzhifubaoHolder(Context pContext, Activity pActivity, String id,
                             String dog, String prize, int who_pay) {
        mContext = pContext;
        mActivity = pActivity;
        mdog = dog;
        mId = id;
        mPrize = prize;
        // Assigned before paymentOrder runs, since paymentOrder reads it to pick the URL.
        mWhoPay = who_pay;

        this.paymentOrder(id, dog, prize);
    }

    /*
     * 1) id            String     在线歌曲的ID
     * 2) body          String     描述本次交易
     * 3) dog           String     用户ID
     */
    public void paymentOrder(String id, String dog, String prize) {
        FormBody.Builder params = new FormBody.Builder();
        params.add("id", id);
        params.add("body", "云下载(android)" + prize);
        params.add("dog", dog);

        String url = "";
        // A who_pay of 1 selects Ali/Pay and 2 selects Ali/Cloud_Pay; any other value leaves url
        // as "".
        if (mWhoPay == 1) {
            url = "http://kone.example/pay.php/Ali/Pay";
        } else if (mWhoPay == 2) {
            url = "http://kone.example/pay.php/Ali/Cloud_Pay";
        }
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .post(params.build())
                .build();
        // enqueue runs off the main thread; a failure is ignored, so no payment screen appears.
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is used as orderInfo without parsing.
                String responseData = response.body().string();
                SetAlipay(responseData);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // Bound to the looper of the thread that constructed the holder; only SDK_PAY_FLAG is
        // acted on.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // obj holds the map that payV2 returned.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();// 同步返回需要验证的信息
                    // Any status other than "9000" counts as a failure.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }

    };

    /**
     * call alipay sdk pay. 调用SDK支付
     *
     */
    private void SetAlipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(mActivity);
                // payV2 blocks until the user finishes or leaves the payment screen, which is why
                // it runs on its own thread.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Moves the result back to mHandler's thread so the toast is shown there.
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private static final int SDK_PAY_FLAG = 1;

}
