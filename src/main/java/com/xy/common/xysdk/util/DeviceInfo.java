/*
 * Loads assets/xyconfig.json lazily into one static JSONObject. Each getter first calls the
 * synchronized init, so the file is read at most once per process. A missing or malformed file is
 * cached as an empty object, the getters fall back to their defaults, and the file is never read
 * again.
 */
package com.xy.common.xysdk.util;

import android.content.Context;

import org.json.JSONObject;

/**
 * 打包时写入的渠道信息，来自 assets/xyconfig.json：
 * "appid"（应用 id），"aid"（渠道号，缺省 "0"），"channel"（渠道锁，如 "TT"/"KS"/"DY"，缺省空串）。
 */
public class DeviceInfo {
    private static JSONObject packed;

    /**
     * 读取并缓存渠道信息；各 get 方法在未 init 时也会自行读取。
     */
    public static synchronized void init(Context context) {
        // The cached object is reused even when it is empty, so a failed read is never retried.
        if (packed != null) {
            return;
        }
        try {
            // readAsset returns "" for a missing file, and new JSONObject("") throws, which lands
            // in the catch below.
            packed = new JSONObject(FileUtils.readAsset(context, "xyconfig.json"));
        } catch (Exception e) {
            LogUtils.debug("xyconfig.json unreadable: " + e);
            // With an empty object, the opt calls return their defaults: "", "0" and "".
            packed = new JSONObject();
        }
        LogUtils.debug("DeviceInfo " + packed);
    }

    public static String getAppId(Context context) {
        init(context);
        return packed.optString("appid", "");
    }

    public static String getAid(Context context) {
        init(context);
        return packed.optString("aid", "0");
    }

    public static String getChannel(Context context) {
        init(context);
        return packed.optString("channel", "");
    }
}
