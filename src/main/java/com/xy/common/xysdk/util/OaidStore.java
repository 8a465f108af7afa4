/*
 * Two save overloads write different keys of one private preferences file, and the argument type
 * chooses which: a String stores the OAID, an int stores the consent choice.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存 OAID 与权限说明页的同意记录（同一 SharedPreferences 文件，不同键）。
 */
public class OaidStore {
    private static final String PREFS = "xyyou_oaid";

    private static SharedPreferences prefs(Context context) {
        // Any Context resolves to the same file because the application context is used.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * 已保存的 OAID，没有时返回空串。
     */
    public static String load(Context context) {
        // Before any save, or after saving null, this returns "".
        return prefs(context).getString("oaid", "");
    }

    public static void save(Context context, String oaid) {
        // null is stored as "" so load never returns null.
        prefs(context).edit().putString("oaid", oaid == null ? "" : oaid).apply();
    }

    /**
     * 记录用户在权限说明页的选择（1 = 同意）。
     */
    public static void save(Context context, int agree) {
        prefs(context).edit().putInt("permission_agree", agree).apply();
    }
}
