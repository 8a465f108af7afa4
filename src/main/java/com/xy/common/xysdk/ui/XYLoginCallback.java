/*
 * Game-side receiver for how login ended (success with user info, cancel, or error message), plus
 * logout and the user-center refresh and home taps.
 */
package com.xy.common.xysdk.ui;

import com.xy.common.xysdk.data.XYUserInfo;

/**
 * 游戏接收登录结果的回调。
 */
public interface XYLoginCallback {
    void onLoginSuccess(XYUserInfo userInfo);

    void onLoginCancel();

    void onLoginError(String msg);

    /** 玩家退出登录 */
    void onLogout();

    /** 玩家在用户中心点了“刷新” */
    void refresh();

    /** 玩家在用户中心点了“首页” */
    void indexWeb();
}
