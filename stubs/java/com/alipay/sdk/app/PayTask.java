/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which no registry serves, and for
 * the Alipay app behind it. payV2 answers every order unpaid: resultStatus "6001" (the user left
 * the payment). Only a test may set answersPaid, and then the answer is "9000" with the order as
 * its result.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** Tests alone may set this. */
    public static boolean answersPaid = false;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", answersPaid ? "9000" : "6001");
        result.put("result", answersPaid ? orderInfo : "");
        result.put("memo", answersPaid ? "" : "unpaid");
        return result;
    }
}
