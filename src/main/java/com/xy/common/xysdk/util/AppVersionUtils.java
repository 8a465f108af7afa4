/*
 * Reads the host app's name and version from PackageManager. Every lookup failure becomes a fixed
 * default ("" or "0"), so callers can put the result straight into a request. getGameVersion and
 * getAssetVersion both go through packageInfo, which queries the host's own package.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 宿主应用（游戏）的包名、名称与版本信息。
 */
public class AppVersionUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 应用名称（清单中的 label），取不到时返回空串。
     */
    public static String getAppName(Context context) {
        try {
            // Any failure, including a missing label, is caught and turned into "".
            return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * versionName，取不到时返回空串。
     */
    public static String getGameVersion(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * versionCode（资源版本），取不到时返回 "0"。
     */
    public static String getAssetVersion(Context context) {
        PackageInfo info = packageInfo(context);
        if (info == null) {
            return "0";
        }
        // From API 28 getLongVersionCode is used and the deprecated int versionCode is avoided; a
        // versionCode of 5 yields "5".
        return String.valueOf(Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode);
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A null here makes both version getters return their defaults instead of throwing.
            return null;
        }
    }
}
