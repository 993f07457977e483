// Stands in for the Alipay SDK's PayTask (com.alipay.sdk, billing, not to be had). There is no
// payment service here, so every payment answers unpaid (resultStatus "4000", failed).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String UNPAID = "4000";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", UNPAID);
        result.put("result", "");
        result.put("memo", "no payment service");
        return result;
    }
}
