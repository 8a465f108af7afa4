/*
 * A key-value store over one private SharedPreferences file. The private getString and putString
 * use "" for missing strings and write with apply(), which updates memory at once and saves to
 * disk later. getIMEI and getMacAddr read a device value once and cache it here, so later calls
 * return the cached value even if permissions change. Int flags store booleans as 1 or 0.
 */
package com.xy.common.xysdk.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.data.XYAccount;

import java.net.NetworkInterface;
import java.util.ArrayList;

/**
 * SDK本地设置（SharedPreferences "xysdk_prefs"）。
 */
public class PreferenceUtils {
    private static final String FILE_NAME = "xysdk_prefs";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The private two-argument form defaults to ""; the public three-argument form lets the caller
     * choose the default.
     */
    private static String getString(Context context, String key) {
        return sp(context).getString(key, "");
    }

    private static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    /**
     * 设备IMEI：先取本地缓存；没有缓存且已授予电话权限时向系统读取并缓存。
     * 读不到（未授权或系统不再开放）时返回 ""，调用方据此申请权限。
     */
    public static String getIMEI(Context context) {
        String imei = getString(context, "imei");
        // The system is asked only when nothing is cached and phone-state permission is granted;
        // otherwise the cached value or "" is returned.
        if (TextUtils.isEmpty(imei) && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // On newer Android versions getImei can throw SecurityException even with this
                // permission; the exception is logged and the result stays empty.
                imei = tm == null ? null : tm.getImei();
            } catch (Exception e) {
                LogUtils.debug("getImei failed: " + e);
            }
            // An empty result is not cached, so a later call tries again.
            if (TextUtils.isEmpty(imei)) {
                return "";
            }
            putString(context, "imei", imei);
        }
        return imei;
    }

    /** 无线网卡MAC地址（首次读取后缓存），读不到时返回 "" */
    public static String getMacAddr(Context context) {
        String mac = getString(context, "macaddr");
        if (!TextUtils.isEmpty(mac)) {
            return mac;
        }
        try {
            // Only the interface named wlan0 is read; if it is missing, the result is "".
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] addr = wlan == null ? null : wlan.getHardwareAddress();
            if (addr == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : addr) {
                // Bytes are written as uppercase hex joined by colons, for example {0x0a, 0xff}
                // becomes "0A:FF".
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b & 0xff));
            }
            mac = sb.toString();
            putString(context, "macaddr", mac);
        } catch (Exception e) {
            LogUtils.debug("getMacAddr failed: " + e);
        }
        // If an exception occurs before assignment, mac still holds the empty cached value, so ""
        // is returned.
        return mac;
    }

    /** 已同意的用户协议版本 */
    public static String getAgreementVersion(Context context) {
        return getString(context, "agreementVersion");
    }

    public static void setAgreementVersion(Context context, String version) {
        putString(context, "agreementVersion", version);
    }

    /** 用户协议：1 已同意，0 未同意或未选择 */
    public static int getUserAgreem(Context context) {
        // 0 is returned until setUserAgreem has been called once.
        return sp(context).getInt("userAgreem", 0);
    }

    public static void setUserAgreem(Context context, boolean agreed) {
        sp(context).edit().putInt("userAgreem", agreed ? 1 : 0).apply();
    }

    /** 头条归因：1 已完成，0 未做 */
    public static int getTTAttribution(Context context) {
        // 0 is returned until setTTAttribution has been called once.
        return sp(context).getInt("ttAttribution", 0);
    }

    public static void setTTAttribution(Context context, boolean done) {
        sp(context).edit().putInt("ttAttribution", done ? 1 : 0).apply();
    }

    /** 头条归因接口返回的原文 */
    public static String getTTAttributionValue(Context context) {
        return getString(context, "ttAttributionValue");
    }

    public static void setTTAttributionValue(Context context, String value) {
        putString(context, "ttAttributionValue", value);
    }

    public static String getAndroidID(Context context) {
        return getString(context, "androidId");
    }

    public static void setAndroidID(Context context, String androidId) {
        putString(context, "androidId", androidId);
    }

    /** 记录本次申请存储权限的时间（毫秒），键 "permissionsWriteTime" */
    public static void setPermissionsWriteTime(Context context) {
        // The current wall-clock time in milliseconds is stored.
        sp(context).edit().putLong("permissionsWriteTime", System.currentTimeMillis()).apply();
    }

    /** 旧版本保存的账号列表（JSON），没有时返回空列表 */
    public static ArrayList<XYAccount> getAccountList(Context context) {
        // A missing key reads as "", and Gson parses "" to null, which falls through to the empty
        // list below.
        String json = getString(context, "accountList");
        try {
            // The anonymous TypeToken subclass keeps the ArrayList<XYAccount> generic type for
            // Gson.
            ArrayList<XYAccount> list = new Gson().fromJson(json, new TypeToken<ArrayList<XYAccount>>() {
            }.getType());
            if (list != null) {
                return list;
            }
        } catch (Exception e) {
            LogUtils.debug("getAccountList failed: " + e);
        }
        return new ArrayList<>();
    }

    public static void setAccountList(Context context, ArrayList<XYAccount> list) {
        // The whole list is replaced each time. A null list is stored as "null", which reads back
        // as an empty list.
        putString(context, "accountList", new Gson().toJson(list));
    }
}
