/*
 * Reports one permission request's outcome as a code and message.
 */
package com.xy.common.xysdk.Interface;

/**
 * 权限申请结果（PermissionRequester.callback）：code 0 = 已授权，-1 = 被拒绝（msg 为 "granted" / "denied"）。
 */
public interface PermissionResultCallback {
    void onResult(int code, String msg);
}
