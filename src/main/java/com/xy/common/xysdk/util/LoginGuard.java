/*
 * Reads the current login response held in XYSdkPresenter.userInfo. When that response marks the
 * account as blacklisted, it opens XYBlackListActivity so the login does not go on.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.Intent;

import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.ui.XYBlackListActivity;
import com.xy.common.xysdk.ui.XYSdkPresenter;

/**
 * 登录拦截：登录应答（已存入 XYSdkPresenter.userInfo）把账号标为黑名单（isblack 为 "1"）时打开黑名单提示页。
 */
public class LoginGuard {

    /**
     * @param fromOneKeyLogin 是否来自一键登录（黑名单页据此决定关闭后去向）
     * @return true 表示已拦截，调用方不再继续登录
     */
    public static boolean isBlocked(Activity activity, boolean fromOneKeyLogin) {
        XYUserInfo info = XYSdkPresenter.userInfo;
        // A null userInfo, or any isblack value other than exactly "1", lets the login continue.
        if (info == null || !"1".equals(info.isblack)) {
            return false;
        }
        // The flag travels under the extra key "isFromOneKeyLogin".
        activity.startActivity(new Intent(activity, XYBlackListActivity.class).putExtra("isFromOneKeyLogin", fromOneKeyLogin));
        return true;
    }
}
