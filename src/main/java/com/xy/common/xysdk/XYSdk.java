/*
 * Static entry points the game calls, each passing its work to XYSdkPresenter. Where the
 * presenter's signatures differ, arguments are reordered, dropped or repeated, so a change on
 * either side must keep these mappings in step. Only onActivityResult and onConfigurationChanged
 * act here themselves: the first handles just the overlay-permission request code, the second
 * relays every configuration change. setCloseFloatBall switches the floating ball off, and the
 * remaining lifecycle hooks are empty.
 */
package com.xy.common.xysdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.xy.common.xysdk.Interface.XYUpdateCallback;
import com.xy.common.xysdk.ui.XYExitCallback;
import com.xy.common.xysdk.ui.XYFloatingItems;
import com.xy.common.xysdk.ui.XYLoginCallback;
import com.xy.common.xysdk.ui.XYLoginCenter;
import com.xy.common.xysdk.ui.XYPayCallback;
import com.xy.common.xysdk.ui.XYSdkPresenter;

/**
 * 游戏侧入口（静态门面）。参数顺序与 XYSdkPresenter 不同的方法按含义转交：
 * 渠道插件的参数是 uid, server_id, server_name, role_id, role_name, ... 。
 */
public class XYSdk {

    public static void init(Application application, String gameId, boolean isDebug) {
        XYSdkPresenter.init(application, gameId, isDebug);
    }

    public static void setUpdateCallBack(Activity activity, XYUpdateCallback callback) {
        XYSdkPresenter.setUpdateCallBack(callback);
    }

    public static void onCreate(Activity activity) {
        XYSdkPresenter.onCreate(activity);
    }

    public static void login(Activity activity, XYLoginCallback callback) {
        XYSdkPresenter.login(activity, callback);
    }

    public static void logout(Activity activity) {
        XYSdkPresenter.logout(activity);
    }

    public static void exit(Activity activity, XYExitCallback callback) {
        XYSdkPresenter.exit(activity, callback);
    }

    /**
     * 下单。presenter 的 payType 承载金额（mediumrecharge 以它作 money 上报），backUrl 是回调地址，
     * product_desc 用商品名；角色 id 由角色上报记录在 StringUtils.roleId。
     */
    public static void recharge(Activity activity, XYPayCallback callback, String amount, String orderId, String productId,
                                String productName, String serverId, String serverName, String uid, String roleId,
                                String roleName, String level, String notifyUrl, String extend, String ext) {
        // After uid the presenter receives roleName and level, then amount and productName a
        // second time, then notifyUrl and extend; roleId and ext have no place in this call.
        XYSdkPresenter.recharge(activity, callback, amount, orderId, productId, productName, serverId, serverName, uid,
                roleName, level, amount, productName, notifyUrl, extend);
    }

    /** 进入游戏：presenter 取 (uid, 区服id, 角色id, 角色名, 等级)。 */
    public static void playLog(Activity activity, String uid, String serverId, String serverName, String roleId,
                               String roleName, String level, String ext) {
        // Passes uid, serverId, roleId, roleName and level in that order; serverName and ext stay
        // here.
        XYSdkPresenter.playLog(activity, uid, serverId, roleId, roleName, level);
    }

    /** 创建角色：presenter 的 gameid 位用作无登录用户时的 uid，roleServer 为区服名。 */
    public static void createRole(Activity activity, String uid, String serverId, String serverName, String roleId,
                                  String roleName, String createTime, int roleSum, String ext) {
        // serverName moves to after roleName and roleSum follows it; createTime and ext stay here.
        XYSdkPresenter.createRole(activity, uid, serverId, roleId, roleName, serverName, roleSum);
    }

    public static void gameTutorial(Activity activity, String uid, String serverId, String serverName, String roleId,
                                    String roleName, String createTime, String ext) {
        // uid fills two places, the second right after roleName, and serverName goes last;
        // createTime and ext stay here.
        XYSdkPresenter.gameTutorial(activity, uid, serverId, roleId, roleName, uid, serverName);
    }

    public static void updateRoleGrade(Activity activity, String uid, String serverId, String serverName, String roleId,
                                       String roleName, String level, int itemType, String itemId, String ext) {
        // uid is not passed. The presenter gets serverId first, then level before roleId and
        // roleName, then itemType and itemId, with serverName last.
        XYSdkPresenter.updateRoleGrade(activity, serverId, level, roleId, roleName, itemType, itemId, serverName);
    }

    public static void onStart(Activity activity) {
        XYSdkPresenter.onStart(activity);
    }

    public static void onResume(Activity activity) {
        XYSdkPresenter.onResume(activity);
    }

    public static void onPause(Activity activity) {
        XYSdkPresenter.onPause(activity);
    }

    public static void onDestroy(Activity activity) {
        XYSdkPresenter.onDestroy(activity);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        XYSdkPresenter.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /** 悬浮窗权限设置页（requestAlertWindowPermission 发起，请求码 272）返回后按结果显示悬浮球。 */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Any other request code returns at once; this method handles only the overlay-permission
        // settings page.
        if (requestCode != XYSdkPresenter.REQUEST_ALERT_WINDOW_PERMISSION) {
            return;
        }
        // When the permission is now granted, the floating ball is shown; otherwise a toast tells
        // the player where to turn it on.
        if (XYSdkPresenter.hasPermissionOnActivityResult(activity)) {
            XYLoginCenter.showFloatball(activity);
        } else {
            ToastUtils.showToast(activity, "请点击【权限管理】-打开【悬浮窗】权限", 1);
        }
    }

    /** 横竖屏切换时验证码弹窗随之重新布局。 */
    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        // Called on every configuration change, whatever newConfig holds.
        CaptchaManager.getInstance().changeCaptchaLayout();
    }

    /** 游戏界面停止时释放摇一摇传感器（onStart 重新注册）。 */
    public static void onStop(Activity activity) {
        XYSdkPresenter.onStop(activity);
    }

    // 以下事件 SDK 各部分无需处理。
    public static void onRestart(Activity activity) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    public static void attachBaseContext(Activity activity, Context newBase) {
    }

    /** 云游戏环境不显示悬浮球。 */
    public static void setCloseFloatBall() {
        // closed is a static flag, so it stays set for the rest of the process unless something
        // resets it; the floating items are destroyed after it is set.
        XYFloatingItems.closed = true;
        XYFloatingItems.destroy();
    }
}
