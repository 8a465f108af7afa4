/*
 * Forwards lifecycle and purchase events to TurboAgent only after init has set a static flag.
 * Calls made before init are dropped silently, so init must run first for anything to be reported.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.Context;

import com.kwai.monitor.log.TurboAgent;

/**
 * 快手渠道上报，转交快手监测 SDK（TurboAgent）。未 init 时不上报。
 */
public class KuaiShouReporter {
    private static boolean initialized;

    public static void init(Context context, String appId, String appName) {
        TurboAgent.init(context, appId, appName);
        // The flag is set only after TurboAgent.init returns, so if init throws, the flag stays
        // false.
        initialized = true;
    }

    public static void onResume(Activity activity) {
        if (initialized) {
            TurboAgent.onPageResume(activity);
        }
    }

    public static void onPause(Activity activity) {
        if (initialized) {
            TurboAgent.onPagePause(activity);
        }
    }

    public static void reportPurchase(String money) {
        if (!initialized) {
            return;
        }
        try {
            // money is a decimal string in yuan, for example "6.00" becomes 6.0; text that is not
            // a number is logged and skipped.
            TurboAgent.onPay(Double.parseDouble(money));
        } catch (NumberFormatException e) {
            LogUtils.debug("kuaishou purchase bad money " + money);
        }
    }
}
