/*
 * Every method only logs its arguments under the tag GdtReporter. reportPurchase also sends the
 * order to the SDK server through ReportSender. No state is kept between calls.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * 广点通上报。SDK 未集成广点通 SDK，只记录收到的调用；支付事件另向 SDK 服务器发送支付上报。
 */
public class GdtReporter {
    private static final String TAG = "GdtReporter";

    public static void init(Context context, String appId, String appName, String packageId) {
        Log.i(TAG, "init appid=" + appId + " appname=" + appName + " package_id=" + packageId);
    }

    public static void onResume(Activity activity) {
        // Only the Activity's simple class name is logged.
        Log.i(TAG, "onResume " + activity.getClass().getSimpleName());
    }

    /**
     * @param cents 上报金额（分）；sameMoney 为上报金额与订单金额是否一致
     */
    public static void reportPurchase(Activity activity, String uid, String orderid, int cents, String money,
                                      String channelid, String payMoney, boolean sameMoney) {
        Log.i(TAG, "purchase uid=" + uid + " orderid=" + orderid + " cents=" + cents);
        // The int cents value is logged but not forwarded; the pay report uses money and payMoney.
        ReportSender.sendPayReport(activity, orderid, money, channelid, payMoney, sameMoney);
    }
}
