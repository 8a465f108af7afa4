/*
 * Callback given to the agreement tip: its onError logs in with the tip's stored account and
 * password, passing 2, while onLoaded does nothing.
 */
package com.xy.common.xysdk.ui;

import com.xy.common.xysdk.Interface.LoadCallback;

// 协议确认后的登录回调
class AgreementLoginCallback implements LoadCallback {
    final AgreementTipCallback tipCallback;

    AgreementLoginCallback(AgreementTipCallback callback) {
        tipCallback = callback;
    }

    @Override
    public void onError(String errorMsg) {
        tipCallback.confirmCallback.clickListener.activity.loginWithRiskCheck(tipCallback.account, tipCallback.password, 2);
    }

    @Override
    public void onLoaded(int code, String message) {
    }
}
