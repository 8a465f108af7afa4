/*
 * Every method only logs its arguments under the tag BaiduReporter. The single outside effect is
 * in reportPurchase, which forwards the order fields to ReportSender.sendPayReport. Callers can
 * invoke these methods in any order, because no state is kept.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import java.util.Arrays;

/**
 * 百度（含凤巢）上报。SDK 未集成百度 SDK，只记录收到的调用；支付事件另向 SDK 服务器发送支付上报。
 */
public class BaiduReporter {
    private static final String TAG = "BaiduReporter";

    public static void init(Application application, Long appId, String appName) {
        Log.i(TAG, "init appid=" + appId + " appname=" + appName);
    }

    public static void start() {
        Log.i(TAG, "start");
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Arrays.toString prints the array contents, and a null array prints as "null".
        Log.i(TAG, "permissions " + requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
    }

    /**
     * @param cents 上报金额（分）；sameMoney 为上报金额与订单金额是否一致
     */
    public static void reportPurchase(String cents, Activity activity, String orderid, String money,
                                      String channelid, String payMoney, boolean sameMoney) {
        Log.i(TAG, "purchase orderid=" + orderid + " cents=" + cents);
        // cents is only logged; the pay report carries money and payMoney in yuan plus the
        // sameMoney flag.
        ReportSender.sendPayReport(activity, orderid, money, channelid, payMoney, sameMoney);
    }
}
