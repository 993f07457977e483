/*
 * Starts a WeChat payment for one purchase. The constructor creates the WeChat API and an empty
 * PayReq, then immediately posts the order to the backend that who_pay selects. A response whose
 * "result" is true is passed as JSON to mHandle. mHandle copies the prepay fields from its nested
 * data.data object into the PayReq, registers the app and sends the request to WeChat. A failed
 * request, or one whose result is false, ends the flow without a message.
 */
package com.drametro.android.kone.holder;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.drametro.android.kone.util.HttpGetPostUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PayWeiXinHolder {
    /**
     * Created with a null app id; the id is supplied later by registerApp, just before sendReq.
     */
    private IWXAPI msgApi;
    /**
     * Left empty until mHandle fills it from the server response.
     */
    private PayReq req;
    private Context mContext;
    private String mdog;
    private String mId;
    private String mPrize;
    /**
     * Must be assigned before paymentOrder runs, since paymentOrder reads it to choose the
     * endpoint.
     */
    private int mWhoPay;

    public PayWeiXinHolder(Context pContext, String id, String dog,
                           String prize, int who_pay) {
        mContext = pContext;
        mdog = dog;
        mId = id;
        mPrize = prize;
        mWhoPay = who_pay;
        msgApi = WXAPIFactory.createWXAPI(pContext, null);
        req = new PayReq();
        // Called last in the constructor so that mWhoPay is already set when the URL is chosen.
        paymentOrder(mHandle, id, dog, prize);
    }

    /**
     * Bound to the constructing thread's looper; it only receives responses whose "result" flag
     * was true.
     */
    Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject json = (JSONObject) msg.obj;
            try {
                // The prepay fields sit two levels down, under data, then data again.
                JSONObject data = json.getJSONObject("data").getJSONObject(
                        "data");
                req.appId = "YOUR_WECHAT_APP_ID";
                req.partnerId = "YOUR_WECHAT_PARTNER_ID";
                String prepayid = data.getString("prepayid");
                req.prepayId = prepayid;
                String packages = data.getString("package");
                req.packageValue = packages;
                String noncestr = data.getString("noncestr");
                req.nonceStr = noncestr;
                String timestamp = data.getString("timestamp");
                req.timeStamp = timestamp;
                String sign = data.getString("sing");
                req.sign = sign;
                data.getString("out_trade_no");
                // The app is registered just before sendReq, which hands the filled PayReq to the
                // WeChat client.
                msgApi.registerApp("YOUR_WECHAT_APP_ID");

                msgApi.sendReq(req);
            } catch (JSONException e) {
                // A missing field aborts the payment after the stack trace is printed.
                e.printStackTrace();
            }
        }
    };

    /**
     * 下单后到微信接口获取信息
     *
     * @param id
     * @param dog
     * @param prize
     */
    public void paymentOrder(final Handler handler, String id, String dog,
                             String prize) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", id);
        // The body field is a fixed label with the price appended.
        requestParams.put("body", "云下载(android)" + prize);
        requestParams.put("dog", dog);
        String url = "";
        // A who_pay of 1 selects Pay/Pay and 2 selects Ali/Cloud_Pay; any other value leaves url
        // as "".
        if(mWhoPay==1){
		url= "http://kone.example/pay.php/Pay/Pay";
        }else if(mWhoPay==2) {
		url= "http://kone.example/pay.php/Ali/Cloud_Pay";
        }
        HttpGetPostUtil.post(url, requestParams,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            boolean status = response.getBoolean("result");
                            // When "result" is false, nothing is posted and the payment silently
                            // stops.
                            if (status) {
                                Message msg = new Message();
                                msg.obj = response;
                                handler.sendMessage(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Both failure overrides only call super, so no message reaches mHandle.
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString,
                                throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                    }
                });
    }
}
