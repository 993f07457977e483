/*
 * Shows a bill's price and detail text taken from the launching intent, collects card details in a
 * Stripe multiline card widget, and charges the bill when the confirm view is tapped. A tap runs
 * saveCard, which creates a Stripe card source on an IO thread and delivers it on the main thread
 * to addToList, which passes the source id and bill id to updataToken for a server request. The
 * JSON "paid" flag in the reply decides between a success toast that closes the screen and a
 * failure toast. A progress dialog opens when the Stripe request is subscribed and closes on a
 * Stripe error or on any outcome of the server request. All Rx subscriptions are held in one
 * CompositeSubscription.
 */
package com.drametro.android.kone.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.Stripe;
import com.stripe.android.model.Card;
import com.stripe.android.model.Source;
import com.stripe.android.model.SourceCardData;
import com.stripe.android.model.SourceParams;
import com.stripe.android.view.CardMultilineWidget;
import com.drametro.android.kone.R;
import com.drametro.android.kone.controller.ErrorDialogHandler;
import com.drametro.android.kone.controller.ProgressDialogController;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.util.HttpGetPostUtil;
import com.drametro.android.kone.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class PaymentActivity extends AppCompatActivity
{
    private Context mContext;
    private Intent mIntent;
    /**
     * Read from the "to_minik_bill_payment" extra and used only when it has exactly four entries:
     * index 1 is the bill id, index 2 the price and index 3 the detail text; index 0 is not read
     * here.
     */
    private String [] billSt;
    private LinearLayout layout_payment_stripe;
    private TextView tv_payment_cancel;
    private CardMultilineWidget stripe_card_multiline_widget;
    CompositeSubscription mCompositeSubscription;
    ErrorDialogHandler mErrorDialogHandler;
    ProgressDialogController mProgressDialogController;
    /**
     * Remains null unless the extra had four entries, and this value is what updataToken sends as
     * the "id" parameter.
     */
    private String mBillid;
    private TextView tv_bill_price;
    private TextView tv_bill_detail;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_stripe_payment);
        mContext = this;
        mIntent = getIntent();
        if (mIntent != null)
        {
            billSt = mIntent.getStringArrayExtra("to_minik_bill_payment");
            tv_bill_price = (TextView) findViewById(R.id.tv_bill_price);
            tv_bill_detail = (TextView) findViewById(R.id.tv_bill_detail);
            // Example: {"a","42","9.99","Water bill"} sets mBillid to "42" and shows the
            // payment_bill_price string followed directly by "9.99".
            if (billSt.length == 4)
            {
                mBillid = billSt[1];
                tv_bill_price.setText(mContext.getString(R.string.payment_bill_price) + billSt[2]);
                tv_bill_detail.setText(mContext.getString(R.string.payment_bill_detail) + billSt[3]);
            }

        }

        layout_payment_stripe = (LinearLayout) findViewById(R.id.layout_payment_stripe);
        tv_payment_cancel = (TextView) findViewById(R.id.tv_payment_cancel);
        stripe_card_multiline_widget = (CardMultilineWidget) findViewById(R.id.stripe_card_multiline_widget);
        layout_payment_stripe.setOnClickListener(new MyOnclick());
        tv_payment_cancel.setOnClickListener(new MyOnclick());
        // Created before the click subscription below and before saveCard adds to it, since both
        // call add on this container.
        mCompositeSubscription=new CompositeSubscription();
        mProgressDialogController=new ProgressDialogController(getSupportFragmentManager());
        mErrorDialogHandler=new ErrorDialogHandler(getSupportFragmentManager());
        // RxView emits once per tap, so every tap calls saveCard and can start its own source
        // request.
        mCompositeSubscription.add(RxView.clicks(findViewById(R.id.tv_payment_yes)).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                saveCard();
            }
        }));
        // Paired with putSaveInfo in onSaveInstanceState, so state stored there is read back from
        // the bundle on re-creation.
        SaveInfoHolder.getSaveInfo(savedInstanceState);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SaveInfoHolder.putSaveInfo(outState);
    }

    /**
     * getCard returns null while the widget input is incomplete or invalid; the method then
     * returns before any dialog or request, so a tap has no visible effect.
     */
    private void saveCard(){
        Card card=stripe_card_multiline_widget.getCard();
        if(card==null){
            return;
        }
        final Stripe stripe=new Stripe(this);
        final SourceParams cardSourceParams= SourceParams.createCardParams(card);
        // fromCallable defers the blocking createSourceSynchronous call until subscription;
        // subscribeOn(io) keeps that network call off the main thread, and observeOn(main) lets
        // the callbacks touch dialogs.
        Observable<Source> addSource=Observable.fromCallable(new Callable<Source>() {
            @Override
            public Source call() throws Exception {
                return stripe.createSourceSynchronous(cardSourceParams, PaymentConfiguration.getInstance().getPublishableKey());
            }
        });
        // doOnSubscribe sits downstream of subscribeOn, so startProgress runs on the subscribing
        // main thread before the IO work begins.
        mCompositeSubscription.add(addSource.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                mProgressDialogController.startProgress();
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {

            }
        }).subscribe(new Action1<Source>() {
            // On success the progress dialog stays open; it is closed only by the server-request
            // callbacks in updataToken.
            @Override
            public void call(Source source) {
                addToList(source);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On a Stripe failure the localized message is shown and the dialog is closed, and
                // no server request is made.
                mErrorDialogHandler.showError(throwable.getLocalizedMessage());
                mProgressDialogController.finishProgress();
            }
        }));
    }
    /**
     * Acts only on a non-null source of type "card": it casts the type model to SourceCardData and
     * stores last4 and the source id in a local map. It then sends the source id with the bill id
     * to the server. Null or other source types do nothing.
     */
    private void addToList(@Nullable  Source source){
        Map<String,Object> last4Map=null;
        if (source != null && "card".equals(source.getType())) {
            SourceCardData sourceCardData = (SourceCardData) source.getSourceTypeModel();
            last4Map=new HashMap<>();
            last4Map.put("last4",sourceCardData.getLast4());
            last4Map.put("tokenId",source.getId());
            updataToken(source.getId(),mBillid);
        }
    }

    /**
     * Sends the Stripe source id as "token" and the bill id as "id" in a GET request; the JSON
     * handler below decides the outcome on the callback thread.
     */
    private void updataToken(String token,String billId){
        RequestParams params=new RequestParams();
        params.put("token",token);
        params.put("id",billId);
        String url="https://api.example/client/v1/weixin/stripe";
        HttpGetPostUtil.get(url, params,(new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // getBoolean throws JSONException when "paid" is missing or not a boolean, and
                    // the catch then only closes the dialog without a toast.
                    boolean status=response.getBoolean("paid");
                    if(status){
                        mProgressDialogController.finishProgress();
                        ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.payment_success));
                        // The screen closes only when paid is true; on false the user stays on the
                        // card form and can tap confirm again.
                        PaymentActivity.this.finish();
                    }else {
                        mProgressDialogController.finishProgress();
                        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.payment_fail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mProgressDialogController.finishProgress();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // This overload handles failures with a plain-text body; the one below handles
                // failures with a JSON body, and both close the dialog.
                mProgressDialogController.finishProgress();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                mProgressDialogController.finishProgress();
            }
        }));
    }
    /**
     * One class serves both views, and both ids close the screen without paying.
     */
    private class MyOnclick implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.layout_payment_stripe:
                    PaymentActivity.this.finish();

                    break;
                case R.id.tv_payment_cancel:
                    PaymentActivity.this.finish();

                    break;
            }
        }
    }

}
