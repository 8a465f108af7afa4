// Stand-in for the ad-analytics SDK (AppLog): logs what it receives.
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class AppLog {
    private static InitConfig config;
    private static String userUniqueId;
    private static boolean encryptAndCompress;

    public static void setEncryptAndCompress(boolean b) {
        encryptAndCompress = b;
    }

    public static void init(Context context, InitConfig config, Activity activity) {
        AppLog.config = config;
        Log.i("AppLog", "init " + config + " encrypt=" + encryptAndCompress + " activity=" + activity);
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
        Log.i("AppLog", "user " + id);
    }

    /** Events before init are dropped, as the SDK does. */
    public static void onEventV3(String event, JSONObject params) {
        // Only logs the event; the real SDK records events and uploads them to its servers.
        Log.i("AppLog", (config == null ? "dropped " : "event ") + event + " " + params + " user=" + userUniqueId);
    }
}
