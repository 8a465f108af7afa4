/*
 * Singleton that holds the remaining recharge allowance and decides what happens after a
 * pay-triggered real-name check. onRealNameVerified clears the pay and anti-addiction flags in
 * StringUtils before it chooses a branch, so the next payment starts clean. allows compares an
 * order amount with surPayNum as decimal numbers.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.xy.common.xysdk.RealNameInfo;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.util.StringUtils;

/**
 * 支付防沉迷：支付时触发的实名完成后决定恢复或拒绝支付；按剩余充值额度拦截超额订单。
 */
public class PayAntiAddictionManager {
    private static PayAntiAddictionManager instance;
    /** 剩余充值额度（元），由 XYLoginCenter.getSurPayNum 写入；空为不限 */
    public String surPayNum = "";

    public static synchronized PayAntiAddictionManager getInstance() {
        if (instance == null) {
            instance = new PayAntiAddictionManager();
        }
        return instance;
    }

    /** 实名通过：当前不可游戏（时段或时长受限）时提示并结束支付，否则恢复支付面板。 */
    public void onRealNameVerified(RealNameInfo info, Activity payActivity) {
        // Flags are reset first, so both branches leave no pay-time real-name state behind.
        StringUtils.isPayAction = false;
        StringUtils.ispayAntiAddiction = false;
        StringUtils.antiAddictionType = 0;
        if (info != null && (info.timeLimitPopup == 1 || info.durationLimitPopup == 1)) {
            // antiType 3 marks the dialog as pay-time; in AntiAddictionDialog that case only
            // closes the dialog.
            XYLoginCenter.instance().AntiAddictionDialog(StringUtils.gameActivity, info.antiAddictionLoginType, 3,
                    info.timeLimitPopup, info.durationLimitPopup, info.unsmzLimitLogin);
            if (payActivity != null) {
                payActivity.finish();
            }
            return;
        }
        XYPayDialogActivity.showPayContainer();
    }

    /** 金额不超过剩余额度时放行，否则提示。 */
    public boolean allows(Context context, String amount) {
        try {
            // Example: with surPayNum "50", amount "48.5" passes and "60" is refused; an empty
            // allowance means no limit.
            if (TextUtils.isEmpty(surPayNum) || Double.parseDouble(amount) <= Double.parseDouble(surPayNum)) {
                return true;
            }
        } catch (NumberFormatException e) {
            // An unparsable amount or allowance lets the order through instead of blocking it.
            return true;
        }
        ToastUtils.showToast(context, "根据国家防沉迷规定，本次充值超出您的剩余额度（" + surPayNum + "元）", 2);
        return false;
    }
}
