/*
 * Scores the device against six groups of emulator traits read from Build fields and compares that
 * count with a tolerance given by the caller. A single shared instance is used, and no state is
 * kept between calls.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.os.Build;

/**
 * 模拟器检测：统计 Build 字段中的模拟器特征。
 */
public class SimulatorDetector {
    private static final SimulatorDetector INSTANCE = new SimulatorDetector();

    public static SimulatorDetector getInstance() {
        return INSTANCE;
    }

    /**
     * 特征数超过 tolerance 时判为模拟器（传 0 即出现任一特征就算）。
     */
    public boolean isSimulator(Context context, int tolerance) {
        int signs = 0;
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String hardware = lower(Build.HARDWARE);
        String product = lower(Build.PRODUCT);
        // Each group adds at most one even when several of its patterns match, so the count runs
        // from 0 to 6. With tolerance 2, matching fingerprint, hardware and product gives 3 > 2,
        // which returns true.
        if (fingerprint.startsWith("generic") || fingerprint.startsWith("unknown") || fingerprint.contains("emulator")) signs++;
        if (model.contains("google_sdk") || model.contains("emulator") || model.contains("android sdk built for")) signs++;
        if (lower(Build.MANUFACTURER).contains("genymotion")) signs++;
        // This group counts only when brand and device both start with generic.
        if (lower(Build.BRAND).startsWith("generic") && lower(Build.DEVICE).startsWith("generic")) signs++;
        if (hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("vbox86") || hardware.contains("nox")) signs++;
        if (product.startsWith("sdk") || product.contains("_sdk") || product.contains("emulator") || product.contains("vbox86p") || product.contains("nox")) signs++;
        return signs > tolerance;
    }

    private static String lower(String s) {
        // A null Build field becomes "", which matches none of the patterns.
        return s == null ? "" : s.toLowerCase();
    }
}
