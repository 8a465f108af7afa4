/*
 * Combines the current grant state with a decline time kept in the "xy_permission" preferences.
 * cancelRequest records that time. shouldRequest answers yes only when the permission is missing
 * and the cool-down has passed since that time.
 */
package com.xy.common.xysdk.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 判断现在是否应申请设备权限（READ_PHONE_STATE）：未授权，且距玩家上次在说明页拒绝已超过48小时。
 */
public class PermissionChecker {

    private static final PermissionChecker instance = new PermissionChecker();
    /**
     * 48 × 3600 × 1000 = 172,800,000 ms; the L suffix keeps the product in long arithmetic.
     */
    private static final long COOL_DOWN_MS = 48L * 3600 * 1000;

    public static PermissionChecker getInstance() {
        return instance;
    }

    /** true = 应该去申请 */
    public boolean shouldRequest(Context context) {
        // Below API 23, permissions are granted at install, so they count as granted.
        boolean granted = Build.VERSION.SDK_INT < 23
                || context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        // With no stored decline, the time defaults to 0, so the first check passes at once. A
        // decline at time T gives false at T + 47 h and true at T + 48 h.
        return !granted && System.currentTimeMillis() - prefs(context).getLong("declineTime", 0) >= COOL_DOWN_MS;
    }

    /** 玩家拒绝了申请：48小时内不再询问 */
    public void cancelRequest(Context context) {
        prefs(context).edit().putLong("declineTime", System.currentTimeMillis()).apply();
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("xy_permission", Context.MODE_PRIVATE);
    }
}
