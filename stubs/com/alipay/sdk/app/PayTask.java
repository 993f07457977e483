// Stands in for the Alipay SDK's PayTask (com.alipay.sdk, billing, not to be had). There is no
// payment service here, so every payment answers unpaid (resultStatus "4000", failed); only a
// test's own call to setTestResultStatus can make it answer otherwise.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String UNPAID = "4000";

    private static volatile String testResultStatus;

    public PayTask(Activity activity) {
    }

    /** for tests: the resultStatus the next payments answer; null goes back to unpaid */
    public static void setTestResultStatus(String resultStatus) {
        testResultStatus = resultStatus;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String status = testResultStatus != null ? testResultStatus : UNPAID;
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", UNPAID.equals(status) ? "no payment service" : "");
        return result;
    }
}
