/*
 * Each call only writes an info log line with its arguments under the UcReporter tag. Nothing is
 * sent anywhere, and the calls need no particular order.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.util.Log;

/**
 * UC 渠道上报。SDK 未集成 UC 的统计 SDK，只记录收到的调用。
 */
public class UcReporter {
    private static final String TAG = "UcReporter";

    public static void init(Context context, String appId, String appName) {
        Log.i(TAG, "init appid=" + appId + " appname=" + appName);
    }

    public static void start() {
        Log.i(TAG, "start");
    }

    public static void reportPurchase(String money) {
        Log.i(TAG, "purchase money=" + money);
    }
}
