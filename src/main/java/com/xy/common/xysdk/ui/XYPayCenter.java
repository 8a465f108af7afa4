/*
 * Process-wide singleton that starts the payment screen and holds values other screens read. pay
 * stores the game's callback in the static payCallback, packs the order fields into string extras
 * and launches XYPayDialogActivity, which reads and clears that callback when it reports.
 * initConfig runs the update check at most once per process, and only when
 * XYSdkPresenter.isCheckUpdate is set. setGDT stores three identifiers and maps nulls to empty
 * strings.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Intent;

import com.xy.common.xysdk.Interface.XYUpdateCallback;
import com.xy.common.xysdk.UpdateChecker;

/**
 * 支付中心：下单打开支付界面；保存广点通参数与游戏的更新回调；设置项加载后检查新版本。
 */
public class XYPayCenter {
    private static XYPayCenter instance;
    /** 广点通 appid、appname（密钥位）与渠道包 id，由 sdkConfig 下发 */
    public String gdtId = "";
    public String gdtSec = "";
    public String gdtPackage_id = "";
    /** 游戏的更新回调（UpdateChecker 告知是否有新版本） */
    public XYUpdateCallback xyUpdateCallback;
    /** 当前订单的支付回调，支付界面读取 */
    static XYPayCallback payCallback;
    private boolean updateChecked;

    /**
     * Lazily created under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized XYPayCenter instance() {
        if (instance == null) {
            instance = new XYPayCenter();
        }
        return instance;
    }

    public void setGDT(String appId, String appName, String packageId) {
        gdtId = appId == null ? "" : appId;
        gdtSec = appName == null ? "" : appName;
        gdtPackage_id = packageId == null ? "" : packageId;
    }

    /** 设置项加载完成（成功或失败）后调用：本次运行检查一次新版本。 */
    public void initConfig(Activity activity, String gameId) {
        if (updateChecked || !XYSdkPresenter.isCheckUpdate || activity == null) {
            return;
        }
        // Set before the check starts, so a second config load in the same run does nothing even
        // if this check fails.
        updateChecked = true;
        new UpdateChecker(activity, false).checkUpdate(gameId, XYSdkPresenter.gameType);
    }

    /** 打开支付界面。未登录时直接回调失败。 */
    public void pay(Activity activity, XYPayCallback callback, String amount, String uid, String roleLevel, String productId,
                    String roleName, String serverId, String orderId, String productName, String gameId, String notifyUrl,
                    String extra) {
        if (XYLoginCenter.getUser() == null) {
            callback.onPayError("请先登录");
            return;
        }
        // Holds a single pending callback; starting another payment replaces it.
        payCallback = callback;
        String[] order = {"amount", amount, "uid", uid, "roleLevel", roleLevel, "productId", productId, "roleName", roleName,
                "serverId", serverId, "orderId", orderId, "productName", productName, "gameId", gameId, "notifyUrl", notifyUrl,
                "extra", extra};
        Intent intent = new Intent(activity, XYPayDialogActivity.class);
        // The array holds key, value pairs, so stepping by two maps order[0] "amount" to order[1].
        // A null value goes in as a null extra, which the dialog reads back as "".
        for (int i = 0; i < order.length; i += 2) {
            intent.putExtra(order[i], order[i + 1]);
        }
        activity.startActivity(intent);
    }
}
