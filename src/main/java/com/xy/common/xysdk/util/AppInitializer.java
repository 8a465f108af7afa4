/*
 * Hands the application, not the Activity, to the Soul network library along with the debug flag.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;

import com.ys.soul.Soul;

/**
 * 游戏 Activity 创建时的初始化：按 SDK 的调试开关设置网络库（调试时记录每个请求及其状态码）。
 */
public class AppInitializer {

    public static void init(Activity activity, Boolean debug) {
        // Boolean.TRUE.equals treats a null flag as false and avoids an unboxing
        // NullPointerException.
        Soul.litBonfire(activity.getApplication(), Boolean.TRUE.equals(debug));
    }
}
