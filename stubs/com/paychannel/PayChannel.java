// Stand-in for the payment channel (the cashier app an order is handed to). It answers "unpaid"
// unless a test has called setPaid(true).
package com.paychannel;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class PayChannel {
    /** Result of one order, delivered on the main thread. */
    public interface Callback {
        void onResult(boolean paid, String msg);
    }

    private static volatile boolean paid;

    /** Only tests call this. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    public static void pay(Activity activity, String payType, String orderId, String amount, final Callback callback) {
        final boolean result = paid;
        Log.i("PayChannel", "order " + orderId + " amount " + amount + " via " + payType + " -> " + (result ? "paid" : "unpaid"));
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result, result ? "支付成功" : "支付未完成"));
    }
}
