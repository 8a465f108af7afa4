/*
 * Reports a runtime permission result: the granted name, or a denial code and message.
 */
package com.xy.common.xysdk.Interface;

/**
 * 运行时权限申请结果。
 */
public interface PermissionCallback {
    void onGranted(String permission);

    void onDenied(int code, String msg);
}
