/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which no registry serves, and for
 * the Alipay app behind it. payV2 answers every order unpaid: resultStatus "6001" (the user left
 * the payment).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "unpaid");
        return result;
    }
}
