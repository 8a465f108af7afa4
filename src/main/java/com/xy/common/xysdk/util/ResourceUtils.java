/*
 * Resolves a resource id from its type and name against the host app's package at run time. A
 * missing name yields 0, so callers must check for 0 before using the id.
 */
package com.xy.common.xysdk.util;

import android.content.Context;

/**
 * 按名称查找宿主应用包内的资源id（布局、控件、样式、图片等）。
 */
public class ResourceUtils {

    /**
     * @param type 资源类型，如 "layout"、"id"、"style"、"drawable"
     * @param name 资源名
     * @return 资源id，找不到时为0
     */
    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
