/*
 * A singleton that sends a permission request either straight to the caller's callback or through
 * the explanation screen. start stores the permission and a wrapped result callback in public
 * fields, then launches XYPermisonActivity; the request is later finished through
 * callback.onResult. Both public request overloads adapt one PermissionResultCallback to the
 * caller's interface. Only one request can be pending, because a second start overwrites both
 * fields.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.xy.common.xysdk.Interface.LoadCallback;
import com.xy.common.xysdk.Interface.PermissionCallback;
import com.xy.common.xysdk.Interface.PermissionResultCallback;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.ui.XYPermisonActivity;

/**
 * 运行时权限申请：已授权时直接回调；否则先打开说明页 XYPermisonActivity（附加参数 type = 请求码），
 * 玩家同意后由 RequestWithExplainActivity 发起系统申请，结果经 {@link #callback} 回调。
 * LoadCallback 约定：onError = 已授权（继续），onLoaded = 未授权。
 */
public class PermissionRequester {

    private static final PermissionRequester instance = new PermissionRequester();
    /** 当前申请的结果回调，code 0 = 已授权，其他 = 拒绝 */
    public PermissionResultCallback callback;
    /** 当前申请的权限 */
    public String permission;

    public static PermissionRequester getInstance() {
        return instance;
    }

    public void request(Activity activity, String permission, int requestCode, final LoadCallback cb) {
        // A denial passes its code and msg unchanged to onLoaded.
        start(activity, permission, requestCode, new PermissionResultCallback() {
            @Override
            public void onResult(int code, String msg) {
                if (code == 0) {
                    cb.onError(null);
                } else {
                    cb.onLoaded(code, msg);
                }
            }
        });
    }

    /**
     * permission is final so the anonymous callback can report which permission was granted.
     */
    public void request(Activity activity, final String permission, int requestCode, final PermissionCallback cb) {
        start(activity, permission, requestCode, new PermissionResultCallback() {
            @Override
            public void onResult(int code, String msg) {
                if (code == 0) {
                    cb.onGranted(permission);
                } else {
                    cb.onDenied(code, msg);
                }
            }
        });
    }

    private void start(Activity activity, String permission, int requestCode, PermissionResultCallback result) {
        // When already granted, the callback fires at once, the fields are not touched and no
        // screen opens.
        if (hasPermission(activity, permission)) {
            result.onResult(0, "granted");
            return;
        }
        // Both fields are set before startActivity so they are in place when the explanation flow
        // reads them.
        this.permission = permission;
        callback = result;
        // The request code travels to the explanation screen as the int extra "type".
        activity.startActivity(new Intent(activity, XYPermisonActivity.class).putExtra("type", requestCode));
    }

    public boolean hasPermission(Activity activity, String permission) {
        // Below API 23, permissions are granted at install.
        return Build.VERSION.SDK_INT < 23 || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** 权限被拒后提示，并打开本应用的系统设置页以便手动开启 */
    public void handleDenied(Activity activity) {
        ToastUtils.showToast(activity, "未获得所需权限，请在设置中开启后重试", 2);
        // A "package:" URI opens this app's own details page in the system settings.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName())));
    }
}
