/*
 * Stores and reads single values in one private preferences file, choosing the typed accessor from
 * the runtime class of the value or of the default. A key must be written and read with the same
 * type. For example, a key saved with setParam(ctx, "n", 3) reads back as Integer 3 with default
 * 0, but SharedPreferences throws ClassCastException when it is read with default "".
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按值的类型存取 SharedPreferences（String、Integer、Boolean、Float、Long）。
 */
public class SharedPreferencesUtil {
    /**
     * Every key of the SDK shares this one file, so key names from different callers must not
     * collide.
     */
    private static final String FILE_NAME = "xysdk_share_data";

    /** 按 value 的类型保存；其他类型按 toString() 保存 */
    public static void setParam(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // A null value goes through putString(key, null), which SharedPreferences treats as
            // removing the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // getParam right after this already sees the new value.
        editor.apply();
    }

    /** 按 defaultValue 的类型读取，没有保存过时返回 defaultValue */
    public static Object getParam(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // Any other default type, or a null default, falls through to a string read. A Double
        // default of 1.5 therefore returns the stored string, or "1.5", not a number.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }
}
