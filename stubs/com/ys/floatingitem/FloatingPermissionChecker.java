// Stand-in for the company float-ball library's overlay-permission checker.
package com.ys.floatingitem;

import android.content.Context;
import android.provider.Settings;

public class FloatingPermissionChecker {
    /** Whether the app may draw over other apps. */
    public static boolean hasPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }
}
