/*
 * Thin wrappers over android.util.Log that share one tag.
 */
package com.xy.common.xysdk.util;

import android.util.Log;

/**
 * SDK调试日志，标签 "xysdk"。
 */
public class LogUtils {
    private static final String TAG = "xysdk";

    public static void debug(String msg) {
        // String.valueOf turns a null message into "null" instead of passing null to Log.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
