/*
 * Two separate checks on another app. isAppInstalled asks PackageManager for the package info.
 * launchApp needs a launch Intent, so a package with no launcher activity counts as installed but
 * still fails to launch. The singleton holds no state, and launchApp is static.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.xy.common.xysdk.ToastUtils;

/**
 * 检测并启动其他应用（如安全令牌 com.xy.mobiletoken）。
 * Android 11 起需在清单 &lt;queries&gt; 中声明目标包名，否则系统视其为未安装。
 */
public class AppLauncher {
    private static final AppLauncher INSTANCE = new AppLauncher();

    public static AppLauncher getInstance() {
        return INSTANCE;
    }

    public boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 以应用的启动 Intent 打开它；未安装（无启动 Intent）时提示并返回 false。
     */
    public static boolean launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            ToastUtils.showToast(context, "应用未安装", 2);
            return false;
        }
        // NEW_TASK is required because the context may not be an Activity, and starting an
        // activity from a non-Activity context without it throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
