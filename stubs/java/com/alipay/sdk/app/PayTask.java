// Stand-in for the Alipay SDK (not served): every payment answers unpaid (resultStatus 6001, not 9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String answer = "resultStatus={6001};memo={unpaid};result={}";

    public PayTask(Activity activity) {
    }

    /** Lets a test choose the answer; nothing in the app calls it. */
    public static void setAnswer(String result) {
        answer = result;
    }

    /**
     * orderInfo is ignored here; the Alipay SDK submits it and blocks until the payment ends.
     */
    public String pay(String orderInfo) { return answer; }
}
