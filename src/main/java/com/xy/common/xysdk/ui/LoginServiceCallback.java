/*
 * Holds the trimmed account and password through the risk-control check; its onError logs in
 * through the activity reached from the confirm callback, passing 2, while onLoaded does nothing.
 */
package com.xy.common.xysdk.ui;

import com.xy.common.xysdk.Interface.LoadCallback;

class LoginServiceCallback implements LoadCallback {
    final String account;
    final String password;
    final LoginConfirmCallback confirmCallback;

    LoginServiceCallback(LoginConfirmCallback callback, String account, String password) {
        confirmCallback = callback;
        this.account = account;
        this.password = password;
    }

    @Override
    public void onError(String errorMsg) {
        confirmCallback.clickListener.activity.loginWithRiskCheck(account, password, 2);
    }

    @Override
    public void onLoaded(int code, String message) {
    }
}
