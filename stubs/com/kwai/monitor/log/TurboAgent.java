// Stand-in for the Kuaishou ad-monitor SDK's event agent: it logs the events it receives.
package com.kwai.monitor.log;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class TurboAgent {
    private static final String TAG = "TurboAgent";

    public static void init(Context context, String appId, String appName) {
        Log.i(TAG, "init appid=" + appId + " appname=" + appName);
    }

    public static void onPageResume(Activity activity) {
        Log.i(TAG, "resume " + activity.getClass().getSimpleName());
    }

    public static void onPagePause(Activity activity) {
        Log.i(TAG, "pause " + activity.getClass().getSimpleName());
    }

    /**
     * Only logs the amount; the real agent reports the payment event to the ad platform.
     */
    public static void onPay(double money) {
        Log.i(TAG, "pay " + money);
    }
}
