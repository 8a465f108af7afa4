/*
 * Asks the system for the permission that PermissionRequester is waiting on and turns the outcome
 * into its callback, finishing in every case. If nothing is pending, or the permission is already
 * held, it reports at once without showing a prompt.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.xy.common.xysdk.util.PermissionRequester;

/**
 * 说明页同意后发起系统权限申请：int 附加参数 type 为请求码，申请 PermissionRequester 当前等待的权限，
 * 结果经 PermissionRequester.callback 回调（0 已授权，-1 拒绝）后关闭。
 */
public class RequestWithExplainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionRequester requester = PermissionRequester.getInstance();
        // On recreation the earlier request is still in flight and its result arrives in
        // onRequestPermissionsResult; asking again would show a second prompt.
        if (savedInstanceState != null) {
            return;
        }
        if (requester.permission == null || requester.hasPermission(this, requester.permission)) {
            // With no pending permission the result is reported as denied (-1); an already-held
            // permission is reported as granted (0).
            report(requester.permission != null);
            return;
        }
        requestPermissions(new String[]{requester.permission}, getIntent().getIntExtra("type", 0));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, which the system delivers when a request is interrupted, counts
        // as denied.
        report(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    private void report(boolean granted) {
        PermissionRequester requester = PermissionRequester.getInstance();
        if (requester.callback != null) {
            requester.callback.onResult(granted ? 0 : -1, granted ? "granted" : "denied");
        }
        finish();
    }
}
